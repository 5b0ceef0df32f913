/*
 * Drives an AR measuring overlay. Each frame it hit-tests the screen centre against detected
 * planes or, outside scanning mode, against a temporary model laid on the last point's plane, and
 * keeps an aim marker anchored at the hit. Focus-button presses turn that hit into anchored
 * points. Points pair up in order (first with second, third with fourth), and each pair forms a
 * measured line whose screen ends and length go to the callback every frame. onSceneUpdated runs
 * per frame and relies on onResume having set the screen centre and session mode. The current
 * plane, its anchor, the aim node and the point store are shared state, reset by clearAll and
 * disableLinesAndPoints.
 */
package com.zalrotia.ar;

import android.os.Build;
import android.os.Handler;
import android.util.Pair;
import android.util.Size;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.ar.core.Anchor;
import com.google.ar.core.Config;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.Trackable;
import com.google.ar.core.exceptions.NotTrackingException;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.collision.Ray;
import com.google.ar.sceneform.collision.RayHit;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.DpToMetersViewSizer;
import com.google.ar.sceneform.rendering.PlaneRenderer;
import com.google.ar.sceneform.rendering.ViewRenderable;
import com.google.ar.sceneform.ux.TransformationSystem;
import com.zalrotia.ar.helpers.Ar3dWorkHelper;
import com.zalrotia.ar.helpers.ArMathCalculations;
import com.zalrotia.ar.helpers.ArModelCreator;
import com.zalrotia.ar.helpers.ArPointsStore;
import com.zalrotia.ar.helpers.Triangle;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RequiresApi(api = Build.VERSION_CODES.N)
public class ArInteractor {
    /**
     * Supplies the Sceneform scene, camera, ARCore session and screen size, and receives 2D
     * overlay updates for points, lines and the aim line, plus UI toggles; every per-frame method
     * here reads through it.
     */
    public interface ArInteractorCallback {
        Scene getScene();

        Camera getCamera();

        TransformationSystem getTransformationSystem();

        Session getSession();

        ArSceneView getArSceneView();

        Size getScreenSize();

        void updatePoint(String nameTag, float[] positionCenter, @ColorRes int color);

        void updateLine(String nameTag, Triangle triangle, float distance);

        void updateAimLine(Triangle triangle, float distance);

        void clearAll();

        void setFocusButtonState(boolean isEnabled);

        void setFlagIsPlaneTextureUpdated(boolean isUpdated);

        void showOrHidePlaneDiscovery(boolean show);
    }

    /**
     * Remembers the last onResume or canShowInterface request so onSnapshotTaken knows whether to
     * restore the aim and plane visualiser; UNCHECKED means neither has run yet.
     */
    private enum LastInterfaceCommand {
        UNCHECKED,
        DISABLED,
        ENABLED
    }

    private static final String TAG = ArInteractor.class.getSimpleName() + "Debug";

    /**
     * Node holding the aim marker; created once, then re-anchored to a new anchor each frame by
     * enableAimPosition.
     */
    private AnchorNode mAimAnchorNode;

    /**
     * Anchor on the plane where the latest point was placed; while null, onSceneUpdated stops
     * after the aim step and the infinity-model fallback returns nothing.
     */
    private Anchor mCurrentPlaneAnchor;

    /**
     * Plane last chosen from the screen-centre hit test; addPoint creates its plane anchor from
     * it.
     */
    private Plane mCurrentPlane;

    private ArPointsStore mPointsStore;
    private ArInteractorCallback mCallback;

    /**
     * Node carrying the infinity model; it exists only during the ray test in
     * findInterceptionWithInfinityModel.
     */
    private Node mInfinityAnchorNode;

    /**
     * Counts retries of setPlaneFindingModeEnabled while the session is not yet created; it is not
     * reset here, so the limit of 10 spans all calls.
     */
    private AtomicInteger attemptFindingMode = new AtomicInteger(0);

    private ArModelCreator mModelCreator;

    /**
     * Derived from the last hit distance in setCurrentAimScaleFactor; clearAll passes 1 to the
     * setter, which again gives 1 × 0.6 + 0.4 = 1.0.
     */
    private float mCurrentAimScaleFactor = 1f;
    private boolean isAimEnabled = true;
    private float mDistanceMetersFromCameraToAim = 0;

    // метки импровизированной вью
    private static final String NODE_NAME_INFINITY = "infinity";

    @ColorRes
    private static final int activeColor = R.color.orange; // для активной вью

    @ColorRes
    private static final int passiveColor = R.color.white; // для неактивной вью

    private Ar3dWorkHelper m3dWorkHelper;

