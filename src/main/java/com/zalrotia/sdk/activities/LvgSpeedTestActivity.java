/*
 * Runs a network speed test by streaming through WowzaConnectTest, then sorts the measured bitrate
 * into HD, SD, LD or insufficient tiers and writes a matching stream quality mode to
 * CommonSingleton. onCreate reads three bandwidth thresholds from the server settings and converts
 * them to Mbps, then calls initViews, initListeners and init in that order, because init and the
 * listeners use the views found by initViews. The start button begins the stream. The stream
 * listener reports onStart, onError and onFinish, while SpeedTestProgressView reports start and
 * completion to drive the bottom panels. onPause stops the test and marks it interrupted, and
 * onResume restores the initial screen and clears that mark.
 */
package com.zalrotia.sdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.helpers.online.quality.StreamQualityMode;
import com.zalrotia.sdk.helpers.speedtest.WowzaConnectTest;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.ui.SpeedTestProgressView;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk.voip.EventCallState;
import com.zalrotia.sdk2.R;
import com.zalrotia.streaming.surfacehandler.SurfaceView;

import restmodule.models.LvgSettings;

public class LvgSpeedTestActivity extends LvgBaseActivity {
    private static final String TAG = LvgSpeedTestActivity.class.getSimpleName();
    /**
     * Created in init with the progress view, the test surface and a result listener, so it is
     * null until init has run.
     */
    private WowzaConnectTest streamSpeedTest;
    /**
     * Tier thresholds in Mbps, derived in onCreate; determineQuality compares the measured bitrate
     * against them with strict greater-than checks.
     */
    private float ldQualityMbps;
    private float sdQualityMbps;
    private float hdQualityMbps;
    /**
     * Set by the stream's onError and cleared by its onStart; while it is set, onFinish skips
     * grading so an error result is not overwritten by a quality tier.
     */
    private boolean isStreamError = false;
    /**
     * Set by stopTest and cleared in onResume; when the progress view completes, it decides
     * between the orange panel (interrupted) and the green panel with results.
     */
    private boolean isSpeedTestInterrupted = false;
    private View mainView;
    private TextView tvResultTxt;
    private TextView tvStatusText;
    private TextView tvStatusResultTxt;
    private View vStartBtn;
    private View vBackBtn;
    private TextView tvBackTxt;
    private View iBackBtn;
    private View vBottomGreenView;
    private View vBottomOrangeView;
    private SurfaceView svStream;
    private SpeedTestProgressView vSpeedTestProgress;
    private TextView tvStartBtnTxt;
    private TextView tvOrangeTxt;
    private TextView tvGreenTxt;

