/*
 * Drives a search screen from an already inflated view: the user picks email or phone as the
 * search key and types it in. The constructor finds the child views, wires the buttons and the
 * keyboard action to the callback, fills the inputs from stored app settings, sets up the country
 * code picker and starts in PHONE state. setState switches the button styles and which input is
 * shown. getUserInput reads the active input, reports problems through the callback, stores the
 * result in app settings and returns null when the input is invalid. The progress methods forward
 * to the embedded upload progress view.
 */
package com.zalrotia.sdk2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.lifecycle.LifecycleObserver;

import com.hbb20.CountryCodePicker;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.utils.KeyboardUtils;

import java.util.regex.Pattern;

public class SearchScreenView implements LifecycleObserver {

    private View rootView;
    private CountryCodePicker ccp;

    /**
     * Implemented by the host screen: the search button and the keyboard action both report
     * through onActionButtonClicked, and getUserInput sends its messages to showErrorAlert.
     */
    public interface ScreenCallback {
        void onActionButtonClicked();

        void showErrorAlert(String message);
    }

    private ScreenCallback callback;
    private TextView tvOpenEmail, tvOpenMessages;
    private EditText etEmail, etPhone;
    private TextView btnEmail, btnPhone;
    private LvgUploadingFilesView progressUploadingFiles;
    /**
     * Written only by the picker's validity listener, so it is false until the picker first
     * reports a valid number.
     */
    private boolean isValidPhoneNumber;

    public SearchScreenView(@NonNull View view, ScreenCallback call) {
        rootView = view;
        callback = call;
        initUi();
    }

    public enum State {
        EMAIL, PHONE
    }

    /**
     * Null until initUi sets PHONE; getUserInput switches on it, so it must be set before that
     * call.
     */
    private State currentState;

    private TextView.OnEditorActionListener getEditorActionListener() {
        // Reacts the same way to every editor action id: it hides the keyboard and notifies the
        // callback, and returns false so the event is not marked as consumed.
        return (textView, i, keyEvent) -> {
            KeyboardUtils.hideKeyboard(textView);
            if (callback != null)
                callback.onActionButtonClicked();
            return false;
        };
    }

    private String getString(@StringRes int textResourceId) {
        return rootView.getContext().getString(textResourceId);
    }

    private void onEmailButtonClicked(View view) {
        setState(State.EMAIL);
    }

    private void initUi() {
        progressUploadingFiles = rootView.findViewById(R.id.progressUploadingFiles);
        tvOpenEmail = rootView.findViewById(R.id.tvOpenEmail);
        tvOpenMessages = rootView.findViewById(R.id.tvOpenMessages);
        TextFormatterUtils.setTextNormalSize(tvOpenEmail, R.dimen.search_screen_buttons_text_size);
        TextFormatterUtils.setTextNormalSize(tvOpenMessages, R.dimen.search_screen_buttons_text_size);
        TextFormatterUtils.setTextNormalSize(rootView.findViewById(R.id.tvNotice), R.dimen.search_screen_notice_text_size);
        etEmail = rootView.findViewById(R.id.etEmail);
        etPhone = rootView.findViewById(R.id.etPhone);

        btnEmail = rootView.findViewById(R.id.btnEmail);
        btnEmail.setOnClickListener(this::onEmailButtonClicked);
        btnPhone = rootView.findViewById(R.id.btnPhone);
        btnPhone.setOnClickListener(this::onPhoneButtonClicked);

        String enteredEmail = CommonSingleton.getInstance().getAppSetting().getEnteredEmail();
        if (!TextUtils.isEmpty(enteredEmail))
            etEmail.setText(enteredEmail);

        etEmail.setOnEditorActionListener(getEditorActionListener());
        etPhone.setOnEditorActionListener(getEditorActionListener());
        rootView.findViewById(R.id.btSearch).setOnClickListener(this::onSearchButtonClicked);

        ccp = rootView.findViewById(R.id.ccp);
        // The phone field is tied to the picker before the validity listener and the stored number
        // are set, so both act on that field.
        ccp.registerCarrierNumberEditText(etPhone);

        ccp.setPhoneNumberValidityChangeListener(new CountryCodePicker.PhoneNumberValidityChangeListener() {
            @Override
            public void onValidityChanged(boolean isValidNumber) {
                isValidPhoneNumber = isValidNumber;
            }
        });
        // The default country comes from the shared configuration.
        ccp.setCountryPreference(CommonSingleton.getInstance().getLvgConf().getDefaultPhoneCountryCode());

        String enteredPhone = CommonSingleton.getInstance().getAppSetting().getEnteredPhone();
        if (!TextUtils.isEmpty(enteredPhone))
            ccp.setFullNumber(enteredPhone);

        // Since currentState is still null, the guard in setState does not skip this, and the
        // phone styling is applied on the first pass.
        setState(State.PHONE);
    }

