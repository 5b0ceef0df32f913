package com.zalrotia.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zalrotia.sdk.LvgApplication;

import java.io.File;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import restmodule.models.profile.ImageAvatar;
import restmodule.models.profile.UserProfile;
import restmodule.models.ticket.Author;
import restmodule.models.ticket.Ticket;
import restmodule.models.ticket.photos.Photo;
import restmodule.models.ticket.photos.View;
import restmodule.net.HTTPHeaderRequest;

/**
 * Image loading into views through Picasso. Local paths load from disk, http(s) links from the
 * network; server images that need the session go through the loader that adds the API headers.
 */
public class ImageUtils {

    /**
     * There are two loaders. The plain one serves local files and public links, and the other
     * sends the session headers. Both are built on first use, so LvgApplication.getContext() must
     * already return a context.
     */
    private static Picasso picasso;
    private static Picasso picassoWithHeaders;

    /**
     * Lets a screen keep a downloaded copy of the profile picture: a stored local copy is shown
     * first, and a copy that fails to load is forgotten.
     */
    public interface OnProfileAvatarCallback {
        String provideInternalAvatarPath();

        void clearInternalAvatarPath();
    }

    private static synchronized Picasso getPicasso() {
        if (picasso == null) {
            picasso = new Picasso.Builder(LvgApplication.getContext()).build();
        }
        return picasso;
    }

