/*
 * Builds diagnostic report emails and stores them as JSON inside SyncTasks so they can be sent
 * later. The static helpers gather a device and network header, upload statistics and an
 * upload-queue summary into one body, wrap it in an Email with a result type, and hand it to
 * SyncTasks.addTask. Emails read back from a task are rebuilt with Gson, which can leave fields
 * null, so most getters replace null with an empty string. The synchronized static methods share
 * one lock on the Email class, so report building and error queuing never run at the same time.
 */
package restmodule.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.db.model.OfflineUploadStatistic;
import com.zalrotia.sdk.db.model.SyncTasks;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.helpers.EmailBlockHelper;
import com.zalrotia.sdk.managers.LvgFirebaseDatabaseManager;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.NetworkUtils;
import com.zalrotia.sdk.utils.SendEmail;
import com.jaredrummler.android.device.DeviceName;
import com.zalrotia.sdk2.R;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import restmodule.net.Rest;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

/**
 * Gson maps the serialized fields to snake_case keys. getHash is built from result, subject,
 * exception and file info but not the body, so two emails that differ only in their body get the
 * same hash.
 */
public class Email {

    public static final String SUCCESS = "SUCCESS";
    public static final String FAILURE = "FAILURE";
    public static final String CRITICAL = "CRITICAL";
    public static final String LOGS_AND_DB = "LOGS_AND_DB";

    @SerializedName("result")
    private String result;
    @SerializedName("subject")
    private String subject;
    @SerializedName("body")
    private String body;
    @SerializedName("exception")
    private String exception;
    @SerializedName("file_info")
    private String fileInfo;

    /**
     * Each setter calls trim, so passing null for any argument throws NullPointerException;
     * exception and file info start empty.
     */
    public Email(@NonNull String result, @NonNull String subject, @NonNull String body) {
        setResult(result);
        setSubject(subject);
        setBody(body);
        setException("");
        setFileInfo("");
    }

    /**
     * Unlike the other three values, exception and fileInfo are stored without trimming. A null
     * here is kept as null and only becomes an empty string on the first call to its getter.
     */
    public Email(@NonNull String result, @NonNull String subject, @NonNull String body, String exception, String fileInfo) {
        setResult(result);
        setSubject(subject);
        setBody(body);
        setException(exception);
        setFileInfo(fileInfo);
    }

    /**
     * Returns null instead of throwing when the file is null, missing or unnamed, so callers must
     * check the result before attaching it. The attachment takes the file's own name.
     */
    public static BodyPart bodyPartFromFile(File file) throws MessagingException {
        if (file == null || !file.exists() || TextUtils.isEmpty(file.getName())) {
            return null;
        }
        BodyPart bodyPart = new MimeBodyPart();
        FileDataSource fds = new FileDataSource(file);
        bodyPart.setDataHandler(new DataHandler(fds));
        bodyPart.setFileName(file.getName());
        return bodyPart;
    }

    /**
     * Collect information for email.
     *
     * @param exception if some exception, than was occurred before upload.
     * @return string informantion about device state.
     */
    @SuppressLint("MissingPermission")
    public static synchronized String getBaseInformation(String result, String subject, Exception exception) {

        // The account email is used only when a session exists and its email is non-empty;
        // otherwise the header shows "no user auth".
        String email = null;
        final Session session = SessionPrefs.getSession();
        if (session != null && session.getEmail() != null && !session.getEmail().isEmpty()) {
            email = session.getEmail();
        }

        Context context = LvgApplication.getContext().getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        final String mobNetType = NetworkUtils.getNetworkType();

        // Mobile is reported as ENABLED only when the active network is mobile and connected or
        // connecting. On a Wi-Fi connection this stays DISABLED even if mobile data is switched
        // on.
        boolean mobDataEnabled = false; // Assume disabled
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            boolean isConnected = info != null && info.isConnectedOrConnecting();
            if (isConnected && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                mobDataEnabled = true;
            }
        }

        //Get Current Operator Name
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String mobileOperator;
        if (telephonyManager == null) {
            mobileOperator = "Not found";
        } else {
            mobileOperator = telephonyManager.getNetworkOperatorName();
        }

        String user = email == null ? "no user auth" : email;
        String subjectInfo = subject == null ? "" : "subject = " + subject;
        // Example: with result FAILURE and subject X this gives "User: a@b report type = FAILURE,
        // subject = X". When both are null, only "User: a@b " is left.
        String header = "User: " + user + " " + (result == null ? "" : "report type = " + result + ", ") + subjectInfo;

