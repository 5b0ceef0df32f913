/*
 * Gives the app its ticket operations by putting a cache of local Claims and ClaimDetails records
 * and a queue of SyncTasks in front of a REST ticket interface. Most callback methods follow one
 * pattern: on server success they save the result locally and pass it on. On a NETWORK failure
 * they build the answer from local storage, or change the local copy and queue a sync task, then
 * report success with a null Response. Other failures go to the caller unchanged. The Observable
 * and blocking methods call the service directly, and the list and detail loads first wait for
 * pending ticket sync tasks to run.
 */
package restmodule.net.rest;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.db.model.ClaimDetails;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.LocalSession;
import com.zalrotia.sdk.db.model.SyncTasks;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.preferences.ReportSettingsStore;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.services.exception.SyncOfflineDataError;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.DateUtilities;
import com.zalrotia.sdk.utils.FileUtils;
import com.zalrotia.sdk.utils.Log;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import exceptions.SessionInvalidException;
import exceptions.UserInvalidException;

import restmodule.models.Assigned;
import restmodule.models.LvgSettings;
import restmodule.models.Pagination;
import restmodule.models.SelfServiceTicketsResults;
import restmodule.models.Session;
import restmodule.models.ticket.Author;
import restmodule.models.ticket.Customer;
import restmodule.models.ticket.SourceTag;
import restmodule.models.ticket.Ticket;
import restmodule.models.ticket.TicketDetailed;
import restmodule.models.ticket.TwilioObject;
import restmodule.models.ticket.notes.Note;
import restmodule.models.ticket.notes.NoteListRequest;
import restmodule.models.ticket.report.ReportModel;
import restmodule.models.ticket.shares.ShareResponse;
import restmodule.net.IRestApi;
import restmodule.net.Rest;
import restmodule.net.wrappers.AcceptArrivalWrapper;
import restmodule.net.wrappers.ReportWrapper;
import restmodule.net.wrappers.TicketWrapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class RestTicket extends Rest {

    private static final String TAG = "!!!! " + RestTicket.class.getSimpleName();
    /**
     * Used for nearly every call. It is built on the normal UI HTTP client and can be swapped
     * through setService.
     */
    private IRestApi.ITicket service;
    /**
     * Built on the long-operation HTTP client. Only the postNewTicket overloads that send a
     * TicketWrapper use it; setService does not replace it.
     */
    private IRestApi.ITicket serviceBackground;
    /**
     * Shared by every instance. It is used here only to turn the custom-field map into an untyped
     * JSON value. Fields marked final, transient or static are skipped, and dates use millisecond
     * precision with an RFC 822 zone offset.
     */
    private static Gson gson = new GsonBuilder()
            .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ")
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
            .create();

    /**
     * Same pattern as the Gson date format but pinned to Locale.US, so the digits and separators
     * do not depend on the device locale.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ", Locale.US);


    /**
     * Both services are created for the same ITicket interface and differ only in the HTTP client,
     * so one method can be sent through either.
     */
    public RestTicket() {
        service = createThreadService(IRestApi.ITicket.class, true, uiHTTPNormalClient, LOG_LEVEL);
        serviceBackground = createThreadService(IRestApi.ITicket.class, true, srvHTTPLongOperationClient, LOG_LEVEL);
    }

    /**
     * Loads are not started until the ticket sync tasks report back. Success and failure both lead
     * to the same load, so a failed sync never blocks the list.
     */
    public void getTickets(final Sort sort, final int offset, final int limit, final Integer range, final Location l, final Callback<Pagination> callerCallback) {

        SyncTasks.runAsyncTicketSyncTasks(new SyncTasks.OnSync() {
            @Override
            public void complete() {
                _getTickets(sort, offset, limit, range, l, callerCallback);
            }

            @Override
            public void failure(SyncOfflineDataError e) {
                _getTickets(sort, offset, limit, range, l, callerCallback);
            }
        });

    }

    /**
     * Can call callerCallback.success twice for one request: first with a full local page, then
     * with nothing more. If the local page is short, it is only called once, with the server page
     * or the server failure.
     */
    private void _getTickets(final Sort sort, final int offset, final int limit, final Integer range, final Location l, final Callback<Pagination> callerCallback) {


        // First we'll load Claims from local storage
        boolean bByLocation = (Sort.SORT_BY_LOCATION == sort);
        // bByLocation picks the local ordering to match the server endpoint used below, so the
        // local page and the server page cover the same slice.
        List<Claims> claimList = Claims.getClaims(bByLocation, offset, limit);
        List<Ticket> tickets = new ArrayList<>();
        for (Claims claims : claimList) {
            tickets.add(Claims.toTicket(claims));
        }

        // Example with limit 20: 20 local claims give eof false, so the local page is posted now
        // and the server reply is only cached. 7 local claims give eof true, so nothing is posted
        // yet and the server reply goes to the caller. A limit of 0 gives eof false and posts an
        // empty page.
        boolean eof = tickets.size() < limit; // An incomplete local page means the web results are returned instead


        // Post a Ticket list that we got locally
        if (!eof) {
            // This line only runs when the page is full, so the second Pagination argument here is
            // always false.
            callerCallback.success(new Pagination<>(tickets, tickets.size() < limit), null);
        }

        // Then we'll load Claims from server
        if (bByLocation) {

            // Latitude and longitude are sent as null when no Location is given, so the server
            // receives no coordinates. The range is passed as given, which may also be null.
            service.getOrderByLocation(offset, limit, range, l != null ? l.getLatitude() : null, l != null ? l.getLongitude() : null, true, callbackGetTickets(limit, callerCallback, eof));

        } else {

            service.getOrderByDate(offset, limit, true, callbackGetTickets(limit, callerCallback, eof));

        }


    }

    /**
     * eof is captured when the callback is created and decides whether this callback may speak to
     * the caller at all. The limit is only used to compute the last-page flag of the server page.
     */
    private Callback<List<Ticket>> callbackGetTickets(final int limit, final Callback<Pagination> callerCallback, final boolean eof) {
        return new Callback<List<Ticket>>() {
            @Override
            public void success(List<Ticket> tickets, Response response) {

                for (Ticket ticket : tickets) {

                    // Every server ticket is cached whether or not it is posted, so the next local
                    // read finds it.
                    Claims claims = ticket.toLocalModel(0);

                    claims.save();

                    // The id is read after save, so each returned ticket carries the id of its
                    // stored Claims row.
                    ticket.setLocalId(claims.getId());
                }

                //Local tickets were already posted, so the web results are not needed
                if (!eof)
                    return;

                // Example: limit 20 and 12 tickets from the server mark the page as the last one;
                // exactly 20 do not.
                Pagination pagination = new Pagination<>(tickets, tickets.size() < limit);

                callerCallback.success(pagination, response);
            }

            @Override
            public void failure(RetrofitError error) {
                // When a local page was posted before the request, the caller keeps only that
                // page; otherwise the failure is passed on to the caller.
                if (eof) {
                    callerCallback.failure(error);
                    return;
                }
                // Reached only after a local page was posted. Both the NETWORK and the HTTP
                // branches end without calling the caller again.
                switch (error.getKind()) {
                    case NETWORK:
                        break;

                    case HTTP:
                    default:
                        return;
                }
            }
        };
    }

    /**
     * Blocking call that returns the service result directly, with no local caching or fallback.
     */
    public List<Ticket> getTicketsAssignedToMe() {
        return service.getTicketsAssignedToMe();
    }

    public Observable<List<Ticket>> getRxTicketsAssignedToMe() {
        return service.getRxTicketsAssignedToMe();
    }

    public Observable<List<Ticket>> getSearchTicket(String search) {
        return service.getTicketSearch(search, true);
    }

    /**
     * A NETWORK failure is answered with Claims.searchClaim on the same text and a null Response.
     * Every other failure kind is passed to the caller.
     */
    public void getSearchTicket(final String search, final Callback<List<Ticket>> callerCallback) {
        service.getTicketSearch(search, true, new Callback<List<Ticket>>() {
            @Override
            public void success(List<Ticket> tickets, Response response) {
                callerCallback.success(tickets, response);
            }

            @Override
            public void failure(RetrofitError error) {
                switch (error.getKind()) {
                    case NETWORK:
                        List<Ticket> claimListByLocalSearch = Claims.searchClaim(search);
                        callerCallback.success(claimListByLocalSearch, null);

                        break;

                    case HTTP:
                    default:
                        callerCallback.failure(error);
                        return;
                }
            }
        });
    }


    /**
     * Selects the endpoint by sort. The range and the location only matter for SORT_BY_LOCATION,
     * and a null location sends null coordinates.
     */
    @Deprecated
    public Observable<List<Ticket>> getOrderByLocation(Sort sort, int offset, int limit, Integer range, LatLng location) {
        return (sort == Sort.SORT_BY_LOCATION) ? service.getTicketsOrderByLocation(offset, limit, range, location != null ? location.latitude : null, location != null ? location.longitude : null, true) : service.getTicketsOrderByDate(offset, limit, true);
    }

    /**
     * Blocking version of the same choice between the location and date endpoints. Nothing is
     * cached locally.
     */
    public List<Ticket> getSortedListTickets(Sort sort, int offset, int limit, Integer range, LatLng location) {
        return (sort == Sort.SORT_BY_LOCATION) ? service.getListTicketsOrderByLocation(offset, limit, range, location != null ? location.latitude : null, location != null ? location.longitude : null, true) : service.getListTicketsOrderByDate(offset, limit, true);
    }

    public Observable<Ticket> getTicketById(final int id) {
        return service.getTicketById(id);
    }

    /**
     * Claims created offline are never requested from the server. They are answered at once from
     * local storage with a null Response.
     */
    public void getTicketById(final int ticketId, final Callback<Ticket> callerCallback) {

        Claims localClaim = Claims.getClaimById(ticketId);

        if (null != localClaim && localClaim.isLocal()) {

            // The local ticket is rebuilt from the id stored in the claim row, not from the
            // ticketId argument.
            Ticket ticket = Claims.fromLocal(localClaim.getTicketId());
            callerCallback.success(ticket, null);
            return;
        }


        service.getTicketById(String.valueOf(ticketId), new Callback<Ticket>() {
            @Override
            public void success(final Ticket ticket, Response response) {

                // The server ticket is stored under its own id before the caller is told, so a
                // later offline read can find it.
                Claims claims = ticket.toLocalModel(ticket.getId());

                claims.save();

                callerCallback.success(ticket, response);
            }

            @Override
            public void failure(RetrofitError error) {
                switch (error.getKind()) {
                    case NETWORK:
                        // Offline reads fall back to the cached ticket for the requested id. If
                        // nothing is cached, whatever Claims.fromLocal returns is passed on as the
                        // result.
                        callerCallback.success(Claims.fromLocal(ticketId), null);
                        break;

                    case HTTP:
                    default:
                        callerCallback.failure(error);
                        return;
                }
            }
        });

    }

    public Observable<TicketDetailed> getTicketDetailed(final int id) {
        return this.service.getTicketDetailed(id);
    }

    /**
     * Same sync-first order as getTickets. The detailed load runs after the ticket sync tasks
     * finish, whatever their outcome.
     */
    public void getTicketDetailed(final int claimId, final Callback<TicketDetailed> callerCallback) {

        SyncTasks.runAsyncTicketSyncTasks(new SyncTasks.OnSync() {
            @Override
            public void complete() {
                _getTicketDetailed(claimId, callerCallback);
            }

            @Override
            public void failure(SyncOfflineDataError e) {
                // Proceed to the rest request even if some tasks gone wrong
                _getTicketDetailed(claimId, callerCallback);
            }
        });
    }

    /**
     * Get ticket detailed by call service and save it data to dataBase.
     * Invoke only from "getTicketDetailed(final int, final Callback<TicketDetailed>)"! (It should invoke after save all sync tasks to database).
     *
     * @param claimId        - claimId of requested ticket.
     * @param callerCallback - callback.
     */
    private void _getTicketDetailed(final int claimId, final Callback<TicketDetailed> callerCallback) {

        // A claim that exists only locally has no server record, so its details are built from
        // ClaimDetails instead of being requested.
        Claims claim = Claims.getClaimById(claimId);

        //Generate offline ticket from local storage!
        if (null != claim && claim.isLocal()) {

            TicketDetailed ticketDetailed = ClaimDetails.fromLocal(claimId);
            callerCallback.success(ticketDetailed, null);
            return;
        }


        service.getTicketDetailed(claimId, new Callback<TicketDetailed>() {
                @Override
                public void success(final TicketDetailed ticketDetailed, Response response) {

                    // Every successful reply overwrites the stored details, so the offline
                    // fallbacks below serve the last server copy.
                    ClaimDetails.toLocal(ticketDetailed);

                    callerCallback.success(ticketDetailed, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    TicketDetailed emptyTicketDetailed = null;
                    switch (error.getKind()) {
                        case NETWORK:
                            // On NETWORK failure the result may be null if the details were never
                            // cached; it is still reported as success.
                            emptyTicketDetailed = ClaimDetails.fromLocal(claimId);
                            callerCallback.success(emptyTicketDetailed, null);
                            break;
                        case HTTP:
                            // For HTTP failures the Retrofit error carries the server response, so
                            // its status can be read. Only 404 gets the local fallbacks; any other
                            // status is passed on.
                            if (error.getResponse().getStatus() == 404) {
                                Log.e(TAG, error.getResponse().getStatus() + " " + error.getResponse().getReason());

                                //Ticket may not be synced yet - try the local copy
                                emptyTicketDetailed = ClaimDetails.fromLocal(claimId);

                                if (emptyTicketDetailed != null) {
                                    Log.i(TAG, "but we have yetUncyncedTicket!");
                                    callerCallback.success(emptyTicketDetailed, null);
                                } else {
                                    //Try to check has new (server) ticketId is local storage
                                    int newTicketId = CommonSingleton.getInstance().getNewRemoteIdFromRecentlyUpdatedClaim(claimId);
                                    // And we'll try to get ticket detailed information by newTicketId
                                    if (newTicketId != -1) {
                                        // -1 from the singleton means no new remote id is recorded
                                        // for this claim. Otherwise the details cached under the
                                        // new id are tried.
                                        TicketDetailed newRemoteClaim = ClaimDetails.fromLocal(newTicketId);
                                        if (newRemoteClaim != null) {
                                            callerCallback.success(newRemoteClaim, null);
                                            Log.i(TAG, "but we have alreadyUpdatedLocalClaim!");
                                            return;
                                        }
                                    }
                                    Log.e(TAG, "yetUncyncedTicket was not found");
                                    callerCallback.failure(error);
                                }
                            } else {
                                callerCallback.failure(error);
                            }
                            break;
                        // CONVERSION and UNEXPECTED errors are passed to the caller with no local
                        // fallback.
                        default:
                            callerCallback.failure(error);
                    }
                }
            }

        );

    }


    /**
     * Blocking bulk note creation that returns the created notes. No local copy or sync task is
     * made.
     */
    public List<Note> createBulkNote(int id, NoteListRequest noteListRequest) {
        return service.createBulkNote(id, noteListRequest);
    }

    /**
     * Offline, the note is built locally, queued as a sync task and put at the front of the cached
     * details. The caller gets it with a null Response, just as it would get a server note.
     */
    public void createNote(final int claimId, final String note, final Callback<Note> callerCallback) {
        service.createNote(claimId, note, new Callback<Note>() {
            @Override
            public void success(Note local_note, Response response) {
                callerCallback.success(local_note, response);
            }

            @Override
            public void failure(RetrofitError error) {
                switch (error.getKind()) {
                    case NETWORK:

                        Note localNote = new Note();

                        Author author = new Author();
                        Users currentUser = Users.getCurrentUserLogin();
                        // The author fields of the signed-in user are copied so the note can be
                        // shown before it reaches the server; a self-service customer has none.
                        if (currentUser != null) {
                            author.setId(currentUser.getUserId());
                            author.setFirstName(currentUser.getFirstName());
                            author.setLastName(currentUser.getLastName());
                            author.setEmail(currentUser.getEmail());
                        }
                        localNote.setAuthor(author);
                        // The cast keeps the low 32 bits of the current time in milliseconds, so
                        // the id can be negative. It is not a server id.
                        localNote.setId((int) System.currentTimeMillis());
                        localNote.setClaimId(claimId);
                        localNote.setContent(note);
                        localNote.setCreatedAt(new Date());
                        localNote.setUpdatedAt(new Date());


                        Claims claim = Claims.getClaimById(claimId);
                        // The claim is looked up only to attach the queued note to it. The note is
                        // sent later by the sync task.
                        SyncTasks.addTask(claim, localNote);

                        //Update ticket details also
                        TicketDetailed claimDetails = ClaimDetails.fromLocal(claimId);
                        if (claimDetails != null) {
                            List<Note> noteList = claimDetails.getNotes();
                            if (noteList != null) {
                                // Index 0 keeps the newest note first in the cached list. A
                                // missing list is replaced by a new one holding just this note.
                                noteList.add(0, localNote);
                            } else {
                                List<Note> list = new ArrayList<Note>();
                                list.add(localNote);
                                claimDetails.setNotes(list);
                            }
                            ClaimDetails.toLocal(claimDetails);
                        }

                        callerCallback.success(localNote, null);
                        break;
                    default:
                        callerCallback.failure(error);
                }
            }
        });
    }

    public Note createNote(int id, String note) {
        return service.createNote(id, note);
    }

    /**
     * Both branches share the same success and failure handling. They differ only in the endpoint
     * and in the self-service key and token added to the request.
     */
    public void getNotes(final int claimId, final int offset, final int limit, final Callback<Pagination> callerCallback) {

        // Self-service application type
        if (ApplicationType.getApplicationType() == 5) {

            Claims c = Claims.getClaimById(claimId);
            // Needs a stored claim for claimId with a saved session, as
            // getSelfServiceTicketDetails and getSelfServiceTickets store. The key and token come
            // from that session, not from SessionPrefs.
            Session selfSession = c.getSession().toSession();
            service.getSelfServiceNotes(claimId, offset, limit, selfSession.getSelfServiceAuthKey(), selfSession.getSelfServiceAuthToken(), new Callback<List<Note>>() {
                @Override
                public void success(List<Note> notes, Response response) {

                    successNotesResponse(claimId, offset, notes, limit, response, callerCallback);

                }

                @Override
                public void failure(RetrofitError error) {

                    failureNotesResponse(claimId, callerCallback, error);

                }
            });
        } else {
            service.getNotes(claimId, offset, limit, new Callback<List<Note>>() {@Override
            public void success(List<Note> notes, Response response) {
                successNotesResponse(claimId, offset, notes, limit, response, callerCallback);
            }

                @Override
                public void failure(RetrofitError error) {

                    failureNotesResponse(claimId, callerCallback, error);

                }
            });

        }
    }

    // on network failure, we are presenting local notes.
    private void failureNotesResponse(int claimId, Callback<Pagination> callerCallback, RetrofitError error) {
        // Only NETWORK failures are replaced by cached notes. Every other kind goes to the caller.
        switch (error.getKind()) {
            case NETWORK:

                TicketDetailed td = ClaimDetails.fromLocal(claimId);
                // The last-page flag is always true here, so the caller stops paging offline.
                // Missing cached details give an empty list.
                callerCallback.success(new Pagination<Note>(td != null ? td.getNotes() : new ArrayList<Note>(), true), null);
                break;
            default:
                callerCallback.failure(error);
        }
    }

    //whenever we are scrolling to first page, we replace notes in ticketDetailed table.
    //When new pull we add in batches.
    private void successNotesResponse(int claimId, int offset, List<Note> notes, int limit, Response response, Callback<Pagination> callerCallback) {
        // Requires cached details for the claim. Server notes are merged into them so
        // failureNotesResponse can serve them offline.
        TicketDetailed ticketDetailed = ClaimDetails.fromLocal(claimId);
        List<Note> actualNotes = ticketDetailed.getNotes();

        if (actualNotes == null) {
            actualNotes = new ArrayList<>();
            ticketDetailed.setNotes(actualNotes);
        }

        // An offset of 1 is treated as the first page. The stored notes are cleared so a refresh
        // replaces them, and any other offset appends.
        if (offset == 1) {
            actualNotes.clear();
        }

        actualNotes.addAll(notes);
        ClaimDetails.toLocal(ticketDetailed);

        // The caller gets only the page just fetched, not the merged list. Example: limit 20 and
        // 20 notes returned means more pages may follow.
        Pagination pagination = new Pagination<>(notes, notes.size() < limit);

        callerCallback.success(pagination, response);
    }

    /**
     * This and the next two methods return the service Observables directly. Nothing is cached
     * locally and there is no offline fallback.
     */
    public Observable<Note> postNote(int id, String note) {
        return service.rxPostNote(id, note);
    }

    public Observable<Note> postNoteBulk(int id, JsonObject noteList) {
        return service.rxPostNoteBulk(id, noteList);
    }


    public Observable<Note> putNote(int id, String note, int noteId) {
        return service.rxPutNote(id, noteId, note);
    }

    /**
     * The service takes longitude before latitude. A null location or source tag is sent as null.
     */
    public Observable<Ticket> newTicket(String requestId, String referenceUID,
                                LatLng location,
                                SourceTag sourceTagId,
                                String firstName,
                                String lastName,
                                String address,
                                String city,
                                String state,
                                String zip,
                                String accountUid,
                                String videoCapture) {
        return service.rxPostNew(requestId,
                referenceUID,
                location != null ? location.longitude : null,
                location != null ? location.latitude : null,
                sourceTagId != null ? sourceTagId.getSourceTagOrTenantId() : null,
                firstName,
                lastName,
                address,
                city,
                state,
                zip,
                accountUid,
                videoCapture);
    }

    /**
     * Sends the request as a callback call with no local fallback. Failures reach the callback
     * directly.
     */
    @Deprecated
    public void postNew(String requestId, String referenceUID,
                        LatLng location,
                        SourceTag sourceTagId,
                        String firstName,
                        String lastName,
                        String address,
                        String city,
                        String state,
                        String zip,
                        String accountUid,
                        String videoCapture,
                        Callback<Ticket> callback) {

        //Replace null or empty first name with some text
        if (TextUtils.isEmpty(firstName) || firstName.trim().length() == 0)
            firstName = "Please enter First Name";
        // isEmpty is checked first, so a null name never reaches trim. A name of only spaces, such
        // as "   ", passes isEmpty but has a trimmed length of 0, so it is replaced too.
        if (TextUtils.isEmpty(lastName) || lastName.trim().length() == 0)
            lastName = "Please enter Last Name";

        service.postNew(requestId, referenceUID,
                location != null ? location.longitude : null,
                location != null ? location.latitude : null,
                sourceTagId != null ? sourceTagId.getSourceTagOrTenantId() : null,
                firstName,
                lastName,
                address,
                city,
                state,
                zip,
                accountUid,
                videoCapture, callback);

    }

    /**
     * Offline, a local ticket is built from the arguments and saved as a Claims row marked local.
     * The caller receives it with a null Response instead of the server ticket.
     */
    public void createTicket(final String referenceUID,
                             final Location location,
                             final SourceTag sourceTag,
                             final String firstName,
                             final String lastName,
                             final String address,
                             final String city,
                             final String state,
                             final String zip,
                             String accountUid,
                             final String videoCapture,
                             final HashMap<String, String> customFields,
                             final Callback<Ticket> callback) {

        //Replace null or empty first name with some text
        String _firstName = TextUtils.isEmpty(firstName) || firstName.trim().length() == 0
                ? "Please enter First Name"
                : firstName;


        String _lastName = TextUtils.isEmpty(lastName) || lastName.trim().length() == 0
                ? "Please enter Last Name"
                : lastName;

        // The request id is made once before the call, so the offline ticket keeps the same id as
        // the request that failed.
        final String requestId = FileUtils.getRequestUUID();

        service.createTicket(requestId,
                referenceUID,
                location != null ? location.getLongitude() : null,
                location != null ? location.getLatitude() : null,
                sourceTag != null ? sourceTag.getSourceTagOrTenantId() : null,
                _firstName,
                _lastName,
                address,
                city,
                state,
                zip,
                accountUid,
                videoCapture,
                customFields,
                new Callback<Ticket>() {
                    @Override
                    public void success(Ticket ticket, Response response) {
                        callback.success(ticket, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        switch (error.getKind()) {
                            case NETWORK:

                                Ticket localTicket = new Ticket();

                                // The low 32 bits of the current time in milliseconds. isLocal
                                // marks the row so getTicketById and _getTicketDetailed answer it
                                // from storage.
                                localTicket.setId((int) System.currentTimeMillis());
                                localTicket.isLocal = true;
                                localTicket.setRequestId(requestId);
                                localTicket.setReferenceUid(referenceUID);
                                localTicket.setLocationAsLatLng(location);
                                localTicket.setVideoCapture(videoCapture);
                                localTicket.setCustomer(new Customer());
                                localTicket.getCustomer().setFirstName(_firstName);
                                localTicket.getCustomer().setLastName(_lastName);
                                localTicket.getCustomer().setAddress(address);
                                localTicket.getCustomer().setCity(city);
                                localTicket.getCustomer().setState(state);
                                localTicket.getCustomer().setZip(zip);
                                localTicket.getCustomer().setPhone("");
                                localTicket.getCustomer().setAccountUid(accountUid);

                                localTicket.setTicketStatus(Ticket.TicketStatus.TICKET_STATUS_OPEN);
                                localTicket.setCreatedAt(new Date());
                                localTicket.setRefreshedAt(new Date());
                                localTicket.setSourceTag(sourceTag);
                                // This replaces the videoCapture value set earlier, so an
                                // offline-created ticket is saved with "both" whatever was passed.
                                localTicket.setVideoCapture("both");

                                try {
                                    // The map is written to JSON and read back as an untyped
                                    // value, giving the ticket a generic structure Gson built. Any
                                    // exception is logged and leaves the custom fields unset.
                                    Type customFieldsMapType = new TypeToken<HashMap<String, String>>() {
                                    }.getType();
                                    String json = gson.toJson(customFields, customFieldsMapType);
                                    Type type = new TypeToken<Object>() {
                                    }.getType();
                                    localTicket.setCustomFields(gson.fromJson(json, type));
                                } catch (Exception ex) {
                                    Log.e("RestTicket", "createTicket - custom fields error -" + ex);
                                }
                                localTicket.setSourceTag(sourceTag);
                                // The saved row is keyed by the ticket id made above. This must
                                // happen before success so the caller can load the ticket by that
                                // id.
                                localTicket.toLocalModel(localTicket.getId()).save();
                                callback.success(localTicket, null);

                                break;
                            default: {
                                callback.failure(error);
                            }
                        }
                    }
                });
    }

    /**
     * The session check runs before the user check, and each failure throws its own checked
     * exception before any request is made.
     */
    public Ticket postNewTicket(Users user, String requestId, Ticket ticket) throws SessionInvalidException, UserInvalidException {

        // Checking if the session has not been logged out
        if (!Session.sessionValidation()) {
            throw new SessionInvalidException();
        }

        // Checking that the user still matches the stored session
        Session userSession = SessionPrefs.getSession();

        // Compares the given user with the session stored in SessionPrefs. A mismatch stops the
        // upload.
        if (!Session.userValidation(user, userSession)) {
            throw new UserInvalidException();
        }

        TicketWrapper ticketWrapper = new TicketWrapper();
        ticketWrapper.setTicketWithSpecificFields(ticket);
        // Blocking call on the long-operation client. The wrapper carries only the fields that
        // setTicketWithSpecificFields copies from the ticket.
        return serviceBackground.postNewTicket(requestId, ticketWrapper);
    }

    /**
     * Blocking form with separate fields on the normal client, longitude before latitude. It does
     * no name replacement and no local fallback.
     */
    public Ticket postNewTicket(String requestId, String referenceUID, Location location, SourceTag sourceTagId, String firstName, String lastName, String address, String city, String state, String zip, String accountUid, String videoCapture) {
        return service.postNewTicket(requestId, referenceUID,
                location != null ? location.getLongitude() : null,
                location != null ? location.getLatitude() : null,
                sourceTagId != null ? sourceTagId.getSourceTagOrTenantId() : null,
                firstName, lastName, address, city, state, zip, accountUid, videoCapture);

    }

    /**
     * Same upload as the validated overload but with no session or user checks.
     */
    public Ticket postNewTicket(String requestId, Ticket ticket) {

        TicketWrapper ticketWrapper = new TicketWrapper();
        ticketWrapper.setTicketWithSpecificFields(ticket);
        return serviceBackground.postNewTicket(requestId, ticketWrapper);

    }


    /**
     * Replaces only the foreground service. Background uploads keep their original service.
     */
    public void setService(IRestApi.ITicket service) {
        this.service = service;
    }


    /**
     * Offline, the cached ticket is changed in place, saved, queued as a PUT_TICKET sync task and
     * copied into the cached details if any, then returned with a null Response.
     */
    @Deprecated
    public void updateTicket(final int id, final String referenceUID,
                             final LatLng location,
                             final SourceTag sourceTagId,
                             final String firstName,
                             final String lastName,
                             final String address,
                             final String city,
                             final String state,
                             final String zip,
                             final String accountUid,
                             final Integer version,
                             final Callback<Ticket> callback) {

        service.updateTicket(id, referenceUID,
                location != null ? location.longitude : null,
                location != null ? location.latitude : null,
                sourceTagId != null ? sourceTagId.getSourceTagOrTenantId() : null,
                firstName,
                lastName,
                address,
                city,
                state,
                zip,
                accountUid,
                version, new Callback<Ticket>() {
                    @Override
                    public void success(Ticket ticket, Response response) {
                        callback.success(ticket, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        switch (error.getKind()) {
                            case NETWORK:

                                // Requires a cached ticket for id, because its fields are set
                                // directly.
                                Ticket localTicket = Claims.fromLocal(id);
                                localTicket.setReferenceUid(referenceUID);
                                localTicket.setLatLng(location);
                                localTicket.getCustomer().setFirstName(firstName);
                                localTicket.getCustomer().setLastName(lastName);
                                localTicket.getCustomer().setAddress(address);
                                localTicket.getCustomer().setCity(city);
                                localTicket.getCustomer().setState(state);
                                localTicket.getCustomer().setZip(zip);
                                localTicket.getCustomer().setPhone("");
                                localTicket.setSourceTag(sourceTagId);
                                // createdAt and refreshedAt are both reset to the time of the
                                // failed request.
                                localTicket.setCreatedAt(new Date());
                                localTicket.setRefreshedAt(new Date());

                                Claims claims = localTicket.toLocalModel(localTicket.getId());
                                claims.setClaimDisplayName(localTicket.getDisplayName());
                                claims.setReferenceUID(localTicket.getReferenceUid());
                                // The display name and reference are set on the row before the
                                // save so lists show the edited values. The task then refers to
                                // the saved row.
                                claims.save();

                                SyncTasks.addTask(SyncTasks.Type.PUT_TICKET, localTicket, claims);


                                //Update ticket details also
                                TicketDetailed ticketDetailed = ClaimDetails.fromLocal(id);

                                // The details cache is optional here. Without it, only the list
                                // row and the sync task change.
                                if (ticketDetailed != null) {
                                    ticketDetailed.setReferenceUid(referenceUID);
                                    ticketDetailed.setLatLng(location);
                                    ticketDetailed.getCustomer().setFirstName(firstName);
                                    ticketDetailed.getCustomer().setLastName(lastName);
                                    ticketDetailed.getCustomer().setAddress(address);
                                    ticketDetailed.getCustomer().setCity(city);
                                    ticketDetailed.getCustomer().setState(state);
                                    ticketDetailed.getCustomer().setZip(zip);
                                    ticketDetailed.setSourceTag(sourceTagId);

                                    ClaimDetails.toLocal(ticketDetailed);
                                }

                                callback.success(localTicket, null);

                                break;
                            default:
                                callback.failure(error);
                        }
                    }
                });

    }

    /**
     * Observable form sent to the PUT endpoint as-is, with longitude before latitude. accountUid
     * and version are passed through unchanged.
     */
    public Observable<Ticket> updateTicket(final int id, final String referenceUID,
                                   final LatLng location,
                                   final SourceTag sourceTagId,
                                   final String firstName,
                                   final String lastName,
                                   final String address,
                                   final String city,
                                   final String state,
                                   final String zip,
                                   String accountUid,
                                   final Integer version) {

        return service.rxPutNew(id, referenceUID,
                location != null ? location.longitude : null,
                location != null ? location.latitude : null,
                sourceTagId != null ? sourceTagId.getSourceTagOrTenantId() : null,
                firstName,
                lastName,
                address,
                city,
                state,
                zip,
                accountUid,
                version);
    }

    /**
     * Blocking update that sends the whole ticket in a wrapper. It does not touch local storage.
     */
    public Ticket updateTicket(@NonNull final Ticket ticket) {
        TicketWrapper ticketWrapper = new TicketWrapper();
        ticketWrapper.setTicket(ticket);
        return service.updateTicket(ticket.getId(), ticketWrapper);
    }


    /**
     * The server replies with a TicketDetailed. It is cached as both the list row and the details
     * before the caller gets it.
     */
    public void updateTicket(@NonNull final Ticket ticket, final Callback<Ticket> callback) {

        TicketWrapper ticketWrapper = new TicketWrapper();
        ticketWrapper.setTicket(ticket);
        service.updateTicket(ticket.getId(), ticketWrapper, new Callback<TicketDetailed>() {

            @Override
            public void success(final TicketDetailed ticketDetailed, Response response) {

                ticketDetailed.toLocalModel(ticketDetailed.getId()).save();
                ClaimDetails.toLocal(ticketDetailed);

                // Passing a TicketDetailed to a Callback<Ticket> compiles only because
                // TicketDetailed is a Ticket, so callers get the full details object.
                callback.success(ticketDetailed, response);
            }

            @Override
            public void failure(RetrofitError error) {
                switch (error.getKind()) {
                    case NETWORK:

                        //Update save ticket
                        Claims claims = ticket.toLocalModel(ticket.getId());
                        // The row is saved before the sync task is queued so the task refers to
                        // stored data. It is saved again below with the display name and
                        // reference.
                        claims.save();
                        SyncTasks.addTask(SyncTasks.Type.PUT_TICKET, ticket, claims);

                        //Update ticket details also
                        TicketDetailed ticketDetailed = ClaimDetails.fromLocal(ticket.getId());

                        // Requires cached details for the ticket and, for tickets that are not
                        // local, loaded server settings.
                        ticketDetailed.setReferenceUid(ticket.getReferenceUid());
                        ticketDetailed.setLatLng(ticket.getLatLng());

                        //Non-local tickets get their display name rebuilt from the ticket label
                        if (!ticket.isLocal()) {
                            LvgSettings mServerSettings = CommonSingleton.getInstance().getServerSetting();
                            // Example: label "Claim", empty reference and id 42 give "Claim #42".
                            // With reference "A-7" it gives "Claim #A-7".
                            ticketDetailed.setDisplayName(mServerSettings.getTicketLabel() + " #" + (TextUtils.isEmpty(ticket.getReferenceUid()) ? ticket.getId() : ticket.getReferenceUid()));
                        }
                        ticketDetailed.setVideoCapture(ticket.getVideoCapture());
                        ticketDetailed.getCustomer().setFirstName(ticket.getCustomer().getFirstName());
                        ticketDetailed.getCustomer().setLastName(ticket.getCustomer().getLastName());
                        ticketDetailed.getCustomer().setAddress(ticket.getCustomer().getAddress());
                        ticketDetailed.getCustomer().setCity(ticket.getCustomer().getCity());
                        ticketDetailed.getCustomer().setState(ticket.getCustomer().getState());
                        ticketDetailed.getCustomer().setZip(ticket.getCustomer().getZip());
                        ticketDetailed.getCustomer().setAccountUid(ticket.getCustomer().getAccountUid());
                        ticketDetailed.setSourceTag(ticket.getSourceTag());
                        ticketDetailed.setCustomFields(ticket.getCustomFields());

                        claims.setClaimDisplayName(ticketDetailed.getDisplayName());
                        claims.setReferenceUID(ticket.getReferenceUid());
                        claims.save();

                        ClaimDetails.toLocal(ticketDetailed);

                        // The caller gets back the ticket it passed in, not the changed details,
                        // with a null Response to mark the offline path.
                        callback.success(ticket, null);
                        break;
                    default:
                        callback.failure(error);
                }
            }
        });

    }

    public void inspectionComplete(final int claimId, final Callback<Ticket> callback) {
        // The completion time is sent as an ISO string taken when the request starts.
        String inspectionCompleteAt = DateUtilities.getDateTimeAsISOString(new Date(System.currentTimeMillis()));

        service.putInspectionComplete(claimId, inspectionCompleteAt, new Callback<Ticket>() {
            @Override
            public void success(Ticket ticket, Response response) {
                callback.success(ticket, response);
            }

            @Override
            public void failure(RetrofitError error) {
                switch (error.getKind()) {
                    case NETWORK:

                        // The offline time is taken when the failure arrives, so it can be later
                        // than the time sent to the server.
                        Date completed = new Date();
                        Ticket localTicket = Claims.fromLocal(claimId);

                        localTicket.setInspectionCompletedAt(completed);
                        //Update save ticket
                        Claims claims = localTicket.toLocalModel(claimId);
                        claims.save();
                        // The completion is queued as a general PUT_TICKET task, while completeJob
                        // uses the JOB_COMPLETE type.
                        SyncTasks.addTask(SyncTasks.Type.PUT_TICKET, localTicket, claims);
                        //Update ticket details also

                        TicketDetailed ticketDetailed = ClaimDetails.fromLocal(claimId);
                        if (ticketDetailed != null) {
                            ticketDetailed.setInspectionCompletedAt(completed);

                            ClaimDetails.toLocal(ticketDetailed);
                        }

                        callback.success(localTicket, null);

                        break;
                    default:
                        callback.failure(error);
                }
            }
        });
    }


    public void acceptAssignment(int id, Callback<Assigned> callback) {
        service.acceptAssignment(id, 1, callback);
    }

    /**
     * Before call this method add 'AcceptArrivalSyncTask' to database (task should be save in db before invoke this method)!;
     *
     * @param arrivalWrapperParam - Wrapper object for confirm arrival on server. Set 'null' for using default wrapper.
     * @param callback            - Callback for back data (tiket, errors).
     */
    public void acceptArrival(@Nullable final AcceptArrivalWrapper arrivalWrapperParam, final int claimId, @Nullable final Callback<Ticket> callback) {
        // The claim id is also the ticket id used for the default wrapper and for the local
        // records.
        final int ticketId = claimId;
        // A null wrapper is replaced by AcceptArrivalWrapper.getDefault for this ticket. The saved
        // task and its removal both rely on the wrapper's hash.
        final AcceptArrivalWrapper arrivalWrapper = arrivalWrapperParam != null ? arrivalWrapperParam : AcceptArrivalWrapper.getDefault(ticketId);
        service.acceptArrival(claimId, arrivalWrapper, new Callback<Ticket>() {
            @Override
            public void success(Ticket ticket, Response response) {
                // The task saved beforehand, as the Javadoc asks, is removed by the wrapper hash
                // only after the server accepts the arrival.
                SyncTasks.removeSyncTask(arrivalWrapper.getHash(), SyncTasks.Type.CONFIRM_ARRIVAL);
                if (callback != null)
                    callback.success(ticket, response);

            }

            @Override
            public void failure(RetrofitError error) {
                switch (error.getKind()) {
                    case NETWORK:

                        //Save to local ticket arrival date
                        Ticket localTicket = Claims.fromLocal(claimId);
                        localTicket.setArrivalConfirmedAt(arrivalWrapper.getArrivalDate());
                        Claims claims = localTicket.toLocalModel(ticketId);
                        claims.save();

                        // Offline, the arrival is queued with the same wrapper, so the later sync
                        // sends the arrival date recorded here.
                        SyncTasks.addTask(SyncTasks.Type.CONFIRM_ARRIVAL, arrivalWrapper);

                        //Save to local ticketDetailed arrival date
                        TicketDetailed ticketDetailed = ClaimDetails.fromLocal(ticketId);
                        if (ticketDetailed != null) {
                            ticketDetailed.setArrivalConfirmedAt(arrivalWrapper.getArrivalDate());
                            ClaimDetails.toLocal(ticketDetailed);
                        }

                        // The callback is optional, so every path checks it before use.
                        if (callback != null) {
                            callback.success(localTicket, null);
                        }
                        break;
                    default:
                        if (callback != null)
                            callback.failure(error);
                }
            }
        });
    }

    /**
     * This and the next two share methods call the service directly, with no local storage or
     * offline handling.
     */
    public void createTicketShares(int id, ArrayList<String> recipients, String message, Callback<List<ShareResponse>> callback) {
        service.createTicketShares(id, recipients, message, callback);
    }

    public void deleteTiketShare(int shareId, Callback<ShareResponse> callback) {
        service.deleteShare(shareId, callback);
    }

    public void getTicketShares(int ticketId, Callback<List<ShareResponse>> callback) {
        service.getTicketShares(ticketId, callback);
    }

    /**
     * Picks both the local claim order and the server endpoint in the ticket list methods.
     */
    public enum Sort {
        SORT_BY_DATE,
        SORT_BY_LOCATION
    }

    /**
     * Same offline pattern as inspectionComplete, but it sets the job completion time and queues a
     * JOB_COMPLETE task.
     */
    public void completeJob(final int claimId, final Callback<Ticket> callback) {
        String jobCompleteAt = DateUtilities.getDateTimeAsISOString(new Date(System.currentTimeMillis()));

        service.completeJob(claimId, jobCompleteAt, new Callback<Ticket>() {
            @Override
            public void success(Ticket object, Response response) {
                callback.success(object, response);
            }

            @Override
            public void failure(RetrofitError error) {
                switch (error.getKind()) {
                    case NETWORK:

                        Date completed = new Date();
                        Ticket localTicket = Claims.fromLocal(claimId);

                        localTicket.setJobCompletedAt(completed);
                        //Update save ticket
                        Claims claims = localTicket.toLocalModel(claimId);
                        claims.save();
                        SyncTasks.addTask(SyncTasks.Type.JOB_COMPLETE, localTicket, claims);
                        //Update ticket details also

                        TicketDetailed ticketDetailed = ClaimDetails.fromLocal(claimId);
                        if (ticketDetailed != null) {
                            ticketDetailed.setJobCompletedAt(completed);

                            ClaimDetails.toLocal(ticketDetailed);
                        }

                        callback.success(localTicket, null);

                        break;
                    default:
                        callback.failure(error);
                }
            }
        });
    }

    /**
     * Blocking request with the current time. Its result is not used, and there is no offline
     * fallback.
     */
    public void completeJobSync(final int claimId) {

        String jobCompleteAt = DateUtilities.getDateTimeAsISOString(new Date(System.currentTimeMillis()));

        service.completeJob(claimId, jobCompleteAt);
    }

    /**
     * Passes the result and any error to the caller unchanged.
     */
    public void getReport(final Callback<ReportModel.ReportResult> callback, int id) {
        service.getReport(id, new Callback<ReportModel.ReportResult>() {
            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }

            @Override
            public void success(ReportModel.ReportResult reportResult, Response response) {
                callback.success(reportResult, response);
            }


        });
    }

    /**
     * Builds the ReportWrapper from the separate parts and sends it. Results go to the caller
     * unchanged, and the callback must not be null.
     */
    public void postReport(final Callback<ReportModel.ReportResult> callback, int ticketId, int templateId, ArrayList<ReportWrapper.ReportPhotos> photos, ArrayList<ReportWrapper.ReportAnswers> answers) {

        ReportWrapper reportWrapper = new ReportWrapper(ticketId, templateId, photos, answers);
        service.postReport(reportWrapper, new Callback<ReportModel.ReportResult>() {
            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }

            @Override
            public void success(ReportModel.ReportResult reportResult, Response response) {
                callback.success(reportResult, response);
            }
        });
    }

    /**
     * The callback may be null, in which case the result is dropped.
     */
    public void postReport(final Callback<ReportModel.ReportResult> reportResultCallback, ReportWrapper reportWrapper) {
        service.postReport(reportWrapper, new Callback<ReportModel.ReportResult>() {
            @Override
            public void failure(RetrofitError error) {
                if (reportResultCallback != null) {
                    reportResultCallback.failure(error);
                }
            }

            @Override
            public void success(ReportModel.ReportResult reportResult, Response response) {

                if (reportResultCallback != null) {
                    reportResultCallback.success(reportResult, response);
                }
            }
        });
    }

    /**
     * Successful settings are stored and the tenant logo cached before the caller is told.
     * Offline, the stored copy is used.
     */
    public void getReportSettings(final Callback<ReportModel.Settings> callback) {

        service.getReportSettings(new Callback<ReportModel.Settings>() {
            @Override
            public void failure(RetrofitError error) {
                // Any error kind uses the stored settings once server settings are loaded. The
                // stored value may itself be null and is still reported as success.
                if (CommonSingleton.getInstance().getServerSetting() == null) {
                    callback.failure(error);
                } else {
                    ReportModel.Settings settings = ReportSettingsStore.get();

                    callback.success(settings, null);
                }
            }

            @Override
            public void success(ReportModel.Settings settings, Response response) {
                ReportSettingsStore.set(settings);
                ReportSettingsStore.cacheTenantLogo();
                callback.success(settings, response);
            }
        });

    }

    public void getReportSettingsByTicketId(final Callback<ReportModel.Settings> callback, int ticketId) {

        service.getReportSettingsByTicketId(ticketId, new Callback<ReportModel.Settings>() {
            @Override
            public void failure(RetrofitError error) {

                // Unlike getReportSettings, a missing stored copy is reported as the original
                // failure instead of a null success.
                if (CommonSingleton.getInstance().getServerSetting() == null) {
                    callback.failure(error);
                } else {

                    ReportModel.Settings settings = ReportSettingsStore.get();

                    if (settings != null)
                        callback.success(settings, null);
                    else
                        callback.failure(error);
                }
            }

            @Override
            public void success(ReportModel.Settings reportSetting, Response response) {

                ReportSettingsStore.set(reportSetting);
                ReportSettingsStore.cacheTenantLogo();
                callback.success(reportSetting, response);
            }
        });
    }

    public void getCapabilityToken(int claimId, String roomName, Callback<TwilioObject> callback) {

        service.getCapabilityToken(claimId, roomName, callback);
    }

    /**
     * Takes the file id and auth token from the content URL, downloads through the service and
     * writes the whole body to internalFilePath.
     */
    public void downloadFile(final Callback<File> callback, @NonNull String filePath, @NonNull final String internalFilePath) {
        String urlWithAuthKey = "https://" + filePath;

        String server = CommonSingleton.getInstance().getLvgConf().getAPIServerConf().server;

        // Removes the configured API server followed by a slash, so only the path and query
        // remain.
        urlWithAuthKey = urlWithAuthKey.replace(server + "/", "");

        String[] parts = urlWithAuthKey.split("api/content_entities/");

        // Everything after "api/content_entities/" is split on "t=". The token is the text between
        // the first and second "t=". A path without the marker or without "t=" throws
        // ArrayIndexOutOfBoundsException.
        String[] authTokenSplits = parts[1].split("t=");

        String tokenAuth = authTokenSplits[1];

        // Example: after the marker, "123/download?t=abc" gives file id "123" and token "abc".
        String[] splitFileId = parts[1].split("/download");

        String fileId = splitFileId[0];

        service.downloadFile(fileId, tokenAuth, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                try {

                    File desFile = new File(internalFilePath);
                    // The stream is closed in finally, even if the write fails. Any IOException
                    // goes to the caller as an unexpected RetrofitError with the response URL.
                    FileOutputStream fos = new FileOutputStream(desFile);
                    try {
                        fos.write(((TypedByteArray) response.getBody()).getBytes());
                    } finally {
                        fos.close();
                    }
                    callback.success(desFile, response);

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("CustomLog", "crash " + e.getMessage());
                    callback.failure(RetrofitError.unexpectedError(response.getUrl(), e));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });

    }

    /**
     * The session key and token appear twice because the service method takes them twice. A null
     * otherFieldsString is passed through as null.
     */
    public void getSelfServiceTicketDetails(@NonNull final Session s, final int claimId, String otherFieldsString, final Callback<TicketDetailed> callback) {

        service.getSelfServiceTicketDetails(s.getSelfServiceAuthKey(), s.getSelfServiceAuthToken(), claimId, s.getSelfServiceAuthKey(), s.getSelfServiceAuthToken(), otherFieldsString, new Callback<TicketDetailed>() {
            @Override
            public void success(final TicketDetailed object, Response response) {

                // The claim is saved with the session attached, so getNotes can read the
                // self-service key and token from it later.
                LocalSession localSession = Session.toLocalSession(s);
                Claims claims = object.toLocalModel(object.getId());

                claims.setSession(localSession);
                claims.save();

                ClaimDetails.toLocal(object);
                // The current ticket id set in the singleton is the local row id of the saved
                // claim, not the server id.
                CommonSingleton.getInstance().setCurrentTicketId(claims.getId());
                callback.success(object, response);
            }

            @Override
            public void failure(RetrofitError error) {
                switch (error.getKind()) {
                    case NETWORK:
                        Log.d(TAG + " get from cache claimId = " + claimId);


                        // Offline, the cached details are returned with a null Response. They may
                        // be null if this claim was never loaded.
                        TicketDetailed ticketDetailed = ClaimDetails.fromLocal(claimId);
                        callback.success(ticketDetailed, null);
                        break;


                    default: {
                        callback.failure(error);
                    }
                }
            }
        });


    }


    /**
     * Same request with no extra fields requested.
     */
    @Deprecated
    public void getSelfServiceTicketDetails(@NonNull final Session s, final int claimId, final Callback<TicketDetailed> callerCallback) {
        Log.d(TAG + "DEPRECATED getSelfServiceTicketDetails. claimId = " + claimId);
        getSelfServiceTicketDetails(s, claimId, null, callerCallback);
    }

    /**
     * Each returned ticket is cached with the session attached. Offline, every locally stored
     * claim is converted back into a ticket.
     */
    public void getSelfServiceTickets(@NonNull final Session s, final Callback<List<Ticket>> callbackToContext) {

        // The session key and token are sent twice, with the fixed "tickets_list" value between
        // them, matching the service signature.
        service.getSelfServiceTickets(s.getSelfServiceAuthKey(), s.getSelfServiceAuthToken(), "tickets_list", s.getSelfServiceAuthKey(), s.getSelfServiceAuthToken(), new Callback<SelfServiceTicketsResults>() {
            @Override
            public void success(SelfServiceTicketsResults selfServiceTicketsResults, Response response) {

                LocalSession localSession = Session.toLocalSession(s);

                for (Ticket t : selfServiceTicketsResults.getTickets()) {
                    // Unlike callbackGetTickets, the tickets keep no local row id after saving.
                    // The caller gets the server objects as they arrived.
                    Claims claims = t.toLocalModel(0);
                    claims.setSession(localSession);
                    claims.save();
                }

                callbackToContext.success(selfServiceTicketsResults.getTickets(), response);

            }

            @Override
            public void failure(RetrofitError error) {
                switch (error.getKind()) {
                    case NETWORK:
                        // The offline list comes from Claims.getClaims(false) and is returned with
                        // a null Response.
                        List<Claims> claimList = Claims.getClaims(false);
                        List<Ticket> tickets = new ArrayList<>();
                        for (Claims claims : claimList) {
                            tickets.add(Claims.toTicket(claims));
                        }
                        callbackToContext.success(tickets, null);
                        break;

                    default:
                        callbackToContext.failure(error);

                }
            }
        });
    }


}
