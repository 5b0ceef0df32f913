/*
 * Wraps the switch's checked-change listener so that each state change first swaps the switch's
 * text appearance and then reaches the caller's listener. setOnCheckedChangeListener stores the
 * caller's listener and registers this view in its place, so the style swap runs only while a
 * non-null listener is set.
 */
package com.zalrotia.ar.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk2.R;

public class ArSwitcher extends SwitchCompat implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = ArSwitcher.class.getSimpleName() + "Debug";

    public ArSwitcher(Context context) {
        super(context);
    }

    public ArSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnCheckedChangeListener listener;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked uses the metric text style and unchecked the standard one, and the style is
        // applied before the caller's listener sees the change.
        setSwitchTextAppearance(LvgApplication.getContext(), isChecked ? R.style.SwitchArMetric : R.style.SwitchArStandart);
        if(listener != null) {
            listener.onCheckedChanged(buttonView, isChecked);
        }
    }

    @Override
    public void setOnCheckedChangeListener(@Nullable OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener == null ? null : this);
    }
}