        StringBuilder builder = new StringBuilder();
        builder.append(header);
        builder.append("\n\n\n");
        builder.append("\tDEVICE INFORMATION");
        builder.append("\n\n");

        builder.append("Device ID: ");
        builder.append(CommonUtils.getDeviceAppUUID());
        builder.append("\n");

        builder.append("Device: ");
        builder.append(DeviceName.getDeviceName());
        builder.append("\n");

        builder.append("App version: ");
        // getMailTitle("") returns the app name and environment followed by a trailing space,
        // which is why this line shows two spaces before the version name.
        builder.append(getMailTitle(""));
        builder.append(" ");
        builder.append(CommonUtils.getVersionName());
        builder.append(" ");
        builder.append("(");
        builder.append(CommonUtils.getVersionCode());
        builder.append(")");
        builder.append("\n");

        builder.append("WiFi: ");
        builder.append(wifiManager != null && wifiManager.isWifiEnabled() ? "ENABLED" : "DISABLED");
        builder.append("\n");

        builder.append("Mobile Network: ");
        builder.append(mobDataEnabled ? "ENABLED" : "DISABLED");
        builder.append("\n");

        builder.append("NetworkType: ");
        builder.append(mobNetType);
        builder.append("\n");

        builder.append("Mobile operator: ");
        builder.append(mobileOperator == null ? "none" : mobileOperator);
        builder.append("\n");

        builder.append("Set sync as \"only WIFI:\" ");
        builder.append(CommonSingleton.getInstance().getAppSetting().isWifiSync() ? "YES" : "NO");
        builder.append("\n");
        builder.append("\n\n\n");

        String statisticInfo = OfflineUploadStatistic.buildStatisticReport();
        builder.append("\tUPLOAD STATISTIC\n\n");
        builder.append(statisticInfo);
        builder.append("\n\n\n");

