/*
 * Slide-to-confirm control: a label over a SeekBar that the user drags from its left end toward
 * the right. init reads the texts, colour, background and thumb from attributes, inflates the
 * layout, and wires a touch filter and a progress listener. Reaching 95 locks the bar, shows the
 * confirm text and calls the unlock listener. Releasing earlier animates the thumb back to 5, and
 * reset returns the control to its starting state.
 */
package com.zalrotia.sdk2.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatDrawableManager;

import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;

public class LvgSlider extends RelativeLayout {

    public interface OnUnlockListener {
        void unlock();
    }

    private OnUnlockListener listener;

    private TextView assignmentStatus;
    private SeekBar seekbar;
    private String text = "";
    private String textConfirm = "";
    private int thumbWidth;

    public LvgSlider(Context context) {
        super(context);
        init(context, null);
    }

    public LvgSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LvgSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            // In the layout editor nothing is read or inflated, so the child views and thumbWidth
            // stay unset.
            return;
        }

        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.LvgSlider);
        text = styles.getString(R.styleable.LvgSlider_lvg_slider_text);
        textConfirm = styles.getString(R.styleable.LvgSlider_lvg_slider_text_confirm);
        int textColor = styles.getColor(R.styleable.LvgSlider_lvg_slider_text_color, 0);

        Drawable seekbarBackground = styles.getDrawable(R.styleable.LvgSlider_lvg_slider_seekbar_background);

        // The thumb attribute is optional and falls back to a default drawable; its intrinsic
        // width later decides where a drag may start.
        int thumbIdRes = styles.getResourceId(R.styleable.LvgSlider_lvg_slider_thumb,
                R.drawable.ic_slider_thumb_accept_assigment);

        Drawable thumb = AppCompatDrawableManager.get().getDrawable(context, thumbIdRes);
        // Recycled only after every attribute, including the thumb id, has been read.
        styles.recycle();

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.lvg_slider, this, true);

        assignmentStatus = (TextView) findViewById(R.id.slider_label);
        assignmentStatus.setText(text);
        assignmentStatus.setTextColor(textColor);
        TypefaceUtils.setTypeface(R.string.helveticaneue_roman, assignmentStatus);

        seekbar = (SeekBar) findViewById(R.id.slider_seekbar);
        seekbar.setBackground(seekbarBackground);
        seekbar.setThumb(thumb);
        thumbWidth = thumb.getIntrinsicWidth();

        seekbar.setOnTouchListener(new OnTouchListener() {
            private boolean isInvalidMove;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // A press further right than one thumb width from the bar's left edge is
                        // consumed, together with its later moves and release, so tapping the
                        // track cannot jump the thumb. Presses over the thumb return false and
                        // reach the SeekBar.
                        isInvalidMove = event.getX() > thumbWidth;
                        return isInvalidMove;
                    case MotionEvent.ACTION_UP:
                        return isInvalidMove;
                    case MotionEvent.ACTION_MOVE:
                        return isInvalidMove;
                    default:
                        return false;
                }
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label fades as the thumb moves: progress 25 gives alpha 0.5 and progress 50
                // gives 0.
                float alpha = 1.0f - (progress * 0.02f);
                assignmentStatus.setAlpha(alpha);

                // Progress of 5 or less is held at 5, the resting position.
                if (progress <= 5) {
                    seekBar.setProgress(5);
                } else if (progress >= 95 && seekBar.isEnabled()) {
                    // Disabling first makes the nested call from setProgress(95) skip this branch,
                    // so unlock fires once until reset enables the bar again.
                    seekBar.setEnabled(false);
                    seekBar.setProgress(95);
                    assignmentStatus.setAlpha(1.0f);
                    assignmentStatus.setPadding(0, 0, 20, 0);
                    assignmentStatus.setText(textConfirm);
                    if (listener != null) {
                        listener.unlock();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release at 94 or less animates the progress property back to 5 over the
                // platform's short animation time.
                if (seekBar.getProgress() <= 94) {
                    ObjectAnimator animation = ObjectAnimator.ofInt(seekBar, "progress", 5);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                    animation.start();
                }
            }
        });
    }

    /**
     * Puts the thumb back at 5 and re-enables the bar, so a later drag to 95 can fire unlock
     * again. It also restores the first label text.
     */
    public void reset() {
        seekbar.setProgress(5);
        seekbar.setEnabled(true);
        assignmentStatus.setText(text);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.listener = listener;
    }
}
