/*
 * Implements Net by handing each call to a RestManager service together with a MetaCallback. On
 * success that callback posts the result as a NetEvent on the default EventBus, tagged with the
 * caller's NetMetaData; on failure it passes the error to Rest.processUIError. Callers therefore
 * match replies by the metadata they passed, not by return values. getUserProfile has its own
 * callback that also stores the profile on the current login user and replays that stored profile
 * on network errors. The three self-service methods and sendDeepLink throw
 * UnsupportedOperationException, and unsupported() and MetaCallback are protected so subclasses
 * can reuse them.
 */
package com.zalrotia.sdk2.net;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.utils.FileUtils;
import com.zalrotia.sdk2.utils.CommonSingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import restmodule.models.NetMetaData;
import restmodule.models.Session;
import restmodule.models.profile.UserProfile;
import restmodule.models.ticket.SourceTag;
import restmodule.models.ticket.Ticket;
import restmodule.net.Rest;
import restmodule.net.RestManager;
import restmodule.net.rest.RestTicket;
import restmodule.net.wrappers.ReportWrapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainNetManager implements Net {

    private static final String UNSUPPORTED_OPERATION_MESSAGE = "This method isn't supported in current build type. You have to create method realization or switch up to correct build type.";

    /**
     * Throws on the calling thread before any request starts, so no NetEvent or UI error follows.
     */
    protected static void unsupported() {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_MESSAGE);
    }

    @Override
    public void getUserProfile(final Context context, final NetMetaData metaData, @NonNull final Session session) {
        // The session id goes to the service as a string.
        RestManager.getUser().getUserProfile(session.getId().toString(), new Callback<UserProfile>() {

            @Override
            public void failure(RetrofitError e) {
                // On a network failure fall back to the cached profile of the current user
                if (e.getKind() == RetrofitError.Kind.NETWORK) {
                    // Any exception while reading the stored user, such as no current login, is
                    // swallowed so the code falls through to the error report below.
                    try {
                        UserProfile profile = Users.getCurrentUserLogin().getUserProfile();
                        if (profile != null) {
                            NetEvent event = new NetEvent(metaData, profile);
                            EventBus.getDefault().post(event);
                            // Returning here keeps a replayed profile from also being reported as
                            // an error.
                            return;
                        }
                    } catch (Exception ignored) {
                    }
                }
                // No cached profile available or not a network problem
                Rest.processUIError(e, metaData);
            }

            @Override
            public void success(UserProfile profile, Response response) {
                // Stored before the event is posted, which gives the network fallback above a copy
                // to replay on later failures.
                Users.getCurrentUserLogin().setUserProfile(profile);
                NetEvent event = new NetEvent(metaData, profile);
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public void getS3UploadAvatarSettings(NetMetaData metaData, @NonNull Session session, @NonNull File file) {
        // The file's hash, name and byte length are sent with the request; File.length() returns 0
        // for a file that does not exist.
        String md5 = FileUtils.getMD5Hash(file.toString());
        RestManager.getUser().getS3UploadAvatarSettings(session.getId().toString(), session.getFirstName(), file.getName(), file.length(), md5, new MetaCallback<>(metaData));
    }

    @Override
    public void login(NetMetaData metaData, @NonNull String email, @NonNull String password) {
        RestManager.getPublic().login(email, password, new MetaCallback<>(metaData));
    }

    @Override
    public void acceptAssignment(NetMetaData metaData, int ticketId) {
        RestManager.getTicket().acceptAssignment(ticketId, new MetaCallback<>(metaData));
    }

    @Override
    public void acceptArrival(NetMetaData metaData, int ticketId) {
        RestManager.getTicket().acceptArrival(null, ticketId, new MetaCallback<>(metaData));
    }

    @Override
    public void inspectionComplete(NetMetaData metaData, int ticketId) {
        RestManager.getTicket().inspectionComplete(ticketId, new MetaCallback<>(metaData));
    }

    @Override
    public void getTickets(NetMetaData metaData, RestTicket.Sort sortBy, int skip, int limit, Integer status, Location location) {
        // Paging uses skip and limit as given; status and location are nullable and passed through
        // unchanged.
        RestManager.getTicket().getTickets(sortBy, skip, limit, status, location, new MetaCallback<>(metaData));
    }

    @Override
    public void getTicket(NetMetaData metaData, int ticketId) {
        RestManager.getTicket().getTicketById(ticketId, new MetaCallback<>(metaData));
    }

    @Override
    public void getTicketDetails(NetMetaData metaData, int ticketId) {
        RestManager.getTicket().getTicketDetailed(ticketId, new MetaCallback<>(metaData));
    }

    @Override
    public void getCapabilityTokenByTicketId(NetMetaData metaData, int ticketId, @NonNull String invitationFrom) {
        RestManager.getTicket().getCapabilityToken(ticketId, invitationFrom, new MetaCallback<>(metaData));
    }

    @Override
    public void getSelfServiceTickets(NetMetaData metaData, Session session) {
       unsupported();
    }

    @Override
    public void getSelfServiceTicketDetails(NetMetaData metaData, Session session, int id) {
       unsupported();
    }

    @Override
    public void getSelfServiceTicketDetails(NetMetaData metaData, Session session, int id, String code) {
       unsupported();
    }

    @Override
    public void getSearchTicket(NetMetaData metaData, String input) {
        RestManager.getTicket().getSearchTicket(input, new MetaCallback<>(metaData));
    }

    @Override
    public void getNotes(NetMetaData metaData, int ticketId, int skip, int limit) {
        RestManager.getTicket().getNotes(ticketId, skip, limit, new MetaCallback<>(metaData));
    }

    @Override
    public void createNote(NetMetaData metaData, int ticketId, String note) {
        RestManager.getTicket().createNote(ticketId, note, new MetaCallback<>(metaData));
    }

    @Override
    public void resetPassword(NetMetaData metaData, String email) {
        RestManager.getPublic().resetPassword(email, new MetaCallback<>(metaData));
    }

    @Override
    public void getEnterpriseEndPoint(NetMetaData metaData, String enterpriseId) {
        RestManager.getRestAuthService().getEnterpriseEndPoint(enterpriseId, new MetaCallback<>(metaData));
    }

    @Override
    public void getCustomerEndPoint(NetMetaData metaData, String customerId) {
        RestManager.getRestAuthService().getCustomerEndPoint(customerId, new MetaCallback<>(metaData));
    }

    @Override
    public void getApiVersions(NetMetaData metaData) {
        RestManager.getPublic().getApiVersions(new MetaCallback<>(metaData));
    }

    @Override
    public void getReportSettings(NetMetaData metaData) {
        RestManager.getTicket().getReportSettings(new MetaCallback<>(metaData));
    }

    @Override
    public void getReportSettings(NetMetaData metaData, int ticketId) {
        // These report endpoints take the callback first and the ticket id after it, unlike most
        // ticket calls here.
        RestManager.getTicket().getReportSettingsByTicketId(new MetaCallback<>(metaData), ticketId);
    }

    @Override
    public void getReport(NetMetaData metaData, int ticketId) {
        RestManager.getTicket().getReport(new MetaCallback<>(metaData), ticketId);
    }

    @Override
    public void postReport(NetMetaData metaData, int ticketId, int reportId, ArrayList<ReportWrapper.ReportPhotos> reportPhotos, ArrayList<ReportWrapper.ReportAnswers> reportAnswers) {
        RestManager.getTicket().postReport(new MetaCallback(metaData), ticketId, reportId, reportPhotos, reportAnswers);
    }

    /**
     * The caller's callback receives the outcome directly, so no NetEvent is posted,
     * processUIError is not called and the stored wrong app version name is not cleared.
     */
    @Override
    public void postReport(Callback callback, int ticketId, int reportId, ArrayList<ReportWrapper.ReportPhotos> reportPhotos, ArrayList<ReportWrapper.ReportAnswers> reportAnswers) {
        RestManager.getTicket().postReport(callback, ticketId, reportId, reportPhotos, reportAnswers);
    }

    @Override
    public void getSettings(NetMetaData metaData, String settingsType, Integer version) {
        RestManager.getPublic().getSettings(settingsType, version, new MetaCallback<>(metaData));
    }

    @Override
    public void completeJob(NetMetaData metaData, int ticketId) {
        RestManager.getTicket().completeJob(ticketId, new MetaCallback<>(metaData));
    }

    @Override
    @Deprecated
    public void updateTicket(NetMetaData metaData, int ticketId, String input, LatLng location,
                             SourceTag tag, String firstName, String lastName, String phone,
                             String email, String address1, String address2, String zip, Integer expenseId) {
        // Sends the ticket field by field; the overload below sends a whole Ticket object instead.
        RestManager.getTicket().updateTicket(ticketId, input, location, tag, firstName, lastName, phone, email, address1, address2, zip, expenseId, new MetaCallback(metaData));
    }

    @Override
    public void updateTicket(NetMetaData metaData, Ticket ticket) {
        RestManager.getTicket().updateTicket(ticket, new MetaCallback(metaData));
    }

    @Override
    public void sendDeepLink(NetMetaData metaData, @NonNull String deepLink) {
        unsupported();
    }

    @Override
    public void createTicket(NetMetaData metaData, String firstName, Location location,
                             SourceTag tag, String lastName, String phone, String email,
                             String address1, String address2, String state, String zip, String details, HashMap<String,String> id) {
        // Values reach createTicket by position; the names used here differ from those declared in
        // Net, so positions decide what each argument means.
        RestManager.getTicket().createTicket(firstName, location, tag, lastName, phone, email, address1, address2, state, zip, details, id, new MetaCallback<>(metaData));
    }

    @Override
    public void getTicketShares(NetMetaData metaData, int ticketId) {
        RestManager.getTicket().getTicketShares(ticketId, new MetaCallback<>(metaData));
    }

    @Override
    public void createTicketShares(NetMetaData metaData, int ticketId, ArrayList<String> emails, String message) {
        RestManager.getTicket().createTicketShares(ticketId, emails, message, new MetaCallback<>(metaData));
    }

    @Override
    public void deleteTicketShare(NetMetaData metaData, int ticketId) {
        RestManager.getTicket().deleteTiketShare(ticketId, new MetaCallback<>(metaData));
    }

    @Override
    public void setInspectorAvailable(NetMetaData metaData, Location location, int duration) {
        RestManager.getUser().setInspectorAvailable(location, duration, new MetaCallback<>(metaData));
    }

    @Override
    public void deleteInspectorAvailable(NetMetaData metaData) {
        RestManager.getUser().deleteInspectorAvailable(new MetaCallback<>(metaData));
    }

    /**
     * Generic over the response type so one callback class serves every endpoint; protected and
     * static so subclasses can build it without an outer instance.
     */
    protected static class MetaCallback<T> implements Callback<T> {

        /**
         * Carried into every event and error report so the request can be matched to its outcome.
         */
        private final NetMetaData netMetaData;

        MetaCallback(NetMetaData netMetaData) {
            this.netMetaData = netMetaData;
        }

        @Override
        public void failure(RetrofitError e) {
            Rest.processUIError(e, netMetaData);
        }

        @Override
        public void success(T result, Response response) {
            // Any successful response clears the wrong app version name kept in CommonSingleton
            // before the result is posted.
            CommonSingleton.getInstance().setWrongAppVersionName(null);
            NetEvent event = new NetEvent(netMetaData, result);
            EventBus.getDefault().post(event);
        }
    }
}