    /**
     * The session headers are read again for every request, so a new sign-in is used at once.
     */
    private static synchronized Picasso getPicassoWithHeaders() {
        if (picassoWithHeaders == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request.Builder builder = chain.request().newBuilder();
                        for (Map.Entry<String, String> header : new HTTPHeaderRequest.PrivateHeaderRequest().getHeaders().entrySet()) {
                            // Headers without a value are skipped, because OkHttp rejects a null
                            // header value.
                            if (header.getValue() != null) {
                                // header() replaces a header of the same name already on the
                                // request instead of adding a second one.
                                builder.header(header.getKey(), header.getValue());
                            }
                        }
                        return chain.proceed(builder.build());
                    })
                    .build();
            picassoWithHeaders = new Picasso.Builder(LvgApplication.getContext())
                    .downloader(new OkHttp3Downloader(client))
                    .build();
        }
        return picassoWithHeaders;
    }

    private static boolean isRemote(@NonNull String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }

    /**
     * A missing path clears the view rather than loading anything.
     */
    @Nullable
    private static RequestCreator request(@Nullable String path, boolean withHeaders) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (isRemote(path)) {
            return (withHeaders ? getPicassoWithHeaders() : getPicasso()).load(path);
        }
        // Local paths always use the plain loader, even when headers were asked for.
        return getPicasso().load(new File(path));
    }

    public static void loadImage(ImageView imageView, String path) {
        RequestCreator creator = request(path, false);
        if (creator == null) {
            imageView.setImageDrawable(null);
            return;
        }
        creator.into(imageView);
    }

    public static void loadImage(ImageView imageView, String path, int width, int height, @DrawableRes int errorRes) {
        RequestCreator creator = request(path, false);
        if (creator == null) {
            // With no path the error image is shown at once, not a cleared view.
            imageView.setImageResource(errorRes);
            return;
        }
        // Picasso only allows centerCrop together with a resize, so the resize must stay in front
        // of it.
        creator.resize(width, height).centerCrop().error(errorRes).into(imageView);
    }

    public static void loadImageWithHeaders(ImageView imageView, String url) {
        RequestCreator creator = request(url, true);
        if (creator == null) {
            imageView.setImageDrawable(null);
            return;
        }
        creator.into(imageView);
    }

    public static void loadImageWithHeaders(ImageView imageView, String url, @DrawableRes int errorRes) {
        RequestCreator creator = request(url, true);
        if (creator == null) {
            imageView.setImageResource(errorRes);
            return;
        }
        creator.error(errorRes).into(imageView);
    }

    /**
     * Local photos show their file; server photos show the medium rendition, or the small one
     * when there is no medium.
     */
    public static void loadPhotoImage(ImageView imageView, Photo photo) {
        // A missing photo, content or view clears the image view.
        View view = (photo == null || photo.getContent() == null) ? null : photo.getContent().getView();
        if (view == null) {
            imageView.setImageDrawable(null);
            return;
        }
        if (photo.isLocal()) {
            // A local photo is loaded from the small rendition's url, without headers. A non-http
            // value there loads as a file.
            loadImage(imageView, view.getSmall() != null ? view.getSmall().getUrl() : null);
            return;
        }
        String url = null;
        if (view.getMedium() != null) {
            url = view.getMedium().getUrl();
        }
        // An empty medium url also falls back to the small one.
        if (TextUtils.isEmpty(url) && view.getSmall() != null) {
            url = view.getSmall().getUrl();
        }
        loadImageWithHeaders(imageView, url);
    }

    /**
     * A thumbnail made on this device wins over the server one.
     */
    public static void loadTicketThumb(ImageView imageView, Ticket ticket) {
        // ticket must not be null.
        if (!TextUtils.isEmpty(ticket.localThumbnail)) {
            loadImage(imageView, ticket.localThumbnail);
        } else {
            loadImageWithHeaders(imageView, ticket.getThumbnailUrl());
        }
    }

    public static void loadSmallUserAvatar(ImageView imageView, UserProfile userProfile, @DrawableRes int placeholderRes, @DrawableRes int errorRes) {
        loadAvatar(imageView, getSmallAvatarUrl(userProfile == null ? null : userProfile.getImageAvatar()), placeholderRes, errorRes);
    }

    public static void loadSmallUserAvatar(ImageView imageView, ImageAvatar imageAvatar, @DrawableRes int placeholderRes) {
        // The placeholder also serves as the error image.
        loadAvatar(imageView, getSmallAvatarUrl(imageAvatar), placeholderRes, placeholderRes);
    }

    /**
     * The medium avatar of the signed-in user; a stored local copy is shown while it exists.
     */
    public static void loadProfileAvatar(ImageView imageView, UserProfile userProfile, @DrawableRes int placeholderRes, @NonNull OnProfileAvatarCallback callback) {
        // callback must not be null. The file check runs on the calling thread.
        String internalPath = callback.provideInternalAvatarPath();
        if (!TextUtils.isEmpty(internalPath) && new File(internalPath).exists()) {
            getPicasso().load(new File(internalPath)).placeholder(placeholderRes).error(placeholderRes)
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            // A copy that exists but cannot be loaded is forgotten, so the next
                            // call goes to the server. The placeholder stays as the error image.
                            callback.clearInternalAvatarPath();
                        }
                    });
            return;
        }
        String url = null;
        // userProfile must not be null on this path, which is reached only without a usable local
        // copy.
        ImageAvatar avatar = userProfile.getImageAvatar();
        if (avatar != null && avatar.getView() != null && avatar.getView().getMedium() != null) {
            url = avatar.getView().getMedium().getUrl();
        }
        if (TextUtils.isEmpty(url)) {
            url = getSmallAvatarUrl(avatar);
        }
        loadAvatar(imageView, url, placeholderRes, placeholderRes);
    }

    /**
     * A note author carries no picture, so the placeholder is shown.
     */
    public static void showAvatar(ImageView imageView, Author author, @DrawableRes int placeholderRes) {
        // The author is not read.
        imageView.setImageResource(placeholderRes);
    }

    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        // Takes the centred square of the shorter side. For example, 300x200 gives a 200x200
        // output cut from x=50. The input bitmap is left as it is.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The circle must be drawn first: SRC_IN then keeps the picture only where the circle is.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Null or already recycled bitmaps are ignored, so repeated calls do no harm.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Nullable
    private static String getSmallAvatarUrl(@Nullable ImageAvatar imageAvatar) {
        if (imageAvatar == null || imageAvatar.getView() == null || imageAvatar.getView().getSmall() == null) {
            return null;
        }
        return imageAvatar.getView().getSmall().getUrl();
    }

    private static void loadAvatar(ImageView imageView, @Nullable String url, @DrawableRes int placeholderRes, @DrawableRes int errorRes) {
        RequestCreator creator = request(url, true);
        if (creator == null) {
            // With no url the placeholder is shown, not the error image.
            imageView.setImageResource(placeholderRes);
            return;
        }
        creator.placeholder(placeholderRes).error(errorRes).into(imageView);
    }
}
