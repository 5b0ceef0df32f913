/*
 * Sign-in screen with two modes: when a saved session exists it shows the stored email with a
 * masked password and offers continue or sign out, and otherwise it shows editable fields and a
 * sign-in button. Signing in validates the fields and then branches on connectivity. Online, it
 * requests a push token, logs in over REST, stores the session and credentials locally, fetches
 * the user's settings, and then opens either claim selection or the terms screen. Offline, it
 * matches the credentials against the local user store and reuses cached settings. The shared
 * field mCurrentAuthMode records which mode the form is in, and the submit button reads it.
 */
package com.zalrotia.sdk.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.FCM;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.dummy.StartChangePassword;
import com.zalrotia.sdk.activities.dummy.StartSelectClaimActivity;
import com.zalrotia.sdk.activities.events.EventAlert;
import com.zalrotia.sdk.constants.LibraryVariants;
import com.zalrotia.sdk.db.model.Settings;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.error.ErrorHandler;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.preferences.AppSettingPrefs;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;

import java.util.Objects;

import restmodule.models.ChangePasswordResponse;
import restmodule.models.LvgSettings;
import restmodule.models.Session;
import restmodule.net.Rest;
import restmodule.net.RestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The init, initViews and initListeners hooks inherited from LvgBaseActivity are overridden here
 * and called from onCreate.
 */
public class LvgAuthActivity extends LvgBaseActivity {

    private Button mSubmit;
    private Button mSignOutBtn;
    private Button mContinueBtn;

    private EditText mEmailInput;
    private EditText mPasswordInput;
    private TextView mForgotPassword;
    private TextView mLvgCorp;

    private RelativeLayout rlPrivatePolicy;
    private RelativeLayout rlTermsAndConditions;
    private TextView tvPrivatePolicy;
    private TextView tvTermsAndConditions;
    private TextView tvDebugFeatures;

    /**
     * Assigned in onCreate before init runs; remembers the last entered email so the form can be
     * pre-filled after a failed login or a sign-out.
     */
    private AppSettingPrefs prefs;

    /**
     * Holds the validation alert on screen so showAlert can dismiss it before opening the next
     * one, keeping at most one of these alerts visible.
     */
    private AlertDialog mCommonAlert;

    /**
     * Written only by initIsAuth and initIsNotAuth; SubmitClickListener reads it to choose between
     * signing out and signing in.
     */
    private AuthMode mCurrentAuthMode;

    private class EditorActionListener implements TextView.OnEditorActionListener {

        /**
         * Runs for any editor action on the password field, whatever actionId is, so the
         * keyboard's action key starts the same validation as the sign-in button.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            hideKeyboard();
            signInAction();
            // Returning false leaves the action to the default editor handling as well.
            return false;
        }
    }

    private class ForgotClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(LvgForgotPasswordActivity.getIntent(LvgAuthActivity.this));
        }
    }

    /**
     * Opens the terms screen for a document key with the given title; a null or empty key makes
     * the click do nothing.
     */
    private class ClickToLinkListener implements View.OnClickListener {
        private String key;
        private String title;

        ClickToLinkListener(String title, String key) {
            this.key = key;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            if (key != null && !key.isEmpty()) {
                Intent intent = LvgTermsActivity.getIntent(title, key);
                startActivity(intent);
            }
        }
    }

