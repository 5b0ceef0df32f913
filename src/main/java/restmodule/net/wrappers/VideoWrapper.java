/*
 * Wraps a Video for upload, and create fills in missing timestamps. A null createdAt becomes the
 * current time as an ISO string, and a zero createDate becomes the current epoch milliseconds.
 * These defaults are written into the passed Video object itself.
 */
package restmodule.net.wrappers;

import com.zalrotia.sdk.utils.DateUtilities;

import java.util.Date;

import restmodule.models.Video;

/**
 * Wraps video details and sends it to the server following the required format
 */
public class VideoWrapper {
    private Video video;

    public static VideoWrapper create(Video videoModel) {
        VideoWrapper wrapper = new VideoWrapper();
        wrapper.video = videoModel;

        if (wrapper.getVideo().getCreatedAt() == null)
            wrapper.getVideo().setCreatedAt(DateUtilities.getDateTimeAsISOString(new Date()));

        if (wrapper.getVideo().getCreateDate() == 0)
            wrapper.getVideo().setCreateDate(new Date().getTime());

        return wrapper;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }
}
