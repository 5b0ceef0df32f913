/*
 * Shows app-wide error alerts for EventAlert events posted on the default EventBus, in whatever
 * activity the Callback returns at that moment. It listens only between the ON_START and ON_STOP
 * events of the lifecycle it is added to. A 401 code clears the stored session and makes the
 * alert's OK start authentication in a new task. A 426 code shows only the wrong-version dialog.
 * ERROR events show the default error alert, or the CustomDialog if one was set, and a
 * StreamActivityPRO host then gets the event for its own follow-up.
 */
package com.zalrotia.sdk.error;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.dummy.StartAuthActivity;
import com.zalrotia.sdk.activities.events.EventAlert;
import com.zalrotia.sdk2.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import restmodule.models.Session;

public class GlobalErrorObserver implements LifecycleObserver {
    private CustomDialog customDialog;
    private Callback callback;

    public GlobalErrorObserver(Callback callback) {
        this.callback = callback;
    }

    /**
     * Checks before registering because EventBus refuses to register the same subscriber twice,
     * and ON_START can fire again after every ON_STOP.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public static void showVersionsAlertDialog(AppCompatActivity activity) {
        LvgDialogs.showWrongVersionProblemDialog(activity);
    }

    /**
     * Used only for 401 errors; the activity is looked up when OK is pressed, so nothing happens
     * if the callback no longer has one.
     */
    protected LvgDialogs.OnOk getUnauthorizedOk() {
        return new LvgDialogs.OnOk() {
            @Override
            public void ok() {
                if (callback != null && callback.getActivity() != null) {
                    StartAuthActivity.startNewTask(callback.getActivity());
                }
            }
        };
    }

    /**
     * Runs on the main thread because it shows dialogs; events that arrive while the callback has
     * no activity are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAlert(EventAlert event) {
        if (callback != null && callback.getActivity() != null) {
            AppCompatActivity activity = callback.getActivity();

            // 426 returns at once, so no error alert and no StreamActivityPRO processing follow;
            // 401 falls through, so its alert is still shown.
            switch (event.errorCode) {
                case 401:
                    Session.clearSession(callback.getActivity());
                    break;
                case 426: //Obsolete build
                    showVersionsAlertDialog(callback.getActivity());
                    return;
            }
            switch (event.type) {
                case ERROR:
                    // A missing title becomes empty; a missing message becomes the no-network
                    // string for CONNECTION errors and stays empty otherwise.
                    String title = event.title != null ? event.title : "";
                    String message = "";
                    if (event.message != null) {
                        message = event.message;
                    } else if (EventAlert.ErrorType.CONNECTION == event.errorType) {
                        message = activity.getString(R.string.error_no_network);
                    }

                    // Example: an ERROR event with code 401 clears the session and shows an alert
                    // whose OK opens authentication; any other code gets an alert with a null OK
                    // action.
                    LvgDialogs.OnOk onOk = 401 == event.errorCode ? getUnauthorizedOk() : null;
                    if (customDialog == null)
                        LvgDialogs.showErrorAlert(activity, "global_error_alert", title, message, onOk);
                    else {
                        customDialog.dialog(event, title, message, onOk);
                    }
                    break;
            }

            // Reached for every event except 426, whatever its type.
            if (callback.getActivity() instanceof StreamActivityPRO) {
                ((StreamActivityPRO)callback.getActivity()).processErrorAfterMessage(event);
            }
        }
    }

    public interface Callback {
        AppCompatActivity getActivity();
    }

    public void setCustomDialog(CustomDialog customDialog) {
        this.customDialog = customDialog;
    }

    public interface CustomDialog {
        void dialog(EventAlert event, String title, String message, LvgDialogs.OnOk onOk);
    }
}