    /**
     * Disabling the start button as well as hiding it keeps the test from being started twice;
     * only onResume enables it again.
     */
    private void startSpeedTest(View view) {
        vBottomOrangeView.setVisibility(View.INVISIBLE);
        vStartBtn.setVisibility(View.GONE);
        visibleResult(false);
        vStartBtn.setEnabled(false);
        streamSpeedTest.startStream();
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Picks the highest tier whose threshold the bitrate strictly exceeds. With thresholds 0.5,
     * 1.0 and 2.5, a bitrate of 1.8 fails the HD check, passes SD, shows the SD result and stores
     * MD_MODE. A bitrate exactly equal to a threshold falls to the tier below. A bitrate of 0 or
     * less matches no branch and leaves the screen and the mode unchanged.
     */
    private void determineQuality(double bitrate) {
        Log.d(TAG + " determineQuality(). bitrate = " + bitrate + " <<< ( hdQualityMbps = " + hdQualityMbps
        + ", sdQualityMbps = " + sdQualityMbps + ", ldQualityMbps = " + ldQualityMbps + ")");
        if (bitrate > hdQualityMbps) {//can HD
            setHighInternetConnection();
            Log.v("LVG_SPEEDTST_RES_SPEED", getString(R.string.speedtest_hd));
        } else if (bitrate > sdQualityMbps) {//can SD
            setMiddleInternetConnection();
            Log.v("LVG_SPEEDTST_RES_SPEED", getString(R.string.speedtest_sd));
        } else if (bitrate > ldQualityMbps) {//can LD
            setLowInternetConnection();
            Log.v("LVG_SPEEDTST_RES_SPEED", getString(R.string.speedtest_ld));
        } else if (bitrate > 0) {//can't stream
            setBadInternetConnection();
            Log.v("LVG_SPEEDTST_RES_SPEED", getString(R.string.speedtest_insufficient_bandwidth));
        }
    }

    private void showBadConnectionResult() {
        tvResultTxt.setText(getString(R.string.speedtest_insufficient_bandwidth));
        tvStatusResultTxt.setText(getString(R.string.speedtest_check_network_settings));
    }

    private void showHdResult() {
        tvResultTxt.setText(getString(R.string.speedtest_hd));
        tvStatusResultTxt.setText(getString(R.string.speedtest_streaming_available));
    }

    private void showLdResult() {
        tvResultTxt.setText(getString(R.string.speedtest_ld));
        tvStatusResultTxt.setText(getString(R.string.speedtest_streaming_available));
    }

    private void showSdResult() {
        tvResultTxt.setText(getString(R.string.speedtest_sd));
        tvStatusResultTxt.setText(getString(R.string.speedtest_streaming_available));
    }

    private void showUnexpectedErrorResult() {
        tvResultTxt.setText(getString(R.string.speedtest_unexpected_error));
        tvStatusResultTxt.setText(getString(R.string.speedtest_check_network_settings));
    }

    private void showPreparingResult() {
        tvResultTxt.setText(getString(R.string.speedtest_result_preparing));
        tvStatusResultTxt.setText(getString(R.string.speedtest_please_wait));
    }

    /**
     * Each set* method posts its text update to the UI thread, because it can be reached from the
     * stream callback thread. The quality mode is written to the singleton at once on the calling
     * thread.
     */
    private void setBadInternetConnection() {
        runOnUiThread(this::showBadConnectionResult);
        CommonSingleton.getInstance().setStreamQualityMode(StreamQualityMode.LD_MODE);
    }

    /**
     * The HD and SD tiers both store MD_MODE, and every other outcome stores LD_MODE.
     */
    private void setHighInternetConnection() {
        runOnUiThread(this::showHdResult);
        CommonSingleton.getInstance().setStreamQualityMode(StreamQualityMode.MD_MODE);
    }

    private void setLowInternetConnection() {
        runOnUiThread(this::showLdResult);
        CommonSingleton.getInstance().setStreamQualityMode(StreamQualityMode.LD_MODE);
    }

    private void setMiddleInternetConnection() {
        runOnUiThread(this::showSdResult);
        CommonSingleton.getInstance().setStreamQualityMode(StreamQualityMode.MD_MODE);
    }

    private void setUnexpectedError(){
        runOnUiThread(this::showUnexpectedErrorResult);
        CommonSingleton.getInstance().setStreamQualityMode(StreamQualityMode.LD_MODE);
    }

    private void setWaitForResult(){
        runOnUiThread(this::showPreparingResult);
        CommonSingleton.getInstance().setStreamQualityMode(StreamQualityMode.LD_MODE);
    }

    /**
     * Started for a result so onCallStateChanged can return the force-close flag to the caller.
     */
    public static void start(AppCompatActivity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LvgSpeedTestActivity.class), requestCode);
    }

    /**
     * Raises the interrupted flag before stopping, so the completion callback that follows shows
     * the orange panel rather than results. The stop flag is set on the test before the stream is
     * stopped.
     */
    private void stopTest() {
        isSpeedTestInterrupted = true;
        tvStatusText.setText(R.string.speedtest_stopping);
        streamSpeedTest.setNeedStop();
        streamSpeedTest.stopStream(null);
        vSpeedTestProgress.stop();
    }

    /**
     * Turns progress-view start and completion callbacks into panel and button visibility changes,
     * and posts each change to the UI thread.
     */
    private class SpeedTestCallback implements SpeedTestProgressView.OnTestStatusCallback{
        private void showCompletedState(){
            if (isSpeedTestInterrupted){
                vBottomOrangeView.setVisibility(View.VISIBLE);
                vBottomGreenView.setVisibility(View.INVISIBLE);
                visibleResult(false);
            }else{
                vBottomOrangeView.setVisibility(View.INVISIBLE);
                vBottomGreenView.setVisibility(View.VISIBLE);
                visibleResult(true);
            }
        }

        private void showStartedState(){
            vBottomOrangeView.setVisibility(View.INVISIBLE);
            vStartBtn.setVisibility(View.GONE);
            visibleResult(false);
            vStartBtn.setEnabled(false);
        }

        @Override
        public void onComplete() {
            runOnUiThread(SpeedTestCallback.this::showCompletedState);
        }

        @Override
        public void onStart() {
            runOnUiThread(SpeedTestCallback.this::showStartedState);
        }
    }

    /**
     * The result texts and the status text are shown alternately: results are visible only when
     * the status line is gone, and the reverse.
     */
    private void visibleResult(boolean isVisible){
        tvResultTxt.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tvStatusResultTxt.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tvStatusText.setVisibility(isVisible ? View.GONE : View.VISIBLE);

    }

    @Override
    protected void init() {
        vSpeedTestProgress.setOnTestStatusCallback(new SpeedTestCallback());

        TypefaceUtils.setTypeface(R.string.typeface_avenir_next_ltpro_demi, new TextView[]{tvStartBtnTxt, tvBackTxt});
        TypefaceUtils.setTypeface(R.string.typeface_avenir_next_ltpro_medium, new TextView[]{tvStatusText, tvResultTxt});
        TypefaceUtils.setTypeface(R.string.typeface_avenir_next_ltpro_medium_cn, new TextView[]{tvOrangeTxt, tvGreenTxt});

        // The listener callbacks may arrive off the UI thread, so every view change inside them
        // goes through runOnUiThread.
        streamSpeedTest = new WowzaConnectTest(this, vSpeedTestProgress, svStream, new WowzaConnectTest.OnResultListener() {
            @Override
            public void onError(String error) {
                isStreamError = true;
                // Already on the UI thread here, so the nested runOnUiThread inside
                // setBadInternetConnection runs its update immediately.
                runOnUiThread(() -> {
                    vBottomOrangeView.setVisibility(View.INVISIBLE);
                    // An error during a normal run still shows the green panel with the
                    // insufficient-bandwidth result. During an interrupted run, the result texts
                    // are hidden instead.
                    if (!isSpeedTestInterrupted){
                        vBottomGreenView.setVisibility(View.VISIBLE);
                    }else {
                        visibleResult(false);
                    }
                    setBadInternetConnection();
                    vSpeedTestProgress.stop();
                });
            }

            @Override
            public void onFinish(double bitrate, long timeMs) {
                // Bitrate is logged even when grading is skipped after an error.
                if (!isStreamError) {
                    determineQuality(bitrate);
                }
                Log.v("LVG_STREAM_QTY_SPEEDTST", Double.toString(bitrate) + " Mbps");
            }

            @Override
            public void onStart() {
                // A new stream run clears any error left over from the previous one.
                isStreamError = false;
            }
        });
    }

    @Override
    protected void initListeners() {
        vStartBtn.setOnClickListener(this::startSpeedTest);

        vBackBtn.setOnClickListener(this::onBackClicked);
    }

    @Override
    protected void initViews() {
        mainView = findViewById(R.id.main_view);
        tvResultTxt = findViewById(R.id.result_txt);
        tvStatusText = findViewById(R.id.status_txt);
        tvBackTxt = findViewById(R.id.back_txt);
        tvStartBtnTxt = findViewById(R.id.start_btn_txt);
        tvOrangeTxt = findViewById(R.id.test_network_con);
        tvGreenTxt = findViewById(R.id.test_complete);
        tvStatusResultTxt = findViewById(R.id.status_result_txt);
        vStartBtn = findViewById(R.id.start_btn);
        vBackBtn = findViewById(R.id.btnBack);
        iBackBtn = findViewById(R.id.back_img);
        vBottomGreenView = findViewById(R.id.bottom_green_panel);
        vBottomOrangeView = findViewById(R.id.bottom_orange_panel);
        svStream = findViewById(R.id.surface_view_test);
        vSpeedTestProgress = findViewById(R.id.speed_test_view);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCallStateChanged(EventCallState callState) {
        super.onCallStateChanged(callState);
        // The caller receives RESULT_OK with FORCE_CLOSE_KEY set to true only for state 0. Other
        // states fall through to the base handling alone.
        switch (callState.state){
            case 0:
                Intent intent = new Intent();
                intent.putExtra("FORCE_CLOSE_KEY", true);
                setResult(AppCompatActivity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedtest);
        LvgSettings settings = CommonSingleton.getInstance().getServerSetting();
        // The settings values are divided by 1000 twice and treated as Mbps after intValue()
        // truncation. For example, 2500000 becomes 2.5.
        ldQualityMbps = settings.getVideoBandwidthLd().intValue() / 1000f / 1000f;
        sdQualityMbps = settings.getVideoBandwidthMd().intValue() / 1000f / 1000f;
        hdQualityMbps = settings.getVideoBandwidthHd().intValue() / 1000f / 1000f;
        initViews();
        initListeners();
        init();
    }

    @Override
    protected void onPause() {
        // Pausing always stops the test and counts it as interrupted, even if no test was running.
        stopTest();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Brings the screen back to its pre-test state. The status text is filled in but stays
        // hidden until startSpeedTest calls visibleResult(false).
        tvStatusText.setText(R.string.speedtest_testing_network_connectivity);
        vBottomOrangeView.setVisibility(View.VISIBLE);
        tvResultTxt.setVisibility(View.GONE);
        tvStatusResultTxt.setVisibility(View.GONE);
        tvStatusText.setVisibility(View.GONE);
        vBottomGreenView.setVisibility(View.GONE);
        vStartBtn.setVisibility(View.VISIBLE);
        vStartBtn.setEnabled(true);
        isSpeedTestInterrupted = false;
        super.onResume();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();

        // Immersive flags are applied again on each focus gain, because the system can clear them
        // while the window is unfocused.
        if (hasFocus) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            if (mainView != null) {
                mainView.setVisibility(View.VISIBLE);
            }
        }
    }
}
