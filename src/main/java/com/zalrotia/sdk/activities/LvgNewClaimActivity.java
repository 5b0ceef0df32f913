/*
 * Collects the details of a new claim (names, reference id, policy, address and an optional source
 * tag), checks them, and then either posts a ticket to the server or builds a local offline claim;
 * both paths end by opening the streaming screen for the resulting ticket id and closing this
 * screen. onCreate calls initViews, initListeners and init in that order, then takes a location
 * snapshot, loads the per-user settings and builds the source-tag dropdown. The submit button and
 * the zip field's editor action both lead to submitTicket, which picks the path from the app-wide
 * work status in CommonSingleton and the current connection. A network failure during the server
 * post switches that shared status to offline and falls back to the same offline claim path,
 * reusing the request id made once per screen instance.
 */
package com.zalrotia.sdk.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.dummy.StartSelectClaimActivity;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.Settings;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.error.ErrorHandler;
import com.zalrotia.sdk.log.audit3.Audit;
import com.zalrotia.sdk.log.audit3.JSONAudit;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.services.Events.EventPrepareOfflineFiles;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.FileUtils;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.helpers.RxCallable;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Objects;

import restmodule.models.LvgSettings;
import restmodule.models.Session;
import restmodule.models.ticket.SourceTag;
import restmodule.models.ticket.Ticket;
import restmodule.net.Rest;

import retrofit.RetrofitError;

public class LvgNewClaimActivity extends LvgBaseActivity {

    private static final String TAG = LvgNewClaimActivity.class.getSimpleName();

    private Button mSubmitClaim;
    private EditText mExternalTicketID, mFirstNameInput, mLastNameInput, mPolicyInput;
    private EditText mAddressInput, mCity, mState, mZip;
    private View mBackBtn;
    private TextView mTitle;
    /**
     * Read once in onCreate and never refreshed; it may be null, in which case an offline claim
     * stores 0.0 for both coordinates.
     */
    private Location mLocation;
    /**
     * Made once in onCreate; the server post and the offline claim get the same id, so an offline
     * fallback after a network failure keeps the id of the request that failed.
     */
    private String requestID;
    private Spinner dropdownList;
    private TextView sourceTagsListLabel;
    private LinearLayout llSourceTag;

    private void onSubmitClick(View v) {
        submitTicket();
    }

