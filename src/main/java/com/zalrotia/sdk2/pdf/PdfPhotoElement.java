package com.zalrotia.sdk2.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;

import com.zalrotia.sdk.utils.FileUtils;

import java.io.File;

import restmodule.models.ticket.photos.Photo;

/**
 * A report photo with its title below it. Each element takes just under half the content height,
 * so two fit on a page; the picture is scaled to fit and centred. The file is decoded only when the
 * element is drawn.
 */
public class PdfPhotoElement extends PdfElement {

    /**
     * The gap between the picture and the title. The constructor reserves it twice, once above and
     * once below the title.
     */
    private static final int SPACING = 8;
    private final Photo photo;
    private final StaticLayout titleLayout;
    private final int height;

    public PdfPhotoElement(Photo photo, String title, int contentWidth, int contentHeight) {
        super(new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG), new Rect(), contentWidth);
        this.photo = photo;
        titleLayout = new StaticLayout(title == null ? "" : title, PdfTextElement.DEFAULT_ANSWER_PAINT,
                contentWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
        // One pixel under half the content height, so two elements fit. For example, 1000 gives
        // 499, and two take 998.
        height = contentHeight / 2 - 1;
        // the picture area: full width, the height left after the title and the spacing
        getBounds().set(0, 0, contentWidth, Math.max(0, height - titleLayout.getHeight() - 2 * SPACING));
    }

    /**
     * Local photos carry their file path as URL; server photos are fetched through the SDK cache.
     */
    private File getPhotoFile() {
        // With no view, only the title is drawn.
        if (photo.getContent() == null || photo.getContent().getView() == null) return null;
        String path = null;
        // The large image is preferred. The small one is used only when the large one has no URL.
        if (photo.getContent().getView().getLarge() != null) path = photo.getContent().getView().getLarge().getUrl();
        if (TextUtils.isEmpty(path) && photo.getContent().getView().getSmall() != null) {
            path = photo.getContent().getView().getSmall().getUrl();
        }
        if (TextUtils.isEmpty(path)) return null;
        File file = new File(path);
        // An existing local path is used as is. Anything else is treated as a URL and looked up in
        // the cache or downloaded, and this happens at draw time.
        return file.exists() ? file : FileUtils.getCachedFileOrDownload(path);
    }

    private Bitmap decodeBitmap(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        // The sample size doubles while the halved image still covers both requested sides. For
        // example, 4000x3000 into 800x443 gives 2, then 4 (1000x750), and stops before 8
        // (500x375).
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) return;
        Rect area = getBounds();
        File file = getPhotoFile();
        // When the title leaves no picture height, no decode happens.
        Bitmap bitmap = file == null || area.height() == 0 ? null : decodeBitmap(file, area.width(), area.height());
        if (bitmap != null) {
            // Fits inside both sides. For example, 1000x750 into 800x443 gives scale min(0.8,
            // 0.59) = 0.59, so about 591x443, centred horizontally at left offset 104 and aligned
            // to the top.
            float scale = Math.min((float) area.width() / bitmap.getWidth(), (float) area.height() / bitmap.getHeight());
            int w = Math.round(bitmap.getWidth() * scale);
            int h = Math.round(bitmap.getHeight() * scale);
            int left = area.left + (area.width() - w) / 2;
            canvas.drawBitmap(bitmap, null, new Rect(left, area.top, left + w, area.top + h), getPaint());
            // The bitmap is decoded again on every draw and freed right after.
            bitmap.recycle();
        }
        // save/restore keeps the translation from leaking into the next element drawn on this
        // canvas.
        canvas.save();
        canvas.translate(0, area.height() + SPACING);
        titleLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getHeight() {
        // The full element height, covering picture, spacings and title. It is not the picture
        // bounds.
        return height;
    }
}
