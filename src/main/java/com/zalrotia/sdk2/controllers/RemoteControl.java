/*
 * Forwards activity lifecycle events, view holder setup and special actions to every registered
 * IRemoteControl, in registration order. A single shared instance is created the first time any
 * static method runs. Controllers are only ever added, never removed, so a controller receives
 * every callback dispatched after it registers.
 */
package com.zalrotia.sdk2.controllers;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RemoteControl {

    /**
     * Duplicates are allowed, so registering the same controller twice delivers each callback
     * twice.
     */
    private final ArrayList<IRemoteControl> controlArrayList;
    private static RemoteControl instance;

    /**
     * Action codes passed as actionCode to onSpecialAction.
     */
    public static final int BASE_CLAIM_DETAILS_ACTION = 1;
    public static final int NEW_CLAIM_ACTION = 2;
    public static final String NET_EVENT = "net_event";

    private RemoteControl() {
        controlArrayList = new ArrayList<>();
    }

    /**
     * Every static method goes through this instance, so registration and dispatch share one list.
     */
    private static RemoteControl getInstance() {
        if (instance == null) {
            instance = new RemoteControl();
        }

        return instance;
    }

    public static void onCreate(AppCompatActivity activity) {
        for (IRemoteControl iRemoteControl : getInstance().controlArrayList) {
            iRemoteControl.onCreate(activity);
        }
    }

    public static void onDestroy(AppCompatActivity activity) {
        for (IRemoteControl iRemoteControl : getInstance().controlArrayList) {
            iRemoteControl.onDestroy(activity);
        }
    }

    public static void onPause(AppCompatActivity activity) {
        for (IRemoteControl iRemoteControl : getInstance().controlArrayList) {
            iRemoteControl.onPause(activity);
        }
    }

    /**
     * Every controller gets the same map object, so changes one controller makes to it are visible
     * to the controllers after it.
     */
    public static void onRemoteAdapterControl(RecyclerView.ViewHolder viewHolder, Map<String, Object> settings) {
        for (IRemoteControl iRemoteControl : getInstance().controlArrayList) {
            iRemoteControl.onRemoteAdapterControl(viewHolder, settings);
        }
    }

    public static void onResume(AppCompatActivity activity) {
        for (IRemoteControl iRemoteControl : getInstance().controlArrayList) {
            iRemoteControl.onResume(activity);
        }
    }

    public static void onSpecialAction(@SpecialActions int actionCode, AppCompatActivity activity, HashMap<String, Object> extrasMap) {
        for (IRemoteControl iRemoteControl : getInstance().controlArrayList) {
            iRemoteControl.onSpecialAction(actionCode, activity, extrasMap);
        }
    }

    public static void onStart(AppCompatActivity activity) {
        for (IRemoteControl iRemoteControl : getInstance().controlArrayList) {
            iRemoteControl.onStart(activity);
        }
    }

    public static void onStop(AppCompatActivity activity) {
        for (IRemoteControl iRemoteControl : getInstance().controlArrayList) {
            iRemoteControl.onStop(activity);
        }
    }

    /**
     * A controller registered after an event has been dispatched does not receive that event.
     */
    public static void registerController(IRemoteControl iRemoteControl) {
        getInstance().controlArrayList.add(iRemoteControl);
    }

    public interface IRemoteControl {
        void onCreate(AppCompatActivity activity);

        void onDestroy(AppCompatActivity activity);

        void onPause(AppCompatActivity activity);

        void onRemoteAdapterControl(RecyclerView.ViewHolder viewHolder, Map<String, Object> map);

        void onResume(AppCompatActivity activity);

        void onSpecialAction(@SpecialActions int actionCode, AppCompatActivity activity, Map<String, Object> settings);

        void onStart(AppCompatActivity activity);

        void onStop(AppCompatActivity activity);
    }

    /**
     * SOURCE retention with no members means the annotation only marks int parameters in source
     * and does not restrict their values at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SpecialActions {
    }
}
