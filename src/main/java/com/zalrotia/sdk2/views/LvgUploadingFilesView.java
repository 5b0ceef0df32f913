/*
 * Draws an upload progress strip: a progress bar, a text label and an icon that spins without end,
 * all inflated into this FrameLayout. enableProgress switches the strip on once, zeroing the bar,
 * starting the spin and showing the view, then rewrites the label on every call. disableProgress
 * resets bar and label, cancels the spin and hides the view. Visibility is applied only after the
 * first layout pass, which the ready flag tracks, and onLayout applies the initial state once,
 * which the init flag tracks. Bar values pass through setProgress, which clamps them to 0..100.
 */
package com.zalrotia.sdk2.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk2.R;

public class LvgUploadingFilesView extends FrameLayout {

    private static final String TAG = LvgUploadingFilesView.class.getSimpleName();
    /**
     * Length in milliseconds of one full turn of the icon, so one turn per second.
     */
    private static final long SYNC_ICON_ANIMATION_DURATION = 1000;
    /**
     * Wait in milliseconds before the first turn after each start.
     */
    private static final long SYNC_ICON_ANIMATION_DELAY = 150;
    private static final long FADE_ANIMATION_DURATION = 300;
    private static final long FADE_ANIMATION_DELAY = 300;
    private static final float START_DEGREE = 0;
    private static final float END_DEGREE = 360;

    /**
     * Runs for as long as progress is enabled; it is created in init but not started there.
     */
    private ValueAnimator rotation;
    private ProgressBar progressBar;
    private TextView label;

    /**
     * True between an enableProgress call and the next disableProgress call; it decides VISIBLE or
     * GONE.
     */
    private boolean progressEnabled;
    /**
     * Set after the first onLayout so the initial visibility is applied only once.
     */
    private boolean init;
    /**
     * Stays false until the first layout pass; until then showOrHide changes nothing.
     */
    private boolean ready;

    public LvgUploadingFilesView(Context context) {
        super(context);
        init();
    }

    public LvgUploadingFilesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LvgUploadingFilesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Logs an out-of-range value and then clamps it rather than failing: -5 becomes 0, 130 becomes
     * 100, 42 stays 42.
     */
    private static int checkProgressArgsOrThrow(int progress) {
        if ((progress < 0) || (progress > 100)) {
            Log.e(TAG, "The progress value should be in 0...100. Now is " + progress);
        }
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        return progress;
    }

    private void init() {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflates with no parent and then adds the view with explicit params: full width, height
        // wrapped to content.
        View view = inflate(getContext(), R.layout.layout_uploading_files_progress, null);
        addView(view, params);
        // These lookups search this view's children, so they only work after addView above.
        progressBar = (ProgressBar) findViewById(R.id.ufpvUploadingFilesProgressView);
        label = (TextView) findViewById(R.id.ufpvUploadingFilesTextLabel);

        ImageView rotationImage = (ImageView) findViewById(R.id.ufpvUploadingFilesSyncIcon);

        progressBar.setMax(100);

        // Animates the icon's rotation property from 0 to 360 degrees at a steady speed and
        // repeats forever until cancelled.
        rotation = ObjectAnimator.ofFloat(rotationImage, "rotation", START_DEGREE, END_DEGREE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setDuration(SYNC_ICON_ANIMATION_DURATION);
        rotation.setStartDelay(SYNC_ICON_ANIMATION_DELAY);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
    }

    private void openView() {
        try {
            // Starts the spin unless it is already both started and running, so a second enable
            // does not restart the turn.
            if (!rotation.isRunning() || !rotation.isStarted()) {
                rotation.start();
            }
            setProgress(0);
            showOrHide(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showOrHide(boolean animated) {
        // Visibility is only applied once the view has been laid out
        if (ready) {
            // Enabled means VISIBLE and disabled means GONE, so a hidden strip takes no space in
            // its parent.
            int visibilityType = progressEnabled ? VISIBLE : GONE;
            setVisibility(visibilityType);
        }
    }

    public void disableProgress() {
        // Does nothing when already disabled, so repeated calls are harmless.
        if (isProgressEnabled()) {
            progressBar.setProgress(0);
            label.setText(getContext().getString(R.string.uploaded_progress, 0));
            progressEnabled = false;
            if (rotation.isRunning() || rotation.isStarted()) {
                rotation.cancel();
            }
            showOrHide(true);
        }
    }

    public void setProgress(int progress) {
        // The value is clamped first, so the bar never gets anything outside 0..100.
        progress = checkProgressArgsOrThrow(progress);
        progressBar.setProgress(progress);
    }

    public void setTextSize(int unitAndDimensionInPixelsPair) {
        // The value is read as raw pixels, not sp.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitAndDimensionInPixelsPair);
    }

    public void enableProgress(int progress) {
        // Only the first call after a disable resets and shows the view; later calls only update
        // the label.
        if (!isProgressEnabled()) {
            setProgress(0);
            progressEnabled = true;
            openView();
        }
        // The label gets the caller's number, but the bar keeps whatever setProgress last set:
        // enableProgress(40) shows 40 in the text while the bar can still be at 0.
        label.setText(getContext().getString(R.string.uploaded_progress, progress));
    }

    public boolean isProgressEnabled() {
        return progressEnabled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // From now on, showOrHide applies visibility at once.
        ready = true;
        if (!init) {
            showOrHide(false);
            init = true;
        }
    }
}
