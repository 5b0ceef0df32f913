package com.zalrotia.sdk.activities;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;

import restmodule.models.ChangePasswordResponse;
import restmodule.net.RestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Change of an expired password (PUT /api/password). Started by StartChangePassword with the
 * e-mail, the old password and the server's password requirements; after the change the user
 * signs in again with the new password.
 */
public class LvgBaseChangePasswordActivity extends LvgBaseActivity {

    private static final String INTENT_EMAIL = "INTENT_EMAIL";
    private static final String INTENT_PASSWORD = "INTENT_PASSWORD";
    private static final String INTENT_REQUIREMENTS = "INTENT_REQUIREMENTS";

    private TextView mRequirements;
    private EditText mNewPassword;
    private EditText mConfirmPassword;
    private Button mSubmit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initViews must run first, because initListeners and init both use the views it creates.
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

        mRequirements = new TextView(this);
        content.addView(mRequirements);

        mNewPassword = createPasswordInput();
        content.addView(mNewPassword);
        mConfirmPassword = createPasswordInput();
        content.addView(mConfirmPassword);

        mSubmit = new Button(this);
        mSubmit.setText(R.string.ok);
        content.addView(mSubmit);
        setContentView(content);
    }

    private EditText createPasswordInput() {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setHint(R.string.error_please_input_password);
        return input;
    }

    @Override
    protected void initListeners() {
        mSubmit.setOnClickListener(this::onSubmitClicked);
    }

    @Override
    protected void init() {
        String requirements = getIntent().getStringExtra(INTENT_REQUIREMENTS);
        // Without the requirements extra, the text is set to empty.
        mRequirements.setText(requirements == null ? "" : requirements);
    }

    private void onSubmitClicked(View view) {
        String newPassword = mNewPassword.getText().toString();
        String confirmation = mConfirmPassword.getText().toString();
        // Only emptiness is checked here. Both fields must be filled before any request is sent.
        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmation)) {
            LvgDialogs.showErrorAlert(this, "ChangePasswordEmpty", getString(R.string.alert), getString(R.string.error_please_input_password), null);
            return;
        }
        // Every path through the callbacks below dismisses this spinner, in success and in
        // failure.
        showSpinnerDialog();
        // Matching and policy are checked by the server, which answers with the field errors.
        RestManager.getPublic().changePassword(getIntent().getStringExtra(INTENT_EMAIL),
                getIntent().getStringExtra(INTENT_PASSWORD), newPassword, confirmation,
                new Callback<ChangePasswordResponse>() {
                    @Override
                    public void success(ChangePasswordResponse changePasswordResponse, Response response) {
                        // Back on the sign-in screen the user signs in with the new password.
                        runOnUiThread(() -> {
                            dismissSpinnerDialog();
                            // The e-mail and old password extras leave with this activity, so a
                            // later change starts from the intent again.
                            finish();
                        });
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        runOnUiThread(() -> {
                            dismissSpinnerDialog();
                            // The alert text is built from the failed request through
                            // ChangePasswordResponse.byError.
                            String message = ChangePasswordResponse.byError(error).getErrorMessage(getResources());
                            LvgDialogs.showErrorAlert(LvgBaseChangePasswordActivity.this, "ChangePasswordError", getString(R.string.alert), message, null);
                        });
                    }
                });
    }
}
