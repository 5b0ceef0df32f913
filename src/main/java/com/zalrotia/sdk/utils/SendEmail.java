/*
 * Sends plain-text notification mails over SMTP, attaching a database copy and a zipped log when
 * the status asks for them, and throttles repeats by hash. syncEmailsList passes sync tasks
 * through getSendingList, which skips empty emails and hashes seen recently, then sends each
 * remaining email on an I/O thread via sending. The static timeOfEmails map, shared by every call,
 * holds per hash the time that starts its 15-minute window: a placeholder when an email is picked,
 * and the batch start time once it is sent.
 */
package com.zalrotia.sdk.utils;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.db.model.SyncTasks;
import com.zalrotia.sdk.singletons.CommonSingleton;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import restmodule.models.Email;

/**
 * Helper class for sending notification e-mails, optionally with the log and database files attached
 */
public class SendEmail {
    public static final String TAG = "SendEmail";

    /**
     * The environment flag picks one account, which is both sender and recipient of every mail.
     */
    public static final String USR_STAGING = "notification-staging@mailer.example";
    public static final String PWD_STAGING = "<STAGING_PASSWORD>";
    public static final String USR_PROD = "notification@mailer.example";
    public static final String PWD_PROD = "<PROD_PASSWORD>";
    
    /**
     * 15 minutes is 900,000 ms; a hash stays blocked until its stored time plus this value is
     * earlier than the current time.
     */
    public static final long SEND_TIMEOUT = TimeUnit.MINUTES.toMillis(15); // one Email per one Hash per 15 minutes

    /**
     * Time of the last sending (in millis) for every Email Hash
     */
    private static final Map<String, Long> timeOfEmails = new HashMap<>();

