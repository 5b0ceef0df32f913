/*
 * Shows the app's alerts and overlays as DialogFragments on an AppCompatActivity. Each static show
 * method picks one of the nested fragment classes, fills it with strings or string resources and
 * listeners, and shows it through the activity's fragment manager under a tag. A static set of
 * tags is shared by every method and nested class here. Many show methods skip a tag already in
 * that set, and many create methods (or onStart, for the spinner) add their tag to it. onDismiss,
 * onPause or a button handler removes the tag again. Button choices reach callers through the
 * OnOk, OnOkAndCancel and OnItemClickListener interfaces at the end, and some show methods check
 * that the activity is resumed instead of checking the set.
 */
package com.zalrotia.sdk.activities.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.voip.VoipController;
import com.zalrotia.sdk2.R;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static or a nested type, so callers never need an instance, and all of them
 * share the one tag set below.
 */
@SuppressWarnings({"unused","SpellCheckingInspection"})
public class LvgDialogs {
    // Tags of dialogs currently counted as showing; a show method that checks it returns null when
    // its tag is already present. A tag stays here until a dismiss, pause or button handler
    // removes it, or until clearDialogsList replaces the whole set, and until then it blocks any
    // later dialog that checks the same tag.
    private static HashSet<String> dialogs=new HashSet<>();

    // Returns null, showing nothing, when the tag or the activity is null or the tag is already
    // tracked. A null or empty message is replaced by a fixed placeholder text, and a null or
    // empty title becomes "", so OkDialog always receives non-null text.
    public static DialogFragment showErrorAlert(AppCompatActivity activity, String tag, String title, String message, OnOk okListener) {
        if (tag==null
                ||activity==null||dialogs.contains(tag))return null;
        if(TextUtils.isEmpty(message))message="Unhandled message: showErrorAlert";
        DialogFragment dialog= OkDialog.create(activity,tag,TextUtils.isEmpty(title)?"":title,message,okListener);
        dialog.show(activity.getSupportFragmentManager(),tag);
        dialog.setCancelable(false);
        return dialog;
    }

    // Two-button error alert. Resource ids of 0 fall back to OK and Cancel inside
    // OkAndCancelDialog.create. Unlike the overload above, only the activity and the tag set are
    // checked, and the fragment is made non-cancelable before it is shown.
    public static DialogFragment showErrorAlert(AppCompatActivity activity, String tag, String title, String message, @StringRes int res_positive, @StringRes int res_negative, OnOkAndCancel listener) {
        if(activity!=null&&!dialogs.contains(tag)) {
            DialogFragment dialog= OkAndCancelDialog.create(activity,tag,title,message,res_positive,res_negative,listener);
            dialog.setCancelable(false);
            dialog.show(activity.getSupportFragmentManager(),tag);
            return dialog;
        }
        return null;
    }

    // The BackupDialog is built only from string resource ids, so its title, message and button
    // labels are resolved when the fragment creates its dialog, not here.
    public static DialogFragment showBackupDialog(AppCompatActivity activity, String tag, @StringRes int res_title, @StringRes int res_message, @StringRes int res_positive, @StringRes int res_negative, OnOkAndCancel
            listener){
        if(activity!=null&&!dialogs.contains(tag)) {
            DialogFragment dialog=BackupDialog.create(tag,res_title,res_message,res_positive,res_negative,listener);
            dialog.show(activity.getSupportFragmentManager(),tag);
            return dialog;
        }
        return null;
    }
    // Uses the fixed tag closed_ticket, so at most one closed-claim alert is tracked at a time.
    // workingWithClaimWord and contactName fill the this_claim_is_closed format in that order.
    public static DialogFragment showClosedClaimAlert(AppCompatActivity activity, String workingWithClaimWord,String contactName, OnOk okListener) {
        if(activity!=null&&!dialogs.contains("closed_ticket")) {
            DialogFragment dialog=ClosedTicketDialogFragment.create(activity,"closed_ticket",workingWithClaimWord,contactName,okListener);
            dialog.setCancelable(false);
            dialog.show(activity.getSupportFragmentManager(),"closed_ticket");
            return dialog;
        }
        return null;
    }

    // Single-button network error under the fixed tag NotInternetConnectionAlert, with a null
    // title. Returns null when the activity is null or this alert is already tracked.
    public static DialogFragment showInternetProblemDialog(AppCompatActivity activity, OnOk listener){
        DialogFragment dialog=null;
        if(activity!=null&&!dialogs.contains("NotInternetConnectionAlert")) {
            dialog= OkDialog.create(activity,"NotInternetConnectionAlert",null,activity.getString(R.string.error_no_network),listener);
            dialog.show(activity.getSupportFragmentManager(),"NotInternetConnectionAlert");
        }
        return dialog;
    }

    // Records the current time as the last synced-alert time before trying to show, so the time is
    // written even when the tag is already tracked and no alert appears. activity must be non-null
    // because getString runs here, before showErrorAlert's own null check.
    public static void showSyncedFilesAlert(AppCompatActivity activity, String tag, OnOk okListener) {
        CommonSingleton.getInstance().getAppSetting().setLastSyncedAlertShowTime(System.currentTimeMillis());
        LvgDialogs.showErrorAlert(activity,tag,activity.getString(R.string.info),activity.getString(R.string.you_have_not_synchronized_files),okListener);
    }

    // Passes an empty title and 0 for both button ids, which OkAndCancelDialog.create turns into
    // the default OK and Cancel labels.
    public static DialogFragment showOfflineDialog(AppCompatActivity activity, String tag, OnOkAndCancel listener) {
        if(activity!=null&&!dialogs.contains(tag)) {
            DialogFragment dialog=OkAndCancelDialog.create(activity,tag,"",activity.getString(R.string.dialog_switch_to_offline_mode),0,0,listener);
            dialog.show(activity.getSupportFragmentManager(),tag);
            return dialog;
        }
        return null;
    }
    // Same shape as showOfflineDialog, with the offline VoIP call message, an empty title and the
    // default OK and Cancel buttons from the zero ids.
    public static DialogFragment showOfflineVOIPCallDialog(AppCompatActivity activity, String tag, OnOkAndCancel listener) {
        if(activity!=null&&!dialogs.contains(tag)) {
            DialogFragment dialog=OkAndCancelDialog.create(activity,tag,"",activity.getString(R.string.message_offline_voip_call),0,0,listener);
            dialog.show(activity.getSupportFragmentManager(),tag);
            return dialog;
        }
        return null;
    }
    // Uses the fixed tag pdf_error_alert. The message is placed in a scrollable text view of the
    // pdf_error_alert layout rather than in the builder's message.
    public static DialogFragment showPdfErrorAlert(AppCompatActivity activity, String title, String message, OnOk okListener) {
        if(activity!=null&&!dialogs.contains("pdf_error_alert")) {
            DialogFragment dialog=PdfErrorAlert.create(activity,"pdf_error_alert",title,message,okListener);
            dialog.setCancelable(false);
            dialog.show(activity.getSupportFragmentManager(),"pdf_error_alert");
            return dialog;
        }
        return null;
    }

