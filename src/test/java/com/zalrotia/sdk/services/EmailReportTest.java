package com.zalrotia.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.SyncTasks;
import com.zalrotia.sdk.inspector.Screens;
import com.zalrotia.sdk2.helpers.AttachmentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import stubs.example.PlayServicesShadow;
import stubs.server.StandIn;

/** An upload the server refuses is reported by mail to the notification mailbox, once per error. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class EmailReportTest {

    @Test
    public void aRefusedUploadIsMailedOnce() throws Exception {
        StandIn server = Screens.start();
        Screens.signIn();
        // a claim of the inspector's list that the server has since deleted
        Claims claim = Screens.claim(101);
        server.store.table("tickets").remove(101);
        File file = Screens.mediaFile("invoice.pdf", 1024);
        AttachmentHelper.saveAttachmentInfoToDatabase(claim, file.getPath(), "invoice.pdf", file.length(), "generic", null, "pdf", "application/pdf");

        long firstStart = System.currentTimeMillis();
        Robolectric.buildService(LvgUploadJobService.class).create().get().onStartJob(null);
        ServiceController<UploadOfflineFileService> service = Screens.startedUploadService();
        Screens.waitFor("the error is mailed", () -> mails(server, "Ticket ID:101").size() == 1);
        MimeMessage mail = mails(server, "Ticket ID:101").get(0);
        assertEquals("notification@mailer.example", mail.getFrom()[0].toString());
        assertTrue(mail.getSubject().contains("Upload Error: Attachment object upload failure"));
        BodyPart text = ((Multipart) mail.getContent()).getBodyPart(0);
        String body = text.getContent().toString();
        assertTrue(body.startsWith("UPLOAD ERROR.") && body.contains("claimId: 101"));
        Screens.waitFor("the sent mail leaves the sync queue", () -> SyncTasks.getAllTasksCount() == 0);

        // the job's next run (starts within a second of the last are ignored) meets the same refusal:
        // no second mail within the quarter hour
        Thread.sleep(Math.max(0, firstStart + 1100 - System.currentTimeMillis()));
        Robolectric.buildService(LvgUploadJobService.class).create().get().onStartJob(null);
        Screens.restart(service, 2);
        Screens.settle();
        assertEquals(1, mails(server, "Ticket ID:101").size());
        Screens.stop(service);
    }

    private static List<MimeMessage> mails(StandIn server, String subjectPart) {
        List<MimeMessage> out = new ArrayList<>();
        try {
            for (MimeMessage m : server.mail.received()) {
                if (m.getSubject() != null && m.getSubject().contains(subjectPart)) out.add(m);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out;
    }
}
