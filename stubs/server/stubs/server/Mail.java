package stubs.server;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Path;

import jakarta.mail.internet.MimeMessage;

/**
 * Stand-in for the SMTP server SendEmail uses (smtp.gmail.com:465, SSL): GreenMail's SMTPS receiver on
 * 127.0.0.1:465 with the stand-in certificate, accepting any login. Received mail: {@link #received()}.
 */
public final class Mail {
    private final GreenMail greenMail;

    Mail(Path keyStore) {
        System.setProperty("greenmail.tls.keystore.file", keyStore.toAbsolutePath().toString());
        System.setProperty("greenmail.tls.keystore.password", StandIn.PASSWORD);
        System.setProperty("greenmail.tls.key.password", StandIn.PASSWORD);
        // Only port 465 is served, where Gmail also accepts STARTTLS on 587.
        greenMail = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
        greenMail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        greenMail.start();
        // The app's senders log in with their address; their mailboxes exist from the start, as parallel first
        // deliveries would race to create them.
        for (String address : new String[]{"notification@mailer.example", "notification-staging@mailer.example"}) {
            greenMail.setUser(address, address, "");
        }
    }

    public MimeMessage[] received() {
        return greenMail.getReceivedMessages();
    }

    /** Waits up to millis for count messages in all. */
    public boolean waitFor(int count, long millis) {
        return greenMail.waitForIncomingEmail(millis, count);
    }

    public void clear() throws Exception {
        greenMail.purgeEmailFromAllMailboxes();
    }

    void stop() {
        greenMail.stop();
    }
}
