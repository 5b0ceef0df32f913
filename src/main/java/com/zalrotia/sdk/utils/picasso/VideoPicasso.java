package com.zalrotia.sdk.utils.picasso;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.zalrotia.sdk.LvgApplication;

import java.io.IOException;

/**
 * Picasso that also loads "video:&lt;path&gt;" addresses as the first frame of a local video.
 */
public class VideoPicasso {

    public static final String SCHEME_VIDEO = "video";

    private static Picasso instance;

    public static synchronized Picasso get() {
        if (instance == null) {
            // Only "video:" uris reach this handler; other uris use Picasso's own handlers.
            instance = new Picasso.Builder(LvgApplication.getContext())
                    .addRequestHandler(new VideoRequestHandler())
                    .build();
        }
        return instance;
    }

    private static class VideoRequestHandler extends RequestHandler {

        @Override
        public boolean canHandleRequest(Request data) {
            return data.uri != null && SCHEME_VIDEO.equals(data.uri.getScheme());
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            // For "video:/storage/clip.mp4" the path is "/storage/clip.mp4".
            String path = request.uri.getSchemeSpecificPart();
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                // The exception makes Picasso treat the load as failed and show the error image.
                throw new IOException("No frame in " + path);
            }
            // Reported as DISK because the frame is read from a local file.
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }
}
