package com.zalrotia.ar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.ux.TransformationSystem;
import com.zalrotia.ar.tutorial.ArTutorialAdapter;
import com.zalrotia.sdk.activities.LvgBaseActivity;
import com.zalrotia.sdk.activities.events.BatteryEvent;
import com.zalrotia.sdk.activities.events.EventHeartbeat;
import com.zalrotia.sdk.activities.events.EventStopStream;
import com.zalrotia.sdk.activities.events.EventToggleStream;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.helpers.online.StreamState;
import com.zalrotia.sdk.services.Events.EventPhoneCallState;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

/**
 * AR measuring screen: hosts LvgArFragment, draws the measured points and lines that
 * ArPresenter reports over the camera picture, and offers the focus (add point), clear, photo,
 * record/stream and tutorial controls.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class ArActivity extends LvgBaseActivity implements ArPresenter.ArPresenterCallback, ArTutorialAdapter.Navigation {

    private static final String TAG = ArActivity.class.getSimpleName();
    private static final String WORK_STATUS_KEY = "WORK_STATUS_KEY";
    private static final String FRAGMENT_TAG = "LvgArFragment";
    private static final String PREFS_NAME = "AR_STORE";
    private static final String KEY_TUTORIAL_SEEN = "TUTORIAL_SEEN";
    /**
     * clearAimLine looks the aim line up under this name, so updateAimLine must be called with it.
     */
    private static final String AIM_LINE_NAME = "aimLineName";
    /**
     * The aim and plane are removed before a snapshot; the picture is taken after they are gone.
     */
    private static final long SNAPSHOT_DELAY_MILLIS = 300;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One overlay view per name reported by the presenter.
     */
    private final Map<String, View> overlayViews = new HashMap<>();

    private ArPresenter presenter;
    private LvgArFragment arFragment;
    /**
     * Keeps onStart from adding a second scene listener after a restart.
     */
    private boolean isSceneListenerAdded;
    /**
     * 8 dp, used as the point radius, so a point is 16 dp across.
     */
    private int pointOffset;

    private View controlsRoot;
    private View focusButton;
    private View photoButton;
    private ImageView recordButton;
    private RecyclerView tutorialView;

    public static void starter(AppCompatActivity activity, WorkStatus status) {
        Intent intent = new Intent(activity, ArActivity.class);
        intent.putExtra(WORK_STATUS_KEY, status);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Also set in onResume and cleared only in onDestroy.
        CommonSingleton.getInstance().setArScreenActive(true);
        pointOffset = CommonUtils.dpToPx(8);

        // The lambdas set in initViews use the presenter only on a touch, so the presenter may be
        // created later in init.
        initViews();
        initListeners();
        init();
    }

    @Override
    protected void initViews() {
        FrameLayout root = new FrameLayout(this);

        // A fixed id lets the fragment manager put a restored fragment back into it.
        FrameLayout fragmentContainer = new FrameLayout(this);
        fragmentContainer.setId(R.id.frame);
        root.addView(fragmentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Touches on the picture hide the controls while the finger is down.
        View touchArea = new View(this);
        touchArea.setOnTouchListener((v, event) -> {
            presenter.onScreenTouchAction(event.getActionMasked());
            // Consuming the touch keeps it from reaching the AR fragment below.
            return true;
        });
        root.addView(touchArea, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout controls = new FrameLayout(this);
        controlsRoot = controls;
        int margin = CommonUtils.dpToPx(16);

        TextView backButton = createTextButton("\u2190");
        backButton.setOnClickListener(v -> onBackPressed());
        controls.addView(backButton, layoutParams(Gravity.TOP | Gravity.START, margin));

        ImageView helpButton = new ImageView(this);
        helpButton.setImageResource(R.drawable.info_btn_selector);
        helpButton.setOnClickListener(v -> showTutorial(true));
        controls.addView(helpButton, layoutParams(Gravity.TOP | Gravity.END, margin));

        LinearLayout bottomBar = new LinearLayout(this);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);

        TextView clearButton = createTextButton("\u2715");
        clearButton.setOnClickListener(v -> {
            // The presenter drops the points; the drawn ones go here, as before a recording.
            clearAll();
            presenter.onCancelAllButtonClicked();
        });
        bottomBar.addView(clearButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView addPointButton = createTextButton("+");
        addPointButton.setBackgroundColor(Color.rgb(0, 170, 80));
        focusButton = addPointButton;
        bottomBar.addView(addPointButton, buttonParams(margin));

        ImageView photo = new ImageView(this);
        photo.setImageResource(R.drawable.ic_photo);
        photoButton = photo;
        bottomBar.addView(photo, buttonParams(margin));

        recordButton = new ImageView(this);
        recordButton.setImageResource(R.drawable.stream_btn_selector);
        bottomBar.addView(recordButton, buttonParams(margin));

        controls.addView(bottomBar, layoutParams(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, margin));
        // Added after the touch area, so the buttons get taps before it.
        root.addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tutorialView = new RecyclerView(this);
        tutorialView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(tutorialView);
        tutorialView.setVisibility(View.GONE);
        // Added last, so the tutorial covers everything while visible.
        root.addView(tutorialView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(root);

        // After a restore the fragment manager already holds the fragment; adding another would
        // show two.
        arFragment = (LvgArFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (arFragment == null) {
            arFragment = new LvgArFragment();
            // commit runs later, so the fragment's scene view only exists from onStart on.
            getSupportFragmentManager().beginTransaction().add(fragmentContainer.getId(), arFragment, FRAGMENT_TAG).commit();
        }
    }

    @Override
    protected void initListeners() {
        focusButton.setOnClickListener(v -> presenter.onFocusButtonClicked());
        focusButton.setOnLongClickListener(v -> {
            presenter.onFocusLongClick();
            return true;
        });
        photoButton.setOnClickListener(this::onPhotoClicked);
        recordButton.setOnClickListener(v -> presenter.onStartRecordButtonClicked(this, false));
    }

    @Override
    protected void init() {
        presenter = new ArPresenter(this);
        presenter.onCreate();
        getLifecycle().addObserver(presenter);
        WorkStatus status = (WorkStatus) getIntent().getSerializableExtra(WORK_STATUS_KEY);
        // A missing status counts as offline.
        presenter.setOnlineMode(status == WorkStatus.ONLINE_MODE, this);
        setFocusButtonState(false);

        boolean isStreaming = status == WorkStatus.ONLINE_MODE;
        ArTutorialAdapter tutorialAdapter = new ArTutorialAdapter(this, isStreaming);
        // "Got it" on the last page marks the tutorial as seen.
        tutorialAdapter.adapterClickListener = position -> getPreferences().edit().putBoolean(KEY_TUTORIAL_SEEN, true).apply();
        tutorialView.setAdapter(tutorialAdapter);
        // Shown on every start until the last page's button has been used.
        if (!getPreferences().getBoolean(KEY_TUTORIAL_SEEN, false)) {
            showTutorial(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment has its scene view from here on.
        ArSceneView sceneView = getArSceneView();
        // When the scene view is still missing, the listener is added on a later onStart.
        if (!isSceneListenerAdded && sceneView != null) {
            sceneView.getScene().addOnUpdateListener(frameTime -> presenter.onSceneUpdated(frameTime));
            isSceneListenerAdded = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonSingleton.getInstance().setArScreenActive(true);
        // A stream or recording running before the AR screen goes on here, in the same
        // demonstration.
        if (CommonSingleton.getInstance().isNeedStartStreamForAR()) {
            // Cleared before starting, so a later resume does not start again.
            CommonSingleton.getInstance().setNeedStartStreamForAR(false);
            presenter.onStartRecordButtonClicked(this, true);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending delayed snapshot so it cannot run after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        presenter.clear();
        CommonSingleton.getInstance().setArScreenActive(false);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.permissionRequestResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the tutorial first and leaves the screen only on a second press.
        if (tutorialView.getVisibility() == View.VISIBLE) {
            showTutorial(false);
            return;
        }
        presenter.onBackButtonClicked();
        super.onBackPressed();
    }

    private void onPhotoClicked(View view) {
        presenter.onPhotoButtonClicked();
        // Enabled again by onSnapshotTaken, a SAVE_SNAPSHOT_ERROR event, or a scene view that is
        // not laid out.
        photoButton.setEnabled(false);
        mainHandler.postDelayed(() -> {
            ArSceneView sceneView = getArSceneView();
            // Zero width means the view is not laid out, so there is nothing to capture.
            if (sceneView == null || sceneView.getWidth() == 0) {
                photoButton.setEnabled(true);
                return;
            }
            presenter.processSnapshot(arFragment, new Size(sceneView.getWidth(), sceneView.getHeight()));
        }, SNAPSHOT_DELAY_MILLIS);
    }

    //region events

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventToggleStream(EventToggleStream event) {
        presenter.onToggleStreamEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventStopStream(EventStopStream event) {
        presenter.onProcessStopEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHeartbeat(EventHeartbeat event) {
        presenter.onHeartBeatEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBatteryEvent(BatteryEvent event) {
        presenter.onBatteryEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPhoneCallState(EventPhoneCallState event) {
        presenter.onProcessPhoneCallStateEvent(event.getCurrentState());
    }

    /**
     * The record button shows whether a recording or stream is running; a failed snapshot frees
     * the photo button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUI(EventUpdateUI event) {
        if (event.element == EventUpdateUI.UI.SAVE_SNAPSHOT_ERROR) {
            photoButton.setEnabled(true);
        } else if (event.element == EventUpdateUI.UI.BTN_STREAM) {
            // STARTING_STREAM counts as running, so the button changes at once.
            recordButton.setActivated(event.streamState == StreamState.STREAMING || event.streamState == StreamState.STARTING_STREAM);
            presenter.checkIsRecordingActive();
        }
    }

    //endregion

    //region tutorial

    private void showTutorial(boolean show) {
        tutorialView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            tutorialView.scrollToPosition(0);
        }
    }

    @Override
    public void onNextButtonClicked(int currentTutorialPageIndex) {
        tutorialView.smoothScrollToPosition(currentTutorialPageIndex + 1);
    }

    @Override
    public void onBackButtonClicked(int currentTutorialPageIndex) {
        tutorialView.smoothScrollToPosition(Math.max(currentTutorialPageIndex - 1, 0));
    }

    @Override
    public void onCloseButtonClicked() {
        showTutorial(false);
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    //endregion

    //region ArPresenterCallback

    @Override
    public void updateLine(String name, float ax, float ay, int lengthSideC, float startLineOffset,
                           float textMarginOffset, float angle, float textAngle, String textLabel) {
        drawLine(name, R.color.white, ax, ay, lengthSideC, startLineOffset, textMarginOffset, angle, textAngle, textLabel);
    }

    @Override
    public void updateAimLine(String aimLineName, String textLabel, float ax, float ay, int lengthSideC,
                              float startLineOffset, float textMarginOffset, float angle, float textAngle) {
        drawLine(aimLineName, R.color.orange, ax, ay, lengthSideC, startLineOffset, textMarginOffset, angle, textAngle, textLabel);
    }

    private void drawLine(String name, @ColorRes int colorRes, float ax, float ay, int length, float startOffset,
                          float textMargin, float angle, float textAngle, String label) {
        // A view of another type under the same name is replaced through addOverlayView.
        View view = overlayViews.get(name);
        LineView lineView;
        if (view instanceof LineView) {
            lineView = (LineView) view;
        } else {
            lineView = new LineView(this);
            addOverlayView(name, lineView);
        }
        lineView.update(ContextCompat.getColor(this, colorRes), ax, ay, length, startOffset, textMargin, angle, textAngle, label);
    }

    @Override
    public void updatePoint(String pointName, float x, float y, @ColorRes int index) {
        View view = overlayViews.get(pointName);
        PointView pointView;
        if (view instanceof PointView) {
            pointView = (PointView) view;
        } else {
            pointView = new PointView(this, pointOffset);
            addOverlayView(pointName, pointView);
        }
        // The index argument is a color resource.
        pointView.setColor(ContextCompat.getColor(this, index));
        // The translation places the top left corner. The presenter can read the radius through
        // getPointOffset.
        pointView.setTranslationX(x);
        pointView.setTranslationY(y);
    }

    private void addOverlayView(String name, View view) {
        // put returns the view held under that name, which is removed from the fragment before the
        // new one is added.
        View old = overlayViews.put(name, view);
        if (old != null) {
            arFragment.removeView(old);
        }
        arFragment.addView(view);
    }

    @Override
    public void clearAll() {
        for (View view : overlayViews.values()) {
            arFragment.removeView(view);
        }
        overlayViews.clear();
    }

    @Override
    public void clearAimLine() {
        View aimLine = overlayViews.remove(AIM_LINE_NAME);
        if (aimLine != null) {
            arFragment.removeView(aimLine);
        }
    }

    @Override
    public void canShowInterface(boolean show) {
        // INVISIBLE keeps the controls' layout, so they come back in place.
        controlsRoot.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The plane discovery hint is the hand animation of the fragment.
     */
    @Override
    public void showOrHidePlaneDiscovery(boolean show) {
        View fragmentView = arFragment.getView();
        // The fragment view is null before it is created and after it is destroyed.
        View handLayout = fragmentView == null ? null : fragmentView.findViewById(R.id.sceneform_hand_layout);
        if (handLayout != null) {
            handLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the look changes: the button stays tappable, since a tap while the aim is off turns the
     * aim back on (ArInteractor.onFocusButtonClicked).
     */
    @Override
    public void setFocusButtonState(boolean enable) {
        focusButton.setActivated(enable);
        focusButton.setAlpha(enable ? 1f : 0.5f);
    }

    @Override
    public ArSceneView getArSceneView() {
        return arFragment == null ? null : arFragment.getArSceneView();
    }

    @Override
    public TransformationSystem getTransformationSystem() {
        return arFragment.getTransformationSystem();
    }

    @Override
    public Camera getCamera() {
        Scene scene = getScene();
        return scene == null ? null : scene.getCamera();
    }

    @Override
    public Scene getScene() {
        ArSceneView sceneView = getArSceneView();
        return sceneView == null ? null : sceneView.getScene();
    }

    @Override
    public Session getSession() {
        ArSceneView sceneView = getArSceneView();
        return sceneView == null ? null : sceneView.getSession();
    }

    /**
     * The scene view size, or the display size before the view is laid out.
     */
    @Override
    public Size getScreenSize() {
        ArSceneView sceneView = getArSceneView();
        // Width and height are zero until the view is laid out.
        if (sceneView != null && sceneView.getWidth() > 0 && sceneView.getHeight() > 0) {
            return new Size(sceneView.getWidth(), sceneView.getHeight());
        }
        return new Size(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
    }

    @Override
    public int getPointOffset() {
        return pointOffset;
    }

    @Override
    public void needToDestroyActivity() {
        finish();
    }

    @Override
    public void onSnapshotTaken() {
        photoButton.setEnabled(true);
    }

    //endregion

    //region views

    private TextView createTextButton(String text) {
        TextView button = new TextView(this);
        int padding = CommonUtils.dpToPx(12);
        button.setPadding(padding, padding, padding, padding);
        button.setText(text);
        button.setTextSize(22);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    private static FrameLayout.LayoutParams layoutParams(int gravity, int margin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    private static LinearLayout.LayoutParams buttonParams(int margin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(margin);
        return params;
    }

    /**
     * A measured point: a filled circle whose top left corner is placed at the reported position.
     */
    @SuppressLint("ViewConstructor")
    private static class PointView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int radius;

        PointView(Context context, int radius) {
            super(context);
            this.radius = radius;
            // A square of twice the radius, so the circle fills it.
            setLayoutParams(new ConstraintLayout.LayoutParams(radius * 2, radius * 2));
        }

        void setColor(int color) {
            // Redraws only when the color really changes, since this is called on every scene
            // update.
            if (paint.getColor() != color) {
                paint.setColor(color);
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawCircle(radius, radius, radius, paint);
        }
    }

    /**
     * A line from point A, drawn horizontally and turned by the given angle around A, with its
     * distance label in the middle, turned so it reads upright.
     */
    private static class LineView extends View {
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float startOffset;
        private float length;
        private float textMargin;
        private float textAngle;
        private String label = "";

        LineView(Context context) {
            super(context);
            linePaint.setStrokeWidth(CommonUtils.dpToPx(2));
            textPaint.setTextSize(CommonUtils.dpToPx(14));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.WHITE);
            textPaint.setShadowLayer(2, 1, 1, Color.BLACK);
        }

        void update(int color, float ax, float ay, int length, float startOffset, float textMargin,
                    float angle, float textAngle, String label) {
            linePaint.setColor(color);
            this.length = length;
            this.startOffset = startOffset;
            this.textMargin = textMargin;
            this.textAngle = textAngle;
            this.label = label == null ? "" : label;
            setContentDescription(this.label);
            // Room for the label and margin on both sides of the line, so rotation never clips it.
            // For example, text 42, margin 10 and offset 24 give height 152; with length 300 the
            // width is 48+300 = 348.
            int height = (int) (2 * (textPaint.getTextSize() + textMargin + startOffset));
            int width = (int) (2 * startOffset) + length;
            ViewGroup.LayoutParams params = getLayoutParams();
            // New layout params only when the size changes, to avoid a relayout on each update.
            if (params == null || params.width != width || params.height != height) {
                setLayoutParams(new ConstraintLayout.LayoutParams(width, height));
            }
            // The pivot is point A: startOffset from the left, half the height from the top.
            setPivotX(startOffset);
            setPivotY(height / 2f);
            setTranslationX(ax);
            // Puts A at (ax + startOffset, ay + startOffset). That is the center of a PointView at
            // (ax, ay) when startOffset equals its radius.
            setTranslationY(ay + startOffset - height / 2f);
            // Turns around the pivot, so A stays fixed.
            setRotation(angle);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float centerY = getHeight() / 2f;
            canvas.drawLine(startOffset, centerY, startOffset + length, centerY, linePaint);
            float middleX = startOffset + length / 2f;
            canvas.save();
            // The label is turned separately around the line's middle, on top of the view's own
            // rotation.
            canvas.rotate(textAngle, middleX, centerY);
            // Drawn textMargin above the line.
            canvas.drawText(label, middleX, centerY - textMargin, textPaint);
            canvas.restore();
        }
    }

    //endregion
}