    /**
     * Shows the spinner dialog, then posts the form values off the main thread; on success the
     * handler saves and streams the ticket, on failure the error consumer decides between offline
     * fallback and error reporting.
     */
    @SuppressLint("CheckResult")
    private void createTicket(String externalTicketID,
                              Location location,
                              String firstName,
                              String lastName,
                              String address,
                              String city,
                              String state,
                              String zip,
                              String policyID,
                              SourceTag sourceTag) {
        showSpinnerDialog();

        // The callable runs on the io scheduler and its result or error is delivered on
        // the main thread scheduler; both callbacks touch views and dialogs, so that delivery
        // order must stay.
        Observable.fromCallable(new RxCallable.PostNewTicket(requestID, externalTicketID, location,
                firstName, lastName, address, city, state, zip, policyID, sourceTag))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        ticket -> handleResultCreateNewTicket(ticket),
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The dialog is dismissed first so no error branch leaves it
                                // showing; the offline branch shows a new one in
                                // saveOfflineTicketAndExit.
                                dismissSpinnerDialog();
                                throwable.printStackTrace();
                                if (throwable instanceof RetrofitError) {
                                    RetrofitError error = (RetrofitError) throwable;
                                    // The status is set to offline before the claim is streamed
                                    // because startStream passes the current work status on to the
                                    // streaming screen.
                                    if (RetrofitError.Kind.NETWORK == error.getKind()) {
                                        CommonSingleton.getInstance().setAppWorkStatus(WorkStatus.OFFLINE_MODE);
                                        saveOfflineTicketAndExit(generateOfflineClaim(requestID));
                                    } else {
                                        // Other Retrofit failure kinds get no offline fallback;
                                        // the error goes to the shared UI handler and this screen
                                        // stays open with the entered values.
                                        Rest.processUIError(error);
                                    }
                                } else {
                                    // Any non-Retrofit failure is reported under one generic
                                    // message.
                                    ErrorHandler.getInstance().setError(throwable, "Fatal error.");
                                }
                            }
                        }
                );
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Any editor action on the zip field, not only Done, hides the keyboard and submits; returning
     * false leaves the event unconsumed so the default handling still runs.
     */
    private boolean onZipEditorAction(TextView v, int actionId, KeyEvent event) {
        hideKeyboard();
        submitTicket();
        return false;
    }

    /**
     * Builds an open, local-only claim from the current form values and saves it; used whenever
     * the ticket is not created on the server.
     */
    private Claims generateOfflineClaim(String myRequestID) {

        Claims claim = new Claims();
        claim.setRequestID(myRequestID);
        claim.setUser(Users.getCurrentUserLogin());
        claim.setStatus(Ticket.TicketStatus.TICKET_STATUS_OPEN.getStatus());
        claim.setIsLocal(true);
        // The millisecond clock is narrowed to int, which keeps only its low 32 bits; this value
        // is the id later handed to startStream.
        claim.setTicketId((int) System.currentTimeMillis());
        claim.setLongitude(mLocation != null ? mLocation.getLongitude() : 0.0);
        claim.setLatitude(mLocation != null ? mLocation.getLatitude() : 0.0);
        claim.setFirstName(getText(mFirstNameInput));
        claim.setLastName(getText(mLastNameInput));
        // The reference id field fills both the claim number and the reference UID.
        claim.setClaimNumber(getText(mExternalTicketID));
        claim.setReferenceUID(getText(mExternalTicketID));
        claim.setAccountUid(getText(mPolicyInput));
        claim.setAddress(getText(mAddressInput));
        claim.setCity(getText(mCity));
        claim.setState(getText(mState));
        claim.setZip(getText(mZip));
        claim.setVideoCapture("both");
        // Null when source tags are disabled or empty in the server settings.
        claim.setSourceTag(getSelectedSourceTag());
        claim.setPhone("");
        claim.setCreatedAt(System.currentTimeMillis());
        claim.setRefreshedAt(System.currentTimeMillis());
        claim.setUpdatedAt(System.currentTimeMillis());

        // The claim is saved before returning so that the stream screen finds it by its ticket
        // id.
        claim.save();

        return claim;
    }

    /**
     * With FLAG_ACTIVITY_SINGLE_TOP, an instance already at the top of the task is reused instead
     * of a second one being created.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, LvgNewClaimActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Reads the server settings from CommonSingleton, not the per-user settings passed to
     * makeAdapter, and returns the spinner's selection only when tags are enabled and the list is
     * non-empty; otherwise null.
     */
    private SourceTag getSelectedSourceTag() {
        LvgSettings setting = CommonSingleton.getInstance().getServerSetting();
        SourceTag selectedTag = null;
        if (setting.isSourceTagsEnabled() && setting.getSourceTags() != null && setting.getSourceTags()
                .size() > 0)
            selectedTag = (SourceTag) dropdownList.getSelectedItem();
        return selectedTag;
    }

    private String getText(EditText editTextt) {
        return editTextt.getText().toString();
    }

    /**
     * The item-selected listener is attached only on the first real touch, so a selection the
     * Spinner reports after setAdapter does not move focus; returning false lets the touch still
     * open the dropdown.
     */
    private boolean onDropdownTouch(View v, MotionEvent event) {
        if (dropdownList.getOnItemSelectedListener() == null)
            dropdownList.setOnItemSelectedListener(new OnItemSelectedListener());

        return false;
    }

    /**
     * Any choice, or the loss of one, moves the user on to the address field with the keyboard
     * shown.
     */
    private class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        private void goToNextView() {
            // The old focus is cleared before the address field asks for focus, and the keyboard
            // is shown with a delay so it targets the newly focused view.
            View current = getCurrentFocus();
            if (current != null)
                current.clearFocus();

            mAddressInput.requestFocus();
            mAddressInput.performClick();
            showKeyboardWithDelay(LvgNewClaimActivity.this);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            goToNextView();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            goToNextView();
        }
    }

    /**
     * Lets the Next key on the reference id field open the source-tag dropdown instead of moving
     * to the next field.
     */
    private class OpenViewEditorActionListener implements TextView.OnEditorActionListener {

        private Spinner dropdown;

        OpenViewEditorActionListener(@NonNull Spinner dropdownList) {
            this.dropdown = dropdownList;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only IME_ACTION_NEXT opens the dropdown; it also attaches the item listener if touch
            // has not yet done so, so a choice made here still moves focus to the address field.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                hideKeyboard();
                v.clearFocus();

                dropdown.requestFocus();
                dropdown.performClick();
                if (dropdownList.getOnItemSelectedListener() == null)
                    dropdownList.setOnItemSelectedListener(new OnItemSelectedListener());
            }
            // Every action is reported as handled, so the default focus move never runs for this
            // field.
            return true;
        }
    }

    /**
     * Runs on the main thread after a successful post; it records a success audit event under the
     * new ticket id, starts streaming and closes this screen.
     */
    private void handleResultCreateNewTicket(Ticket ticket) {
        // The server ticket is converted and saved locally before streaming, since the stream
        // screen reads the claim from the device by its ticket id.
        Claims resultLocalModel = ticket.toLocalModel(0);
        resultLocalModel.save();
        Audit.add(JSONAudit.create().objectType("ticket").objectId(String.valueOf(resultLocalModel.getTicketId())).eventType("create").eventStatus("success").level("tenant"));
        startStream((long) resultLocalModel.getTicketId());
        finish();
    }

    /**
     * Any window token of this screen identifies the window whose soft keyboard is hidden; each
     * call is skipped while the view is detached and has no token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (mFirstNameInput.getWindowToken() != null)
            Objects.requireNonNull(imm).hideSoftInputFromWindow(mFirstNameInput.getWindowToken(), 0);
        if (mFirstNameInput.getWindowToken() != null)
            Objects.requireNonNull(imm).hideSoftInputFromWindow(mFirstNameInput.getWindowToken(), 0);
        if (mAddressInput.getWindowToken() != null)
            Objects.requireNonNull(imm).hideSoftInputFromWindow(mAddressInput.getWindowToken(), 0);
    }

    /**
     * Hides the whole source-tag section when tags are disabled, null or empty; otherwise fills
     * the spinner with the tags, each row showing the tag's name in the regular typeface.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void makeAdapter(LvgSettings setting) {
        if (!setting.isSourceTagsEnabled() || setting.getSourceTags() == null || setting.getSourceTags()
                .size() <= 0) {
            llSourceTag.setVisibility(View.GONE);
            return;
        }
        List<SourceTag> tags = setting.getSourceTags();
        ArrayAdapter<SourceTag> adapter = new ArrayAdapter<SourceTag>(this,
                R.layout.new_claim_dropdown_item,
                tags) {

            @NonNull
            @Override
            public View getView(int position,
                                View convertView,
                                @NonNull ViewGroup parent) {

                // The superclass inflates or reuses the row layout; its text1 view is then
                // overwritten with the tag name and styled.
                View view = super.getView(position,
                        convertView,
                        parent);

                TextView tv = view.findViewById(R.id.text1);
                tv.setText(tags.get(position)
                        .getName());
                TypefaceUtils.setTypeface(R.string.typeface_avenir_next_ltpro_regular,
                        tv);

                return view;
            }
        };

        adapter.setDropDownViewResource(R.layout.new_claim_dropdown_item);
        dropdownList.setOnTouchListener(
                (v, event) -> onDropdownTouch(
                        v,
                        event
                )
        );
        dropdownList.setAdapter(adapter);
    }

    /**
     * The claim is already saved by generateOfflineClaim, so only the spinner, the stream start
     * and finishing remain.
     */
    private void saveOfflineTicketAndExit(Claims claim) {
        showSpinnerDialog();
        startStream((long) claim.getTicketId());
        finish();
    }

    /**
     * Clears stored camera settings, then starts the SDK2 stream for the ticket id, passing the
     * current app-wide work status; callers must set that status before calling.
     */
    private void startStream(Long id) {
        LvgApplication.clearCameraSettings();
        StreamActivityConf conf = new StreamActivityConf.Builder()
                .setStreamSdkType(StreamActivityConf.StreamSdkType.SDK2_STREAM)
                .build();
        StreamActivityPRO.start(
                this,
                StartSelectClaimActivity.RESULT_REQUEST_CODE,
                conf,
                id,
                CommonSingleton.getInstance()
                        .getAppWorkStatus(),
                StartSelectClaimActivity.getStartSelectClaimActivity()
        );
    }

    /**
     * Checks run in order: non-blank names, then the reference id pattern, then the choice between
     * offline claim and server post; a failed check shows an alert and returns with nothing saved
     * or sent.
     */
    private void submitTicket() {
        String fName = getText(mFirstNameInput);
        String lName = getText(mLastNameInput);
        String refID = getText(mExternalTicketID);
        if (!validateNotEmptyFields(fName, lName)) {
            LvgDialogs.showErrorAlert(
                    this,
                    "InputNamesDialog",
                    getString(R.string.error_input_f_l_names),
                    getString(R.string.fill_out_fields_or_use_skip),
                    null
            );
            return;
        }
        String ticketSlugRegex = CommonSingleton.getInstance()
                .getServerSetting()
                .getTicketSlugRegex();
        // String.matches must cover the whole id, so with a pattern such as "[A-Z]{3}\\d+" the
        // value "ABC12" passes and "ABC12x" fails; a null or empty pattern skips the check, and an
        // empty id is checked like any other value.
        if (ticketSlugRegex != null && !ticketSlugRegex.isEmpty() && !refID.matches(ticketSlugRegex)) {
            LvgDialogs.showErrorAlert(
                    this,
                    "InputNamesDialog",
                    null,
                    getString(R.string.error_invalid) + " " + CommonSingleton.getInstance()
                            .getServerSetting()
                            .getReferenceUIDLabel(),
                    null
            );
            return;
        }

        // Used only by the server post; the offline path reads the selection again inside
        // generateOfflineClaim.
        SourceTag sourceTag = getSelectedSourceTag();

        // Online mode without a connection asks the user; both answers save an offline claim, but
        // only ok switches the shared status to offline, so after cancel the stream starts with
        // online status.
        if (CommonSingleton.getInstance()
                .getAppWorkStatus() == WorkStatus.ONLINE_MODE && !CommonUtils.isHasInternetConnection()) {
            LvgDialogs.showOfflineDialog(
                    this,
                    "OfflineDialog",
                    new LvgDialogs.OnOkAndCancel() {
                        @Override
                        public void cancel() {
                            saveOfflineTicketAndExit(generateOfflineClaim(requestID));
                        }

                        @Override
                        public void ok() {
                            CommonSingleton.getInstance()
                                    .setAppWorkStatus(WorkStatus.OFFLINE_MODE);
                            saveOfflineTicketAndExit(generateOfflineClaim(requestID));
                        }
                    }
            );
        } else if (CommonSingleton.getInstance()
                .getAppWorkStatus() == WorkStatus.OFFLINE_MODE && !CommonUtils.isHasInternetConnection()) {
            saveOfflineTicketAndExit(generateOfflineClaim(requestID));
        } else {
            // Reached whenever a connection is available, so a screen in offline mode also posts
            // to the server once the connection is back.
            createTicket(
                    refID,
                    mLocation,
                    fName,
                    lName,
                    getText(mAddressInput),
                    getText(mCity),
                    getText(mState),
                    getText(mZip),
                    getText(mPolicyInput),
                    sourceTag
            );
        }
    }

    /**
     * Returns false as soon as any value is empty after trimming; for example "  " fails, while "
     * A" passes.
     */
    private boolean validateNotEmptyFields(String... values) {
        for (String item : values) {
            if (item.trim()
                    .length() == 0)
                return false;
        }

        return true;
    }

    @Override
    protected void init() {

        TypefaceUtils.setTypeface(R.string.typeface_avenir_next_ltpro_demi,
                new TextView[]{
                        mTitle,
                        mSubmitClaim
                }
        );

        TypefaceUtils.setTypeface(R.string.typeface_avenir_next_ltpro_regular,
                new TextView[]{
                        mFirstNameInput,
                        mLastNameInput,
                        mExternalTicketID,
                        mExternalTicketID,
                        mPolicyInput,
                        mAddressInput,
                        mCity,
                        mState,
                        mZip,
                        sourceTagsListLabel
                }
        );

        String ticketLabel = CommonSingleton.getInstance()
                .getServerSetting()
                .getTicketLabel();

        if (TextUtils.isEmpty(ticketLabel))
            ticketLabel = "Claim";

        mTitle.setText("New " + ticketLabel);

        if (!TextUtils.isEmpty(CommonSingleton.getInstance()
                .getServerSetting()
                .getReferenceUIDLabel())) {
            mExternalTicketID.setHint(CommonSingleton.getInstance()
                    .getServerSetting()
                    .getReferenceUIDLabel());
        } else {
            // Without a reference label the hint is built from the ticket label, so a label of
            // "Claim" gives "Claim ID".
            mExternalTicketID.setHint(ticketLabel + " ID");
        }

        if (!TextUtils.isEmpty(CommonSingleton.getInstance()
                .getServerSetting()
                .getAccountUIDLabel())) {
            mPolicyInput.setHint(CommonSingleton.getInstance()
                    .getServerSetting()
                    .getAccountUIDLabel());
        }

        // Posts the event that starts preparing offline files each time this screen is set up.
        EventPrepareOfflineFiles.postStartProcessFile();
    }

    @Override
    protected void initListeners() {
        mSubmitClaim.setOnClickListener(
                this::onSubmitClick
        );
        mBackBtn.setOnClickListener(
                this::onBackClick
        );

        mZip.setOnEditorActionListener(
                this::onZipEditorAction
        );

        // The listener keeps its own reference to the spinner taken here, so initViews must have
        // run before this line.
        mExternalTicketID.setOnEditorActionListener(
                new OpenViewEditorActionListener(dropdownList)
        );
    }

    @Override
    protected void initViews() {
        mSubmitClaim = findViewById(R.id.submit_claim);
        mExternalTicketID = findViewById(R.id.external_ticket_id_input);
        mFirstNameInput = findViewById(R.id.first_name_input);
        mLastNameInput = findViewById(R.id.last_name_input);
        mPolicyInput = findViewById(R.id.policy_input);

        mAddressInput = findViewById(R.id.address_input);
        mCity = findViewById(R.id.city_input);
        mState = findViewById(R.id.state_input);
        mZip = findViewById(R.id.zip_input);

        mBackBtn = findViewById(R.id.btnBack);
        mTitle = findViewById(R.id.title);
        dropdownList = findViewById(R.id.source_tags_list);
        llSourceTag = findViewById(R.id.source_tags_layout);
        sourceTagsListLabel = findViewById(R.id.source_tags_list_label);
    }

    @Override
    public void onBackPressed() {
        startActivity(StartSelectClaimActivity.getIntent(this));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and fullscreen flags are set before super.onCreate and setContentView,
        // since a window feature can't be requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_claim);
        requestID = FileUtils.getRequestUUID();

        initViews();
        initListeners();
        init();

        mLocation = LvgLocationManager.getCurrentLocation();

        Session session = SessionPrefs.getSession();
        // The views and listeners are already set up at this point; with no session the screen
        // just closes without building the dropdown.
        if (session == null) {
            Log.e(TAG,
                    "LvgNewClaimActivity - onCreate() - " + "force close cause session is null"
            );
            finish();
            return;
        }

        // Per-user settings are looked up in the local store by session id; when absent, the
        // server settings are used and stored under that id so later visits find them.
        LvgSettings settings = Settings.findSettings("user",
                session.getId()
        );
        if (settings == null) {
            settings = CommonSingleton.getInstance()
                    .getServerSetting();
            Settings.updateSetting(
                    "user",
                    session.getId(),
                    settings
            );
        }

        makeAdapter(settings);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Posts a 350 ms delayed request to show the keyboard for whichever view holds focus when it
     * runs, giving a focus change just requested time to settle; nothing is posted when the input
     * service is unavailable.
     */
    public void showKeyboardWithDelay(AppCompatActivity activity) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            new Handler().postDelayed(
                    () -> imm.showSoftInput(
                            activity.getCurrentFocus(),
                            InputMethodManager.SHOW_FORCED
                    ),
                    350
            );
        }
    }
}
