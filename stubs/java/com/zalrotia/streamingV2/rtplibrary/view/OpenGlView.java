/* Stand-in for the RTMP library's OpenGlView (not served): a plain SurfaceView the camera previews into; nothing is rendered. */
package com.zalrotia.streamingV2.rtplibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class OpenGlView extends SurfaceView {
    private boolean forceRender;

    public OpenGlView(Context context) {
        super(context);
    }

    public OpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Whether frames are drawn even when the camera sends none
    public void setForceRender(boolean forceRender) {
        this.forceRender = forceRender;
    }
}
