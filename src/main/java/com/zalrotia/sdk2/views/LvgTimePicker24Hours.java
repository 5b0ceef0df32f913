/*
 * TimePicker whose three constructors each call init, which switches the picker to a 24-hour
 * display once the base class is set up.
 */
package com.zalrotia.sdk2.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TimePicker;

public class LvgTimePicker24Hours extends TimePicker {
    Resources system;

    public LvgTimePicker24Hours(Context context) {
        super(context);
        init();
    }

    public LvgTimePicker24Hours(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LvgTimePicker24Hours(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setIs24HourView(Boolean.TRUE);
    }
}
