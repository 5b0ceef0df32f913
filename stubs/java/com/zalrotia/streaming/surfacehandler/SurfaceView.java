/* Stand-in for the streaming library's preview surface (not served): a plain SurfaceView the RTSP session previews into. */
package com.zalrotia.streaming.surfacehandler;

import android.content.Context;
import android.util.AttributeSet;

public class SurfaceView extends android.view.SurfaceView {
    public SurfaceView(Context context) {
        super(context);
    }

    public SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
