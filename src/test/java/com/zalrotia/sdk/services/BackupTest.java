package com.zalrotia.sdk.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrotia.sdk.activities.LvgBackupActivity;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.db.model.BackupFiles;
import com.zalrotia.sdk.inspector.Screens;
import com.zalrotia.sdk.preferences.AppSettingPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgBaseSplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import stubs.example.PlayServicesShadow;
import stubs.server.StandIn;

/** The backup screen sends the database and the media to the audit bucket, then the report, a notice and a mail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class BackupTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = Screens.start();
        Screens.signIn();
        LvgDialogs.clearDialogsList();
    }

    @Test
    public void aBackupSendsDatabaseAndMediaThenTheReportANoticeAndAMail() throws Exception {
        File photo = Screens.mediaFile("IMG_20240502_101500_000.jpg", 4000);
        Screens.mediaFile("PREVIEW_IMG_20240502_101500_000.jpg", 500);
        LvgBackupActivity screen = Screens.open(LvgBackupActivity.class, LvgBackupActivity.getIntent(RuntimeEnvironment.getApplication())).get();
        assertEquals(screen.getString(R.string.collect_and_upload), ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // sending the logs is the self-service app's; the inspector is signed in in the SDK's host app
        assertEquals(View.GONE, screen.findViewById(R.id.btn_send_logs).getVisibility());

        screen.findViewById(R.id.btnStart).performClick();
        assertEquals(screen.getString(R.string.backup_in_progress), ((TextView) screen.findViewById(R.id.title)).getText().toString());
        ServiceController<UploadOfflineFileService> service = Screens.startedUploadService();

        Screens.waitFor("the screen tells the backup is complete", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && "Backup upload complete".equals(shadowOf(dialog).getMessage().toString());
        });
        assertFalse(settings().isBackupInProgress());
        assertEquals(screen.getString(R.string.collect_and_upload), ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), backup("/IMG_20240502_101500_000.jpg"));
        assertNotNull(backup("/database_copy.db"));
        assertEquals(null, backup("/PREVIEW_IMG_20240502_101500_000.jpg"));
        JsonObject report = JsonParser.parseString(new String(backup("/backup_report.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("Success", report.get("status").getAsString());
        // the report's record goes once the report is sent and the mail is queued, after the screen is told
        Screens.waitFor("the report's record is removed", () -> BackupFiles.getBackupFiles().isEmpty());
        assertTrue(notified(screen.getString(R.string.sdk_notify_message_backup_finish)));
        MimeMessage mail = mail("NEW BACKUP");
        assertNotNull("the backup notice is mailed", mail);
        assertTrue("with the database and the logs attached", ((Multipart) mail.getContent()).getCount() > 1);
        Screens.stop(service);
    }

    @Test
    public void aFailedBackupReopensFromTheLauncherAndTryAgainFinishesIt() throws Exception {
        File photo = Screens.mediaFile("IMG_20240502_120000_000.jpg", 3000);
        AppSettingPrefs prefs = settings();
        long created = System.currentTimeMillis();
        prefs.setBackupCreateTime(created);
        prefs.setBackupInProgress(true);
        prefs.setBackupFailed(true);
        BackupFiles.add(photo.getAbsolutePath(), created, 2);

        LvgBaseSplashActivity launcher = Screens.open(LvgBaseSplashActivity.class, null).get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LvgBackupActivity.class.getName(), next.getComponent().getClassName());
        Screens.open(LvgBackupActivity.class, next);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.try_again), retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ServiceController<UploadOfflineFileService> service = Screens.startedUploadService();
        Screens.waitFor("the rest of the backup goes up", () -> backup("/backup_report.json") != null);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), backup("/IMG_20240502_120000_000.jpg"));
        Screens.waitFor("the backup is over", () -> !settings().isBackupInProgress());
        assertFalse(settings().isBackupFailed());
        Screens.stop(service);
    }

    @After
    public void tearDown() {
        Screens.closeScreens();
    }

    private static AppSettingPrefs settings() {
        return CommonSingleton.getInstance().getAppSetting();
    }

    /** The object the backup put in the audit bucket under mobile-images/myClaim/..., by the end of its key. */
    private byte[] backup(String nameEnd) {
        synchronized (server.store) {
            for (Map.Entry<String, byte[]> e : server.store.objects.entrySet()) {
                if (e.getKey().startsWith("claims-audit/mobile-images/myClaim/") && e.getKey().endsWith(nameEnd)) return e.getValue();
            }
        }
        return null;
    }

    private static boolean notified(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            CharSequence message = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (message != null && text.equals(message.toString())) return true;
        }
        return false;
    }

    private MimeMessage mail(String subjectPart) throws Exception {
        server.mail.waitFor(1, 30000);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (MimeMessage m : server.mail.received()) {
                if (m.getSubject() != null && m.getSubject().contains(subjectPart)) return m;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
