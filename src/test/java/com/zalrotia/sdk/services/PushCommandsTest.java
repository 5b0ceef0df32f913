package com.zalrotia.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.zalrotia.sdk.activities.LvgBackupActivity;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.inspector.Screens;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.helpers.AttachmentHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import restmodule.models.Email;
import stubs.example.PlayServicesShadow;
import stubs.server.StandIn;

/** Push messages from support act on the upload queue, the logs, the backup and the e-mail blocks; token refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class PushCommandsTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = Screens.start();
        Screens.signIn();
        LvgDialogs.clearDialogsList();
    }

    @Test
    public void pushesMoveFilesToAnotherClaimSendLogsAndDatabaseAndOpenTheBackup() throws Exception {
        UploadFiles file = queue(Screens.claim(101), "estimate.pdf");
        push("change_claim", "{\"101\":102}");
        Screens.waitFor("the file moves to claim 102", () -> UploadFiles.getUploadFilesById(file.getId()).getClaimId() == 102);
        assertEquals(UploadFiles.STATUS_PREPARE, UploadFiles.getUploadFilesById(file.getId()).getStatus());
        assertNotNull(Claims.getClaimById(102));
        Screens.waitFor("the upload is started again", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);

        long start = System.currentTimeMillis() - 1000;
        push("upload_database", "1");
        Screens.waitFor("the database copy is in Firebase Storage", () -> stored(new File(System.getProperty("java.io.tmpdir"), "firebase-storage"), start));

        push("send_logs", "1");
        MimeMessage mail = mail("Sent logs and database via FCM");
        assertTrue("the database and the logs are attached", ((Multipart) mail.getContent()).getCount() > 1);

        // the backup screen is on top when support asks for a backup
        ActivityController<LvgBackupActivity> screen = Screens.open(LvgBackupActivity.class, null);
        push("open_backup", "1");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LvgBackupActivity.class.getName(), open.getComponent().getClassName());
        screen.newIntent(open);
        assertTrue(CommonSingleton.getInstance().getAppSetting().isBackupInProgress());
        assertEquals(screen.get().getString(R.string.backup_in_progress), ((TextView) screen.get().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void blockedClaimsAndABlockTimeHoldBackErrorMails() throws Exception {
        UploadFiles file = queue(Screens.claim(102), "notes.pdf");
        push("block_claims", "[102]");
        assertFalse(Email.sendError("CRITICAL", "Test of a blocked claim", file, null));
        push("unblock_claims", "1");
        assertTrue(Email.sendError("CRITICAL", "Test of an unblocked claim", file, null));

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        push("block_time", format.format(new Date(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1))));
        assertFalse(Email.sendError("CRITICAL", "Test of a blocked time", file, null));
        push("block_time", format.format(new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1))));
        assertTrue(Email.sendError("CRITICAL", "Test after the blocked time", file, null));
    }

    @Test
    public void aRefreshedTokenIsRegisteredInTheDeviceRecord() throws Exception {
        Robolectric.buildService(LvgInstanceIdListenerService.class, new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT))
                .create().startCommand(0, 1);
        Field values = FirebaseDatabase.class.getDeclaredField("values");
        values.setAccessible(true);
        Map<?, ?> device = (Map<?, ?>) ((Map<?, ?>) values.get(FirebaseDatabase.getInstance())).get("devices/" + CommonUtils.getAndroidUid());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.get("fcm_token"));
        assertEquals(Screens.EMAIL, device.get("user_email"));
    }

    @After
    public void tearDown() {
        Screens.closeScreens();
    }

    private static void push(String key, String value) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        message.putExtra(key, value);
        Robolectric.buildService(LvgFcmListenerService.class, message).create().startCommand(0, 1);
    }

    private static UploadFiles queue(Claims claim, String name) throws Exception {
        File file = Screens.mediaFile(name, 1024);
        AttachmentHelper.saveAttachmentInfoToDatabase(claim, file.getPath(), name, file.length(), "generic", null, "pdf", "application/pdf");
        return UploadFiles.getUploadFileByPath(file.getPath());
    }

    /** A database copy put in the storage folder since the given time. */
    private static boolean stored(File dir, long since) {
        File[] files = dir.listFiles();
        if (files == null) return false;
        for (File f : files) {
            if (f.isDirectory() ? stored(f, since) : f.getName().equals("database_copy.db") && f.lastModified() >= since) return true;
        }
        return false;
    }

    private MimeMessage mail(String subjectPart) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (MimeMessage m : server.mail.received()) {
                if (m.getSubject() != null && m.getSubject().contains(subjectPart)) return m;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no mail " + subjectPart);
    }
}
