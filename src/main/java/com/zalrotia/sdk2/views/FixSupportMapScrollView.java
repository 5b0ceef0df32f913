/*
 * ScrollView that never takes touch events away from its children, so a child that handles its own
 * drags keeps the whole gesture; it scrolls only from touches that reach it directly.
 */
package com.zalrotia.sdk2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FixSupportMapScrollView extends ScrollView {
    public FixSupportMapScrollView(Context context) {
        super(context);
    }

    public FixSupportMapScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixSupportMapScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
                // Down and cancel are still fed to the ScrollView's own handling so its gesture
                // state starts and ends in step, while returning false leaves the event with the
                // child.
                super.onTouchEvent(ev);
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        return true;
    }
}
