/*
 * Runs the Android runtime permission flow for one activity. The constructor wraps each name in a
 * SinglePermission and registers for lifecycle events. ask drops permissions that are already
 * granted, marks those that need a rationale, and queues the rest. It then requests them one at a
 * time, each after a short delay on a handler. The activity must forward its permission results to
 * onRequestPermissionsResult. That method either hands them to onResult, or stops at the first
 * denial with the rational and deny callbacks, or requests the next queued name. When the queue is
 * empty it fires the grant-all callback. Pause cancels a waiting request, and destroy drops the
 * handler and the activity.
 */
package com.zalrotia.sdk.utils;

import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionRequest implements LifecycleObserver {
    private static final String TAG = "PermissionRequest";
    /**
     * Milliseconds to wait before each single request is sent.
     */
    private static final long DELAY_BEFORE_REQUESTING_PERMISSIONS = 250;

    private AppCompatActivity activity;
    private String[] permissionNames;
    private ArrayList<SinglePermission> permissions;

    private int requestCode;
    private OnGrantAllPermission    grantAllPermission;
    private OnDenyPermission        denyPermission;
    private OnRational              onRational;
    private OnResult                onResult;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the object must be
     * created on a looper thread such as the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Names still to request. ask fills it, and each delayed post removes the head.
     */
    private ArrayList<String> RequestPermissionNames;

    public PermissionRequest(String[] permissionNames, AppCompatActivity activity, Lifecycle lifecycle) {
        this.permissionNames = permissionNames;
        this.activity = activity;

        lifecycle.addObserver(this);

        // Each name starts with no reason and no rationale flag.
        permissions = new ArrayList<>(permissionNames.length);
        for (String permission : permissionNames) {
            permissions.add(new SinglePermission(permission));
        }
    }

    public class SinglePermission {
        private String      mPermissionName;
        private String      mReason;
        private boolean     mRationalNeeded = false;

        public SinglePermission(String mPermissionName) {
            this.mPermissionName = mPermissionName;
        }

        public SinglePermission(String mPermissionName, String mReason) {
            this.mPermissionName = mPermissionName;
            this.mReason = mReason;
        }

        public String getPermissionName() {
            return mPermissionName;
        }

        public String getReason() {
            // Returns an empty string instead of null when no reason was set.
            return (mReason == null) ? "" : mReason;
        }

        public boolean isRationalNeeded() {
            return mRationalNeeded;
        }

        public void setPermissionName(String mPermissionName) {
            this.mPermissionName = mPermissionName;
        }

        public void setRationalNeeded(boolean mRationalNeeded) {
            this.mRationalNeeded = mRationalNeeded;
        }

        public void setReason(String mReason) {
            this.mReason = mReason;
        }
    }

    /**
     * For example, with CAMERA granted and RECORD_AUDIO not granted, the list and the names become
     * just RECORD_AUDIO and the method returns true. It returns false only when every permission
     * is already held.
     */
    private boolean needToAsk() {
        SinglePermission SinglePermission;
        // Granted entries are removed from a copy so that the index loop over the original list
        // stays valid.
        ArrayList<SinglePermission> permissionFiltered = new ArrayList<>(permissions);
        for (int i = 0, j = permissions.size(); i < j; i++) {
            SinglePermission = permissions.get(i);
            if (ContextCompat.checkSelfPermission(activity, SinglePermission.getPermissionName()) ==
                    PackageManager.PERMISSION_GRANTED) {
                permissionFiltered.remove(SinglePermission); // already granted, no need to ask again
            } else {
                // This is true when the user has denied the permission before without choosing not
                // to be asked again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, SinglePermission.getPermissionName())) {
                    SinglePermission.setRationalNeeded(true);
                }
            }

        }
        permissions = permissionFiltered;
        permissionNames = new String[permissionFiltered.size()];
        for (int i = 0, j = permissions.size(); i < j; i++) {
            permissionNames[i] = permissions.get(i).getPermissionName();
        }
        return (permissions.size() != 0);
    }

    private void startRequestPermission() {
        // permissions are requested one at a time, each after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each run requests exactly one name, so the next one is sent only after its
                // result arrives.
                if (!RequestPermissionNames.isEmpty()) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{RequestPermissionNames.remove(0)},
                            requestCode
                    );
                }
            }
        }, DELAY_BEFORE_REQUESTING_PERMISSIONS);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void stop() {
        // Drops a request still waiting for its delay. The remaining queue is posted again only by
        // a later result or a new ask call.
        handler.removeCallbacksAndMessages(null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void destroy() {
        handler = null;
        activity = null;
    }

    /**
     * Callbacks must be set before this call, because when nothing needs asking, grant-all fires
     * right away, inside ask. For example, use onAllGranted(x).ask(1), not ask(1).onAllGranted(x).
     */
    public PermissionRequest ask(int requestCode) {
        this.requestCode = requestCode;
        if (needToAsk()) {
            Log.i(TAG, "Asking for permission");
            RequestPermissionNames = new ArrayList<>(Arrays.asList(permissionNames));
            startRequestPermission();
        } else {
            Log.i(TAG, "No need to ask for permission");
            if (grantAllPermission != null) {
                grantAllPermission.call();
            }
        }
        return this;
    }

    /**
     * When set, this replaces the built-in handling entirely, so the queue is not advanced and the
     * other callbacks are not called.
     */
    public PermissionRequest onResult(OnResult onResult) {
        this.onResult = onResult;
        return this;
    }

    public PermissionRequest onAllGranted(OnGrantAllPermission grantAllPermission) {
        this.grantAllPermission = grantAllPermission;
        return this;
    }

    public PermissionRequest onAnyDenied(OnDenyPermission denyPermission) {
        this.denyPermission = denyPermission;
        return this;
    }

    public PermissionRequest onRational(OnRational onRational) {
        this.onRational = onRational;
        return this;
    }

    /**
     * The activity must call this from its own permission-result override; results with a
     * different request code are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissionNames, int[] grantResults) {
        if (this.requestCode == requestCode) {
            if (onResult != null) {
                Log.i(TAG, "Calling Results function");
                onResult.call(requestCode, permissionNames, grantResults);
            } else {
                // An interrupted request delivers empty results, so nothing was granted.
                if (grantResults.length == 0) {
                    return;
                }
                for (int i = 0, j = permissionNames.length; i < j; i++) {
                    Log.i(TAG, String.format("ReqCode: %d, ResCode: %d, PermissionName: %s", requestCode, grantResults[i], permissionNames[i]));
                    // The first denied permission ends processing, and the remaining queued names
                    // are not requested.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // The entry is taken by index first, then replaced by the entry whose name
                        // matches the result.
                        SinglePermission permission = permissions.get(i);
                        for (SinglePermission candidate : permissions) {
                            if (permissionNames[i].equals(candidate.getPermissionName())) {
                                permission = candidate;
                            }
                        }
                        // The rationale callback runs before the deny callback, and only for
                        // permissions marked by needToAsk.
                        if (permission.isRationalNeeded() && onRational != null) {
                            Log.i(TAG, "Calling Rational function");
                            onRational.call(permission.getPermissionName());
                        }
                        if (denyPermission != null) {
                            Log.i(TAG, "Calling Deny function");
                            denyPermission.call(permission.getPermissionName());
                        } else {
                            Log.e(TAG, "NUll DENY FUNCTIONS");
                        }
                        return;
                    }
                }

                // The whole batch was granted, so either the next queued name is requested or,
                // once the queue is empty, grant-all is called.
                if (!RequestPermissionNames.isEmpty()) {
                    startRequestPermission();
                } else if (grantAllPermission != null) {
                    Log.i(TAG, "Calling Grant onDenied");
                    grantAllPermission.call();
                } else {
                    Log.e(TAG, "NUll GRANT FUNCTIONS");
                }
            }
        }
    }

    //CallBacks
    public abstract class OnRational {
        /**
         * Because OnRational is an inner class, a subclass needs an enclosing PermissionRequest
         * instance to be created.
         */
        protected abstract void call(String permissionName);
    }

    public interface OnResult {
        void call(int requestCode, String[] permissionNames, int[] grantResults);
    }

    public interface OnDenyPermission {
        void call(String permissionName);
    }

    public interface OnGrantAllPermission {
        void call();
    }
}