        if (exception != null) {
            builder.append("\tEXCEPTION INFORMATION");
            builder.append("\n\n");
            builder.append("Message:");
            builder.append(exception.getMessage());

            if (exception instanceof RetrofitError) {
                // A RetrofitError with no response, or with a body that is not a TypedByteArray,
                // throws inside this try. The catch then writes only the stack trace, with no
                // server response section. Nothing has been appended at that point, so the trace
                // is never written twice.
                try {
                    TypedByteArray body = (TypedByteArray) ((RetrofitError) exception).getResponse().getBody();
                    // Decodes the response bytes with the platform default charset.
                    String responseBody = new String(body.getBytes());

                    builder.append(Log.getStackTraceString(exception));
                    builder.append("\n\n\n");
                    builder.append("\tSERVER RESPONSE ");
                    builder.append("\n\n");
                    builder.append(responseBody);

                } catch (Exception ignore) {
                    builder.append(Log.getStackTraceString(exception));
                }
            } else {
                builder.append(Log.getStackTraceString(exception));
            }
            builder.append("\n\n\n");
        }
        return builder.toString();
    }

    public static String getDefaultBody() {
        // Uses the SUCCESS header and a queue summary with no specific file section.
        String body = Email.getBaseInformation(SUCCESS, "File information", null);
        body += Email.getOfflineFileInformation(null);
        return body;
    }

    @NonNull
    public static Email getEmailFromSyncTask(@Nullable SyncTasks typeEmail) {
        Email email;
        // Falls back to an all-empty Email, for which isEmpty is true, when the task is missing,
        // is not a SEND_EMAIL task or has no JSON.
        if (typeEmail != null && typeEmail.getType() == SyncTasks.Type.SEND_EMAIL && !TextUtils.isEmpty(typeEmail.getJson())) {
            String json = typeEmail.getJson();
            // Gson fills fields straight from the JSON, so any key missing from the stored JSON
            // leaves that field null.
            email = BaseModel.getGson().fromJson(json, getEmailReflectType());
        } else {
            email = new Email("", "", "");
        }
        return email;
    }

    private static Type getEmailReflectType() {
        return new TypeToken<Email>() {}.getType();
    }

    public static String getMailTitle(@NonNull String modeName) {
        // Example: on staging with modeName "Upload daily report", the result is the long app
        // name, then " STAGING Upload daily report".
        String env = CommonSingleton.getInstance().isStagingEnvironment() ? "STAGING" : "PRODUCTION";
        return LvgApplication.getContext().getResources().getString(R.string.app_name_long) + " " + env + " " + modeName;
    }

    /**
     * Collect information for email.
     *
     * @return string informantion about file state.
     */
    @NonNull
    synchronized
    public static String getOfflineFileInformation(UploadFiles file) {
        // The file section appears only when a file is given. The queue summary is always written.
        StringBuilder builder = new StringBuilder();
        if (file != null) {
            builder.append("\tFILE INFORMATION");
            builder.append("\n\n");
            builder.append(file.toString());
            builder.append("\n\n\n");
        }

        builder.append("\tUPLOAD QUEUE");
        builder.append("\n");
        List<UploadFiles> files = UploadFiles.getAllUploadingFiles();

        // Type codes 0, 1 and 2 are counted as video, photo and attachment. A file with any other
        // type counts only toward the total.
        int video = 0;
        int photo = 0;
        int attach = 0;
        for (UploadFiles f : files) {
            if (f.getType() == 0) {
                video++;
            }
            if (f.getType() == 1) {
                photo++;
            }
            if (f.getType() == 2) {
                attach++;
            }
        }

        builder.append("Total file:");
        builder.append(files.size());
        builder.append("\n");

        builder.append("Video file:");
        builder.append(video);
        builder.append("\n");

        builder.append("Photo file:");
        builder.append(photo);
        builder.append("\n");

        builder.append("Attachment file:");
        builder.append(attach);
        builder.append("\n");

        // countFile is incremented after each number is written. Once the nineteenth file has been
        // printed it reaches 20 and the method returns early, while the totals above still cover
        // every queued file.
        int countFile = 1;
        for (UploadFiles f : files) {
            builder.append("\t\t\t");
            builder.append("File:");
            builder.append(countFile++);
            builder.append("\n");
            builder.append(f.toString());
            builder.append("\n");
            if (countFile == 20) { // list at most 19 files
                return builder.toString();
            }
        }
        return builder.toString();
    }

    private static synchronized Email makeErrorEmail(String result, String subject, UploadFiles file, Exception exception) {
        // A null or SUCCESS result is reported as FAILURE. Example: "CRITICAL" is kept as it is,
        // while "SUCCESS" becomes "FAILURE".
        String resultFinal = FAILURE;
        if (!SUCCESS.equals(result) && result != null) {
            resultFinal = result;
        }

        // The subject is wrapped in the mail title before it goes into the header, so both the
        // body and the Email carry the full title.
        subject = getMailTitle("Upload Error: " + subject);
        String filePath = file == null ? "" : file.getFilePath();
        String body = "UPLOAD ERROR.\n\n";
        body += Email.getBaseInformation(resultFinal, subject, exception);
        body += Email.getOfflineFileInformation(file);

        // The cause's toString is preferred over the exception's own message. A null message
        // stores null, which getException later turns into an empty string.
        String exceptionCause = (exception == null ? "" :
                (exception.getCause() == null ? exception.getMessage() : exception.getCause().toString()));

        Email email = new Email(resultFinal, subject, body, exceptionCause, filePath);
        return email;
    }

    /**
     * Queues a notification email about a new backup.
     */
    public static void sendBackupNotify() {
        String title = getMailTitle("- NEW BACKUP");
        // The update map is serialized as a generic String-to-Object map and pasted into the body
        // as raw JSON.
        HashMap<String, Object> map = LvgFirebaseDatabaseManager.getUpdateMap();
        Gson gson = BaseModel.getGson();
        String serial = gson.toJson(map, new TypeToken<HashMap<String, Object>>() {}.getType());
        StringBuilder builder = new StringBuilder();
        builder.append("Please note: " + "NEW BACKUP file was sent just now!\n");

        // The endpoint line is omitted when no endpoint is set.
        if (Rest.getEndPoint() != null) {
            builder.append("For current endpoint: ");
            builder.append(Rest.getEndPoint());
        }

        String body = builder
                .append("\n\n")
                .append("Service information as json:\n")
                .append(serial)
                .append("\n\n")
                .toString();

        // Unlike sendError, this method calls runSyncTicketSyncTasks straight after queuing.
        Email email = new Email(LOGS_AND_DB, title, body);
        SyncTasks.addTask(email);
        SyncTasks.runSyncTicketSyncTasks();
    }

    /**
     * @param uploadFiles Reference to the UploadFiles object which has been uploaded or failed to upload
     * @param exception   Possible exception during upload
     * @return true if task is added to sync tasks table, otherwise false
     */
    synchronized
    public static boolean sendError(String result, String subject, UploadFiles uploadFiles, Exception exception) {
        // A blocked file means nothing is queued and false is returned. Otherwise the error email
        // is added, but runSyncTicketSyncTasks is not called.
        if (EmailBlockHelper.isEmailBlockedForFile(uploadFiles)) {
            return false;
        }
        SyncTasks.addTask(makeErrorEmail(result, subject, uploadFiles, exception));
        return true;
    }

    public static void sendManualReport(String subject) {
        sendManualReport(subject, false);
    }

    public static void sendManualReport(String subject, boolean isForseSend) {
        if (TextUtils.isEmpty(subject)) {
            subject = "Force send db and logs";
        }
        String body = "There are Logs and the Database from user.\n\n";
        body += Email.getBaseInformation(null, null, null);
        body += Email.getOfflineFileInformation(null);

        Email email = new Email(Email.LOGS_AND_DB, subject, body);
        // The body is not part of the hash, so every manual report with the same subject gets the
        // same hash. A forced send first passes that hash to SendEmail.clearEmailHash.
        if (isForseSend) {
            SendEmail.clearEmailHash(email.getHash());
        }
        SyncTasks.addTask(email);
        SyncTasks.runSyncTicketSyncTasks();
    }

    //Marks successfully uploaded files and queues the daily report.
    public static boolean sendReportAboutSuccessUploadedFiles() {
        List<UploadFiles> inspectionFiles = UploadFiles.getAllFiles();
        // Returns false without queuing anything when the file table is empty.
        if (inspectionFiles.isEmpty()) {
            return false;
        }

        for (UploadFiles file : inspectionFiles) {
            // Every file with status 1 is moved to -5 and saved one at a time, before the report
            // is built.
            if (file.getStatus() == 1) {
                file.setStatus(-5);
                file.save();
            }
        }

        String subject = getMailTitle("Upload daily report");
        String body = getDefaultBody();
        Email email = new Email(SUCCESS, subject, body);
        // The report is only added to SyncTasks here; runSyncTicketSyncTasks is not called.
        SyncTasks.addTask(email);
        return true;
    }

    @NonNull
    public String getBody() {
        // Lazily replaces a null body, as Gson can leave one. The value is trimmed again on every
        // read.
        if (body == null) {
            body = "";
        }
        return body.trim();
    }

    public String getException() {
        if (exception == null) {
            exception = "";
        }
        return exception;
    }

    public String getFileInfo() {
        if (fileInfo == null) {
            fileInfo = "";
        }
        return fileInfo;
    }

    public String getHash() {
        // Joins four decimal String.hashCode values in order instead of combining them. Example:
        // codes 12, -7, 3 and 40 give "12-7340".
        return "" + getResult().hashCode() + getSubject().hashCode() + getException().hashCode() + getFileInfo().hashCode();
    }

    @Result
    @NonNull
    public String getResult() {
        // Unlike the other getters, there is no null fallback, so an Email rebuilt from JSON
        // without a result returns null here.
        return result;
    }

    @NonNull
    public String getSubject() {
        if (subject == null) {
            subject = "";
        }
        return subject;
    }

    @NonNull
    public SyncTasks getSyncTask() {
        // Creates a new SEND_EMAIL task stamped with the current time, holding the JSON and hash
        // of this email.
        SyncTasks task = new SyncTasks();
        String json = BaseModel.getGson().toJson(this, getEmailReflectType());
        task.setType(SyncTasks.Type.SEND_EMAIL);
        task.setJson(json);
        task.setTaskHash(getHash());
        task.setTimestamp(new Date(System.currentTimeMillis()));
        return task;
    }

    public boolean isEmpty() {
        // An email with a blank subject or a blank body counts as empty.
        return TextUtils.isEmpty(getSubject()) || TextUtils.isEmpty(getBody());
    }

    public void setBody(@NonNull String body) {
        this.body = body.trim();
    }

    public void setException(@NonNull String exception) {
        this.exception = exception;
    }

    public void setFileInfo(@NonNull String fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void setResult(@Result @NonNull String result) {
        this.result = result.trim();
    }

    public void setSubject(@NonNull String subject) {
        this.subject = subject.trim();
    }

    @Override
    public String toString() {
        return "Email result = " + getResult() + ", subject = " + getSubject();
    }

    /**
     * Does the same as getSyncTask but reuses the given task and leaves its timestamp unchanged.
     */
    public SyncTasks updateExistSyncTask(@NonNull SyncTasks task) {
        String json = BaseModel.getGson().toJson(this, getEmailReflectType());
        task.setType(SyncTasks.Type.SEND_EMAIL);
        task.setJson(json);
        task.setTaskHash(getHash());
        return task;
    }

    /**
     * With SOURCE retention this marker is dropped at compile time and has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Result {}
}
