package com.zalrotia.sdk2.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.adapters.VideoViewsAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import restmodule.models.ticket.TicketDetailed;
import restmodule.models.ticket.video.Video;
import restmodule.net.HTTPHeaderRequest;

/**
 * Plays the videos of a recording, one after the other, with the list of its parts below; a tap on
 * a part plays it. Videos still on the device play from their file, server videos from their
 * stream with the session headers. The videos are passed through static fields.
 */
public class LvgVideoViewActivity extends AppCompatActivity {

    /**
     * Static so that starter can hand the list over without putting it in the Intent. Every start
     * replaces it, and all instances share it.
     */
    private static List<Video> videos = new ArrayList<>();
    private static TicketDetailed ticket;
    private VideoView videoView;
    private int current;

    public static void starter(AppCompatActivity activity, List<Video> videoList) {
        starter(activity, null, videoList);
    }

    public static void starter(AppCompatActivity activity, TicketDetailed ticketDetailed, List<Video> videoList) {
        ticket = ticketDetailed;
        // The list is copied, so later changes to the caller's list do not reach this screen. A
        // null list becomes an empty one.
        videos = videoList == null ? new ArrayList<>() : new ArrayList<>(videoList);
        activity.startActivity(new Intent(activity, LvgVideoViewActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        videoView = new VideoView(this);
        root.addView(videoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(240)));
        ListView list = new ListView(this);
        // Without a ticket (the two-argument starter), or with a null claim number, the adapter
        // gets an empty claim number.
        String claimNumber = ticket == null ? "" : ticket.getClaimNumber();
        list.setAdapter(new VideoViewsAdapter(videos, claimNumber == null ? "" : claimNumber));
        list.setOnItemClickListener((parent, view, position, id) -> play(position));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // When a video ends, the next one plays. After the last one, playback stops.
        videoView.setOnCompletionListener(mp -> {
            if (current + 1 < videos.size()) play(current + 1);
        });
        // Returning true marks the error as handled, so the completion listener is not called and
        // playback does not move on to the next video.
        videoView.setOnErrorListener((mp, what, extra) -> {
            Toast.makeText(this, R.string.cant_load_this_attachment, Toast.LENGTH_LONG).show();
            return true;
        });
        // An empty list opens with nothing playing.
        if (!videos.isEmpty()) {
            play(0);
        }
    }

    private void play(int position) {
        // Set first, so the completion listener continues from this part even when it fails to
        // load.
        current = position;
        Video video = videos.get(position);
        // The HLS URL holds either a path on the device, for a file not uploaded yet, or a server
        // address.
        String path = video.getContent() == null || video.getContent().getPlayback() == null
                ? null : video.getContent().getPlayback().getHlsUrl();
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.cant_load_this_attachment, Toast.LENGTH_LONG).show();
            return;
        }
        // A path that exists as a file plays from it. Anything else is treated as a stream.
        if (new File(path).exists()) {
            videoView.setVideoURI(Uri.fromFile(new File(path)));
        } else {
            String url = path.startsWith("http") ? path : "https://" + path;
            // The stream request carries the session headers.
            videoView.setVideoURI(Uri.parse(url), new HTTPHeaderRequest.PrivateHeaderRequest().getHeaders());
        }
        videoView.start();
    }

    @Override
    protected void onPause() {
        videoView.pause();
        super.onPause();
    }
}