    // Network error with Try again and Exit labels and a null title; what each button actually
    // does is left entirely to the listener.
    public static DialogFragment showInternetProblemDialog(AppCompatActivity activity, String tag, OnOkAndCancel listener){
        DialogFragment dialog=null;
        if(activity!=null&&!dialogs.contains(tag)) {
            dialog=OkAndCancelDialog.create(activity,tag,null,activity.getString(R.string.error_no_network),R.string.try_again,R.string.exit,listener);
            dialog.show(activity.getSupportFragmentManager(),tag);
        }
        return dialog;
    }

    // Same as the overload above but with caller-chosen labels; 0 for either id falls back to OK
    // or Cancel.
    public static DialogFragment showInternetProblemDialog(AppCompatActivity activity, String tag, int res_positive, int res_negative,OnOkAndCancel listener){
        DialogFragment dialog=null;
        if(activity!=null&&!dialogs.contains(tag)) {
            dialog=OkAndCancelDialog.create(activity,tag,null,activity.getString(R.string.error_no_network),res_positive,res_negative,listener);
            dialog.show(activity.getSupportFragmentManager(),tag);
        }
        return dialog;
    }

    // Checks that the activity lifecycle is RESUMED instead of checking the tag set, so it returns
    // null while the activity is paused or stopped. ArErrorAlert.create still adds show_Ar_Error
    // to the set, where other methods' tag checks can see it. Button labels are plain strings, not
    // resource ids.
    public static DialogFragment showArError(AppCompatActivity activity, String title, String message, String positiveButtonName, String negativeButtonName, OnOkAndCancel listener) {
        if(activity!=null&&activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            DialogFragment dialog=null;
            dialog=ArErrorAlert.create(activity,"show_Ar_Error",title,message,positiveButtonName,negativeButtonName,listener);
            dialog.setCancelable(false);
            dialog.show(activity.getSupportFragmentManager(),"show_Ar_Error");
            return dialog;
        }
        return null;
    }
    // One-button AR error titled with the alert string. It shares the show_Ar_Error tag with the
    // overload above and returns nothing, so the caller gets no handle to dismiss it.
    public static void showArError(AppCompatActivity activity, String message, OnOk listener) {
        if(activity!=null&&activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            DialogFragment dialog=null;
            dialog=OkDialog.create(activity,"show_Ar_Error",activity.getString(R.string.alert),message,listener);
            dialog.setCancelable(false);
            dialog.show(activity.getSupportFragmentManager(),"show_Ar_Error");
        }
    }

    // Shows the incoming-call overlay under the tag incoming_call_dialog. Answer calls listener.ok
    // and decline calls listener.cancel, while closing it any other way can stop the current call
    // (see IncomingCallDialog.onDismiss).
    public static DialogFragment showIncomingCall(AppCompatActivity activity, OnOkAndCancel listener){
        DialogFragment dialog=null;
        if(activity!=null&&!dialogs.contains("incoming_call_dialog")){
            dialog= IncomingCallDialog.create(activity,listener);
            dialog.show(activity.getSupportFragmentManager(),"incoming_call_dialog");
        }
        return dialog;
    }

