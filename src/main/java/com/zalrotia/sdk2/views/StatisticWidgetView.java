/*
 * Drives an upload-progress widget inside a host view. The constructor binds the child views for a
 * short or long layout, sizes their text, and starts a one-second polling loop on a private
 * HandlerThread. Each tick reads the shared upload statistic off the main thread. It then posts to
 * the main thread either a refresh of count, progress, sizes, speed, time and status, or a hide,
 * and schedules the next tick. The loop repeats until clearLoop drops pending work and quits the
 * thread's looper.
 */
package com.zalrotia.sdk2.views;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.services.statistic.Statistic;
import com.zalrotia.sdk.services.statistic.UploadStatistic;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk2.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class StatisticWidgetView {
    private static final String TAG = StatisticWidgetView.class.getSimpleName();
    /**
     * Polling interval between ticks, 1000 ms.
     */
    private static final long UPDATE_DELAY = TimeUnit.SECONDS.toMillis(1);
    /**
     * Speed thresholds in bytes per second, 512000 for FAST and 102400 for MEDIUM, compared
     * inclusively in setSpeed.
     */
    private static final int FAST = 500 * 1024;
    private static final int MEDIUM = 100 * 1024;

    /**
     * When true, start keeps the widget GONE even while uploads are running, but the polling loop
     * still runs.
     */
    private final boolean isWidgetDisabledBySettings;
    private final View rootView;

    private Handler looperHandler;
    private Handler mainHandler;
    private Runnable looperRunnable;
    private View statisticWidgetView;
    private TextView tvUploadedFiles;
    private TextView tvSpeed;
    private TextView tvSpeedTitle;
    private TextView tvTime;
    private TextView tvTimeTitle;
    private TextView tvInformation;
    private TextView tvAlert;
    private ProgressBar progressBar;
    private TextView megabytesTitle;
    private TextView percentsTitle;
    private TextView tvLeftBracket;
    private TextView tvRightBracket;

    /**
     * The order matters: init must bind every view before updateFonts sizes them and before the
     * first tick, one second later, posts a refresh.
     */
    public StatisticWidgetView(@NonNull View view, @NonNull @ViewType String viewType, boolean isWidgetDisabled) {
        this.rootView = view;
        this.isWidgetDisabledBySettings = isWidgetDisabled;

        init(viewType);

        updateFonts(viewType);

        restartLoop();
    }

    @SuppressLint("SetTextI18n")
    private void showStatistic(Statistic statistic) {
        // Visibility is re-applied on every tick because an earlier tick with no statistic may
        // have hidden the widget.
        start();
        setUploadedFiles(statistic.getUploadedFiles(), statistic.getTotalFiles());
        setMegabytes(statistic.getSizeUploaded(), statistic.getSizeTotal());
        setSpeed(statistic.getSpeed());
        setTime(statistic.getEstimateTime());
        setInformation(statistic.getInformation());
    }

    private void init(@NonNull @ViewType String viewType) {
        // Both switch cases overwrite this lookup, so viewType must be one of the two ViewType
        // values; otherwise the remaining fields stay null.
        statisticWidgetView = rootView.findViewById(R.id.statistic_widget_root_view);
        switch (viewType) {
            case ViewType.SHORT_VIEW:
                statisticWidgetView = rootView.findViewById(R.id.swv_default_short_root);
                progressBar = rootView.findViewById(R.id.swv_short_progress_bar);
                percentsTitle = rootView.findViewById(R.id.swv_short_tv_files_uploaded_percents);
                megabytesTitle = rootView.findViewById(R.id.swv_short_tv_files_megabytes);
                tvUploadedFiles = rootView.findViewById(R.id.swv_short_tv_files_uploaded);
                // Both layouts take speed, time, status and alert views from the same long-named
                // ids; only the progress bar, percent, size, count and bracket views differ per
                // layout.
                tvSpeed = rootView.findViewById(R.id.swv_long_tv_upload_speed_value);
                tvTime = rootView.findViewById(R.id.swv_long_tv_upload_time_value);
                tvTimeTitle = rootView.findViewById(R.id.swv_long_tv_upload_time_title);
                tvInformation = rootView.findViewById(R.id.swv_long_tv_upload_status);
                tvLeftBracket = rootView.findViewById(R.id.swv_short_tv_files_uploaded_left_bracket);
                tvRightBracket = rootView.findViewById(R.id.swv_short_tv_files_uploaded_right_bracket);
                tvSpeedTitle = rootView.findViewById(R.id.swv_long_tv_upload_speed_title);
                tvAlert = rootView.findViewById(R.id.swv_long_tv_alert);
                break;
            case ViewType.LONG_VIEW:
                statisticWidgetView = rootView.findViewById(R.id.swv_default_long_root);
                progressBar = rootView.findViewById(R.id.swv_long_progress_bar);
                percentsTitle = rootView.findViewById(R.id.swv_long_tv_files_uploaded_percents);
                megabytesTitle = rootView.findViewById(R.id.swv_long_tv_files_megabytes);
                tvUploadedFiles = rootView.findViewById(R.id.swv_long_tv_files_uploaded);
                tvSpeed = rootView.findViewById(R.id.swv_long_tv_upload_speed_value);
                tvTime = rootView.findViewById(R.id.swv_long_tv_upload_time_value);
                tvTimeTitle = rootView.findViewById(R.id.swv_long_tv_upload_time_title);
                tvInformation = rootView.findViewById(R.id.swv_long_tv_upload_status);
                tvLeftBracket = rootView.findViewById(R.id.swv_long_tv_files_uploaded_left_bracket);
                tvRightBracket = rootView.findViewById(R.id.swv_long_tv_files_uploaded_right_bracket);
                tvSpeedTitle = rootView.findViewById(R.id.swv_long_tv_upload_speed_title);
                tvAlert = rootView.findViewById(R.id.swv_long_tv_alert);
                break;
        }

        // Each instance starts its own thread, which lives until clearLoop quits its looper.
        HandlerThread handlerThread = new HandlerThread(TAG + " HandlerThread");
        handlerThread.start();
        looperHandler = new Handler(handlerThread.getLooper());
        // The runnable is created once so the removeCallbacks in clearLoop matches the exact
        // object that was posted.
        looperRunnable = this::updateWidget;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void restartLoop() {
        // Fields are copied into locals so that clearLoop nulling them between the check and the
        // call cannot cause a null dereference; once they are null, a running tick simply stops
        // rescheduling.
        Handler handler = looperHandler;
        Runnable runnable = looperRunnable;
        if (handler != null && runnable != null) handler.postDelayed(runnable, UPDATE_DELAY);
    }

    private void setInformation(String information) {
        // Both null and empty status text fall back to the waiting message.
        if (TextUtils.isEmpty(information)) {
            tvInformation.setText("Please wait, preparing to upload");
        } else {
            tvInformation.setText(information);
        }
    }

    /**
     * Set uploaded and total size
     */
    @SuppressLint("SetTextI18n")
    private void setMegabytes(long sizeUploaded, long size) {
        setProgress(sizeUploaded, size);
        String sizeUploadedStr = TextFormatterUtils.bytesToString(sizeUploaded);
        String sizeStr = TextFormatterUtils.bytesToString(size);
        String megabytesStr = sizeUploadedStr + " / " + sizeStr;
        megabytesTitle.setText(megabytesStr);
    }

    /**
     * Set upload speed per second with a Fast/Medium/Slow rating
     */
    @SuppressLint("SetTextI18n")
    private void setSpeed(long speed) {
        // Zero gets a fixed label. For example, 204800 is at least MEDIUM but below FAST, so it
        // shows the formatted size plus "/s (Medium)".
        if (speed == 0) {
            tvSpeed.setText("0Kb/s");
        } else {
            String spdDesc = "Slow";
            if (speed >= FAST) spdDesc = "Fast";
            else if (speed >= MEDIUM) spdDesc = "Medium";
            String spdStr = TextFormatterUtils.bytesToString(speed);
            spdStr += "/s (" + spdDesc + ")";
            tvSpeed.setText(spdStr);
        }
    }

    /**
     * Set the time left, show "n/a" if nothing is left to show
     */
    @SuppressLint("SetTextI18n")
    private void setTime(long time) {
        // The value is milliseconds split into units. For example, 3723000 gives sec 3, min 2 and
        // hrs 1, and because hrs > 0 the seconds are cleared, so the text is "1h2m".
        int sec = (int) (time / 1000) % 60;
        int min = (int) (time / (1000 * 60) % 60);
        int hrs = (int) (time / (1000 * 60 * 60) % 24);
        int days = (int) (time / (1000 * 60 * 60 * 24) % 7);
        int weeks = (int) (time / (1000 * 60 * 60 * 24 * 7));

        // Each nonzero unit clears the unit two steps smaller, so at most two adjacent units
        // usually appear. The checks run top down, so hrs is tested before weeks clears it.
        if (hrs > 0) sec = 0;
        if (days > 0) min = 0;
        if (weeks > 0) hrs = 0;

        StringBuilder sb = new StringBuilder();

        if (weeks > 0) sb.append(weeks).append("w");
        if (days > 0) sb.append(days).append("d");
        if (hrs > 0) sb.append(hrs).append("h");
        if (min > 0) sb.append(min).append("m");
        if (sec > 0) sb.append(sec).append("s");

        // Times under one second, as well as zero and negative times, produce no nonzero unit and
        // show "n/a".
        if (TextUtils.isEmpty(sb.toString())) {
            tvTime.setText("n/a");
        } else {
            tvTime.setText(sb.toString());
        }
    }

    /**
     * Set uploaded and total count of files
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void setUploadedFiles(int filesUploaded, int totalFiles) {
        // The string resource must take two integer arguments in order: uploaded count, then total
        // count.
        tvUploadedFiles.setText(String.format(Locale.getDefault(), LvgApplication.toString(R.string.swv_uploaded_files), filesUploaded, totalFiles));
    }

    private void updateFonts(@NonNull @ViewType String viewType) {
        // Any value other than LONG_VIEW gets the short sizes.
        boolean isLongView = ViewType.LONG_VIEW.equals(viewType);

        // The short layout sizes the file count with its progress-bar title dimension rather than
        // a dedicated one.
        int filesUploadedTextSize = CommonUtils.pxNotScaledByDimension(isLongView ? R.dimen.swv_long_uploaded_files_text_size : R.dimen.swv_short_progress_bar_title_text_size);
        tvUploadedFiles.setTextSize(TypedValue.COMPLEX_UNIT_PX, filesUploadedTextSize);
        percentsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, filesUploadedTextSize);
        megabytesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, filesUploadedTextSize);
        tvLeftBracket.setTextSize(TypedValue.COMPLEX_UNIT_PX, filesUploadedTextSize);
        tvRightBracket.setTextSize(TypedValue.COMPLEX_UNIT_PX, filesUploadedTextSize);


        int textSize = CommonUtils.pxNotScaledByDimension(isLongView ? R.dimen.swv_long_progress_bar_title_text_size : R.dimen.swv_short_progress_bar_title_text_size);
        tvInformation.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvTimeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvSpeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvSpeedTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvAlert.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void updateWidget() {
        // This runs on the background thread; views are touched only through mainHandler.
        Statistic statistic = UploadStatistic.getInstance().getStatistic();
        // A null statistic means no upload is in progress, so the widget is hidden rather than
        // refreshed.
        if (statistic == null) {
            // Hide and remove widget from view when there are no more uploads

            mainHandler.post(this::stop);
        } else mainHandler.post(() -> showStatistic(statistic));
        // The next tick is scheduled in both branches, so a hidden widget reappears as soon as a
        // new statistic exists.
        restartLoop();
    }

    /**
     * Call this when the host view goes away; otherwise the thread and its one-second loop keep
     * running. quitSafely lets messages already due finish, and clearing mainHandler drops queued
     * refreshes and hides.
     */
    public void clearLoop() {
        if (looperHandler != null) {
            looperHandler.removeCallbacks(looperRunnable);
            looperHandler.getLooper().quitSafely();
            looperHandler = null;
            looperRunnable = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is attached to the layout root that init chose for the view type.
        statisticWidgetView.setOnClickListener(listener);
    }

    @SuppressLint("SetTextI18n")
    public void setProgress(long current, long total) {
        long percent = 0;
        // Zero uploaded skips the division and shows 0%, even for a zero total; a nonzero current
        // needs a nonzero total. For example, 30 of 120 gives 25.
        if (current != 0) {
            percent = current * 100 / total;
        }
        progressBar.setProgress((int) percent);
        progressBar.setMax(100);
        percentsTitle.setText(percent + "%");
    }

    public void start() {
        // This is the only place that can make the widget visible, and the settings flag overrides
        // it.
        statisticWidgetView.setVisibility(isWidgetDisabledBySettings ? View.GONE : View.VISIBLE);
    }

    public void stop() {
        statisticWidgetView.setVisibility(View.GONE);
    }

    /**
     * SOURCE retention means only lint checks the allowed values; at runtime init and updateFonts
     * see whatever string is passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ViewType.LONG_VIEW, ViewType.SHORT_VIEW})
    public @interface ViewType {
        String LONG_VIEW = "long_view";
        String SHORT_VIEW = "short_view";
    }
}
