package com.zalrotia.sdk.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;

/**
 * Stream screen of the BASE library variant: live streaming, snapshots, torch, share and the
 * speed test on the common stream layout, without the PRO record-mode switch.
 */
public class StreamActivityBASE extends LvgBaseStreamActivity {

	/**
	 * Request code given to the speed test screen; it must differ from this screen's other request
	 * codes.
	 */
	private static final int SPEEDTEST_REQUEST_CODE = 999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen stays on and full-screen for as long as this stream screen is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// BASE reuses the PRO layout; the parts it does not offer are hidden in initViews.
		setContentView(R.layout.activity_stream_pro);

		// Views first: listeners and init use the fields found there.
		initViews();
		initListeners();
		init();
	}

	@Override
	protected void initViews() {
		super.initViews();
		// BASE streams online only, so the online/offline switch bar is not offered.
		findViewById(R.id.bottom_bar_box).setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		findViewById(R.id.share_btn).setOnClickListener(view -> actionShare());
	}

	@Override
	protected void init() {
		super.init();
		// This is set on every creation, so entering this screen always puts the app in online
		// mode.
		CommonSingleton.getInstance().setAppWorkStatus(WorkStatus.ONLINE_MODE);
	}

	@Override
	protected void backAction() {
		onBackPressed();
	}

	@Override
	protected void processSpeedTestOnClick() {
		LvgSpeedTestActivity.start(this, SPEEDTEST_REQUEST_CODE);
	}

	@Override
	protected void processInfoOnClick() {
	}

	@Override
	protected void processEventUpdateUI(EventUpdateUI data) {
	}
}
