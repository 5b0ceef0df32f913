package com.zalrotia.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap down-sampling and scaling. FIT keeps the whole picture inside the requested size, CROP
 * fills the requested size and cuts the overflow from the centre.
 */
public class ScalingUtils {

    public enum ScalingLogic {
        CROP, FIT
    }

    /**
     * Largest power of two that keeps the decoded picture at least as large as requested; the
     * options must hold the picture size (inJustDecodeBounds pass).
     */
    public static int calculateSampleSizeByOptions(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Stays 1 when the picture is less than twice the requested size.
        int sampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // reqWidth and reqHeight must be above zero. Example: a 4000x3000 picture with 1000x750
        // requested gives halves of 2000x1500. Size 1 passes, then 2 passes (1000>=1000,
        // 750>=750), then 4 fails, so the result is 4 and the decode is 1000x750.
        while ((halfWidth / sampleSize) >= reqWidth && (halfHeight / sampleSize) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        // CROP output has exactly the requested size. FIT output can be smaller in one dimension.
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * Decodes JPEG bytes down-sampled close to the requested size and fits them into it; null when
     * the bytes are not a picture.
     */
    public static Bitmap createScaledBitmap(byte[] data, int dstWidth, int dstHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the size into options and returns no bitmap.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateSampleSizeByOptions(options, dstWidth, dstHeight);
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (decoded == null) {
            return null;
        }
        // The down-sampled bitmap is not recycled here.
        return createScaledBitmap(decoded, dstWidth, dstHeight, ScalingLogic.FIT);
    }

    private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.CROP) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                // CROP example: 400x200 into 100x100 has source aspect 2 > 1, so a 200-wide strip
                // from left 100 is used, giving (100,0,300,200).
                final int srcRectWidth = (int) (srcHeight * dstAspect);
                final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                final int srcRectHeight = (int) (srcWidth / dstAspect);
                final int srcRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, srcRectTop, srcWidth, srcRectTop + srcRectHeight);
            }
        }
        return new Rect(0, 0, srcWidth, srcHeight);
    }

    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                // FIT example: 400x200 into 100x100 gives 100x50. Math.max keeps at least one
                // pixel for very thin pictures, since a bitmap cannot have a zero size.
                return new Rect(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
            } else {
                return new Rect(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
            }
        }
        return new Rect(0, 0, dstWidth, dstHeight);
    }
}
