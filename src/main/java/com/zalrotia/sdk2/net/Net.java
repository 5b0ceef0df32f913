/*
 * Declares the asynchronous network operations the app can start. Every method returns void; in
 * MainNetManager results come back as NetEvents on the EventBus carrying the NetMetaData passed
 * in, except for one postReport overload that takes a Retrofit Callback instead. Paging,
 * reporting, ticket sharing and inspector availability calls all take the ticket or user data they
 * need as plain arguments.
 */
package com.zalrotia.sdk2.net;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import restmodule.models.NetMetaData;
import restmodule.models.Session;
import restmodule.models.ticket.SourceTag;
import restmodule.models.ticket.Ticket;
import restmodule.net.rest.RestTicket;
import restmodule.net.wrappers.ReportWrapper;

import retrofit.Callback;

public interface Net {

    /**
     * MainNetManager ignores the Context and reads the session id.
     */
    void getUserProfile(Context context, NetMetaData metaData, @NonNull Session session);

    void getS3UploadAvatarSettings(NetMetaData metaData, @NonNull Session session, @NonNull File file);

    void login(NetMetaData metaData, @NonNull String email, @NonNull String password);

    void acceptAssignment(NetMetaData metaData, int ticketId);

    void acceptArrival(NetMetaData metaData, int ticketId);

    void inspectionComplete(NetMetaData metaData, int ticketId);

    /**
     * Status and location are boxed or object types, so callers may pass null for them.
     */
    void getTickets(NetMetaData metaData, RestTicket.Sort sortBy, int skip, int limit, Integer status, Location location);

    void getTicket(NetMetaData metaData, int ticketId);

    void getTicketDetails(NetMetaData metaData, int ticketId);

    void getCapabilityTokenByTicketId(NetMetaData metaData, int ticketId, @NonNull String invitationFrom);

    /**
     * MainNetManager throws UnsupportedOperationException for this and both
     * getSelfServiceTicketDetails overloads.
     */
    void getSelfServiceTickets(NetMetaData metaData, Session session);

    @Deprecated
    void getSelfServiceTicketDetails(NetMetaData metaData, Session session, int id);

    void getSelfServiceTicketDetails(NetMetaData metaData, Session session, int id, String notificationId);

    void getSearchTicket(NetMetaData metaData, String input);

    void getNotes(NetMetaData metaData, int ticketId, int skip, int limit);

    void createNote(NetMetaData metaData, int ticketId, String note);

    void resetPassword(NetMetaData metaData, String email);

    void getEnterpriseEndPoint(NetMetaData metaData, String enterpriseId);

    void getCustomerEndPoint(NetMetaData metaData, String customerId);

    void getApiVersions(NetMetaData metaData);

    void getReportSettings(NetMetaData metaData);

    void getReportSettings(NetMetaData metaData, int ticketId);

    void getReport(NetMetaData metaData, int ticketId);

    void postReport(NetMetaData metaData, int ticketId, int reportId, ArrayList<ReportWrapper.ReportPhotos> reportPhotos, ArrayList<ReportWrapper.ReportAnswers> reportAnswers);

    /**
     * Takes a Retrofit Callback in place of metadata, so the caller handles the reply itself and
     * no NetEvent is posted.
     */
    void postReport(Callback callback, int ticketId, int reportId, ArrayList<ReportWrapper.ReportPhotos> reportPhotos, ArrayList<ReportWrapper.ReportAnswers> reportAnswers);

    void getSettings(NetMetaData metaData, String settingsType, Integer version);

    void completeJob(NetMetaData metaData, int ticketId);

    /**
     * Lists every editable field as a separate argument; the overload below takes a whole Ticket
     * object.
     */
    @Deprecated
    void updateTicket(NetMetaData metaData, int ticketId, String input, LatLng location, SourceTag tag, String firstName, String lastName, String phone, String email, String address1, String address2, String zip, Integer expenseId);

    void updateTicket(NetMetaData metaData, Ticket ticket);

    /**
     * MainNetManager throws UnsupportedOperationException here.
     */
    void sendDeepLink(NetMetaData metaData, @NonNull String deepLink);

    /**
     * Implementations bind these arguments by position, and MainNetManager names them differently,
     * so the order matters more than these names.
     */
    void createTicket(NetMetaData metaDate, String number, Location location,
                      SourceTag source, String firstName, String lastName,
                      String phone, String email, String addressLine1, String addressLine2,
                      String city, String zip, HashMap<String, String> metaData);

    void getTicketShares(NetMetaData metaData, int ticketId);

    void createTicketShares(NetMetaData metaData, int ticketId, ArrayList<String> emails, String message);

    void deleteTicketShare(NetMetaData metaData, int ticketId);

    void setInspectorAvailable(NetMetaData metaData, Location location, int duration);

    void deleteInspectorAvailable(NetMetaData metaData);
}
