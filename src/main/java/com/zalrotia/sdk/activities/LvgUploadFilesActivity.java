/*
 * Lists upload files in a ListView fed by LvgUploadFileAdapter, and swaps to a no-files message
 * when the adapter returns no rows. onCreate sets up the fullscreen window and layout, then runs
 * initViews, initListeners and init in that order. onResume and three EventBus events, delivered
 * on the main thread, all refresh through update. The back button opens the claim selection screen
 * and closes this one.
 */
package com.zalrotia.sdk.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.Model;
import com.zalrotia.sdk.activities.dummy.StartSelectClaimActivity;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.adapters.LvgUploadFileAdapter;
import com.zalrotia.sdk.services.Events.EventUploadComplete;
import com.zalrotia.sdk.services.Events.EventUploadInfo;
import com.zalrotia.sdk2.R;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class LvgUploadFilesActivity extends LvgBaseActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, LvgUploadFilesActivity.class);
    }

    ImageView btnBack;
    TextView tvNoFiles;
    ListView lvFiles;
    private LvgUploadFileAdapter lvgUploadFileAdapter;

    /**
     * Keeps the list and the empty message exclusive: exactly one of them is visible.
     */
    private void showAdapter(boolean show) {
        lvFiles.setVisibility(show ? View.VISIBLE : View.GONE);
        tvNoFiles.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void init() {
        // The adapter gets the application context, the same context update later passes to it.
        lvgUploadFileAdapter = new LvgUploadFileAdapter(getApplicationContext());
        lvFiles.setAdapter(lvgUploadFileAdapter);
    }

    @Override
    protected void initListeners() {
        btnBack.setOnClickListener(new OnBtnBackClick());
    }

    @Override
    protected void initViews() {
        btnBack = (ImageView) findViewById(R.id.btnBack);
        tvNoFiles = (TextView) findViewById(R.id.tvNoFiles);
        lvFiles = (ListView) findViewById(R.id.lvFiles);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_files);
        initViews();
        initListeners();
        init();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUI(EventUpdateUI eventUpdateUI) {
        // Only the upload-count element triggers a refresh; other UI update events are ignored
        // here.
        if (eventUpdateUI.element == EventUpdateUI.UI.SNAPSHOT_UPLOAD_COUNT) {
            update();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploadComplete(EventUploadComplete eventUploadComplete) {
        update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploadInfo(EventUploadInfo eventUploadInfo) {
        update();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is made visible first, so update then switches to the empty message only if the
        // refreshed data is empty.
        showAdapter(true);
        update();
    }

    /**
     * synchronized serializes refreshes on this activity; the adapter's update returns the current
     * rows, and a null or empty result shows the no-files message.
     */
    public synchronized void update() {
        List<Model> filesList = lvgUploadFileAdapter.update(getApplicationContext());
        if (filesList == null || filesList.size() == 0) {
            showAdapter(false);
        }
    }

    private class OnBtnBackClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Back launches the claim selection screen instead of relying on the back stack, then
            // finishes this one.
            startActivity(StartSelectClaimActivity.getIntent(LvgUploadFilesActivity.this));
            finish();
        }
    }
}
