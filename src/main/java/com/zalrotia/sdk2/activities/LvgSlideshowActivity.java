package com.zalrotia.sdk2.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.utils.ImageUtils;

import restmodule.models.ticket.photos.Photo;
import restmodule.models.ticket.photos.View;
import uk.co.senab.photoview.PhotoView;

/**
 * Shows one photo of a claim full screen, with pinch zoom. The photo is passed through a static
 * field, as the other viewers do.
 */
public class LvgSlideshowActivity extends AppCompatActivity {

    /**
     * Set by starter() just before the screen opens. When the process is restarted it is null, and
     * the screen closes at once.
     */
    private static Photo photo;

    public static void starter(AppCompatActivity activity, Photo photo) {
        LvgSlideshowActivity.photo = photo;
        activity.startActivity(new Intent(activity, LvgSlideshowActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoView photoView = new PhotoView(this);
        photoView.setBackgroundColor(Color.BLACK);
        setContentView(photoView);
        if (photo == null || photo.getContent() == null || photo.getContent().getView() == null) {
            finish();
            return;
        }
        // the largest size there is
        View view = photo.getContent().getView();
        // The first non-empty URL in the order large, origin, medium, small. It stays null or
        // empty when none has one.
        String url = view.getLarge() != null ? view.getLarge().getUrl() : null;
        if (TextUtils.isEmpty(url) && view.getOrigin() != null) url = view.getOrigin().getUrl();
        if (TextUtils.isEmpty(url) && view.getMedium() != null) url = view.getMedium().getUrl();
        if (TextUtils.isEmpty(url) && view.getSmall() != null) url = view.getSmall().getUrl();
        // A photo stored on the device is loaded without request headers, a server photo with
        // them.
        if (photo.isLocal()) {
            ImageUtils.loadImage(photoView, url);
        } else {
            ImageUtils.loadImageWithHeaders(photoView, url);
        }
    }
}
