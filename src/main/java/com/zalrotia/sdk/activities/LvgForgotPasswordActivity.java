package com.zalrotia.sdk.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;

import restmodule.models.ResetPassword;
import restmodule.net.Rest;
import restmodule.net.RestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Password reset: the server mails reset instructions to the entered address (POST /api/password).
 */
public class LvgForgotPasswordActivity extends LvgBaseActivity {

    private EditText mEmailInput;
    private Button mSend;

    public static Intent getIntent(Context context) {
        return new Intent(context, LvgForgotPasswordActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: listeners and init use the views that initViews creates, so it runs
        // first.
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        init();
    }

    @Override
    protected void initViews() {
        int padding = CommonUtils.dpToPx(16);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        mEmailInput = new EditText(this);
        // The email input type brings up a keyboard suited to typing addresses.
        mEmailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEmailInput.setHint(R.string.please_input_email);
        content.addView(mEmailInput);

        mSend = new Button(this);
        mSend.setText(R.string.ok);
        content.addView(mSend);
        setContentView(content);
    }

    @Override
    protected void initListeners() {
        mSend.setOnClickListener(this::onSendClicked);
    }

    /**
     * The address last used for sign-in is offered.
     */
    @Override
    protected void init() {
        String enteredEmail = CommonSingleton.getInstance().getAppSetting().getEnteredEmail();
        // An empty stored address leaves the field blank so the hint shows.
        if (!TextUtils.isEmpty(enteredEmail)) {
            mEmailInput.setText(enteredEmail);
        }
    }

    private void onSendClicked(View view) {
        // Trimmed so spaces before or after the address fail neither check and are not sent.
        String email = mEmailInput.getText().toString().trim();
        // The empty case is checked first so it gets its own message rather than the
        // invalid-format one.
        if (TextUtils.isEmpty(email)) {
            LvgDialogs.showErrorAlert(this, "ForgotPasswordEmptyEmail", getString(R.string.alert), getString(R.string.error_please_input_email), null);
            return;
        }
        if (!CommonUtils.isCheckValidEmail(email)) {
            LvgDialogs.showErrorAlert(this, "ForgotPasswordInvalidEmail", getString(R.string.alert), getString(R.string.error_please_input_valid_email), null);
            return;
        }
        // The spinner stays until the reply comes; both the success and the failure paths dismiss
        // it.
        showSpinnerDialog();
        RestManager.getPublic().resetPassword(email, new Callback<ResetPassword>() {
            @Override
            public void success(ResetPassword resetPassword, Response response) {
                // Dialogs and views are touched only on the UI thread, whatever thread the
                // callback arrives on.
                runOnUiThread(() -> onResetSent(resetPassword));
            }

            @Override
            public void failure(RetrofitError error) {
                runOnUiThread(() -> {
                    dismissSpinnerDialog();
                    Rest.processUIError(error);
                });
            }
        });
    }

    /**
     * The server's notice (or error) is shown; closing it returns to sign-in after a sent mail.
     */
    private void onResetSent(ResetPassword resetPassword) {
        dismissSpinnerDialog();
        // An error text in a successful reply counts as a failure: no finish is passed, so the
        // screen stays open for another try.
        if (resetPassword != null && !TextUtils.isEmpty(resetPassword.getError())) {
            LvgDialogs.showErrorAlert(this, "ForgotPasswordError", getString(R.string.alert), resetPassword.getError(), null);
            return;
        }
        // A null body is treated as sent, and the notice dialog then shows no message.
        String notice = resetPassword == null ? null : resetPassword.getNotice();
        LvgDialogs.showErrorAlert(this, "ForgotPasswordSent", getString(R.string.info), notice, this::finish);
    }
}
