/*
 * Routes global EventAlert errors to the activity supplied by the callback. Depending on the case
 * it clears the session, restarts authentication, shows a version alert, hands the error to the
 * activity, or shows a shared error dialog. onEventAlert is the entry point: it lets an
 * LvgAbstractActivity pre-process the event, filters a few codes, then chooses between a dialog
 * and activity handling by activity type. The dialog's OK action is startAuthentication for 401
 * and forwardAlertAfterMessage otherwise. Both read the activity from the callback again when
 * tapped, so they act on whichever activity is current at that moment.
 */
package com.zalrotia.sdk2.helpers;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.events.EventAlert;
import com.zalrotia.sdk.constants.SDKVariants;
import com.zalrotia.sdk.error.GlobalErrorObserver;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.ActivitySearchScreen;
import com.zalrotia.sdk2.activities.LvgAbstractActivity;
import com.zalrotia.sdk.activities.LvgAuthActivity;
import com.zalrotia.sdk2.activities.LvgBaseClaimDetailActivity;
import com.zalrotia.sdk2.activities.LvgBaseReportActivity;
import com.zalrotia.sdk2.activities.LvgShareActivity;
import com.zalrotia.sdk2.activities.starters.StartAuthActivity;
import com.zalrotia.sdk2.utils.CommonSingleton;
import com.zalrotia.sdk2.utils.LvgAppTypeSettings;
import com.zalrotia.sdk2.utils.LvgCommonUtils;

import org.greenrobot.eventbus.EventBus;

import restmodule.models.Session;

public class Sdk3GlobalErrorObserver extends GlobalErrorObserver {

    /**
     * Held here so this class can ask for the current activity; it may be null, and each method
     * checks it before use.
     */
    private Callback callback;

    public Sdk3GlobalErrorObserver(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    /**
     * Builds the OK handler for non-401 dialogs; the event is captured so the activity can finish
     * its own handling only after the user dismisses the message.
     */
    private LvgDialogs.OnOk getDefaultOnOk(final EventAlert eventAlert) {
        return () -> forwardAlertAfterMessage(eventAlert);
    }

    private void forwardAlertAfterMessage(EventAlert eventAlert) {
        if (callback != null && callback.getActivity() != null) {
            if (callback.getActivity() instanceof LvgAbstractActivity) {
                LvgAbstractActivity activity = (LvgAbstractActivity) callback.getActivity();
                activity.processErrorAfterMessage(eventAlert);
            }
        }
    }

    private void startAuthentication() {
        if (callback != null && callback.getActivity() != null) {
            StartAuthActivity.run(callback.getActivity());
        }
    }

    /**
     * Tapping OK on a 401 dialog opens the authentication screen instead of the default action.
     */
    @Override
    protected LvgDialogs.OnOk getUnauthorizedOk() {
        return this::startAuthentication;
    }

    @Override
    public void onEventAlert(EventAlert event) {
        // Without a live activity there is nothing to show a dialog on, so the event is dropped.
        if (callback == null || callback.getActivity() == null) {
            return;
        }

        // In the SELFSERVICE variant a 403 error ends the session and goes straight to
        // authentication, with no dialog and no pre-processing.
        if (LvgAppTypeSettings.SDK_VARIANT == SDKVariants.SELFSERVICE &&
                event.type == EventAlert.Type.ERROR &&
                event.errorCode == 403) {
            Session.clearSession(callback.getActivity());
            StartAuthActivity.run(callback.getActivity());
            return;
        }

        final AppCompatActivity BASE_ACTIVITY = callback.getActivity();
        if (BASE_ACTIVITY instanceof LvgAbstractActivity) {
            LvgAbstractActivity activity = (LvgAbstractActivity) BASE_ACTIVITY;
            activity.processErrorBeforeMessage(event);
            // The sticky event is removed only when its metadata hash equals this activity's hash,
            // so an event aimed at another activity stays on the bus for it.
            if (event.metaData != null && TextUtils.equals(activity.getHashCode(), event.metaData.getHashCode())) {
                EventBus.getDefault().removeStickyEvent(event);
            }
        }

        // On the auth or search screen in SELFSERVICE, codes 400, 401 and 422 stop after
        // pre-processing: no dialog and no session clearing.
        if (LvgAppTypeSettings.SDK_VARIANT == SDKVariants.SELFSERVICE &&
                (event.errorCode == 401 ||
                        event.errorCode == 400 ||
                        event.errorCode == 422) &&
                (BASE_ACTIVITY instanceof LvgAuthActivity || BASE_ACTIVITY instanceof ActivitySearchScreen)) {
            return;
        }

        // Example: a 401 on an ordinary screen clears the session, then falls through to a dialog
        // whose OK starts authentication. A 422 blanks the title so only the message shows. A 426
        // records the running version name and shows the version dialog instead of the generic
        // one.
        switch (event.errorCode) {
            case 401: {
                Session.clearSession(callback.getActivity());
                break;
            }
            case 422: {
                event.title = "";
                break;
            }
            case 426: {
                CommonSingleton.getInstance().setWrongAppVersionName(LvgCommonUtils.getVersionName(BASE_ACTIVITY));
                GlobalErrorObserver.showVersionsAlertDialog(BASE_ACTIVITY);
                return;
            }
        }

        // Only INFO and ERROR events reach a dialog; any other type ends here.
        switch (event.type) {
            case INFO:
            case ERROR: {
                String title = event.title != null ? event.title : "";
                // A null message becomes the no-network string for connection errors and an empty
                // string otherwise.
                String message = event.message != null ? event.message
                        : (EventAlert.ErrorType.CONNECTION == event.errorType ? BASE_ACTIVITY.getString(R.string.error_no_network) : "");
                LvgDialogs.OnOk ok = 401 == event.errorCode ? getUnauthorizedOk() : getDefaultOnOk(event);
                // Report and share activities handle the error themselves and get no dialog; claim
                // detail activities get the dialog and also process the error at once.
                if (callback.getActivity() instanceof LvgBaseReportActivity) {
                    ((LvgBaseReportActivity) callback.getActivity()).processErrorAfterMessage(event);
                } else if (callback.getActivity() instanceof LvgShareActivity) {
                    ((LvgShareActivity) callback.getActivity()).processErrorAfterMessage(event);
                } else {
                    LvgDialogs.showErrorAlert(BASE_ACTIVITY, "global_error_alert", title, message, ok);
                    if (callback.getActivity() instanceof LvgBaseClaimDetailActivity) {
                        ((LvgBaseClaimDetailActivity) callback.getActivity()).processErrorAfterMessage(event);
                    }
                }
                break;
            }
        }
    }
}
