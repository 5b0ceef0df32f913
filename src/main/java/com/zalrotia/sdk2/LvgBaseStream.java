/*
 * Provides static entry points that configure the SDK and choose the first screen. init stores the
 * LvgConf in a shared static field, sets up the common singleton, networking, VoIP and the
 * database, and rejects an empty API key. run must follow init, and it routes the caller to the
 * backup screen, a deep-linked ticket, the disclaimer, the main list or sign-in. A deep link
 * resolves a ticket id from its action, may offer to switch to the link's account, and can store
 * the link's credentials as the session.
 */
package com.zalrotia.sdk2;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.activeandroid.ActiveAndroid;
import com.zalrotia.sdk.FCM;
import com.zalrotia.sdk.LvgConf;
import com.zalrotia.sdk.activities.LvgBackupActivity;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.db.DBConfiguration;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.exceptions.LvgConfException;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.voip.VoipController;
import com.zalrotia.sdk2.activities.LvgBaseDisclaimerActivity;
import com.zalrotia.sdk2.activities.LvgMainActivity;
import com.zalrotia.sdk2.activities.starters.StartAuthActivity;
import com.zalrotia.sdk2.activities.starters.StartClaimDetailActivity;

import restmodule.deeplink.ActionViewObject;
import restmodule.deeplink.AssignmentAcceptObject;
import restmodule.deeplink.BaseDeepLink;
import restmodule.deeplink.NoteViewObject;
import restmodule.models.Session;
import restmodule.net.Rest;

public abstract class LvgBaseStream {
    /**
     * This field is null until init runs. run throws LvgConfException while it is null, and
     * runStreamScreen reads its back-button setting.
     */
    protected static LvgConf sLvgConf;
    public static final String ANDROID_OS_VERSION_EXCEPTION = "Our app is optimized for devices running Android 4.1 or higher. Experience will vary for devices with prior versions.";
    public static final String CONFIGURATION_NOT_SET_EXCEPTION = "Configuration value is null, call init() before call run()";
    public static final String INCORRECT_API_TOKEN_EXCEPTION = "Incorrect api token. Perhaps value is null or empty.";
    public static final String INCORRECT_FIREBASE_CONFIGURATION = "Firebase configuration is not correct. Set correct value to projectId, applicationId and apiKey in LvgConf";

    /**
     * ticket_view and assignment_accept take the id from their payload object, and note_view takes
     * the note's ticket id. Any other action leaves -1, which throws below.
     */
    private static void deepLinkFlow(BaseDeepLink baseDeepLink, AppCompatActivity activity) {
        int ticketId = -1;
        switch (baseDeepLink.action) {
            case "ticket_view":
                ActionViewObject actionViewObject = baseDeepLink.createObject(ActionViewObject.class);
                ticketId = actionViewObject.id;
                break;
            case "note_view":
                NoteViewObject noteViewObject = baseDeepLink.createObject(NoteViewObject.class);
                ticketId = noteViewObject.getTicketID();
                break;
            case "assignment_accept":
                AssignmentAcceptObject assignmentAcceptObject = baseDeepLink.createObject(AssignmentAcceptObject.class);
                ticketId = assignmentAcceptObject.id;
                break;
        }
        if (ticketId == -1) {
            throw new RuntimeException("Not found action from deeplink");
        }

        boolean isNeedToChangeSession = false;
        // A switch is offered only when the link has a non-empty authKey, a user is logged in with
        // a non-empty email, and that email differs from it. For example, a current email A with
        // authKey B shows the dialog, while a matching email or no current user opens the ticket
        // directly.
        if (!TextUtils.isEmpty(baseDeepLink.authKey)) {
            if (Users.getCurrentUserLogin() != null) {
                if (!TextUtils.isEmpty(Users.getCurrentUserLogin().getEmail())) {
                    isNeedToChangeSession = !Users.getCurrentUserLogin().getEmail().equals(baseDeepLink.authKey);
                }
            }
        }

        // ticketId is reassigned in the switch, so it is not effectively final and the anonymous
        // callback cannot capture it. This copy can be captured.
        int currentTicketId = ticketId;
        if (isNeedToChangeSession) {
            String oldSession = Users.getCurrentUserLogin().getEmail();
            String newSession = baseDeepLink.authKey;
            LvgDialogs.changeSessionDialog(activity, new LvgDialogs.OnOkAndCancel() {
                @Override
                public void ok() {
                    // Accepting replaces the stored session with the link's credentials before the
                    // ticket is opened.
                    saveNewSession(baseDeepLink.authKey, baseDeepLink.authToken, baseDeepLink.authUserId);
                    runClaimDetailsActivity(baseDeepLink, currentTicketId, activity);
                }

                @Override
                public void cancel() {
                    // Declining keeps the current account. With a session, the main list opens as
                    // a new task; without one, the sign-in screen opens.
                    if (SessionPrefs.isSession()) {
                        activity.startActivity(LvgMainActivity.getIntentNewTask(activity));
                        activity.finish();
                    } else {
                        runAuthScreen(activity);
                    }
                }
            }, oldSession, newSession);
        } else {
            runClaimDetailsActivity(baseDeepLink, currentTicketId, activity);
        }
    }

    public static void dispose() {
        // Releases ActiveAndroid; App calls this from onTerminate.
        ActiveAndroid.dispose();
    }

