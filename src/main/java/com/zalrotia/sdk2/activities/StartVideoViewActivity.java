/*
 * Forwards video viewer launches to LvgVideoViewActivity, with or without a detailed ticket,
 * passing the context and video list straight through.
 */
package com.zalrotia.sdk2.activities;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import restmodule.models.ticket.TicketDetailed;
import restmodule.models.ticket.video.Video;

public class StartVideoViewActivity
{
    public static void starter(AppCompatActivity context, List<Video> videoList)
    {
        LvgVideoViewActivity.starter(context, videoList);
    }

    public static void starter(AppCompatActivity context, TicketDetailed ticket, List<Video> videoList)
    {
        LvgVideoViewActivity.starter(context, ticket, videoList);
    }
}