    // центр экрана
    private Pair<Integer, Integer> screenCenter = new Pair<>(0, 0);

    private boolean isPlaneVisualizerDisabled = false;
    public boolean isPlaneTextureUpdated = false;
    private boolean isScanningModeEnabled = false; //первоначально в обычном режиме.
    boolean is3dEnabled = false;

    /**
     * True when the last frame found no usable aim position; the aim line is hidden while it is
     * set.
     */
    private boolean isAimHiddenNow = false;
    /**
     * World-space sample points along drawn lines, keyed by point name; they are used to find
     * where a line whose end is off screen enters the screen.
     */
    private HashMap<String, ArrayList<Vector3>> mLineVectors = new HashMap<>();

    private LastInterfaceCommand lastInterfaceCommand = LastInterfaceCommand.UNCHECKED;

    int iteration = 0;

    public ArInteractor(ArInteractorCallback callback) {
        super();
        mCallback = callback;
        mModelCreator = new ArModelCreator(true);
        mPointsStore = new ArPointsStore();
        m3dWorkHelper = new Ar3dWorkHelper();
    }

    /**
     * Full reset: points, line samples and 3D helper data, the aim anchor, the infinity node and
     * the current plane; it also disables the focus button and returns the aim scale to 1.0.
     */
    void clearAll() {
        disableLinesAndPoints();

        removeAimNode();

        if (mCurrentPlaneAnchor != null) {
            mCurrentPlaneAnchor.detach();
            mCurrentPlaneAnchor = null;
        }
        removeInfinityNode();
        mCurrentPlane = null;
        if (mCallback != null) {
            mCallback.setFocusButtonState(false);
        }
        setCurrentAimScaleFactor(1f);
    }

    /**
     * Forgets the plane anchor, all points, the cached line samples and the 3D helper's line and
     * label collections, but leaves the aim and the current plane as they are.
     */
    void disableLinesAndPoints() {
        mCurrentPlaneAnchor = null; // все точки и линии должны быть привязаны к данной точке, нужно обнулить.
        removeInfinityNode();
        removeAllPoints();
        mLineVectors.clear();
        m3dWorkHelper.linesBetweenPoints = new HashMap<>();
        m3dWorkHelper.mTextLabels = new ArrayList<>();
    }

