/*
 * Keeps a persistent queue of operations made while offline, stored as rows of the sync_tasks
 * table through ActiveAndroid, with each payload held as Gson JSON whose class depends on the task
 * type. The addTask overloads insert rows or merge them into an existing row, matched by claim,
 * remote ticket id or hash, so repeated offline edits collapse into one pending request.
 * runSyncTicketSyncTasks replays the queue in a fixed order: reports, emails, upload-complete
 * notices, creation of local claims, ticket updates, job completions, notes, then arrival
 * confirmations. Most steps delete a row only after its request succeeds, so failed work stays for
 * the next run. After a local claim is created on the server, updateOfflineData moves files and a
 * queued task from the local id to the server id, which lets later steps in the same run target
 * the new ticket.
 */
package com.zalrotia.sdk.db.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.activities.events.EventAlert;
import com.zalrotia.sdk.log.audit3.Audit;
import com.zalrotia.sdk.log.audit3.JSONAudit;
import com.zalrotia.sdk.services.Events.EventSyncClaimComplete;
import com.zalrotia.sdk.services.exception.SyncOfflineDataError;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.DateUtilities;
import com.zalrotia.sdk.utils.FileUtils;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.utils.SendEmail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import exceptions.SessionInvalidException;
import exceptions.UserInvalidException;

import restmodule.models.BaseModel;
import restmodule.models.Email;
import restmodule.models.RestError;
import restmodule.models.profile.UserProfile;
import restmodule.models.ticket.Ticket;
import restmodule.models.ticket.notes.Note;
import restmodule.models.ticket.notes.NoteListRequest;
import restmodule.models.ticket.report.ReportModel;
import restmodule.net.RestManager;
import restmodule.net.wrappers.AcceptArrivalWrapper;
import restmodule.net.wrappers.ReportWrapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Is using to remember tasks for syncing, like:
 * - create a claim
 * - send email
 */
@Table(name = "sync_tasks", id = "_id")
public class SyncTasks extends Model {

    /**
     * Log tag prefix shared by every log call in this class.
     */
    private static final String   TAG                 = SyncTasks.class.getSimpleName() + "Debug";
    /**
     * Minimum gap between critical error emails for one upload-complete task; the task timestamp
     * is reset whenever such an email is sent.
     */
    private static final long     NOTIFY_FILES_DELAY  = TimeUnit.DAYS.toMillis(1);
    /**
     * A report is posted only once its timestamp is at least this old; after each attempt the
     * timestamp is reset to now, so retries happen at most once per minute.
     */
    private static final long     REPORT_DELAY        = TimeUnit.MINUTES.toMillis(1);

    /**
     * Owning local claim; it is the lookup key for notes queued by addTask(Claims, Note) and may
     * be null for tasks keyed only by remoteId.
     */
    @Column (name = "Claims")
    private Claims                claim;

    /**
     * Used for newest-first ordering and for the report and upload-notice throttling.
     */
    @Column (name = "timestamp")
    private Date                  timestamp;

    /**
     * Ticket or claim id the task targets; it is the lookup key for ticket, arrival and some note
     * tasks and is rewritten by updateOfflineData.
     */
    @Column (name = "remoteId")
    private int                   remoteId;

    @Column (name = "type")
    private Type                  type;

    /**
     * Deduplication key for emails, upload notices and reports, usually the decimal string of the
     * JSON's hashCode.
     */
    @Column (name = "task_hash")
    private String                taskHash;

    /**
     * Serialized payload: a Ticket, NoteListRequest, UploadFiles, ReportWrapper or
     * AcceptArrivalWrapper, depending on type.
     */
    @Column (name = "json")
    private String                json;

    /**
     * Selects both the payload class stored in json and the sync step that processes the row.
     */
    public static enum Type {
        PUT_TICKET, CREATE_NOTE, JOB_COMPLETE, SEND_EMAIL, NOTIFY_UPLOAD_COMPLETE, OFFLINE_REPORT, CONFIRM_ARRIVAL
    }

