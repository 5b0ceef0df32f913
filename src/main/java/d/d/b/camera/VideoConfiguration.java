/*
 * Describes a camera setup (encoding values, preview size and picture size) and fits requested
 * values to what the camera reports. The static helpers adjustToSupportedSize and selectFpsRange
 * only read camera lists and return a result. selectPictureSize and selectSupportedSize go through
 * findSupportedSize, which picks the narrowest size at least as wide as asked. Instances start
 * from DEFAULT through getDefault or clone and are then changed with chaining setters. The nested
 * Resolution, EncodingParams and ProfiledEncoding each add fields and a match method to their
 * parent.
 */
package d.d.b.camera;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.hardware.Camera.Size;

import com.zalrotia.sdk.utils.Log;

import sdk.video.core.encoder.EncodingProfile;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class VideoConfiguration {
    public static final String TAG = "VideoConfiguration";

    private static Resolution defaultPictureSize = new Resolution(320, 240);
    private static Resolution defaultPreviewSize = new Resolution(320, 240);
    private static EncodingParams defaultParams = new EncodingParams(320, 240, 20, 500000);
    private static ProfiledEncoding defaultEncoding = new ProfiledEncoding(320, 240, 30, 500000, null);
    /**
     * Static fields initialise in textual order, so the defaults above must be declared first;
     * otherwise DEFAULT would be built from null references.
     */
    public static final VideoConfiguration DEFAULT = new VideoConfiguration(defaultEncoding, defaultParams, defaultPreviewSize, defaultPictureSize);
    private VideoConfiguration.ProfiledEncoding encoding = defaultEncoding;
    private EncodingParams params;
    private Resolution previewSize;
    private Resolution pictureSize;


    public VideoConfiguration(VideoConfiguration.ProfiledEncoding encoding, EncodingParams params, Resolution previewSize, Resolution pictureSize) {
        this.encoding = encoding;
        this.params = params;
        this.pictureSize = pictureSize;
        this.previewSize = previewSize;
    }

    // Picks the supported size whose width is closest to the requested one; an exact match wins
    public static EncodingParams adjustToSupportedSize(List<Camera.Size> supportedResolutions, EncodingParams requestedParams) {
        // If the list is empty the loop never runs and the request is returned unchanged.
        EncodingParams result = requestedParams;
        int priority = Integer.MAX_VALUE;
        String sizesLog = "Supported resolutions: ";
        for (Iterator<Size> iterator = supportedResolutions.iterator(); iterator.hasNext(); ) {
            Size sz = iterator.next();
            // Only width drives the distance; height is ignored until the exact-match check below.
            int x = requestedParams.width - sz.width;
            sizesLog += sz.width + "x" + sz.height + (iterator.hasNext() ? ", " : "");
            // Because the test is <=, a later size with the same width distance replaces an
            // earlier one. For a 640x480 request over 320x240, 800x600 and 640x360, the distances
            // are 320, 160 and 0, so the result is 640x360 with the requested fps and bitrate.
            if (Math.abs(x) <= priority) {
                result = new EncodingParams(sz.width, sz.height, requestedParams.fps, requestedParams.bitrate);
                priority = Math.abs(x);
            }
            // An exact width and height match returns the request object itself and stops the
            // scan.
            if (requestedParams.width == sz.width && requestedParams.height == sz.height) {
                result = requestedParams;
                break;
            }
        }
        Log.v(TAG, sizesLog);
        // The change is logged only when the chosen size differs from the request.
        if (result.width != requestedParams.width || result.height != requestedParams.height) {
            Log.v(TAG, "Resolution modified: " + requestedParams.width + "x" + requestedParams.height + "->" + result.width + "x" + result.height);
        }
        return result;
    }

    // Chooses the range with the highest maximum fps, preferring the higher minimum on ties
    @SuppressLint("NewApi")
    public static int[] selectFpsRange(Camera.Parameters params) {
        // With an empty list the result stays {0, 0}.
        int[] result = new int[]{0, 0};
        List<int[]> supportedSpecs = params.getSupportedPreviewFpsRange();
        String fpsRangeLog = "Supported frame rates: ";
        for (Iterator<int[]> iterator = supportedSpecs.iterator(); iterator.hasNext(); ) {
            int[] spec = iterator.next();
            // The entries are in thousandths of a frame per second, so they are divided by 1000
            // for the log.
            fpsRangeLog += spec[0] / 1000 + "-" + spec[1] / 1000 + "fps" + (iterator.hasNext() ? ", " : "");
            // Given [15000, 30000] then [30000, 30000], the first is taken for its higher maximum.
            // The second replaces it because the maximums tie and its minimum is higher. The
            // returned array is the list's own entry.
            if (spec[1] > result[1] || (spec[0] > result[0] && spec[1] == result[1])) {
                result = spec;
            }
        }
        Log.v(TAG, fpsRangeLog);
        return result;

    }

    /**
     * Returns a new object that shares DEFAULT's field objects, so setters called on it leave
     * DEFAULT as it is.
     */
    public static VideoConfiguration getDefault(String cameraId) {
        return DEFAULT.clone();
    }

    // Sorts the sizes by ascending width and returns the first one at least as wide as requested
    private Size findSupportedSize(List<Size> supportedResolutions, Resolution requestedSize) {
        // The sort reorders the caller's list in place, so callers see it in ascending width
        // afterwards.
        Collections.sort(supportedResolutions, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                return (lhs.width > rhs.width ? 1 : (lhs.width < rhs.width ? -1 : 0));
            }
        });
        for (Size sz : supportedResolutions) {
            // Height is not checked, so the first size wide enough wins whatever its height.
            if (sz.width >= requestedSize.width) {
                return sz;
            }
        }
        // Null means no size reaches the requested width.
        return null;
    }

    @Override
    public VideoConfiguration clone() {
        return new VideoConfiguration(encoding, params, previewSize, pictureSize);
    }

    public boolean matchesConfig(VideoConfiguration oc) {
        if (oc == null)
            return false;
        // The encoding field is not part of the comparison.
        return params.matchesParams(oc.params) && previewSize.matchesSize(oc.previewSize) && pictureSize.matchesSize(oc.pictureSize);
    }

    public Size selectPictureSize(List<Camera.Size> supportedResolutions, Resolution requestedResolution) {
        Size result = findSupportedSize(supportedResolutions, requestedResolution);
        // findSupportedSize has already sorted the list by width, so its last entry is the widest.
        // An empty list makes get(-1) throw.
        if (result == null) {
            result = supportedResolutions.get(supportedResolutions.size() - 1); // Fall back to the widest size if none is wide enough
            pictureSize = new Resolution(result.width, result.height);// and remember the size actually used
        }
        return result;
    }

    public Size selectSupportedSize(List<Size> supportedResolutions, EncodingParams requestedParams) {
        for (Iterator<Size> iterator = supportedResolutions.iterator(); iterator.hasNext(); ) {
            Size sz = iterator.next();
            // An exact match is returned without sorting the list; otherwise findSupportedSize
            // sorts it and matches on width only.
            if (requestedParams.height == sz.height && requestedParams.width == sz.width) {
                return sz;
            }
        }
        return findSupportedSize(supportedResolutions, new Resolution(requestedParams.width, requestedParams.height));
    }

    public Resolution getPreviewSize() {
        return previewSize;
    }

    public VideoConfiguration.ProfiledEncoding getEncoding() {
        return encoding;
    }

    public Resolution getPictureSize() {
        return pictureSize;
    }

    public EncodingParams getParams() {
        return params;
    }


    public VideoConfiguration setPreviewSize(Resolution previewSize) {
        this.previewSize = previewSize;
        return this;
    }


    public VideoConfiguration setEncoding(VideoConfiguration.ProfiledEncoding encoding) {
        this.encoding = encoding;
        return this;
    }

    public VideoConfiguration setPictureSize(Resolution pictureSize) {
        this.pictureSize = pictureSize;
        return this;
    }

    public VideoConfiguration setParams(EncodingParams params) {
        this.params = params;
        return this;
    }


    public static class Resolution {
        public final int width;
        public final int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Null never matches.
         */
        public boolean matchesSize(Resolution size) {
            if (size == null)
                return false;
            return width == size.width && height == size.height;
        }
    }

    public static class EncodingParams extends Resolution {
        public final int fps;
        public final int bitrate;

        public EncodingParams(int width, int height, int fps, int bps) {
            super(width, height);
            this.fps = fps;
            this.bitrate = bps;
        }

        /**
         * Equal only when fps, bitrate, width and height all agree.
         */
        public boolean matchesParams(EncodingParams params) {
            if (params == null)
                return false;
            return (fps == params.fps) && (bitrate == params.bitrate) && matchesSize(params);
        }
    }


    public static class ProfiledEncoding extends EncodingParams {

        public EncodingProfile profile;

        public ProfiledEncoding(int width, int height, int fps, int bps, EncodingProfile profile) {
            super(width, height, fps, bps);
            this.profile = profile;
        }

        public boolean matchesEncoding(ProfiledEncoding params) {
            if (params == null)
                return false;
            // A missing profile on this side makes the match fail, even when the other side's
            // profile is also missing.
            if (profile == null)
                return false;
            return super.matchesParams(params) && profile.matches(params.profile);
        }
    }

    @Override
    public String toString() {
        // Integer division drops the remainder, so DEFAULT prints as "320x240 px, 20 fps, 500
        // kbps".
        return getParams().width + "x" + getParams().height + " px, " + getParams().fps + " fps, " + (getParams().bitrate / 1000) + " kbps";
    }
}