    /**
     * Finishes a 2D point once its view renderable is built. The point joins the store only here;
     * its line samples are cached next, and if it completed a pair the aim is removed. The order
     * matters because both later steps read the store size.
     */
    private void configurePointRenderable(Node pointViewNode, AnchorNode anchorNode, ViewRenderable viewRenderable) {
        // Attach a renderable to the endpoint.
        viewRenderable.setShadowCaster(false);
        viewRenderable.setShadowReceiver(false);
        // The sizer maps 2000 dp of the view to one metre in the scene.
        viewRenderable.setSizer(new DpToMetersViewSizer(2000));
        viewRenderable.setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER);
        viewRenderable.setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER);
        pointViewNode.setRenderable(viewRenderable);
        mPointsStore.add(anchorNode, mCallback.getCamera(), screenCenter);
        fillScreenVectorsForLastPoint();
        removeAimIfNowSingleLineMode();
    }

    /**
     * Places the infinity model at the plane anchor's position and rotation so the camera ray has
     * a surface to hit when no real plane is found.
     */
    private void addInfinityNode() {
        if (mCallback == null || mCallback.getScene() == null) {
            return;
        }
        if (mInfinityAnchorNode != null && mCurrentPlaneAnchor != null) {
            return;
        }
        Pose planePose = mCurrentPlaneAnchor.getPose();
        Vector3 planeCenter = new Vector3(planePose.tx(), planePose.ty(), planePose.tz());
        Quaternion planeRotation = ArMathCalculations.quaternionFromArray(planePose.getRotationQuaternion());

        if (mModelCreator == null || mModelCreator.getInfinityModel() == null) {
            return;
        }
        Node infinityNode = new Node();
        infinityNode.setParent(mCallback.getScene());
        infinityNode.setRenderable(mModelCreator.getInfinityModel());
        infinityNode.setLight(null);
        infinityNode.setName(NODE_NAME_INFINITY);
        infinityNode.setWorldPosition(planeCenter.scaled(1));
        infinityNode.setWorldRotation(planeRotation);
        mInfinityAnchorNode = infinityNode;
    }

    /**
     * The first valid anchor creates the aim node with the aim view as a child. Later calls reuse
     * that node: they detach the previous frame's anchor, scale the node by the aim scale factor,
     * turn its children 90° about X and then attach the new anchor.
     */
    private void enableAimPosition(Anchor anchor) {
        if (mCallback == null) {
            return;
        }
        if (anchor == null) {
            return;
        }
        if (mModelCreator == null || mModelCreator.getAimView() == null) {
            return;
        }
        if (mAimAnchorNode == null) {
            AnchorNode anchorNode = new AnchorNode(anchor);
            anchorNode.setParent(mCallback.getScene());
            Node viewNode = new Node();
            viewNode.setParent(anchorNode);
            viewNode.setRenderable(mModelCreator.getAimView());
            mAimAnchorNode = anchorNode;
        } else {
            Anchor oldAnchor = mAimAnchorNode.getAnchor();
            if (oldAnchor != null) {
                oldAnchor.detach();
            }
            // With a hit 2 m away the factor is 2 × 0.6 + 0.4 = 1.6, so the aim is scaled to (1.6,
            // 1.6, 1.6); farther hits give a larger aim.
            mAimAnchorNode.setWorldScale(new Vector3(1f, 1f, 1f).scaled(getCurrentAimScaleFactor()));
            List<Node> nodeList = mAimAnchorNode.getChildren();
            if (nodeList != null) {
                for (Node node : nodeList) {
                    node.setLocalRotation(Quaternion.axisAngle(new Vector3(1f, 0f, 0f), 90f));
                }
            }
            mAimAnchorNode.setAnchor(anchor);
        }
    }


    /**
     * Returns the screen position to use for a line end that lies off screen, found by searching
     * the line's world sample points; with no samples or no camera it returns the projected point
     * unchanged.
     */
    private Vector3 getPositionInScreen(Vector3 haveToTouchScreen, ArrayList<Vector3> inScreenVectors, String tag, boolean isEntered) {
        if (inScreenVectors == null || inScreenVectors.size() == 0) {
            return haveToTouchScreen;
        }
        if (mCallback == null || mCallback.getCamera() == null) {
            return haveToTouchScreen;
        }
        // The search works on a copy, so the list cached in mLineVectors is not altered by it.
        inScreenVectors = new ArrayList<>(inScreenVectors);
        if (isEntered) { // точка для которой нужно небольшое смещение вглубь экрана
            // For an entering end the search starts at the middle sample: with 1001 samples it
            // starts at index 500 over the range 0 to 1001.
            int centerVector = inScreenVectors.size() / 2;
            return ArMathCalculations.findLastEntry(inScreenVectors, centerVector, 0, inScreenVectors.size(), tag, mCallback);
        } else {
            return ArMathCalculations.findFirstEntry(haveToTouchScreen, inScreenVectors, tag, mCallback);
        }
    }

    /**
     * создание и отображение вью точки, позиция к которой привязан текущий anchor
     */
    private void addPoint() {
        if (mModelCreator == null || mModelCreator.getPointModel() == null) {
            return; // error
        }
        if (mCallback == null || mCallback.getSession() == null || mCallback.getScene() == null || mCallback.getTransformationSystem() == null) {
            return; // error
        }
        removeAimNode(); // временно убираем внешнюю вью с экрана

        // The point's position comes from the same hit logic the aim uses each frame, so the point
        // lands where the aim was shown.
        Pose poseByRealWorld = findInterceptionWithSomething(); // сначала ищу плоскость, затем расчитываю позицию.
        if (poseByRealWorld == null) {
            return;
        }

        // The plane anchor is created from mCurrentPlane; any exception, including the one raised
        // when no plane has been chosen yet, aborts the point before anything is added.
        try {
            mCurrentPlaneAnchor = mCurrentPlane.createAnchor(poseByRealWorld);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() == null ? "mCurrentPlane createAnchor error" : e.getMessage());
            e.printStackTrace();
            return;
        }

        // A second, session-level anchor at the same pose carries the point's node. If tracking is
        // lost it stays null and no point is added, although mCurrentPlaneAnchor has already been
        // replaced.
        Anchor localGpuAnchor = null;
        try {
            Session session = mCallback.getSession();
            localGpuAnchor = session.createAnchor(poseByRealWorld);
        } catch (NotTrackingException e) {
            e.printStackTrace();
        }

        if (localGpuAnchor == null) {
            return;
        }

        // привязываем к позиции вью с элементом интерфейса
        AnchorNode anchorNode = new AnchorNode(localGpuAnchor);
        anchorNode.setParent(mCallback.getScene());
        Node pointViewNode = new Node();
        pointViewNode.setParent(anchorNode);
        // In 3D mode the point model is attached and stored at once, and the helper builds the
        // connecting line. Otherwise the view renderable is built asynchronously and the point
        // joins the store only when configurePointRenderable runs.
        if (is3dEnabled) { // расчет со строкой под точку
            pointViewNode.setRenderable(mModelCreator.getPointModel());
            mPointsStore.add(anchorNode, mCallback.getCamera(), screenCenter);
            m3dWorkHelper.addLineBetweenPoints(this, mModelCreator);

        } else {
            //для обычной вью (без окна)
            ViewRenderable.builder()
                    .setView(LvgApplication.getContext(), R.layout.view_ar_transparent_point)
                    .build()
                    .thenAccept(viewRenderable -> configurePointRenderable(pointViewNode, anchorNode, viewRenderable));
        }

    }


    private void removeAllPoints() {
        mPointsStore.removeAllPoints();
    }

    private void removeInfinityNode() {
        if (mInfinityAnchorNode != null) {
            // Detaching the node from its parent takes it out of the scene.
            mInfinityAnchorNode.setParent(null);
            mInfinityAnchorNode = null;
        }
    }

    /**
     * Detaches only the aim's anchor; the aim node itself is kept for reuse, and any error is only
     * printed.
     */
    private void removeAimNode() {
        try {
            if (mAimAnchorNode != null && mAimAnchorNode.getAnchor() != null) {
                mAimAnchorNode.getAnchor().detach();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the aim off until it is re-enabled, drops the current plane and disables the focus
     * button, then runs a frame update at once so the screen reflects the change without waiting
     * for the next frame.
     */
    private void removeAim() {
        removeAimNode();
        isAimEnabled = false;
        mCurrentPlane = null; // убираем ссылку на предыдущую плоскость
        if (mCallback != null) {
            mCallback.setFocusButtonState(false);
        }
        onSceneUpdated(null);
    }

    void enableAim() {
        if (!isAimEnabled) {
            isAimEnabled = true;
        }
    }

    /**
     * Hit-tests the current frame at the screen centre and walks the plane hits in order. Each hit
     * updates the aim scale from its distance. A hit inside the current plane's extents is
     * returned at once; otherwise its plane becomes current and the loop goes on. The result is
     * the pose of the last plane hit, or null when no plane is hit.
     */
    @Nullable
    private Pose findInterceptionWithPlaneInFrontOfAim() {
        if (mCallback == null) {
            return null;
        }
        Pose hitResultPose = null;
        List<HitResult> hitResults = mCallback.getArSceneView().getArFrame().hitTest(screenCenter.first, screenCenter.second);
        if (hitResults != null && hitResults.size() > 0) {
            for (HitResult hit : hitResults) {
                Trackable trackable = hit.getTrackable();
                if (trackable instanceof Plane) {
                    setCurrentAimScaleFactor(hit.getDistance());
                    hitResultPose = hit.getHitPose();
                    if (mCurrentPlane != null && mCurrentPlane.isPoseInExtents(hitResultPose)) {
                        return hitResultPose;
                    }
                    mCurrentPlane = (Plane) trackable;
                }
            }
        }
        return hitResultPose;
    }

    /**
     * Prefers a real plane; outside scanning mode it falls back to the infinity model, which also
     * needs a plane anchor from an earlier point.
     */
    @Nullable
    private Pose findInterceptionWithSomething() {
        Pose result = findInterceptionWithPlaneInFrontOfAim();
        if (result == null && !isScanningModeEnabled) {
            result = findInterceptionWithInfinityModel();
        }
        return result;
    }

    public ArPointsStore getPointsStore() {
        return mPointsStore;
    }

    public ArInteractorCallback getInteractorCallback() {
        return mCallback;
    }

    /**
     * Passes the current plane, which is null until a plane has been hit, along with the callback.
     */
    public CustomPlaneWrapper getCustomPlane() {
        return ArMathCalculations.getCustomPlaneFromArPlane(mCurrentPlane, mCallback);
    }

    public boolean isPlaneDetected() {
        return mCurrentPlane != null;
    }

    /**
     * Настраивает сессию. isPlaneTrackingEnabled - включён ли поиск плоскостей.
     */
    private void changeSessionMode(boolean isPlaneTrackingEnabled) {
        if (mCallback == null) {
            return;
        }
        Session session = mCallback.getSession();
        if (session != null) {
            // Besides plane finding, light estimation is turned off, focus is set to auto and
            // frames deliver the latest camera image; nothing changes when the session does not
            // exist yet.
            Config config = session.getConfig();
            config.setPlaneFindingMode(isPlaneTrackingEnabled ? Config.PlaneFindingMode.HORIZONTAL_AND_VERTICAL : Config.PlaneFindingMode.DISABLED);
            config.setLightEstimationMode(Config.LightEstimationMode.DISABLED);
            config.setFocusMode(Config.FocusMode.AUTO);
            config.setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE);
            session.configure(config);
        }
    }

    private void setDefaultPlaneTexture(boolean showIsEnabled) {
        mModelCreator.setDefaultPlaneTexture(showIsEnabled);
    }

    /**
     * Enables plane finding once the session exists. While the session is null the method re-posts
     * itself after 200 ms on the calling thread's looper; the tenth counted attempt gives up, so
     * one call waits at most about nine retries (1.8 s).
     */
    private void setPlaneFindingModeEnabled(boolean isEnabled) {
        if (mCallback == null) {
            return;
        }
        if (mCallback.getSession() == null) { // повторяем попытку позже, пока сессия не создастся
            attemptFindingMode.set(attemptFindingMode.intValue() + 1);
            if (attemptFindingMode.get() >= 10) {
                return; // не смогли.
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setPlaneFindingModeEnabled(isEnabled);
                }
            }, 200);
            return;
        }
        changeSessionMode(true);
        setDefaultPlaneTexture(isEnabled);
    }

    private float getCurrentAimScaleFactor() {
        return mCurrentAimScaleFactor;
    }

    /**
     * Stores the raw distance and maps it to the aim scale linearly: 0 m gives 0.4, 1 m gives 1.0
     * and 3 m gives 2.2.
     */
    private void setCurrentAimScaleFactor(float currentAimScaleFactor) {
        mDistanceMetersFromCameraToAim = currentAimScaleFactor;
        mCurrentAimScaleFactor = currentAimScaleFactor;

        mCurrentAimScaleFactor = mDistanceMetersFromCameraToAim * 0.6f + 0.4f;
    }

    /**
     * Casts a ray from the camera along its forward direction and hit-tests the scene while the
     * infinity model is briefly placed at the plane anchor's pose; the model is removed right
     * after. The returned pose takes the hit point's position and the plane anchor's rotation, and
     * the hit distance sets the aim scale.
     */
    @Nullable
    private Pose findInterceptionWithInfinityModel() {
        if (mCallback == null || mCallback.getCamera() == null || mCallback.getScene() == null || mCurrentPlaneAnchor == null) {
            return null; //error
        }
        Pose hitResultPose = null;
        removeAimNode();
        addInfinityNode();
        Node cameraNode = mCallback.getCamera();
        Ray cameraPlaneRay = new Ray(cameraNode.getWorldPosition(), cameraNode.getForward());
        RayHit rayHit = mCallback.getScene().hitTest(cameraPlaneRay);
        Vector3 intersection = rayHit.getPoint();
        setCurrentAimScaleFactor(rayHit.getDistance());
        removeInfinityNode();
        float[] hitResultTranslation = new float[]{intersection.x, intersection.y, intersection.z};
        hitResultPose = new Pose(hitResultTranslation, mCurrentPlaneAnchor.getPose().getRotationQuaternion());
        return hitResultPose;
    }

    /**
     * Returns null when there is no session or tracking is lost; callers treat null as no aim this
     * frame.
     */
    private Anchor makeAimAnchorByPosition(Pose pose) {
        Anchor localGpuAnchor = null;
        if (mCallback == null || mCallback.getSession() == null) {
            return null;
        }
        try {
            localGpuAnchor = mCallback.getSession().createAnchor(pose);
        } catch (NotTrackingException e) {
            e.printStackTrace();
        }
        return localGpuAnchor;
    }

    /**
     * Points pair up in order, so an even, non-zero count means the last line has just been
     * closed: with 2 or 4 points the aim is removed, with 1 or 3 it stays.
     */
    private void removeAimIfNowSingleLineMode() {
        // обрабатываем ситуацию: в режиме "одной линии" добавлена вторая точка
        if (mPointsStore.size() > 0 && mPointsStore.size() % 2 == 0) {
            removeAim();
        }
    }


    /**
     * Runs each frame: it detaches the previous aim anchor and then looks for a new position. No
     * hit, or a pose exactly at the origin, counts as not found and shows the plane-discovery
     * hint; an off-camera pose or a failed anchor shows the hint too. In scanning mode an anchor
     * is still made, but the aim is not drawn.
     */
    private void showAimNodeCurrentFrame() {
        removeAimNode();
        if (!isAimEnabled) {
            return;
        }
        Pose pose = findInterceptionWithSomething();
        if (pose == null || pose.tx() == 0 && pose.ty() == 0 && pose.tz() == 0) {
            // позиция не найдена или нулевая. в таких случаях прерываем попытку, аим не появится.
            isAimHiddenNow = true;
            removeAimNode();
            mCallback.showOrHidePlaneDiscovery(true);
            // In scanning mode a miss also drops the current plane, so the next hit picks a plane
            // afresh.
            if (isScanningModeEnabled) {
                mCurrentPlane = null;
            }
            return; // error
        } else {
            isAimHiddenNow = false;
        }
        Anchor anchor = makeAimAnchorByPosition(pose);
        boolean canDraw_UI_OnScreen = ArMathCalculations.isPointEnteredInCamera(pose, mCallback);
        if (anchor == null || !canDraw_UI_OnScreen) {
            mCallback.showOrHidePlaneDiscovery(true);
            return;
        }
        if (isScanningModeEnabled) { // в случае сканирования - центр экрана всегда занят. поэтому на нем не выполняем расчеты, только ставим якорь на позицию касания
            return;
        }
        enableAimPosition(anchor);
    }

    // ---------------------------------------------------
    // --------------------- UPDATING --------------------
    // ---------------------------------------------------
    private void updateAimLinePosition(Camera camera) {
        Node lastPoint = mPointsStore.getLastPoint();
        Node aimAnchorNode = mAimAnchorNode;
        if (mCallback == null) {
            return;
        }
        if (lastPoint == null || aimAnchorNode == null || !isAimEnabled || isAimHiddenNow || mPointsStore.size() % 2 == 0) {
            mCallback.updateAimLine(null, 0);
            return;
        }
        float distance = 0;
        if (mAimAnchorNode != null) {
            Vector3 resultWorld = Vector3.subtract(lastPoint.getWorldPosition(), aimAnchorNode.getWorldPosition());
            distance = resultWorld.length();
        }
        Triangle triangle = mPointsStore.getAnchorTriangle(lastPoint.getName());
        Vector3 currentLineVectorOnPlane = camera.worldToScreenPoint(lastPoint.getWorldPosition());
        // When the last point is off screen, its screen end moves to where the line from it to the
        // aim enters the screen. Samples are made fresh here because the aim moves every frame.
        if (!ArMathCalculations.isPointEnteredInCamera(currentLineVectorOnPlane, mCallback) && triangle != null) {
            ArrayList<Vector3> allLineVectorsInWorldCoordinates = makeScreenVectorsForLine(lastPoint.getWorldPosition(), aimAnchorNode.getWorldPosition());
            currentLineVectorOnPlane = getPositionInScreen(currentLineVectorOnPlane, allLineVectorsInWorldCoordinates, "aim_line", false);
            triangle.updateScreenPosition(screenCenter, currentLineVectorOnPlane);
        }
        mCallback.updateAimLine(triangle, distance);
    }

    /**
     * For each complete pair, projects both ends to the screen and replaces any off-screen end
     * with a position found along the cached samples. It then sends the resulting triangle, keyed
     * by the second point's name, together with the world distance.
     */
    private void updateEach_Line_OnTheScreen(Camera camera) {
        if (mPointsStore.size() < 2) {
            return;
        }
        ArrayList<Pair<AnchorNode, AnchorNode>> pairs = makePairsOfPoints(mPointsStore.getPoints());
        for (Pair<AnchorNode, AnchorNode> pair : pairs) {
            AnchorNode pointPrevious = pair.first; // ранее созданная точка
            AnchorNode pointCurrent = pair.second; // текущая точка
            Vector3 currentLineVectorOnPlane = camera.worldToScreenPoint(pointCurrent.getWorldPosition());
            Vector3 previousLineVectorOnPlane = camera.worldToScreenPoint(pointPrevious.getWorldPosition());
            float distance = ArMathCalculations.getDistanceBetweenVectors(pointCurrent.getWorldPosition(), pointPrevious.getWorldPosition());
            // Samples are looked up under the second point's name; a missing entry makes
            // getPositionInScreen return the projected point unchanged.
            ArrayList<Vector3> allLineVectorsInWorldCoordinates = mLineVectors.get(pointCurrent.getName());

            if (!ArMathCalculations.isPointEnteredInCamera(previousLineVectorOnPlane, mCallback)) {
                previousLineVectorOnPlane = getPositionInScreen(previousLineVectorOnPlane, allLineVectorsInWorldCoordinates, "pointPrevious " + pointPrevious.getName(), false);
            }
            if (!ArMathCalculations.isPointEnteredInCamera(currentLineVectorOnPlane, mCallback)) { // линия зашла за границы экрана
                currentLineVectorOnPlane = getPositionInScreen(currentLineVectorOnPlane, allLineVectorsInWorldCoordinates, "pointCurrent " + pointCurrent.getName(), true);
            }
            if (mCallback != null) {
                Triangle lineTriangle = new Triangle(currentLineVectorOnPlane.x, currentLineVectorOnPlane.y, previousLineVectorOnPlane.x, previousLineVectorOnPlane.y);
                mCallback.updateLine(pointCurrent.getName(), lineTriangle, distance);
            }
        }
    }

    /**
     * Updates each point's overlay from its projected position. A point gets the active colour
     * only when it is the last one, the aim is on and the count is odd, so that a line is being
     * drawn from it. With 3 points and the aim on, point 3 is active and points 1 and 2 are
     * passive.
     */
    private void updateEach_Point_OnTheScreen(Camera camera) {
        for (AnchorNode anchorNode : mPointsStore.getPoints()) {
            Triangle triangle = mPointsStore.getAnchorTriangle(anchorNode.getName());
            Vector3 pointVectorOnPlane = camera.worldToScreenPoint(anchorNode.getWorldPosition());
            if (triangle != null) {
                triangle.updateScreenPosition(screenCenter, pointVectorOnPlane);
                boolean isLastPoint = mPointsStore.getLastPoint().getName().equals(anchorNode.getName()) && isAimEnabled && mPointsStore.size() % 2 != 0;
                mCallback.updatePoint(anchorNode.getName(), triangle.getPointB(), isLastPoint ? activeColor : passiveColor); // без тернарки код будет не лаконичным
            }
        }
    }

    // ----- находим все ПАРЫ точек для визуальных линий - (по 2 точки в каждой) ---------
    private ArrayList<Pair<AnchorNode, AnchorNode>> makePairsOfPoints(ArrayList<AnchorNode> anchorPoints /*все точки на плоскости*/) {
        // Pairs consecutive points from index 0: five points give (0,1) and (2,3), and point 4
        // stays unpaired until a sixth arrives.
        ArrayList<Pair<AnchorNode, AnchorNode>> resultPoints = new ArrayList<>();
        if (anchorPoints.size() < 2) {
            return resultPoints;
        }
        for (int i = 0; i < anchorPoints.size(); i = i + 2) {
            if (i + 1 < anchorPoints.size()) {
                resultPoints.add(new Pair<>(anchorPoints.get(i), anchorPoints.get(i + 1)));
            }
        }
        return resultPoints;
    }

    // получение точек между 2 заданными
    private ArrayList<Vector3> makeScreenVectorsForLine(Vector3 vectorA, Vector3 vectorB) {
        // Interpolates from A to B in steps of 0.001, giving the two ends plus roughly a thousand
        // points between them; float accumulation can shift the exact count by one.
        float segmentCount = 0.001f;
        ArrayList<Vector3> points = new ArrayList<>();
        points.add(vectorA);
        for (float i = segmentCount; i < 1; i = i + segmentCount) {
            Vector3 point = Vector3.lerp(vectorA, vectorB, i);
            points.add(point);
        }
        points.add(vectorB);
        return points;
    }

    /**
     * Caches samples for the segment between the last two stored points, under the last point's
     * name; it is called right after a point is added.
     */
    private void fillScreenVectorsForLastPoint() {
        if (mPointsStore.size() < 2) {
            return;
        }
        int lastPointPosition = mPointsStore.size() - 1;
        Vector3 lastPoint = mPointsStore.getPoints().get(lastPointPosition).getWorldPosition();
        Vector3 preLastPoint = mPointsStore.getPoints().get(lastPointPosition - 1).getWorldPosition();
        ArrayList<Vector3> allLineVectorsInWorldCoordinates = makeScreenVectorsForLine(preLastPoint, lastPoint);
        mLineVectors.put(mPointsStore.getPoints().get(lastPointPosition).getName(), allLineVectorsInWorldCoordinates);
    }


    /**
     * обновление плоскостей, аима, точек и линий на каждом кадре сцены.
     */
    void onSceneUpdated(FrameTime frameTime) {
        if (mCallback == null || mCallback.getCamera() == null) {
            return;
        }
        PlaneRenderer planeRenderer = mCallback.getArSceneView().getPlaneRenderer();
        // Toggles the plane renderer only when its state differs from the wanted one, so no call
        // is made on most frames.
        if (planeRenderer.isEnabled() && isPlaneVisualizerDisabled) {
            planeRenderer.setEnabled(false);
        } else if (!planeRenderer.isEnabled() && !isPlaneVisualizerDisabled) {
            planeRenderer.setEnabled(true);
        }

        // The discovery hint is hidden first; showAimNodeCurrentFrame shows it again when no aim
        // position is found this frame.
        mCallback.showOrHidePlaneDiscovery(false);
        // The plane texture is refreshed every frame until setFlagIsPlaneTextureUpdated(true) is
        // called.
        if (!isPlaneTextureUpdated) {
            mModelCreator.updatePlaneTexture(mCallback);
        }

        showAimNodeCurrentFrame();

        if (mCurrentPlaneAnchor == null) {
            return;
        }

        Camera camera = mCallback.getCamera();

        // слишком много точек - сбрасываем всё.
        if (mPointsStore.size() > 20) {
            // Above 20 points, both the callback's overlay and this object's state are reset.
            // onFocusLongClick then hides the aim and the plane visualiser, and its removeAim call
            // re-enters onSceneUpdated once with a null frame time.
            mCallback.clearAll();
            clearAll();
            onFocusLongClick();
            return;
        }

        if (mPointsStore.size() <= 0) { // точки ещё не сохранены, нечего обновлять.
            return;
        }

        if (is3dEnabled) {
            m3dWorkHelper.update3dObjects(camera, this);
        } else { // обычная работа, отображение прилеплялок
            updateEach_Point_OnTheScreen(camera);
            updateEach_Line_OnTheScreen(camera);
            updateAimLinePosition(camera);
        }
    }

    /**
     * Hides the aim and disables the plane visualiser; the next focus press brings the aim back
     * instead of adding a point.
     */
    void onFocusLongClick() {
        removeAim();
        isPlaneVisualizerDisabled = true;
    }

    public void onStop() {
        clearAll();
    }

    public void onPhotoButtonClicked() { // убираем аим и отключаем видимость отображения плоскости.
        // Before a photo, the aim goes away if the last pair is complete; the visualiser stays off
        // until onSnapshotTaken or a focus press.
        removeAimIfNowSingleLineMode();
        isPlaneVisualizerDisabled = true;
    }

    /**
     * A press adds a point at the aim when the aim is on; otherwise it only brings the aim back,
     * so placing a point after removeAim takes two presses.
     */
    void onFocusButtonClicked() {
        if (isAimEnabled) {
            addPoint();
        } else {
            enableAim();
        }
        isPlaneVisualizerDisabled = false;

    }

    void onResume() {
        // Scanning mode comes from a server setting that is read again on each resume.
        boolean isMeasurementsModeAsScanning = CommonSingleton.getInstance().getServerSetting().isMeasurementsModeAsScanning();
        isScanningModeEnabled = isMeasurementsModeAsScanning;
        isAimEnabled = true;

            Size screenSize = mCallback.getScreenSize();
            // Integer halves of the screen size: 1080 × 2340 gives (540, 1170), the point every
            // hit test uses.
            screenCenter = new Pair<>(screenSize.getWidth() / 2, screenSize.getHeight() / 2); // не совсем корректно высчитывать в таком виде: не все телефоны пропорциональны.
            setPlaneFindingModeEnabled(true);
            isPlaneVisualizerDisabled = false;

            // Counts as an enabled interface, so onSnapshotTaken restores the aim and visualiser
            // until canShowInterface(false) is called.
            lastInterfaceCommand = LastInterfaceCommand.ENABLED;
    }

    /**
     * Records the request for onSnapshotTaken, then shows or hides the aim and plane visualiser;
     * in both cases the aim is removed if the last pair is complete.
     */
    public void canShowInterface(boolean enabled) {
        lastInterfaceCommand = enabled ? LastInterfaceCommand.ENABLED : LastInterfaceCommand.DISABLED;
        setPlaneFindingModeEnabled(enabled);
        isPlaneVisualizerDisabled = !enabled;
        if (enabled) {
            isAimEnabled = true;
        } else {
            isAimEnabled = false;
        }
        removeAimIfNowSingleLineMode();
    }

    
    /**
     * After a snapshot, restores the visualiser and aim unless the interface was last hidden
     * through canShowInterface(false).
     */
    public void onSnapshotTaken() {
        if (lastInterfaceCommand == LastInterfaceCommand.UNCHECKED || lastInterfaceCommand == LastInterfaceCommand.ENABLED) {
            isPlaneVisualizerDisabled = false;
            isAimEnabled = true;
        }
    }

    public void setFlagIsPlaneTextureUpdated(boolean isUpdated) {
        isPlaneTextureUpdated = isUpdated;
    }
}