    public static void init(LvgConf conf) throws LvgConfException {
        // Sets type 2; App sets its own type again after this returns.
        ApplicationType.setApplicationType(2);
        sLvgConf = conf;
        CommonSingleton.getInstance().init();
        CommonSingleton.getInstance().setLvgConf(sLvgConf);
        CommonSingleton.getInstance().setProduction(sLvgConf.isProduction());

        Rest.init();
        VoipController.init(StreamActivityPRO.class, false);

        // The key is checked only after the singleton, Rest and VoIP are set up. A null or empty
        // key therefore throws with sLvgConf already stored, and DBConfiguration.init is not
        // reached.
        String apiToken = sLvgConf.getApiKey();
        if (apiToken == null || apiToken.isEmpty()) {
            throw new LvgConfException(INCORRECT_API_TOKEN_EXCEPTION);
        }
        CommonSingleton.getInstance().getAppSetting().setApiToken(apiToken);

        DBConfiguration.init();
    }

    public static void run(AppCompatActivity activity) throws LvgConfException {
        // Behaves like the two-argument run with no deep link.
        run(activity, null);
    }

    public static void run(AppCompatActivity activity, BaseDeepLink baseDeepLink) throws LvgConfException {
        if (sLvgConf == null) {
            throw new LvgConfException(CONFIGURATION_NOT_SET_EXCEPTION);
        }

        // A failed package lookup is only printed. Package name and version are then not stored,
        // and routing continues.
        PackageInfo pinfo = null;
        try {
            pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pinfo != null) {
            String versionName = pinfo.versionName;
            String packageName = pinfo.packageName;
            CommonSingleton.getInstance().setPackageName(packageName);
            CommonSingleton.getInstance().setVersionCode(versionName);
        }

        if (CommonUtils.getAndroidAPILevel() < Build.VERSION_CODES.LOLLIPOP) {
            throw new LvgConfException(ANDROID_OS_VERSION_EXCEPTION);
        }
        // An ongoing or failed backup takes priority over deep links, terms and sessions. The
        // backup screen starts and the caller is not finished.
        if (CommonSingleton.getInstance().getAppSetting().isBackupInProgress() || CommonSingleton.getInstance().getAppSetting().isBackupFailed()) {
            LvgBackupActivity.start(activity, false);
        } else {
            if (baseDeepLink != null) {
                deepLinkFlow(baseDeepLink, activity);
            } else {
                // When terms are not accepted, the disclaimer opens without history and names the
                // auth activity as its next step, even if a session exists.
                if (TermsHelper.isZalrotiaTermsAccepted()) {
                    if (SessionPrefs.isSession()) {
                        // Reached only with accepted terms and a session: FCM registration runs
                        // with a null second argument, then the main list opens.
                        FCM.registerFirebaseDatabaseByToken(activity.getApplicationContext(), null);
                        runSelectClaimsScreen(activity);
                    } else {
                        runAuthScreen(activity);
                    }
                } else {
                    LvgBaseDisclaimerActivity.startActivityNoHistory(activity, StartAuthActivity.getAuthActivityClass());
                }
            }
        }
    }

    protected static void runAuthScreen(AppCompatActivity activity) {
        // The caller is finished so Back does not return to it.
        StartAuthActivity.run(activity);
        activity.finish();
    }

    private static void runClaimDetailsActivity(BaseDeepLink baseDeepLink, int ticketId, AppCompatActivity activity) {
        // A missing session is filled from the link only when email, token and userId are all
        // non-empty. For example, a link without a token goes to sign-in.
        boolean isLoggedIn = Session.sessionValidation();
        String email = baseDeepLink.authKey;
        String token = baseDeepLink.authToken;
        String userId = baseDeepLink.authUserId;
        if (!isLoggedIn && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
            saveNewSession(baseDeepLink.authKey, baseDeepLink.authToken, baseDeepLink.authUserId);
            isLoggedIn = true;
        }

        if (isLoggedIn) {
            // The ticket id is stored as the selected ticket before either route. The disclaimer
            // path receives only the claim detail activity class, not the id.
            Claims.setSelectCurrentTicketId(ticketId);
            if (!TermsHelper.isZalrotiaTermsAccepted()) {
                LvgBaseDisclaimerActivity.startActivity(activity, StartClaimDetailActivity.getClaimDetailActivityClass());
            } else {
                StartClaimDetailActivity.starter(activity, ticketId, baseDeepLink);
            }
            activity.finish();
        } else {
            runAuthScreen(activity);
        }
    }

    protected static void runSelectClaimsScreen(AppCompatActivity activity) {
        // Uses the plain intent rather than the new-task variant used after a declined account
        // switch, then finishes the caller.
        activity.startActivity(LvgMainActivity.getIntent(activity));
        activity.finish();
    }

    public static void runStreamScreen(AppCompatActivity activity) {
        Intent intent = new Intent(activity, StreamActivityPRO.class);
        activity.startActivity(intent);
        // The caller stays in the back stack when the configuration enables the back button;
        // otherwise it is finished.
        if (!sLvgConf.isBackBtnEnabled()) activity.finish();
    }

    private static void saveNewSession(String email, String token, String userId) {
        Session session = new Session();
        session.setEmail(email);
        session.setToken(token);
        session.setId(CommonUtils.parseInt(userId, 0));

        // Any stored session's user is removed before the new session is saved and its user
        // updated. Switching accounts therefore drops the previous account's user entry.
        Session oldSession = SessionPrefs.getSession();
        if (oldSession != null) {
            Users.removeUser(oldSession);
        }
        SessionPrefs.saveSession(session);
        Users.updateUserBySession(session, null);
    }
}