    /**
     * Keeps one CREATE_NOTE row per claim and accumulates notes in it newest first; for example, a
     * row holding [A] becomes [B, A] when B is added. A null claim or note is ignored.
     */
    public static void addTask(Claims claim, Note note) {
        if (note == null || claim == null) {
            return;
        }

        SyncTasks check = new Select().from(SyncTasks.class).where("Claims=? and type=?", claim, Type.CREATE_NOTE).executeSingle();
        SyncTasks newTask = check == null ? new SyncTasks() : check;
        newTask.type = Type.CREATE_NOTE;
        newTask.claim = claim;
        newTask.timestamp = new Date();

        NoteListRequest req = new NoteListRequest();
        // A new row has no JSON yet, so it starts from an empty request; an existing row's list is
        // read back so earlier notes are kept.
        if (newTask.json != null) {
            req = BaseModel.getGson().fromJson(newTask.json, NoteListRequest.getReflectType());
        }

        req.notes.add(0, note);

        newTask.json = BaseModel.getGson().toJson(req, NoteListRequest.getReflectType());
        newTask.save();
    }

    /**
     * Only NOTIFY_UPLOAD_COMPLETE is handled; any other type is ignored.
     */
    public static void addTask(Type type, UploadFiles task) {
        switch (type) {
            case NOTIFY_UPLOAD_COMPLETE:
                // The caller's object is modified, and its sync timestamp is zeroed before
                // serializing so that field does not make otherwise equal entries produce
                // different JSON and hashes.
                task.setSyncTimestamp(0);
                String json = BaseModel.getGson().toJson(task, UploadFiles.getTypeToken());
                String hash = json.hashCode() + "";

                // An existing row with the same hash means this upload is already queued, so the
                // duplicate is dropped.
                if (SyncTasks.getTaskByHash(hash) == null) {
                    SyncTasks syncTask = new SyncTasks();
                    syncTask.setTaskHash(hash);
                    syncTask.setClaim(task.getClaims());
                    syncTask.setRemoteId(task.getClaimId());
                    syncTask.setType(Type.NOTIFY_UPLOAD_COMPLETE);
                    syncTask.setJson(json);
                    syncTask.setTimestamp(new Date());
                    syncTask.save();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Queues a ticket task with no claim; null type or body is ignored.
     */
    public static void addTask(Type type, Ticket body) {
        if (type == null || body == null) {
            return;
        }

        SyncTasks.makeSyncTask(type, body, null);
    }

    /**
     * There is no null check on body here, and makeSyncTask reads its id.
     */
    public static void addTask(Type type, Ticket body, Claims claim) {
        SyncTasks existTask = makeSyncTask(type, body, claim);
        // When a non-local claim gets a ticket update, any queued arrival confirmation for the
        // same ticket is removed.
        if (Type.PUT_TICKET == type && claim != null && !claim.isLocal()) {
            removeConfirmArrivalIfExistTheSame(existTask, claim);
        }
    }

    /**
     * Accepts only CONFIRM_ARRIVAL and keeps one row per claim id, overwriting it with the latest
     * wrapper, time and hash.
     */
    public static void addTask(Type type, AcceptArrivalWrapper wrapper) {
        if (Type.CONFIRM_ARRIVAL != type || wrapper == null) {
            return;
        }

        java.lang.reflect.Type type2 = new TypeToken<AcceptArrivalWrapper>() {
        }.getType();
        String json = BaseModel.getGson().toJson(wrapper, type2);

        SyncTasks existTask = new Select().from(SyncTasks.class).where("remoteId=? and type=?", wrapper.getClaimId(), type).executeSingle();

        SyncTasks newTask = existTask == null ? new SyncTasks() : existTask;
        newTask.type = type;
        newTask.json = json;
        newTask.timestamp = new Date();
        newTask.remoteId = wrapper.getClaimId();
        newTask.taskHash = wrapper.getHash();

        // The claim is looked up from the wrapper's claim id and can be null if it is not stored
        // locally.
        newTask.claim = Claims.getClaimById(wrapper.getClaimId());
        newTask.save();
    }

    /**
     * Emails are deduplicated by their hash: an existing row is refreshed through the email,
     * otherwise the email builds a new row. Empty or null emails are ignored.
     */
    public static void addTask(Email email) {
        if (email == null || email.isEmpty()) {
            return;
        }

        SyncTasks existTask = new Select().from(SyncTasks.class).where("task_hash=? and type=?", email.getHash(), Type.SEND_EMAIL).executeSingle();

        Model model = existTask != null ? email.updateExistSyncTask(existTask) : email.getSyncTask();

        ActiveAndroid.beginTransaction();
        try {
            model.save();
            ActiveAndroid.setTransactionSuccessful();
        }
        finally {
            ActiveAndroid.endTransaction();
        }
        // This starts the full sync on a background thread, including network calls.
        runAsyncTicketSyncTasks(null);
    }

    /**
     * Same merging as the claim-based overload, but keyed by the note's claim id in remoteId; the
     * claim column is left unset, so syncNotes resolves the claim from remoteId.
     */
    public static void addTask(Note note) {
        if (note == null) {
            return;
        }

        SyncTasks existTask = new Select().from(SyncTasks.class).where("remoteId=? and type=?", note.getClaimId(), Type.CREATE_NOTE).executeSingle();

        SyncTasks newTask = existTask == null ? new SyncTasks() : existTask;
        newTask.type = Type.CREATE_NOTE;

        java.lang.reflect.Type type = new TypeToken<NoteListRequest>() {
        }.getType();
        NoteListRequest nlr = new NoteListRequest();
        if (newTask.json != null) {
            nlr = BaseModel.getGson().fromJson(newTask.json, type);
        }

        nlr.notes.add(0, note);

        newTask.json = BaseModel.getGson().toJson(nlr, type);
        newTask.timestamp = new Date();
        newTask.remoteId = note.getClaimId();
        newTask.save();
    }

    /**
     * Every report gets its own row, with no lookup for an existing one; a null JSON result queues
     * nothing.
     */
    public static void addTask(ReportWrapper reportWrapper) {

        String json = ReportWrapper.toJson(reportWrapper);

        if (json == null) {
            return;
        }

        SyncTasks syncTask = new SyncTasks();
        // Epoch timestamp so the REPORT_DELAY check passes on the very next sync run.
        syncTask.setTimestamp(new Date(0));
        syncTask.setJson(json);
        syncTask.setType(Type.OFFLINE_REPORT);
        syncTask.setTaskHash(json.hashCode() + "");
        syncTask.save();
    }

    /**
     * Return count of pending operation that occurred in offline mode
     * @return rows count
     */
    public static int getAllTasksCount() {
        return new Select().from(SyncTasks.class).count();
    }

    /**
     * Never returns null: a null type or a null query result gives an empty list, and rows come
     * newest first.
     */
    @NonNull private static List<SyncTasks> getSyncByType(Type type) {
        if (type == null) {
            return new ArrayList<>();
        }

        List<SyncTasks> tasks = new Select().from(SyncTasks.class)
                                            .where("type=?", type)
                                            .orderBy("timestamp desc")
                                            .execute();


        return tasks == null ? new ArrayList<SyncTasks>() : tasks;
    }

    /**
     * An empty or null hash returns null without querying.
     */
    private static SyncTasks getTaskByHash(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }

        return new Select().from(SyncTasks.class).where("task_hash = ?", hash).executeSingle();
    }

    /**
     * True as soon as any local claim belongs to a user that Users.isDifferentUsers reports as
     * different from the current login; no local claims gives false.
     */
    public static boolean isHasOfflineTicketsFromOtherTenants(){
        List<Claims> allUserClaims = Claims.getAllLocalClaims();
        Users currentUser = Users.getCurrentUserLogin();
        for (Claims claim : allUserClaims){
            Users user = claim.getUser();
            if (Users.isDifferentUsers(currentUser, user)){
                return true;
            }
        }
        return false;
    }

    /**
     * Upserts keyed by ticket id and type, so each ticket has at most one row per type,
     * overwritten with the latest JSON and time. The claim column is replaced even when the passed
     * claim is null.
     */
    private static SyncTasks makeSyncTask(Type type, Ticket ticket, Claims claim) {
        String json = BaseModel.getGson().toJson(ticket, Ticket.getReflectType());

        SyncTasks existTask = new Select().from(SyncTasks.class)
                                          .where("remoteId=? and type=?", ticket.getId(), type)
                                          .executeSingle();

        SyncTasks newTask = existTask == null ? new SyncTasks() : existTask;
        newTask.type = type;
        newTask.json = json;
        newTask.timestamp = new Date();
        newTask.remoteId = ticket.getId();
        newTask.claim = claim;
        newTask.save();

        return newTask;
    }

    /**
     * Does nothing when the task or either claim is missing, or when the ticket ids of the task's
     * claim and the given claim differ; otherwise removes one CONFIRM_ARRIVAL row whose remoteId
     * equals that ticket id.
     */
    private static void removeConfirmArrivalIfExistTheSame(SyncTasks taskToUpdate, Claims claim) {
        if (taskToUpdate == null || taskToUpdate.claim == null || claim == null) {
            return;
        }

        int ticketIdOfConfirm = taskToUpdate.getClaim().getTicketId();
        int ticketIdForUpdate = claim.getTicketId();

        if (ticketIdOfConfirm != ticketIdForUpdate) {
            return;
        }

        SyncTasks existTask = new Select().from(SyncTasks.class)
                                          .where("remoteId=? and type=?", ticketIdForUpdate, Type.CONFIRM_ARRIVAL)
                                          .executeSingle();

        if (existTask != null) {
            existTask.delete();
        }

    }

    public static void removeEmailSyncTask(String taskHash) {
        removeSyncTask(taskHash, Type.SEND_EMAIL);
    }

    /**
     * An empty hash is a no-op; otherwise every row with this hash and type is deleted.
     */
    public static void removeSyncTask(String taskHash, Type type) {
        if (TextUtils.isEmpty(taskHash)) {
            return;
        }
        new Delete().from(SyncTasks.class).where("task_hash=? and type=?", taskHash, type).execute();
    }

    /**
     * A null listener is replaced by a no-op so callbacks can be invoked unconditionally. Without
     * a connection, complete is reported at once on the calling thread and nothing is synced;
     * otherwise the run happens on the CommonSingleton executor and the listener is called from
     * there.
     */
    public static void runAsyncTicketSyncTasks(final OnSync onSyncListener) {
        final OnSync sync = onSyncListener != null ? onSyncListener : new OnSync() {
            @Override
            public void complete() {
            }

            @Override
            public void failure(SyncOfflineDataError error) {
            }
        };

        if (CommonUtils.isHasInternetConnection()) {
            CommonSingleton.submit(() -> {
                SyncOfflineDataError error = runSyncTicketSyncTasks();
                if (error != null) {
                    sync.failure(error);
                } else {
                    sync.complete();
                }
            });
        } else {
            sync.complete();
        }
    }

    /**
     * Synchronized, so concurrent runs wait rather than replaying the same rows twice. Returns an
     * error only when creating a local claim fails with a RetrofitError, which also skips all
     * later steps; otherwise returns null. Claims are created before ticket updates and notes so
     * their ids are already remapped.
     */
    public static synchronized SyncOfflineDataError runSyncTicketSyncTasks() {
        Log.d(TAG + "runSyncTicketSyncTasks()");

        syncReports();

        syncEmails();

        syncCompleteFiles();

        // claims sync START
        for (final Claims claim : Claims.getAllLocalClaims()) {
            try {
                // The request id is assigned once and saved before posting, so a later retry of
                // the same claim sends the same id.
                if (claim.getRequestID() == null) {
                    claim.setRequestID(FileUtils.getRequestUUID());
                    claim.save();

                }
                Ticket body = Claims.toTicket(claim);
                Ticket newTicket = RestManager.getTicket().postNewTicket(claim.getUser(), claim.getRequestID(), body);

                Audit.add(
                        JSONAudit.create()
                                .objectType("ticket")
                                .objectId(String.valueOf(newTicket.getId()))
                                .eventType("create")
                                .eventStatus("success")
                                .level("tenant"));

                // Records the local-to-server id pair; syncNotes uses it to find the claim of
                // notes queued under the old id.
                final int localTicketId = claim.getTicketId();
                CommonSingleton.getInstance().storeRecentlyUpdatedClaims(localTicketId, newTicket.getId());
                // Stores the returned ticket locally through toLocalModel with the old local id,
                // then moves files and a queued task from that id to the server id.
                newTicket.toLocalModel(localTicketId).save();
                updateOfflineData(localTicketId, newTicket);
                EventSyncClaimComplete.post(localTicketId, newTicket.getId());

            } catch (SessionInvalidException sessionEx) {
                Log.e(TAG, SyncOfflineDataError.SyncType.ERROR_TICKET_NO_USER_AUTH);
            } catch (UserInvalidException userEx) {
                Log.e(TAG, SyncOfflineDataError.SyncType.ERROR_TICKET_FROM_OTHER_TENANT);
            } catch (RetrofitError e) {
                // A network or HTTP failure ends the whole run here, so the remaining claims and
                // every later step wait for the next run.
                return new SyncOfflineDataError(SyncOfflineDataError.SyncType.ERROR_TICKET, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // claims sync END

        List<SyncTasks> putTicketSyncTasks = new Select().from(SyncTasks.class)
                                                         .where("type=?", Type.PUT_TICKET)
                                                         .orderBy("timestamp desc")
                                                         .execute();

        putTicketSyncTasks = putTicketSyncTasks == null ? new ArrayList<SyncTasks>() : putTicketSyncTasks;

        // update tickets START
        for (SyncTasks task : putTicketSyncTasks) {
            // If no owner is set, the current login's profile is used as owner; with no profile,
            // the ticket is sent unchanged.
            Ticket body = BaseModel.getGson().fromJson(task.json, Ticket.getReflectType());

            if (body.getOwner() == null) {
                UserProfile currentUser = Users.getCurrentUserLogin().getUserProfile();
                if (currentUser != null) {
                    body.setOwner(currentUser);
                    body.setOwnerId(currentUser.getId());
                }
            }

            // On success the server's ticket is stored, ids are remapped and the row removed; only
            // RetrofitError is caught here.
            try {
                Ticket newBody = RestManager.getTicket().updateTicket(body);
                newBody.toLocalModel(newBody.getId()).save();
                updateOfflineData(body.getId(), newBody);
                task.delete();
            } catch (RetrofitError e) {
                // task stays queued for the next run
            }
        }
        // update tickets END

        // complete jobs START
        List<SyncTasks> completeJobSyncTasks = new Select().from(SyncTasks.class)
                                                         .where("type=?", Type.JOB_COMPLETE)
                                                         .orderBy("timestamp desc")
                                                         .execute();
        // Job completion needs only the ticket id in remoteId; the stored JSON is not read.
        for (SyncTasks task : completeJobSyncTasks) {
            try
            {
                final int ticketId = task.getRemoteId();
                RestManager.getTicket().completeJobSync(ticketId);
                task.delete();
            }
            catch (RetrofitError e)
            {
                // task stays queued for the next run
            }
        }
        // complete jobs END

        // notes START
        syncNotes();
        // notes END


        syncAcceptArrivalTasks();


        return null;
    }

    /**
     * Posts each queued arrival only when the inspector stored in the payload matches the current
     * login; a mismatch is logged and the row is left in place. Payloads with no inspector are
     * skipped silently.
     */
    private static void syncAcceptArrivalTasks() {
        List<SyncTasks> confirmArrivalTasks = new Select().from(SyncTasks.class)
                .where("type=?", Type.CONFIRM_ARRIVAL)
                .orderBy("timestamp desc")
                .execute();

        if (confirmArrivalTasks != null && confirmArrivalTasks.size() > 0) {
            for (SyncTasks suitableTask : confirmArrivalTasks) {
                java.lang.reflect.Type historyType = new TypeToken<AcceptArrivalWrapper>() {
                }.getType();
                AcceptArrivalWrapper history = BaseModel.getGson().fromJson(suitableTask.getJson(), historyType);

                if (history.getInspector() != null) {
                    Users historyInspector = history.getInspector();
                    Users currentLogin = Users.getCurrentUserLogin();

                    if (Users.isTheSameUser(historyInspector, currentLogin)) {
                        // The task stays queued until acceptArrival removes it on the server's
                        // success, so a failed request is sent again on a later run.
                        RestManager.getTicket().acceptArrival(history, history.getClaimId(), null);
                    } else {
                        Log.d(TAG, "different users, sync of arrival not be available. " + historyInspector.getEmail() + " != " + currentLogin.getEmail() + ", task = " + suitableTask.getJson());
                    }
                }
            }
        }
    }

    /**
     * Checks up to 2000 upload notices with no ordering. Success removes the row by its hash. An
     * HTTP error may send a throttled email and raise an alert, other error kinds are ignored, and
     * any other exception ends the whole step.
     */
    private static void syncCompleteFiles() {
        try {
            List<SyncTasks> notifyUploadCompleteTasks = new Select().from(SyncTasks.class).where("type=?", Type.NOTIFY_UPLOAD_COMPLETE).limit(2000).execute();
            if (notifyUploadCompleteTasks == null) {
                return;
            }

            for (SyncTasks task : notifyUploadCompleteTasks) {
                String taskJson = task.getJson();
                if (TextUtils.isEmpty(taskJson)) {
                    // Rows with no JSON are skipped and left in the table.
                    continue;
                }

                UploadFiles dataMakeSync = BaseModel.getGson().fromJson(taskJson, UploadFiles.getTypeToken());

                try {
                    RestManager.getPublic().checkIfUploadCompleted(dataMakeSync.getTypeAsString(), dataMakeSync.getFileUUID(), dataMakeSync.getChecksum());
                    removeSyncTask(task.getTaskHash(), Type.NOTIFY_UPLOAD_COMPLETE);
                } catch (RetrofitError e) {

                    switch (e.getKind()) {
                        case HTTP:

                            Date taskTimestamp = task.getTimestamp();
                            Date current = new Date();

                            // Example: with a timestamp of 10:00, a failure at 09:00 the next day
                            // is 23 hours later and sends nothing, while one at 11:00 sends the
                            // email and moves the timestamp to 11:00.
                            if (taskTimestamp.getTime() + NOTIFY_FILES_DELAY < current.getTime()) {
                                task.setTimestamp(current);
                                task.save();

                                Email.sendError("CRITICAL", "Can,t check upload completed.", dataMakeSync, e);
                            }

                            // A 426 status additionally shows an error alert built from the
                            // failure.
                            if (426 == e.getResponse().getStatus()) {
                                EventAlert.error(RestError.byRetrofit(e));
                            }
                            
                            break;

                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the whole newest-first email list to SendEmail in a single call, skipped when it is
     * empty.
     */
    private static void syncEmails() {
        List<SyncTasks> sendEmailTasks = getSyncByType(Type.SEND_EMAIL);
        if (!sendEmailTasks.isEmpty()) {
            SendEmail.syncEmailsList(sendEmailTasks);
        }
    }

    /**
     * For each note row, the claim comes from the stored claim, then from remoteId, and then from
     * the recent local-to-server id map. Rows whose claim is missing or still local are kept for a
     * later run. Successful bulk posts delete the row, and errors are logged with the row kept.
     */
    private static void syncNotes() {
        List<SyncTasks> createNoteTasks = new Select().from(SyncTasks.class)
                                                      .where("type=?", Type.CREATE_NOTE)
                                                      .orderBy("timestamp desc")
                                                      .execute();
        for (SyncTasks task : createNoteTasks == null ? new ArrayList<SyncTasks>() : createNoteTasks) {

            NoteListRequest nlr = BaseModel.getGson().fromJson(task.json, NoteListRequest.getReflectType()); // request with list of notes

            try
            {
                Claims claims;
                if (task.getClaim() == null) {
                    final int oldRemoteId = task.getRemoteId();
                    claims = Claims.getClaimById(oldRemoteId);
                } else {
                    claims = task.getClaim();
                }

                if (claims == null) {
                    final int oldTicketId = task.getRemoteId();
                    final int newTicketId = CommonSingleton.getInstance()
                                                           .getNewRemoteIdFromRecentlyUpdatedClaim(oldTicketId);
                    claims = Claims.getClaimById(newTicketId);
                }

                // A claim that is still local has no server ticket yet, so its notes cannot be
                // posted.
                if (claims == null || claims.isLocal()) {
                    continue;
                }

                // clear before post
                if (nlr != null) {
                    // Ids are cleared so the server does not receive local note ids or the old
                    // claim id.
                    for (Note note : nlr.notes) {
                        note.setId(null);
                        note.setClaimId(null);
                    }
                }

                // Create this note remotely on the ticket now.
                RestManager.getTicket().createBulkNote(claims.getTicketId(), nlr);
                task.delete();
            }
            catch (RetrofitError e)
            {
                Log.e("Error when a Note was created");
                e.printStackTrace();
            }
            catch (Exception e)
            {
                Log.e("Error when a Note was created");
                e.printStackTrace();
            }

        }
    }

    /**
     * For each report old enough, checks the files it references, rewrites photo hashes to the
     * files' server UUIDs, refreshes the timestamp and posts asynchronously. The row is deleted
     * only in the success callback, which also queues a success email; a failure sends an error
     * email and keeps the row.
     */
    private static void syncReports() {
        Log.d(TAG, "syncReports!");

        long current = System.currentTimeMillis();

        for (final SyncTasks task : getSyncByType(Type.OFFLINE_REPORT)) {

            // Example: a timestamp of 12:00:00 at a current time of 12:00:30 is 30 seconds old,
            // below 60, so the report waits; a fresh epoch timestamp always passes.
            if (task.getTimestamp().getTime() + REPORT_DELAY > current) {

                Log.d(TAG, "report delay. not send");
                continue;
            }

            if (TextUtils.isEmpty(task.getJson())) {
                continue;
            }

            ReportWrapper report = ReportWrapper.fromJson(task.getJson());
            if (report == null) {
                continue;
            }

            Log.d(TAG, "post report " + task.getTaskHash());

            boolean isSynced = false;

            // Each photo hash is looked up as a photo file first, then as an attachment file.
            for (ReportWrapper.ReportPhotos photo : report.reportPhotos) {
                String hash = photo.getUuidHash();
                Log.d(TAG, "check photo for hash " + hash);
                UploadFiles file = UploadFiles.getPhotoFileByHash(hash);
                if (file == null) {
                    file = UploadFiles.getAttachmentFileByHash(hash);
                }

                // Any referenced file found with a status other than -6 sets isSynced to true,
                // which here means the report is held back.
                if (file != null && -6 != file.getStatus()) {
                    Log.e(TAG, "non synchronized file! status " + file.getStatus() + ", path " + file.getFilePath());
                    isSynced = true;
                }

                if (file != null) {
                    // update hash before send
                    String fileHash = file.getPhotoUUID();
                    // The photo UUID is preferred, and the attachment UUID is used when the photo
                    // UUID is empty.
                    fileHash = TextUtils.isEmpty(fileHash) ? file.getAttachmentUUID() : fileHash;

                    hash = photo.getUuidHash();

                    // A differing server UUID replaces the stored hash, and the row's JSON is
                    // saved at once so the change survives even if posting is held back.
                    if (!TextUtils.isEmpty(fileHash) && !fileHash.equals(hash)) {
                        Log.d(TAG, "Change local hash! from " + hash + " to " + fileHash);
                        photo.setUuidHash(fileHash);
                        task.setJson(ReportWrapper.toJson(report));
                        task.save();
                    }
                }

            }

            // Refreshed even for held-back reports, so each report is retried no sooner than
            // REPORT_DELAY.
            task.setTimestamp(new Date());
            task.save();

            if (isSynced) {
                continue;
            }

            RestManager.getTicket().postReport(new Callback<ReportModel.ReportResult>() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e(TAG, "post failure! " + retrofitError.getMessage());
                    Email.sendError("FAILURE", "Offline Report Synchronize Error", null, retrofitError);
                }

                @Override
                public void success(ReportModel.ReportResult result, Response response) {
                    Log.d(TAG, "post successful! " + task.getTaskHash());
                    task.delete();

                    String message = "Offline Report with MIXED Content was sent SUCCESSFUL. ";

                    String title = Email.getMailTitle(message + DateUtilities.getCurrentDateTimeAsString());
                    String body = Email.getDefaultBody();
                    // Queuing the email also starts a background sync run.
                    addTask(new Email("SUCCESS", title, body));
                }
            }, report);
        }

    }

    /**
     * Requires a ticket with a non-null, non-zero id. Every upload file under the old id is moved
     * to the new id, each in its own transaction. Then the first task whose remoteId equals the
     * old id is repointed, and its JSON is rewritten only if it is a Ticket carrying the old id.
     */
    public static void updateOfflineData(final int oldFirstRemoteId, final Ticket newTicket) {
        if ((newTicket == null) || (newTicket.getId() == null) || (newTicket.getId() == 0)) {
            Log.e(TAG, "updateOfflineData error while ticket update");
            return;
        }

        Log.i(TAG, "updateOfflineData(). From localId " + oldFirstRemoteId + " to -> newTicket.getId() = " + newTicket.getId());
        List<UploadFiles> fileList = UploadFiles.getClaimById(oldFirstRemoteId);
        for (UploadFiles uf : fileList) {
            ActiveAndroid.beginTransaction();
            try
            {
                uf.setClaimId(newTicket.getId());
                uf.save();

                ActiveAndroid.setTransactionSuccessful();
            }
            finally
            {
                ActiveAndroid.endTransaction();
            }
        }

        // executeSingle returns only one matching row, so any other rows queued under the old id
        // keep it.
        SyncTasks syncTasks = new Select().from(SyncTasks.class).where("remoteId=?", oldFirstRemoteId).executeSingle();
        if (syncTasks == null) {
            return;
        }

        ActiveAndroid.beginTransaction();
        try
        {
            syncTasks.setRemoteId(newTicket.getId());

            java.lang.reflect.Type type = new TypeToken<Ticket>() {
            }.getType();
            Ticket ticketFromDB = BaseModel.getGson().fromJson(syncTasks.getJson(), type);
            // Example: for old id 17 and new id 4021, the row's remoteId becomes 4021, and a
            // ticket payload with id 17 gets id 4021 plus the server's customer id and customer.
            if (oldFirstRemoteId == ticketFromDB.getId()) {
                ticketFromDB.setId(newTicket.getId());
                ticketFromDB.setCustomerId(newTicket.getCustomerId());
                ticketFromDB.setCustomer(newTicket.getCustomer());
                syncTasks.json = BaseModel.getGson().toJson(ticketFromDB, type);
            }

            ActiveAndroid.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "error while updateOfflineData localTicketId " + oldFirstRemoteId + ", " + e.getMessage());
        }
        finally
        {
            ActiveAndroid.endTransaction();
        }


        // Saved after the transaction closes, so the new remoteId is stored even if the JSON
        // rewrite threw and was caught.
        syncTasks.save();
    }

    public Claims getClaim() {
        return claim;
    }

    public String getJson() {
        return json;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public String getTaskHash() {
        return taskHash;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Type getType() {
        return type;
    }

    public void setClaim(final Claims claim) {
        this.claim = claim;
    }

    public void setJson(final String json) {
        this.json = json;
    }

    public void setRemoteId(final int remoteId) {
        this.remoteId = remoteId;
    }

    public void setTaskHash(final String taskHash) {
        this.taskHash = taskHash;
    }

    public void setTimestamp(final Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(final Type type) {
        this.type = type;
    }

    /**
     * Reports the outcome of runAsyncTicketSyncTasks; when offline, complete is called on the
     * caller's thread, and otherwise on the executor thread.
     */
    public interface OnSync {
        public void complete();

        public void failure(SyncOfflineDataError error);
    }

}