    // When listener is null, a default listener is built: its ok opens the system location
    // settings screen and its cancel does nothing. The buttons read Settings and Skip.
    public static DialogFragment showEnableGPSDialog(AppCompatActivity activity, String tag, OnOkAndCancel listener){
        DialogFragment dialog=null;
        if(activity!=null&&!dialogs.contains(tag)){
            if(listener==null) {
                listener = new OnOkAndCancel() {
                    @Override
                    public void ok() {
                        // ACTION_LOCATION_SOURCE_SETTINGS is the platform's location settings
                        // page, started from the captured activity.
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void cancel() {

                    }
                };
            }
            dialog= OkAndCancelDialog.create(activity,tag,"",activity.getString(R.string.dialog_enable_device_gps),R.string.settings, R.string.skip,listener);
            dialog.show(activity.getSupportFragmentManager(),tag);
        }
        return dialog;
    }

    // Shows only while the activity is resumed and does not consult the tag set first, though the
    // fragment adds its tag on create. dismissListener runs after the tag is removed, whichever
    // way the dialog closes, including the automatic dismissal on pause.
    public static DialogFragment showAlertWithDissmiss(AppCompatActivity activity, String tag, String title, String message, OnOk listener, DialogInterface.OnDismissListener dismissListener)  {
        DialogFragment dialog=null;
        if(activity!=null&&activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            dialog=OkDialogWithDissmissListener.create(activity,tag,title,message,listener,dismissListener);
            dialog.show(activity.getSupportFragmentManager(),tag);
        }
        return dialog;
    }

    // Same guards and placeholder message as the first showErrorAlert, but with an empty title and
    // without making the fragment non-cancelable.
    public static DialogFragment showAlertWithoutTitle(AppCompatActivity activity, String tag, String message, OnOk listener)  {
        DialogFragment dialog=null;
        if(tag==null||activity==null||dialogs.contains(tag))return null;
        if(TextUtils.isEmpty(message))message="Unhandled message: showErrorAlert";
        dialog=OkDialog.create(activity,tag,"",message,listener);
        dialog.show(activity.getSupportFragmentManager(),tag);
        return dialog;
    }

    // Returns null for a null or empty list before activity is touched, so activity only has to be
    // non-null when there are items. The list is copied into an array for the AlertDialog item
    // list, and the index the listener receives points into that array.
    public static DialogFragment showChooseMediaSourceDialog(AppCompatActivity activity, String title, List<CharSequence> items, OnItemClickListener listener) {
        if (items == null || items.size() == 0)
            return null;
        ChooseMediaSourceDialog dialog = ChooseMediaSourceDialog.create(activity, title, items.toArray(new CharSequence[]{}), listener);
        dialog.show(activity.getSupportFragmentManager(), "ChooseMediaSourceDialog");
        return dialog;
    }

    // The argument order differs from ChangeSessionDialog.create, which takes the tag first.
    // companyName and domain feed both the message and the positive button text.
    public static DialogFragment changeSessionDialog(AppCompatActivity activity, OnOkAndCancel listener, String companyName, String domain) {
        if(activity!=null&&!dialogs.contains("change_session_dialog")) {
            DialogFragment dialog=ChangeSessionDialog.create("change_session_dialog",activity,listener,companyName, domain);
            dialog.show(activity.getSupportFragmentManager(),"change_session_dialog");
            return dialog;
        }
        return null;
    }

    // This method has the same name as the nested dialog class it creates, and its fixed tag is
    // that name too.
    public static DialogFragment ResetEndPointForDeeplink(AppCompatActivity activity, OnOkAndCancel listener) {
        if(activity!=null&&!dialogs.contains("ResetEndPointForDeeplink")) {
            DialogFragment dialog=ResetEndPointForDeeplink.create(activity,"ResetEndPointForDeeplink",listener);
            dialog.show(activity.getSupportFragmentManager(),"ResetEndPointForDeeplink");
            return dialog;
        }
        return null;
    }

    // Reuses OkDialog under the fixed tag successful_dialog. Title and message are shown as given,
    // with no placeholder for empty text.
    public static DialogFragment showSuccessfulDialog(AppCompatActivity activity, String title, String message, OnOk listener) {
        if(activity!=null&&!dialogs.contains("successful_dialog")) {
            DialogFragment dialog=OkDialog.create(activity,"successful_dialog",title,message,listener);
            dialog.show(activity.getSupportFragmentManager(),"successful_dialog");
            return dialog;
        }
        return null;
    }

    // The null check on activity runs despite the NonNull annotation, because such annotations are
    // not enforced at run time. The message fills the licence text of the disclaimer layout, and
    // okListener fires when the agree box is tapped.
    public static DialogFragment showAntiFraudMessage(@NonNull AppCompatActivity activity, @NonNull String message, OnOk okListener){
        if(activity!=null&&!dialogs.contains("anti_fraud_dialog")) {
            DialogFragment dialog= AntiFraudDialogFragment.create(activity,message,okListener);
            dialog.show(activity.getSupportFragmentManager(),"anti_fraud_dialog");
            return dialog;
        }
        return null;
    }

    // Non-cancelable OkDialog under its own fixed tag, so it is tracked separately from a generic
    // error alert and can appear alongside one.
    public static DialogFragment showChangePasswordRequiredDialog(AppCompatActivity activity, String title, String message, OnOk listener) {
        if(activity!=null&&!dialogs.contains("change_password_required_dialog")) {
            DialogFragment dialog=OkDialog.create(activity,"change_password_required_dialog",title,message,listener);
            dialog.setCancelable(false);
            dialog.show(activity.getSupportFragmentManager(),"change_password_required_dialog");
            return dialog;
        }
        return null;
    }

    // show can throw IllegalStateException, for example once the fragment manager has saved its
    // state. In that case the whole tag set is reset, which also forgets the tag that create just
    // added, and null is returned.
    public static DialogFragment showResumeStreamDialog(AppCompatActivity activity, String tag, OnOkAndCancel listener) {
        try {
        if(activity!=null&&!dialogs.contains(tag)) {
            DialogFragment dialog=OkAndCancelDialog.create(activity,tag,"",activity.getString(R.string.message_resume_streaming),0,0,listener);
            dialog.show(activity.getSupportFragmentManager(),tag);
            return dialog;
        }
        }
        catch (IllegalStateException E){
            clearDialogsList();
        }
        return null;
    }

    // Resume-recording prompt with an empty title and the default OK and Cancel labels from the
    // zero ids.
    public static DialogFragment showResumeRecordingDialog(AppCompatActivity activity, String tag, OnOkAndCancel listener) {
        if(activity!=null&&!dialogs.contains(tag)) {
            DialogFragment dialog=OkAndCancelDialog.create(activity,tag,"",activity.getString(R.string.message_resume_recording),0 ,0 ,listener);
            dialog.show(activity.getSupportFragmentManager(),tag);
            return dialog;
        }
        return null;
    }

    // Labels read new demo (positive) and use existing (negative); the listener decides what each
    // choice does.
    public static DialogFragment showResumeDemonstration(AppCompatActivity activity, String tag, OnOkAndCancel listener) {
        if(activity!=null&&!dialogs.contains(tag)) {
            DialogFragment dialog=OkAndCancelDialog.create(activity,tag,"",activity.getString(R.string.start_new_demo),R.string.new_demo, R.string.use_existing,listener);
            dialog.show(activity.getSupportFragmentManager(),tag);
            return dialog;
        }
        return null;
    }

    // statusBarHeight is a height in pixels that the spinner layout's statusBar view is forced to.
    // The tag enters the set in the fragment's onStart, not in create.
    public static DialogFragment showSpinnerDialog(AppCompatActivity activity, String tag, int statusBarHeight) {
        if(activity!=null&&!dialogs.contains(tag)) {
            DialogFragment dialog = SpinnerDialogFragment.create(activity, tag, statusBarHeight);
            dialog.setCancelable(false);
            dialog.show(activity.getSupportFragmentManager(), tag);
            return dialog;
        }
        return null;
    }

    // True while any tag is tracked. Fragments whose create and lifecycle never add a tag do not
    // count.
    public static boolean isDialogShow() {
        return dialogs.size()!=0 ;
    }

    // Replaces the set with a new one instead of clearing it in place. Fragments that are still
    // open later remove their tags from the new set, which does nothing for tags that are not in
    // it.
    public static void clearDialogsList() {
        dialogs=new HashSet<>();
    }
    // Update prompt under UpdateVersionDialog. OK opens the store address held in the
    // link_on_google_play string, and Cancel calls finishAffinity, which finishes this activity
    // and the ones below it in the task with the same affinity. The fragment is made
    // non-cancelable so those two buttons are the user's choices.
    public static DialogFragment showWrongVersionProblemDialog(AppCompatActivity activity){
        if(activity==null)return null;
        DialogFragment dialog = OkAndCancelDialog.create(activity, "UpdateVersionDialog", null, activity.getString(R.string.error_update_app), R.string.update, R.string.cancel, new OnOkAndCancel() {
            @Override
            public void ok() {
                // The address comes from a string resource and is opened with ACTION_VIEW, so the
                // system picks the app that handles it.
                String url = activity.getString(R.string.link_on_google_play);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }

            @Override
            public void cancel() {
                activity.finishAffinity();
            }
        });
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), "UpdateVersionDialog");
        return dialog;
    }
    // Plain AlertDialog rather than a DialogFragment, so it is neither tracked in the tag set nor
    // managed by the fragment manager. Cancel finishes the activity as well as closing the alert.
    public static void showNoGooglePlayServicesAlert(AppCompatActivity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(activity.getString(R.string.voip_no_play_service_message));
        alertDialog.setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            // Package name of Google Play services; both store links point at its page.
            final String g="com.google.android.gms";
            try {
                activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + g)));
            } catch (ActivityNotFoundException anfe) {
                // Reached when no activity handles the market scheme, in which case the web store
                // page for the same package is opened instead.
                activity.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + g)));
            }
        });
        alertDialog.setNegativeButton(activity.getString(R.string.cancel),(dialog, which) -> {
            dialog.dismiss();
            activity.finish();
        });
        alertDialog.show();
    }

    // Same prompt for callers that have only a Context. Here Cancel just closes the alert, since
    // there is no activity to finish.
    public static void showNoGooglePlayServicesAlert(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(context.getString(R.string.voip_no_play_service_message));
        alertDialog.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            final String g = "com.google.android.gms";
            try {
                context.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + g)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + g)));
            }
        });
        alertDialog.setNegativeButton(context.getString(R.string.cancel),(dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    // The message is read through LvgApplication before the resumed check. Closing the VideoError
    // alert in any way finishes the activity, so the calling screen closes with it.
    public static void showVideoError(AppCompatActivity activity) {
        String message = LvgApplication.toString(R.string.video_format_does_not_supported);
        if (activity != null && activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            DialogFragment dialog = null;
            dialog = VideoError.create(activity, message);
            if (dialog != null) {
                dialog.show(activity.getSupportFragmentManager(), VideoError.TAG);
            }
        }
    }
    // Checks only the resumed state, not the tag set; the dialog adds its class-name tag itself in
    // create.
    public static void showMixedContentReportDialog(AppCompatActivity activity, OnOk listener) {
        if (activity != null && activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            DialogFragment dialog = null;
            dialog = MixedContentDialog.create(activity, listener);
            if (dialog != null) {
                dialog.show(activity.getSupportFragmentManager(), MixedContentDialog.TAG);
            }
        }
    }

    //region INNER CLASSES
    public static class MixedContentDialog extends DialogFragment {
        /**
         * Cancelable mixed-content warning whose tag is its class's simple name, used both in the
         * tag set and with the fragment manager.
         */
        protected static final String TAG = MixedContentDialog.class.getSimpleName();
        private AppCompatActivity activity;
        OnOk okListener;

        /**
         * Adds the tag at creation, before show, so the tag is in the set even if show is never
         * reached.
         */
        static MixedContentDialog create(@NonNull AppCompatActivity activity, OnOk okListener) {
            MixedContentDialog ret = new MixedContentDialog();
            ret.activity = activity;
            ret.okListener = okListener;
            dialogs.add(TAG);
            return ret;
        }

        /**
         * dialog is the AlertDialog itself, so this closes it directly, and the fragment's
         * onDismiss then drops the tag before or after okListener runs.
         */
        private void onPositiveClicked(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (okListener != null) {
                okListener.ok();
            }
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.warning_mixed_content_message);
            builder.setPositiveButton(R.string.ok, this::onPositiveClicked);
            // Unlike most dialogs here, back press and outside taps may close it; those paths
            // still go through onDismiss.
            builder.setCancelable(true);
            AlertDialog ret = builder.create();

            ret.setCanceledOnTouchOutside(true);
            return ret;
        }

        /**
         * Removes the tag however the warning closes, whether by OK, back press or an outside tap.
         */
        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            dialogs.remove(TAG);
            super.onDismiss(dialog);
        }
    }
    // Non-cancelable OK alert for an unsupported video format; closing it finishes the owning
    // activity.
    @SuppressWarnings("WeakerAccess")
    public static class VideoError extends DialogFragment {
        protected static final String TAG = VideoError.class.getSimpleName();
        private AppCompatActivity activity;
        private String message;

        static VideoError create(AppCompatActivity activity, String message) {
            VideoError videoError = new VideoError();
            videoError.activity = activity;
            videoError.message = message;
            dialogs.add(TAG);
            return videoError;
        }


        @Override
        @NonNull
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

            builder.setCancelable(false);
            // Drops the tag on OK. onDismiss removes it again afterwards, which does nothing on a
            // HashSet once the tag is gone.
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                dialogs.remove(TAG);
            });

            builder.setTitle("");
            builder.setMessage(message);
            AlertDialog ret = builder.create();

            ret.setCanceledOnTouchOutside(false);

            return ret;
        }

        /**
         * Runs on every dismissal, including one started by the fragment manager, and finishes the
         * stored activity after removing the tag.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            dialogs.remove(TAG);

            if (activity != null) {
                activity.finish();
            }
            super.onDismiss(dialog);
        }

    }

    // Non-cancelable one-button alert that passes its own dismissal on to a caller-supplied
    // listener. res_positive is always set to the OK string in create.
    @SuppressWarnings("WeakerAccess")
    public static class OkDialogWithDissmissListener extends DialogFragment{
        protected String tag,title,message;
        protected AppCompatActivity activity;
        private int res_positive;
        protected OnOk okListener;
        private DialogInterface.OnDismissListener dismissListener;

        static OkDialogWithDissmissListener create(AppCompatActivity activity, String tag, String title, String message, OnOk okListener, DialogInterface.OnDismissListener dismissListener){
            OkDialogWithDissmissListener dialog=new OkDialogWithDissmissListener();

            dialog.activity=activity;
            dialog.tag=tag;
            dialog.title=title;
            dialog.message=message;
            dialog.res_positive = R.string.ok;
            dialog.okListener=okListener;
            dialog.dismissListener=dismissListener;
            dialogs.add(tag);
            return dialog;
        }

        /**
         * Dismisses through the fragment first, then calls okListener; dismissListener is called
         * separately, from onDismiss.
         */
        private void onPositiveClicked(DialogInterface dialog, int which){
            dismiss();
            if(okListener!=null)
                okListener.ok();
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(res_positive, this::onPositiveClicked);

            AlertDialog ret=builder.create();

            ret.setCanceledOnTouchOutside(false);
            return ret;
        }

        /**
         * Calls super first, then removes the tag, then notifies dismissListener with the same
         * dialog interface.
         */
        @Override
        public void onDismiss(@NonNull DialogInterface dialog){
            super.onDismiss(dialog);
            dialogs.remove(tag);
            if(dismissListener!=null)dismissListener.onDismiss(dialog);
        }

        /**
         * Dismisses whenever the fragment pauses, so the alert does not stay open while the
         * activity is in the background; the dismissal still reaches dismissListener through
         * onDismiss.
         */
        @Override
        public void onPause() {
            dismiss();
            super.onPause();
        }

    }

    // Full-screen, white, non-cancelable loading overlay. It sizes a status bar spacer from the
    // caller's height and, unlike the other dialogs, adds its tag in onStart.
    public static class SpinnerDialogFragment extends DialogFragment{
        private String tag;
        private AppCompatActivity activity;
        private int statusBarHeight;

        /**
         * Stores the caller's tag without adding it to the set; onStart adds it each time the
         * fragment starts.
         */
        public static DialogFragment create(AppCompatActivity activity, String tag, int statusBarHeight){
            SpinnerDialogFragment dialog=new SpinnerDialogFragment();
            dialog.activity=activity;
            dialog.tag=tag;
            dialog.statusBarHeight=statusBarHeight;
            return dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            // setStyle is called in onCreate because it must run before the dialog is created. It
            // applies no title and the DialogStatusBar theme.
            setStyle(STYLE_NO_TITLE, R.style.DialogStatusBar);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Inflated without a parent, so the root's XML layout params are not applied; onStart
            // sizes the window instead.
            View root=activity.getLayoutInflater().inflate(R.layout.custom_spinner_dialog,null,false);

            // Forces the statusBar view to statusBarHeight pixels, reserving that much space in
            // the layout.
            ImageView statusBar=root.findViewById(R.id.statusBar);
            ViewGroup.LayoutParams params=statusBar.getLayoutParams();
            params.height=statusBarHeight;
            statusBar.setLayoutParams(params);

            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setView(root);

            AlertDialog ret=builder.create();

            ret.setCanceledOnTouchOutside(false);
            ret.setCancelable(false);
            return ret;
        }

        @Override
        public void onDismiss(DialogInterface dialog){
            dialogs.remove(tag);
            super.onDismiss(dialog);
        }

        /**
         * Window changes go here because the dialog window exists by onStart: full-screen size, a
         * white background, no dimming, and colours for the status and navigation bars.
         * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is the flag that lets those bar colours take effect.
         */
        @Override
        public void onStart() {
            super.onStart();

            final Dialog dialog = getDialog();

            if (dialog != null && dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                dialog.getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
            // Runs on every start, so a fragment restarted after being stopped adds its tag back,
            // even if clearDialogsList emptied the set in between.
            dialogs.add(tag);
        }
    }

    // Full-screen white disclaimer that the user can close only by tapping its agree box; it never
    // adds a tag to the set.
    public static class AntiFraudDialogFragment extends DialogFragment{
        private OnOk callback;
        private AppCompatActivity activity;
        private String message;

        public static DialogFragment create(AppCompatActivity activity, String message, OnOk callback){
            AntiFraudDialogFragment dialog=new AntiFraudDialogFragment();
            dialog.activity=activity;
            dialog.callback=callback;
            dialog.message=message;
            return dialog;
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
           View root=activity.getLayoutInflater().inflate(R.layout.fragment_disclaimer,null,false);

            TextView agree = root.findViewById(R.id.agree);
            TextView licenseTxt = root.findViewById(R.id.licence_txt);
            LinearLayout linearLayout = root.findViewById(R.id.agree_box);

            // The typeface asset path comes from a string resource, and createFromAsset throws if
            // that asset cannot be found.
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), getString(R.string.typeface_avenir_next_ltpro_regular));
            licenseTxt.setTypeface(typeface);
            agree.setTypeface(typeface);
            licenseTxt.setText(message);
            // Calls back before dismissing, so the callback runs while the disclaimer is still on
            // screen.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback!=null)callback.ok();
                    dismiss();
                }
            });
           AlertDialog.Builder builder=new AlertDialog.Builder(activity);
           builder.setCancelable(false);
            builder.setView(root);

            AlertDialog ret=builder.create();

            ret.setCanceledOnTouchOutside(false);
            ret.setCancelable(false);
            return ret;
        }

        /**
         * Once the dialog window exists, stretches it to the full screen with a white background
         * so the disclaimer covers the activity.
         */
        @Override
        public void onStart() {
            super.onStart();

            final Dialog dialog = getDialog();

            if(dialog!=null && dialog.getWindow()!=null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }
        }
    }

    // Non-cancelable overlay with a transparent background and no dimming, offering answer and
    // decline areas. If it is dismissed without either area having been pressed, it can stop the
    // VoIP call.
    public static class IncomingCallDialog extends DialogFragment{
        private OnOkAndCancel callback;
        private AppCompatActivity activity;
        /**
         * Set when the user presses answer or decline. onDismiss reads it to tell a user choice
         * apart from any other dismissal.
         */
        private boolean correctStop =false;

        protected static DialogFragment create(@NonNull AppCompatActivity activity, OnOkAndCancel callback){
            IncomingCallDialog dialog=new IncomingCallDialog();
            dialog.activity=activity;
            dialog.callback=callback;
            return dialog;
        }

        /**
         * Marks the coming dismissal as chosen by the user before passing the decline on. The
         * fragment does not dismiss itself here; closing it is left to the callback's owner.
         */
        private void onDeclineClicked(View v) {
            correctStop=true;
            if(callback!=null)
                callback.cancel();
        }

        /**
         * Same as decline, but reports the answer through callback.ok.
         */
        private void onAnswerClicked(View v) {
            correctStop=true;
            if(callback!=null)
                callback.ok();
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View root=activity.getLayoutInflater().inflate(R.layout.fragment_incoming_call,null,false);
            // The root consumes every touch that no child handles, so taps on empty parts of the
            // overlay reach nothing behind it. The answer and decline boxes still receive their
            // clicks first.
            root.findViewById(R.id.callFragment_rvRoot).setOnTouchListener((v, event) -> true);
            root.findViewById(R.id.callFragment_rvDeclineBox).setOnClickListener(this::onDeclineClicked);
            root.findViewById(R.id.callFragment_rvAnswerBox).setOnClickListener(this::onAnswerClicked);
            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setView(root);

            AlertDialog ret=builder.create();

            ret.setCanceledOnTouchOutside(false);
            ret.setCancelable(false);
            return ret;
        }

        /**
         * Sets dimAmount to 0 so the screen behind the overlay is not darkened.
         */
        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.0f;
            window.setAttributes(windowParams);
        }

        /**
         * By the time onCreateView runs, the dialog has already been created, so its window
         * background can be made transparent and only the inflated layout draws.
         */
        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        /**
         * When neither button set correctStop and the call state reads 1, the VoIP call is stopped
         * globally before the normal dismissal continues.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!correctStop&& VoipController.getCallState()==1) {
                VoipController.globalStop();
            }
            super.onDismiss(dialog);
        }
    }

    // Non-cancelable alert saying a claim is closed. OK calls back and the AlertDialog then closes
    // itself, which drops the tag in onDismiss.
    public static class ClosedTicketDialogFragment extends DialogFragment{
        protected String tag,claimWord,contactName;
        protected AppCompatActivity activity;
        protected OnOk callback;

        static ClosedTicketDialogFragment create(AppCompatActivity activity, String tag, String workingWithClaimWord,String contactName, OnOk callback){
            ClosedTicketDialogFragment frag=new ClosedTicketDialogFragment();

            frag.activity=activity;
            frag.tag=tag;
            frag.claimWord=workingWithClaimWord;
            frag.contactName=contactName;
            frag.callback=callback;
            LvgDialogs.dialogs.add(tag);
            return frag;
        }

        private void onPositiveClicked(DialogInterface dialog,int which){
            if(callback!=null)
                callback.ok();
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            builder.setTitle(LvgApplication.toString(R.string.alert));
            // this_claim_is_closed is a format string taking claimWord and then contactName.
            builder.setMessage(String.format(activity.getString(R.string.this_claim_is_closed),claimWord,contactName));

            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, this::onPositiveClicked);

            AlertDialog ret=builder.create();

            ret.setCanceledOnTouchOutside(false);

            return ret;
        }

        @Override
        public void onDismiss(DialogInterface dialog){
            dialogs.remove(tag);
            super.onDismiss(dialog);
        }
    }
    // Two-button, non-cancelable alert with a scrollable message and caller-supplied button
    // labels; it adds its tag in create.
    public static class ArErrorAlert extends DialogFragment{
        protected String tag,title,message;
        protected AppCompatActivity activity;
        protected OnOkAndCancel callback;
        protected  String negativeButtonName;
        protected  String positiveButtonName;

        static ArErrorAlert create(AppCompatActivity activity, String tag, String title, String message,String positiveButtonName,String negativeButtonName, OnOkAndCancel callback){
            ArErrorAlert frag=new ArErrorAlert();

            frag.activity=activity;
            frag.tag=tag;
            frag.title=title;
            frag.message=message;
            frag.callback=callback;
            frag.positiveButtonName=positiveButtonName;
            frag.negativeButtonName=negativeButtonName;
            frag.setCancelable(false);
            LvgDialogs.dialogs.add(tag);
            return frag;
        }

        private void onPositiveClicked(DialogInterface dialog,int which){
            if(callback!=null)
                callback.ok();
        }
        private void onNegativeClicked(DialogInterface dialog,int which){
            if(callback!=null)
                callback.cancel();
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            // Falls back to the alert string when no title is given.
            builder.setTitle(title!=null?title:activity.getString(R.string.alert));
            View root=activity.getLayoutInflater().inflate(R.layout.ar_error_alert,null,false);
            TextView textMessage=root.findViewById(R.id.textMessage);
            // ScrollingMovementMethod lets long error text scroll inside the text view instead of
            // being cut off.
            textMessage.setMovementMethod(new ScrollingMovementMethod());
            textMessage.setText(message);
            builder.setView(root);
            builder.setCancelable(false);
            // After either callback, the AlertDialog closes itself, and onDismiss then removes the
            // tag.
            builder.setPositiveButton(positiveButtonName, this::onPositiveClicked);
            builder.setNegativeButton(negativeButtonName,this::onNegativeClicked);
            AlertDialog ret=builder.create();

            ret.setCanceledOnTouchOutside(false);
            ret.setCancelable(false);

            return ret;
        }

        @Override
        public void onDismiss(DialogInterface dialog){
            dialogs.remove(tag);
            super.onDismiss(dialog);
        }
    }
    // One-button alert showing its message in a scrollable text view of the pdf_error_alert
    // layout; it adds its tag in create.
    public static class PdfErrorAlert extends DialogFragment{
        protected String tag,title,message;
        protected AppCompatActivity activity;
        protected OnOk callback;


        static PdfErrorAlert create(AppCompatActivity activity, String tag, String title, String message, OnOk callback){
            PdfErrorAlert frag=new PdfErrorAlert();

            frag.activity=activity;
            frag.tag=tag;
            frag.title=title;
            frag.message=message;
            frag.callback=callback;
            LvgDialogs.dialogs.add(tag);
            return frag;
        }

        /**
         * Only reports the press. The AlertDialog closes itself after a button click, which
         * reaches onDismiss and frees the tag.
         */
        private void onPositiveClicked(DialogInterface dialog,int which){
            if(callback!=null)
                callback.ok();
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            View root=activity.getLayoutInflater().inflate(R.layout.pdf_error_alert,null,false);
            TextView textMessage=root.findViewById(R.id.textMessage);
            textMessage.setMovementMethod(new ScrollingMovementMethod());
            textMessage.setText(message);
            builder.setView(root);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.ok, this::onPositiveClicked);

            AlertDialog ret=builder.create();
            ret.setCanceledOnTouchOutside(false);
            return ret;
        }

        @Override
        public void onDismiss(DialogInterface dialog){
            dialogs.remove(tag);
            super.onDismiss(dialog);
        }
    }
    // Base two-button alert. ChangeSessionDialog and ResetEndPointForDeeplink extend it, filling
    // its protected fields themselves and replacing onCreateDialog.
    public static class OkAndCancelDialog extends DialogFragment{
        protected AppCompatActivity activity;
        protected String tag,title,message;
        protected int resPositive,resNegative;
        protected OnOkAndCancel listener;

        /**
         * Zero resource ids mean defaults. For example, create(..., 0, 0, l) shows OK and Cancel,
         * while R.string.try_again and R.string.exit are used as given. The tag enters the set
         * here, before show.
         */
        static OkAndCancelDialog create(AppCompatActivity activity, String tag, String title, String message, int res_positive, int res_negative, OnOkAndCancel listener){
            OkAndCancelDialog dialog=new OkAndCancelDialog();

            dialog.activity=activity;
            dialog.tag=tag;
            dialog.title=title;
            dialog.message=message;
            dialog.resPositive= res_positive==0? R.string.ok :res_positive;
            dialog.resNegative= res_negative==0? R.string.cancel: res_negative;
            dialog.listener=listener;
            dialogs.add(tag);

            return dialog;
        }

        /**
         * Removes the tag and dismisses before calling the listener, so the listener can show a
         * new dialog under the same tag. listener must not be null, since ok is called without a
         * check.
         */
        private void onPositiveClicked(DialogInterface dialog, int which){
            dialogs.remove(tag);
            dismiss();
            listener.ok();
        }

        /**
         * Mirror of the positive handler; cancel is also called without a null check.
         */
        private void onNegativeClicked(DialogInterface dialog, int which){
            dialogs.remove(tag);
            dismiss();
            listener.cancel();
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setPositiveButton(resPositive, this::onPositiveClicked);
            builder.setNegativeButton(resNegative, this::onNegativeClicked);
            builder.setTitle(title);
            builder.setMessage(message);

            AlertDialog ret=builder.create();

            ret.setCanceledOnTouchOutside(false);

            return ret;
        }

        /**
         * Removes the tag and dismisses whenever the fragment pauses, without calling either
         * listener method, so a later call can ask the same question again.
         */
        @Override
        public void onPause() {
            super.onPause();
            dialogs.remove(tag);
            dismiss();
        }
    }
    // Non-cancelable one-button alert used by several show methods. The tag is added in create and
    // removed on OK, on dismiss or on pause.
    public static class OkDialog extends DialogFragment{
        protected String tag,title,message;
        protected AppCompatActivity activity;
        protected OnOk onOk;

        static OkDialog create(AppCompatActivity activity, String tag, String title, String message, OnOk onOk){
            OkDialog dialog=new OkDialog();

            dialog.activity=activity;
            dialog.tag=tag;
            dialog.title=title;
            dialog.message=message;
            dialog.onOk=onOk;
            dialogs.add(tag);
            return dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            // Removes the tag before calling onOk, so onOk can reopen a dialog under the same tag;
            // the AlertDialog dismisses itself after this handler returns.
            builder.setPositiveButton(R.string.ok, (dialog1, which) -> {
                dialogs.remove(tag);
                if (onOk!=null)
                    onOk.ok();
            });

            builder.setTitle(title);
            builder.setMessage(message);
            AlertDialog ret=builder.create();

            ret.setCanceledOnTouchOutside(false);
            ret.setCancelable(false);

            return ret;
        }


        /**
         * Removes the tag again for dismissals that do not go through the OK button, such as a
         * dismiss from code.
         */
        @Override
        public void onDismiss(@NonNull DialogInterface dialog){
            dialogs.remove(tag);
            super.onDismiss(dialog);
        }

        /**
         * Closes on every pause without calling onOk, and frees the tag so the message can be
         * shown again later.
         */
        @Override
        public void onPause() {
            super.onPause();
            dialogs.remove(tag);
            dismiss();
        }

    }

    // Custom-layout OkAndCancelDialog asking whether to switch to another company's session. It
    // sets its own texts and click handlers, so the parent's button handlers and default labels
    // are not used, though the parent's onPause still dismisses it.
    public static class ChangeSessionDialog extends OkAndCancelDialog {
        /**
         * Positive button text, written by create and read by onCreateDialog. Because the field is
         * static, every instance shares it.
         */
        private static String textPositive="";

        protected static ChangeSessionDialog create(String tag, AppCompatActivity activity, OnOkAndCancel listener, String companyName, String domain) {
            ChangeSessionDialog dialog=new ChangeSessionDialog();
            dialog.activity=activity;
            dialog.tag=tag;
            dialog.title=activity.getString(R.string.change_session_alert);
            // The ticket label from server settings fills the message's first placeholder,
            // followed by domain and then companyName.
            String claimWord = CommonSingleton.getInstance().getServerSetting().getTicketLabel();
            dialog.message=String.format(activity.getString(R.string.change_session_message), claimWord, domain, companyName);
            // The positive label puts companyName into the change_session_positive format.
            textPositive = String.format(activity.getString(R.string.change_session_positive),companyName);
            dialog.resNegative= R.string.change_session_negative;
            dialog.listener=listener;
            dialog.setCancelable(false);
            return dialog;
        }

        /**
         * Each text-view button calls the listener, if any, first and then dismisses the fragment.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View root=activity.getLayoutInflater().inflate(R.layout.change_session_dialog,null,false);
            TextView tvMessage=root.findViewById(R.id.tvMessage);
            tvMessage.setText(message);
            TextView tvTitle=root.findViewById(R.id.tvTitle);
            tvTitle.setText(title);
            TextView btnCancel=root.findViewById(R.id.btnCancel);
            TextView btnOk=root.findViewById(R.id.btnOk);
            btnOk.setText(textPositive);
            btnCancel.setText(resNegative);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.ok();
                    dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.cancel();
                    dismiss();
                }
            });

            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setView(root);

            AlertDialog ret=builder.create();
            ret.setCanceledOnTouchOutside(true);
            return ret;
        }
    }
    // Uses the same custom layout as ChangeSessionDialog. It shows the
    // warning_new_endpoint_deeplink message, with the positive button labelled to sign out and the
    // negative to stay signed in.
    public static class ResetEndPointForDeeplink extends OkAndCancelDialog {

        protected static ResetEndPointForDeeplink create(AppCompatActivity activity, String tag, OnOkAndCancel listener) {
            // Defaults to the literal claim. The server's ticket label is used only when server
            // settings exist and the label is non-empty, so an empty label still gives claim.
            String ticketLabel = "claim";
            if(CommonSingleton.getInstance().isServerSettingsExist() && !TextUtils.isEmpty(CommonSingleton.getInstance().getServerSetting().getTicketLabel())) {
                ticketLabel = CommonSingleton.getInstance().getServerSetting().getTicketLabel();
            }
            ResetEndPointForDeeplink dialog = new ResetEndPointForDeeplink();
            dialog.activity = activity;
            dialog.tag = tag;
            dialog.title = activity.getString(R.string.change_session_alert);
            // Formatted with the default locale, with the ticket label filling the message's
            // placeholder.
            dialog.message = String.format(Locale.getDefault(), activity.getString(R.string.warning_new_endpoint_deeplink), ticketLabel);
            dialog.resNegative = R.string.new_endpoint_stay_signed;
            dialog.resPositive = R.string.new_endpoint_sing_out;
            dialog.listener = listener;
            dialog.setCancelable(false);
            return dialog;
        }

        /**
         * Button texts come from resPositive and resNegative set in create. Each button calls the
         * listener, if any, before dismissing.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View root=activity.getLayoutInflater().inflate(R.layout.change_session_dialog,null,false);
            TextView tvMessage=root.findViewById(R.id.tvMessage);
            tvMessage.setText(message);
            TextView tvTitle=root.findViewById(R.id.tvTitle);
            tvTitle.setText(title);
            TextView btnCancel=root.findViewById(R.id.btnCancel);
            TextView btnOk=root.findViewById(R.id.btnOk);
            btnOk.setText(resPositive);
            btnCancel.setText(resNegative);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.ok();
                    dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.cancel();
                    dismiss();
                }
            });

            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setView(root);

            AlertDialog ret=builder.create();
            ret.setCanceledOnTouchOutside(true);
            return ret;
        }
    }

    // Custom two-button dialog built entirely from string resource ids on a transparent window. It
    // keeps no activity reference and reads getActivity when it builds the dialog.
    public static class BackupDialog extends DialogFragment{
        private String tag;
        @StringRes
        private int resTitle;
        @StringRes
        private int resMessage;
        @StringRes
        private int resNegative;
        @StringRes
        private int resPositive;
        private OnOkAndCancel listener;

        static DialogFragment create(String tag, @StringRes int res_title, @StringRes int res_message, @StringRes int res_positive, @StringRes int res_negative, OnOkAndCancel listener){
            BackupDialog dialog=new BackupDialog();
            dialog.tag=tag;
            dialog.resTitle =res_title;
            dialog.resMessage =res_message;
            dialog.resPositive =res_positive;
            dialog.resNegative =res_negative;
            dialog.listener=listener;
            dialog.setCancelable(false);

            return dialog;
        }

        /**
         * Calls the listener first, then dismisses; with a null listener the button just closes
         * the dialog.
         */
        private void onOkClicked(View v) {
            if(listener!=null)
                listener.ok();
            dismiss();
        }

        private void onCancelClicked(View v){
            if(listener!=null)
                listener.cancel();
            dismiss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Taken from getActivity, so the fragment must be attached, and the cast requires the
            // host to be an AppCompatActivity.
            AppCompatActivity activity=(AppCompatActivity)getActivity();
            View root=activity.getLayoutInflater().inflate(R.layout.backup_dialog,null,false);
            TextView tvTitle=root.findViewById(R.id.tvTitle);
            TextView tvMessage=root.findViewById(R.id.tvMessage);
            TextView tvCancel=root.findViewById(R.id.btnCancel);
            TextView tvOk=root.findViewById(R.id.btnOk);
            tvOk.setText(resPositive);
            tvCancel.setText(resNegative);
            tvTitle.setText(resTitle);
            tvMessage.setText(resMessage);
            tvOk.setOnClickListener(this::onOkClicked);
            tvCancel.setOnClickListener(this::onCancelClicked);

            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setView(root);

            AlertDialog ret=builder.create();

            ret.setCanceledOnTouchOutside(true);
            return ret;
        }

        /**
         * Clears the window background so only the backup_dialog layout draws; the dialog already
         * exists when onCreateView runs.
         */
        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        /**
         * Dismisses on pause without calling the listener, so no choice is reported if the user
         * leaves the screen.
         */
        @Override
        public void onPause() {
            dismiss();
            super.onPause();
        }
    }

    // Base for list dialogs. It holds the activity, items, title and listener, and dismisses
    // itself on pause so the list does not stay open across one.
    public static class ChooseMediaDialog extends DialogFragment{
        protected AppCompatActivity activity;
        protected CharSequence[] items;
        protected String title;
        protected OnItemClickListener listener;

        @Override
        public void onPause() {
            dismiss();
            super.onPause();
        }

        /**
         * Returns this so the setters can be chained.
         */
        public ChooseMediaDialog setActivity(AppCompatActivity activity) {
            this.activity = activity;
            return this;
        }

        public ChooseMediaDialog setListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }
    }

    // Plain item-list dialog. Tapping an item passes the dialog and the tapped index to the
    // listener, and the AlertDialog closes itself after an item click.
    public static class ChooseMediaSourceDialog extends ChooseMediaDialog {
        static ChooseMediaSourceDialog create(AppCompatActivity activity, String title, CharSequence[] items, OnItemClickListener listener){
            ChooseMediaSourceDialog dialog=new ChooseMediaSourceDialog();
            dialog.activity=activity;
            dialog.title = title;
            dialog.items = items;
            dialog.listener = listener;
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setTitle(title)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // listener must be non-null here, since it is called without a check.
                            listener.onClick(dialog,which);
                        }
                    });
            AlertDialog ret = builder.create();
            ret.setCanceledOnTouchOutside(true);
            return ret;
        }
    }
    //endregion INNER CLASSES

    //region INTERFACES
    public interface OnItemClickListener {
        /**
         * which is the index of the tapped item in the array the dialog was given.
         */
        void onClick(DialogInterface dialog, int which);
    }

    // Callback for the single button of one-button dialogs; the dialogs in this class call it only
    // when it is non-null.
    public interface OnOk{
        void ok();
    }

    // Callback for two-button dialogs. OkAndCancelDialog calls it without a null check, while the
    // custom-layout dialogs skip a null listener.
    public interface OnOkAndCancel {
        void cancel();
        void ok();
    }

    //endregion INTERFACES
}