    /**
     * @param status the status title
     * @param title the email title
     * @param message Email body message
     * @throws Exception when the sending fails
     */
    static void sending(@NonNull String status, @NonNull String title, @NonNull String message) throws Exception {
        boolean stagingEnv = CommonSingleton.getInstance().isStagingEnvironment();

        String from = stagingEnv ? USR_STAGING : USR_PROD;
        String to = stagingEnv ? USR_STAGING : USR_PROD;
        final String password = stagingEnv ? PWD_STAGING : PWD_PROD;

        Properties props = System.getProperties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.starttls.enable", "true");
        props.setProperty("mail.smtp.host", "smtp.gmail.com");
        props.setProperty("mail.smtp.port", "465");
        props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        props.setProperty("mail.smtp.auth", "true");

        // getDefaultInstance returns the process-wide default session, so later calls reuse the
        // session built from the first call's properties and authenticator.
        Session session = Session.getDefaultInstance(
                props,
                new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(from, password);
                    }
                }
        );

        session.getTransport();
        Message msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress(from));
        msg.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
        msg.setSubject(title + " (Android)");
        MimeBodyPart textBodyPart = new MimeBodyPart();
        textBodyPart.setText(message);

        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(textBodyPart);

        // Any other status sends the text part alone; each attachment is added only if its file
        // exists and a body part can be built from it.
        if ("LOGS_AND_DB".equals(status)) {
            // add the copy of database file as attachment to the mail

            File fileDb = FileUtils.getDatabaseFileCopy();

            if (fileDb != null && fileDb.exists() && Email.bodyPartFromFile(fileDb) != null) {
                multipart.addBodyPart(Email.bodyPartFromFile(fileDb));
            }

            // add the zipped log file as attachment to the mail

            File logZip = FileUtils.getLogFileAsZip();

            if (logZip != null && logZip.exists()) {
                BodyPart bodyPart = Email.bodyPartFromFile(logZip);
                if (bodyPart != null)
                    multipart.addBodyPart(bodyPart);
            }
        }

        msg.setContent(multipart);
        // Transport.send throws on connection, login or delivery failure; the exception skips the
        // log line and, when called from syncEmailsList, reaches the error handler there.
        Transport.send(msg);
        Log.i(TAG, "SendMail. status = " + status + ", title = " + title + ", to = " + to + ", from = " + from);
    }

    /**
     * Picks the emails to send now. With now = 1,000,000, a new hash is stored as 1,000,000 -
     * 900,000 + 10,000 = 110,000, and the check 110,000 + 900,000 < now frees it once now passes
     * 1,010,000, so a picked email whose send never succeeds blocks its hash for only about 10
     * seconds. A stored hash whose window has run out is removed but not returned, so its email
     * becomes sendable on the following call.
     */
    static List<Email> getSendingList(List<SyncTasks> list, long now) {
        List<Email> emails = new ArrayList<>();
        List<String> hashes = new ArrayList<>();
        // Null or empty input yields an empty list and leaves the map unchanged.
        if (list == null || list.isEmpty()) return emails;
        for (SyncTasks syncTasks : list) {
            Email email = Email.getEmailFromSyncTask(syncTasks);
            if (email.isEmpty())
                continue;
            if (!getTimesOfEmails().containsKey(email.getHash())) { // If this Email is new (have no Hash value in "getTimesOfEmails()")
                if (!hashes.contains(email.getHash())) {  // Can be many Emails with the same Hash in the list (in this case only the first one is sent)
                    Log.d(TAG, "new email. getHash() = " + email.getHash());
                    hashes.add(email.getHash());
                    emails.add(email);
                    // Store a time whose timeout runs out 10 seconds from now
                    getTimesOfEmails().put(email.getHash(), now - SEND_TIMEOUT + TimeUnit.SECONDS.toMillis(10));
                }
            } else { // The Hash value already have been in "getTimesOfEmails()" map
                // A later task whose hash was picked earlier in this same call also lands here,
                // because the map already holds its placeholder, so it is skipped.
                Long lastOccurred = getTimesOfEmails().get(email.getHash());
                Log.d(TAG, "stored email. getHash() = " + email.getHash());
                if (lastOccurred != null) {
                    // If the timeout of this email has run out
                    if (lastOccurred.longValue() + SEND_TIMEOUT < now) {
                        Log.d(TAG, "remove stored email by timeout. getHash() = " + email.getHash());
                        clearEmailHash(email.getHash());
                    }
                }
            }
        }
        return emails;
    }

    /**
     * Returns at once; each picked email is sent in turn on an I/O thread and results are handled
     * on the main thread. An exception from sending ends the stream, so emails after the failing
     * one in this batch are not attempted and keep their 10-second placeholder time.
     */
    @SuppressLint("CheckResult")
    public static void syncEmailsList(List<SyncTasks> list) {
        if (list != null && !list.isEmpty()) {
            long now = System.currentTimeMillis();
            List<Email> emails = getSendingList(list, now);
            Observable.fromIterable(emails)
                    .filter(email -> !email.isEmpty())
                    .map(email -> {
                        sending(email.getResult(), email.getSubject(), email.getBody());
                        return email;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(email -> {
                        Log.i(TAG, "Email from SYNC has sent successfully. " + email.toString());
                        // Replacing the placeholder with the batch start time opens the full
                        // 15-minute window before the sync task for this hash is removed.
                        getTimesOfEmails().put(email.getHash(), now);
                        SyncTasks.removeEmailSyncTask(email.getHash());
                    }, throwable -> {
                        Log.e(TAG, "Email from SYNC not has sent. " + ((throwable.getMessage() != null ? "Reason: " + throwable.getMessage() : "Unknown reason.")));
                        throwable.printStackTrace();
                    });
        }
    }

    /**
     * Returns the live map itself, so changes made by callers affect throttling.
     */
    static Map<String, Long> getTimesOfEmails() {
        return timeOfEmails;
    }

    /**
     * Removing a hash makes the next getSendingList treat its email as new.
     */
    public static void clearEmailHash(String hash) {
        getTimesOfEmails().remove(hash);
    }
}