    private class SubmitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // initIsAuth hides the submit button, so this branch only fires if it is shown in the
            // signed-in mode; it clears the masked password and signs out.
            if (mCurrentAuthMode == AuthMode.IS_AUTH) {
                mPasswordInput.setText("");
                runRemoveAuth();
            } else {
                signInAction();
            }
        }
    }

    private class ContinueClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(StartSelectClaimActivity.getIntent(LvgAuthActivity.this));
            // Finishing here removes the sign-in screen, so going back from claim selection does
            // not return to it.
            finish();
        }
    }

    private class SignOutClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            runRemoveAuth();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_auth_screen);

        // Must be set before init, because initIsNotAuth reads the remembered email from prefs.
        prefs = CommonSingleton.getInstance().getAppSetting();

        // Order matters: views are looked up first, listeners then attach to them, and init
        // finally picks the mode using those same views.
        initViews();
        initListeners();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void init() {
        // A stored session puts the form into signed-in mode without asking for the password
        // again.
        if (SessionPrefs.isSession()) {
            Session session = SessionPrefs.getSession();
            //noinspection ConstantConditions
            initIsAuth(session.getEmail());
        } else {
            initIsNotAuth();
        }

        Typeface bold = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_avenir_next_ltpro_demi));
        Typeface regular = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_avenir_next_ltpro_regular));
        Typeface lvgCorp = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_avenir_next_ltpro_medium));

        mEmailInput.setTypeface(regular);
        mPasswordInput.setTypeface(regular);
        mPasswordInput.setOnEditorActionListener(new EditorActionListener());

        mForgotPassword.setTypeface(bold);
        tvPrivatePolicy.setTypeface(bold);
        tvTermsAndConditions.setTypeface(bold);
        mSubmit.setTypeface(bold);
        mLvgCorp.setTypeface(lvgCorp);

        // Outside debug mode the debug label keeps whatever visibility the layout gives it.
        if (CommonUtils.isDebugMode()) {
            tvDebugFeatures.setVisibility(View.VISIBLE);
            tvDebugFeatures.setOnClickListener(v -> openDebugMenu(v));
        }
    }

    @Override
    protected void initViews() {
        mSubmit = findViewById(R.id.send);
        mSignOutBtn = findViewById(R.id.sign_out_btn);
        mContinueBtn = findViewById(R.id.continue_btn);
        mEmailInput = findViewById(R.id.title);

        mPasswordInput = findViewById(R.id.email_input);
        mForgotPassword = findViewById(R.id.sign_in_txt);
        mLvgCorp = findViewById(R.id.zalrotia_corp);
        rlPrivatePolicy = findViewById(R.id.rlPrivacyPolicy);
        rlTermsAndConditions = findViewById(R.id.rlTermsAndConditions);

        tvPrivatePolicy = findViewById(R.id.tvPrivacyPolicy);
        tvTermsAndConditions = findViewById(R.id.tvTermsAndConditions);
        tvDebugFeatures = findViewById(R.id.tvDebugFeatures);
    }

    @Override
    protected void initListeners() {
        // Each key is handed to LvgTermsActivity to pick which document to show.
        rlPrivatePolicy.setOnClickListener(new ClickToLinkListener(getString(R.string.sdk_privacy_policy), "ZALROTIA_PRIVACY"));
        rlTermsAndConditions.setOnClickListener(new ClickToLinkListener(getString(R.string.sdk_terms_and_conditions), "ZALROTIA_TERMS"));
        mSubmit.setOnClickListener(new SubmitClickListener());
        mSignOutBtn.setOnClickListener(new SignOutClickListener());
        mContinueBtn.setOnClickListener(new ContinueClickListener());
    }

    /**
     * The spinner is dismissed by the failure handlers; on success the screen is finished instead.
     */
    public void runAuthRequest(String email, String password) {
        showSpinnerDialog();
        login(email, password);
    }

    /**
     * Only local state is cleared (stored session and demonstration); no server call is made
     * before returning to sign-in mode.
     */
    public void runRemoveAuth() {
        SessionPrefs.getSession();
        SessionPrefs.clear();
        CommonSingleton.getInstance().setDemonstration(null);
        initIsNotAuth();
    }

    /**
     * Checks run in order and the first failure shows a single alert and stops, so empty email and
     * empty password together show only the email message.
     */
    private void signInAction() {
        String email = mEmailInput.getText().toString();
        String password = mPasswordInput.getText().toString();

        if (email.isEmpty()) {
            showAlert(getString(R.string.error_please_input_email));
            return;
        }
        if (!CommonUtils.isCheckValidEmail(email)) {
            showAlert(getString(R.string.error_please_input_valid_email));
            return;
        }
        if (password.isEmpty()) {
            showAlert(getString(R.string.error_please_input_password));
            return;
        }

        // Connectivity picks the path: online goes through the token and REST login, offline
        // checks locally stored users.
        if (CommonUtils.isHasInternetConnection()) {
            runAuthRequest(email, password);
        } else {
            // Offline sign-in can only match a user stored in the local user store, which getLogin
            // updates after each successful online login.
            Session session = Users.checkUser(email, password);
            if (session != null) {
                // Cached settings are applied when found; their absence does not block the offline
                // sign-in.
                LvgSettings settings = Settings.findSettings("user", session.getId());
                if (settings != null) {
                    CommonSingleton.getInstance().setServerSetting(settings);
                }

                SessionPrefs.saveSession(session);
                CommonSingleton.getInstance().setDemonstration(null);

                selectRecordMode();

            } else {
                // No matching local user: the dialog explains that an online sign-in is needed and
                // closes only through its OK button.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.dismiss());
                builder.setTitle(getString(R.string.header_no_internet_connection));
                builder.setMessage(getString(R.string.need_sign_in_to_use_offline));

                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }
        }
    }

    private void selectRecordMode() {
        startActivity(StartSelectClaimActivity.getIntent(LvgAuthActivity.this));
        finish();
    }

    /**
     * The parameter holds the session's email; the fixed mask shows that a session exists, and no
     * real password is put on screen.
     */
    private void initIsAuth(String session) {
        mCurrentAuthMode = AuthMode.IS_AUTH;
        mEmailInput.setText(session);

        mPasswordInput.setText("********");

        mEmailInput.setEnabled(false);
        mPasswordInput.setEnabled(false);

        mSubmit.setVisibility(View.GONE);
        mContinueBtn.setVisibility(View.VISIBLE);
        mSignOutBtn.setVisibility(View.VISIBLE);
        mSignOutBtn.setEnabled(true);

        mForgotPassword.setVisibility(View.GONE);
    }

    /**
     * Also reached after sign-out; when an email was remembered it is pre-filled and focus moves
     * to the password, so only the password needs typing.
     */
    private void initIsNotAuth() {
        mCurrentAuthMode = AuthMode.IS_NOT_AUTH;

        mSubmit.setText(getString(R.string.sign_in_caps));

        mPasswordInput.setText("");

        mForgotPassword.setOnClickListener(new ForgotClickListener());
        mEmailInput.setEnabled(true);
        mPasswordInput.setEnabled(true);

        if (!TextUtils.isEmpty(prefs.getEnteredEmail())) {
            mEmailInput.setText(prefs.getEnteredEmail());
            mPasswordInput.requestFocus();
        } else {
            mEmailInput.requestFocus();
        }

        mSubmit.setVisibility(View.VISIBLE);
        mContinueBtn.setVisibility(View.GONE);
        mSignOutBtn.setVisibility(View.GONE);

        mForgotPassword.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs a window token, so each field is checked for one first.
        if (mEmailInput.getWindowToken() != null) {
            Objects.requireNonNull(inputManager);
            inputManager.hideSoftInputFromWindow(mEmailInput.getWindowToken(), 0);
        }
        if (mPasswordInput.getWindowToken() != null) {
            Objects.requireNonNull(inputManager);
            inputManager.hideSoftInputFromWindow(mPasswordInput.getWindowToken(), 0);
        }
    }

    /**
     * On success the order is: store the credentials locally, save the session, clear
     * demonstration state, fetch settings, remember the email.
     */
    private void getLogin(final String email, final String password) {
        RestManager.getPublic().login(email, password, new Callback<Session>() {
            @Override
            public void success(Session session, Response response) {
                // Storing the password with the user is what lets the offline branch of
                // signInAction match it later.
                Users.updateUserBySession(session, password);
                SessionPrefs.saveSession(session);
                CommonSingleton.getInstance().setDemonstration(null);
                getSettings(session);
                prefs.setEnteredEmail(email);
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure handling shows dialogs and dismisses the spinner, so it is moved onto
                // the UI thread.
                runOnUiThread(() -> handleLoginError(email, error, password));
            }

            private void handleLoginError(String email, RetrofitError error, String password) {
                // The email is remembered even on failure, so the field is pre-filled when the
                // form is shown again.
                prefs.setEnteredEmail(email);
                dismissSpinnerDialog();

                // The error key password_expired opens a change-password prompt built from the
                // server's title, message and requirements; every other error goes to the generic
                // Rest.processUIError.
                if (error != null && "password_expired".equals(Rest.toRestError(error).getErrorKey())) {
                    ChangePasswordResponse response = ChangePasswordResponse.byError(error);
                    String title = response.getTitle();
                    String message = response.getMessage();
                    LvgDialogs.showChangePasswordRequiredDialog(LvgAuthActivity.this, title, message, () -> startPasswordChange(email, password, response));

                } else {
                    Rest.processUIError(error);
                }
            }

            private void startPasswordChange(String email, String password, ChangePasswordResponse response) {
                StartChangePassword.start(LvgAuthActivity.this, email, password, response.getRequirements());
            }
        });
    }

    private void getSettings(final Session session) {
        // Settings are requested for the scope "user" and the session's id, the same pair the
        // offline path reads back through Settings.findSettings.
        RestManager.getPublic().getSettings("user", session.getId(), new Callback<LvgSettings>() {
            @Override
            public void success(LvgSettings settings, Response response) {
                CommonSingleton.getInstance().setServerSetting(settings);
                // Cached both in the singleton for this run and in the local store for later
                // offline sign-ins.
                Settings.updateSetting("user", session.getId(), settings);
                // The claim screen opens at once if the terms are already accepted. Otherwise the
                // terms come first, and accepting them opens the claim screen.
                if (TermsHelper.isZalrotiaTermsAccepted()) {
                    selectRecordMode();
                } else {
                    LvgInfoActivity.startActivity(LvgAuthActivity.this, null);
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                runOnUiThread(() -> handleSettingsError(error));
            }

            private void handleSettingsError(RetrofitError error) {
                dismissSpinnerDialog();

                Rest.processUIError(error);
            }
        });
    }

    private void login(String email, String password) {
        // Without Play Services no push token can be requested, so login stops with an error
        // record and an alert.
        if (!FCM.isPlayServicesAvailable()) {
            ErrorHandler.getInstance().setError(new Exception("VoIP - Google Play Services are not installed"), "VoIP - Google Play Services are not installed");
            LvgDialogs.showNoGooglePlayServicesAlert(this);
        } else {
            // Only the success of the token request gates the login call; the token string is not
            // passed on.
            FCM.getInstance().requestFirebaseToken(new FCM.FirebaseTokenListener() {
                // The spinner is dismissed on a token error, so the user can retry sign-in.
                public void onError(Throwable error) {
                    runOnUiThread(() -> dismissSpinnerDialog());
                    // A lost connection gets the generic connection alert; any other token failure
                    // is recorded and shown as a registration error.
                    if (error instanceof FCM.FCMNoInternetException) {
                        EventAlert.connectionError();
                    } else {
                        ErrorHandler.getInstance().setError(new Exception(error), "VoIP - GCM registration error");
                        EventAlert.message(getString(R.string.voip_gcm_registration_error));
                    }
                }

                public void onSuccess(String fcmToken) {
                    getLogin(email, password);
                }
            });
        }
    }

    /**
     * Any visible earlier alert is dismissed and replaced, so rapid failed attempts never stack
     * dialogs.
     */
    private void showAlert(String message) {
        if (mCommonAlert != null && mCommonAlert.isShowing()) {
            mCommonAlert.dismiss();
            mCommonAlert = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(LvgAuthActivity.this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.dismiss());

        mCommonAlert = builder.create();
        mCommonAlert.setCanceledOnTouchOutside(false);
        mCommonAlert.show();
    }

    /**
     * Picks the pro store listing when the app type is PRO and the base listing otherwise, then
     * opens it with a view intent.
     */
    private void openStoreListing(DialogInterface dialog, int which) {
        dialog.dismiss();
        String termsUrl = getString(R.string.link_on_google_play_base);
        if (CommonSingleton.getInstance().getAppType() == LibraryVariants.PRO) {
            termsUrl = getString(R.string.link_on_google_play_pro);
        }
        Intent intentTerms = new Intent(Intent.ACTION_VIEW);
        intentTerms.setData(Uri.parse(termsUrl));
        getApplicationContext().startActivity(intentTerms);
    }

    private void exitApp(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((AppCompatActivity) getApplicationContext()).finish();
    }

    /**
     * CLEAR_TOP removes activities above an existing instance of this screen; NEW_TASK allows
     * starting it from a context that is not an activity.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, LvgAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Non-cancelable, so the user must choose between the update button (store listing) and the
     * cancel button (exitApp).
     */
    private void showVersionsAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getApplicationContext());

        alertDialogBuilder.setMessage(getApplicationContext().getString(R.string.error_update_app));

        alertDialogBuilder.setPositiveButton(getApplicationContext().getString(R.string.update), (dialog, which) -> openStoreListing(dialog, which));

        alertDialogBuilder.setNegativeButton(getApplicationContext().getString(R.string.cancel), (dialog, which) -> exitApp(dialog, which));

        alertDialogBuilder.setCancelable(false);

        // create alert dialog
        AlertDialog modeAlert = alertDialogBuilder.create();

        // show it
        modeAlert.setCanceledOnTouchOutside(false);
        modeAlert.show();
    }

    /**
     * Reachable only through the debug label, which init shows in debug mode.
     */
    private void openDebugMenu(View v) {
        LvgDebugActivity.starter(this);
    }

    /**
     * IS_AUTH marks a stored session shown read-only; IS_NOT_AUTH marks the editable sign-in form.
     */
    private enum AuthMode {
        IS_AUTH,
        IS_NOT_AUTH
    }
}