    private void onPhoneButtonClicked(View view) {
        setState(State.PHONE);
    }

    private void onSearchButtonClicked(View view) {
        if (callback != null)
            callback.onActionButtonClicked();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void setState(State state) {
        // A repeated click on the active button reloads no drawables or colors.
        if (state == currentState)
            return;

        Context context = rootView.getContext();

        currentState = state;
        // Each branch shows just one input (the email field, or the phone field with its picker)
        // and swaps the on/off backgrounds and text colors of the two buttons.
        switch (state) {
            case EMAIL:
                btnEmail.setBackground(context.getDrawable(R.drawable.search_screen_button_email_on));
                btnPhone.setBackground(context.getDrawable(R.drawable.search_screen_button_phone_off));
                btnEmail.setTextColor(context.getResources().getColor(R.color.white));
                btnPhone.setTextColor(context.getResources().getColor(R.color.color_search_screen_buttons));

                etPhone.setVisibility(View.GONE);
                etEmail.setVisibility(View.VISIBLE);
                ccp.setVisibility(View.GONE);
                break;

            case PHONE:
                btnEmail.setBackground(context.getDrawable(R.drawable.search_screen_button_email_off));
                btnPhone.setBackground(context.getDrawable(R.drawable.search_screen_button_phone_on));
                btnPhone.setTextColor(context.getResources().getColor(R.color.white));
                btnEmail.setTextColor(context.getResources().getColor(R.color.color_search_screen_buttons));

                etEmail.setVisibility(View.GONE);
                ccp.setVisibility(View.VISIBLE);
                etPhone.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showError(String _error) {
        // Null messages and a missing callback are dropped without effect.
        if (_error != null && callback != null)
            callback.showErrorAlert(_error);
    }

    private boolean validation(State state, String text) {
        // A null input fails straight away, so the steps before it can mark a failure by setting
        // the text to null.
        if (text == null)
            return false;
        Pattern p;
        switch (state) {
            case EMAIL:
                p = Patterns.EMAIL_ADDRESS;
                break;
            case PHONE:
                p = Patterns.PHONE;
                break;
            default:
                return false;
        }
        // matches() needs the whole string to fit the pattern; a value without an "@" fails
        // EMAIL_ADDRESS.
        return p.matcher(text).matches();
    }

    public void disableProgress() {
        progressUploadingFiles.disableProgress();
    }

    public void enableProgress(int progress) {
        progressUploadingFiles.enableProgress(progress);
    }

    public String getUserInput() {
        String ret = null;
        switch (currentState) {
            case EMAIL:
                ret = etEmail.getText().toString();
                if (TextUtils.isEmpty(ret)) {
                    showError(getString(R.string.please_input_email));
                    ret = null;
                }
                if (!validation(State.EMAIL, ret)) {
                    showError(getString(R.string.please_input_valid_email));
                    ret = null;
                }
                // The result is stored whatever it turns out to be, so a failed check saves null
                // as the entered email.
                CommonSingleton.getInstance().getAppSetting().setEnteredEmail(ret);
                break;
            case PHONE:
                // The picker's full number is used only while the picker marks it valid; otherwise
                // the checks below run on null.
                ret = isValidPhoneNumber ? ccp.getFullNumber() : null;
                if (!isValidPhoneNumber) {
                    showError(getString(R.string.please_input_valid_phone));
                }

                if (TextUtils.isEmpty(ret)) {
                    showError(getString(R.string.please_input_phone));
                    ret = null;
                }
                // A number the picker accepts must also fit the platform's PHONE pattern before it
                // is returned.
                if (!validation(State.PHONE, ret)) {
                    showError(getString(R.string.please_input_valid_phone));
                    ret = null;
                }
                CommonSingleton.getInstance().getAppSetting().setEnteredPhone(ret);
                break;
        }
        return ret;
    }

    public boolean isProgressEnabled() {
        return progressUploadingFiles.isProgressEnabled();
    }

    public void setEmailClickListener(View.OnClickListener listener) {
        tvOpenEmail.setOnClickListener(listener);
    }

    public void setMessageClickListener(View.OnClickListener listener) {
        tvOpenMessages.setOnClickListener(listener);
    }

    public void setProgress(int progress) {
        progressUploadingFiles.setProgress(progress);
    }

    public void setProgressClickListener(View.OnClickListener listener) {
        // The listener goes on the whole progress view, not on one child.
        progressUploadingFiles.setOnClickListener(listener);
    }
}
