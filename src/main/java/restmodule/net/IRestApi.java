/*
 * Declares the HTTP contract for a REST backend as Retrofit 1 service interfaces, one nested
 * interface per resource: videos, photos, sessions, voice reference codes, user profiles, tickets,
 * demonstrations, public calls and an auth-service lookup. Retrofit turns each method's
 * annotations into a request, placing each argument into a path segment, query parameter, header,
 * form field, multipart part or converted body. The return type sets the calling style: a model or
 * Response blocks and throws RetrofitError on failure, a trailing Callback runs the call
 * asynchronously, and other methods return an Observable. Many endpoints are declared several
 * times in these styles with the same field names, so a change to a server field must be made in
 * every overload.
 */
package restmodule.net;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.db.model.Users;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import restmodule.models.Assigned;
import restmodule.models.Attachment;
import restmodule.models.AuthService;
import restmodule.models.ChangePasswordResponse;
import restmodule.models.Demonstration;
import restmodule.models.InspectorAvailable;
import restmodule.models.LvgSettings;
import restmodule.models.Photo;
import restmodule.models.ResetPassword;
import restmodule.models.SelfServiceTicketsResults;
import restmodule.models.Session;
import restmodule.models.TicketsCount;
import restmodule.models.ValidApi;
import restmodule.models.Video;
import restmodule.models.VoipActiveCall;
import restmodule.models.VoipAudio;
import restmodule.models.VoipRefCode;
import restmodule.models.profile.UserProfile;
import restmodule.models.sync.SyncListRequest;
import restmodule.models.ticket.Ticket;
import restmodule.models.ticket.TicketDetailed;
import restmodule.models.ticket.TwilioObject;
import restmodule.models.ticket.notes.Note;
import restmodule.models.ticket.notes.NoteListRequest;
import restmodule.models.ticket.report.ReportModel;
import restmodule.models.ticket.shares.ShareResponse;
import restmodule.net.wrappers.AcceptArrivalWrapper;
import restmodule.net.wrappers.HeartbeatWrapper;
import restmodule.net.wrappers.ReportWrapper;
import restmodule.net.wrappers.TicketWrapper;
import restmodule.net.wrappers.VideoWrapper;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;

/**
 * The outer interface declares no methods of its own and only groups the nested service
 * interfaces.
 */
public interface IRestApi {
    /**
     * Video calls are keyed by an integer demonstration id when a video is created, and by the
     * video's uuid hash string for heartbeats and stopping.
     */
    interface IVideo {
        /**
         * Blocking create whose VideoWrapper body is serialized by the adapter's converter rather
         * than form-encoded; on failure Retrofit 1 throws a RetrofitError instead of returning.
         */
        @POST("/api/demonstrations/{demonstration_id}/videos")
        Video create(@Path("demonstration_id") int demonstrationId, @Body VideoWrapper videoWrapper);

        /**
         * Blocking heartbeat that returns the raw Response, so no body conversion happens and
         * callers read the status themselves.
         */
        @PUT("/api/videos/{video_hash_uuid}/live")
        Response putHeartbeat(@Path("video_hash_uuid") String videoHashUuid, @Body HeartbeatWrapper heartbeat);

        /**
         * Asynchronous stop; the reason travels as a single form field and the parsed Video
         * arrives through the callback.
         */
        @FormUrlEncoded
        @PUT("/api/videos/{video_hash_uuid}/stop")
        void putStop(@Path("video_hash_uuid") String videoHashUuid, @Field("reason") String reason, Callback<Video> cb);

        /**
         * Map keys are sent exactly as given, so they need the same bracketed names the typed
         * overload below uses, for example video[width]; entries with null values are skipped.
         */
        @FormUrlEncoded
        @POST("/api/demonstrations/{demonstration_id}/videos")
        Video post(@Path("demonstration_id") int demonstrationId,
                   @FieldMap() Map<String, Object> param);

        /**
         * Same request as post(int, Map), returned as an Observable instead of blocking.
         */
        @FormUrlEncoded
        @POST("/api/demonstrations/{demonstration_id}/videos")
        Observable<Video> rxPost(@Path("demonstration_id") int demonstrationId,
                         @FieldMap Map<String, Object> param);

        /**
         * Typed blocking form of the same create call. Boxed parameters are omitted when null,
         * while primitives always go out: with audio_bitrate null and video_bitrate 0 the body
         * holds video[video_bitrate]=0 and no audio bitrate field. Metadata fields share one body
         * with the video fields, and a null request id leaves the X-Request-Id header out.
         */
        @FormUrlEncoded
        @POST("/api/demonstrations/{demonstration_id}/videos")
        Video post(
                @Header("X-Request-Id") String requestId,
                @Path("demonstration_id") int demonstrationId,
                @Field("video[longitude]") Double longitude, @Field("video[latitude]") Double latitude,
                @Field("video[video_bitrate]") int video_bitrate, @Field("video[audio_bitrate]") Integer audio_bitrate,
                @Field("video[audio_channels]") Integer audio_channels,
                @Field("video[audio_recording_status]") Integer audio_recording_status,
                @Field("video[avg_fps]") int avg_fps, @Field("video[height]") int height, @Field("video[width]") int width,
                @Field("video[duration]") int duration, @Field("video[file_size]") long fileSize,
                @Field("video[file_checksum]") String fileChecksum,
                @Field("metadata[app_id]") String app_id, @Field("metadata[device_id]") String device_id,
                @Field("metadata[file_path]") String file_path,
                @Field("video[created_at]") String video_created_at);
    }

    /**
     * Photo upload with no demonstration id in the path; the photo is linked to its demonstration
     * and video through the two uuid hash parts.
     */
    interface IPhoto {
        /**
         * Multipart blocking call: each String argument becomes its own text part, so coordinates
         * and file size must be formatted by the caller, while the thumbnail TypedInput goes as a
         * binary part carrying its own MIME type. Null arguments produce no part.
         */
        @Multipart
        @POST("/api/photos/")
        Photo createPhoto(
                @Header("X-Request-Id") String requestId,
                @Part("demonstration_uuid_hash") String demonstrationHash,
                @Part("video_uuid_hash") String videoHash,
                @Part("photo[latitude]") String latitude,
                @Part("photo[longitude]") String longitude,
                @Part("photo[file_size]") String fileSize,
                @Part("photo[file_checksum]") String checksum,
                @Part("photo[position]") String position,
                @Part("photo[thumbnail]") TypedInput thumbnail,
                @Part("metadata[app_id]") String appId,
                @Part("metadata[device_id]") String deviceId,
                @Part("metadata[file_path]") String filePath,
                @Part("photo[title]") String title,
                @Part("photo[created_at]") String createdTime,
                @Part("photo[measurements_metadata]") String metadata);
    }

    /**
     * Session teardown only; creating a session is IPublic.postAuth, which takes email and
     * password instead of keys and tokens.
     */
    interface ISession {
        /**
         * Auth key and token go both as headers and as query parameters. The Zalrotia-Api-Token
         * goes only as a header.
         */
        @DELETE("/api/sessions")
        void delete(
                @Header("Zalrotia-Auth-Key") String zalrotiaAuthKey,
                @Header("Zalrotia-Auth-Token") String zalrotiaAuthToken,
                @Header("Zalrotia-Api-Token") String zalrotiaApiToken,
                @Query("auth_key") String authKey,
                @Query("auth_token") String authToken,
                Callback<Response> cb);
    }

    /**
     * Voice call signalling around a reference code: look up active dials, register or delete a
     * code, cancel through a caller-given relative URL and fetch recorded audio.
     */
    interface IVoip {
        /**
         * Asks which calls are active for the code; the push token and availability status are
         * query parameters that are left out when null.
         */
        @GET("/api/ref_codes/dials/{code}")
        void getActiveCalls(
                @Path("code") String code,
                @Query("token") String fcmToken,
                @Query("availability_status") String status,
                Callback<VoipActiveCall> cb);

        /**
         * Registers a code with the push token; demonstration_id is an Integer, so a null omits
         * the field entirely instead of sending 0.
         */
        @FormUrlEncoded
        @POST("/api/ref_codes")
        void postRefCode(
                @Field("code") String code,
                @Field("token") String fcmToken,
                @Field("demonstration_id") Integer demonstrationId,
                @Field("availability_status") String status,
                Callback<VoipRefCode> cb);

        /**
         * Deletes by numeric id; ResponseCallback receives only the raw Response, so no body is
         * parsed.
         */
        @DELETE("/api/ref_codes/{refCodeID}")
        void deleteRefCode(
                @Path("refCodeID") int refCodeID,
                ResponseCallback callback);

        /**
         * The whole relative path is one unencoded path value, so slashes survive: cancelUrl
         * "api/calls/7/cancel" yields PUT /api/calls/7/cancel with date as a form field. A value
         * that starts with a slash produces a double slash after the template's own.
         */
        @FormUrlEncoded
        @PUT("/{cancelUrl}")
        void cancel(@Path(value = "cancelUrl", encode = false) String cancelUrl, @Field("date") String date,
                ResponseCallback cb);

        /**
         * Fetches audio details by the recording's uuid hash string and delivers them through the
         * callback.
         */
        @GET("/api/audios/{audioUuidHash}")
        void getAudio(@Path("audioUuidHash") String hash, Callback<VoipAudio> cb);
    }

    /**
     * User profile reads and writes by user id string, plus setting or clearing availability at a
     * location through endpoints that take no id.
     */
    interface IUserProfile {
        /**
         * Asynchronous profile fetch; the String id is inserted into the path as given.
         */
        @GET("/api/users/{id}")
        void getUserProfile(@Path("id") String user_id, Callback<UserProfile> cb);

        /**
         * Updates names, phone and email in one PUT; the Boolean registration flag is omitted when
         * null, so null leaves it out of the form rather than sending false.
         */
        @FormUrlEncoded
        @PUT("/api/users/{id}")
        void updateUserProfile(@Path("id") String user_id, @Field("user[first_name]") String first_name,
                @Field("user[last_name]") String last_name, @Field("user[phone]") String phone,
                @Field("user[email]") String email,
                @Field("user[is_mobile_registration_complete]") Boolean is_mobile_registration_complete,
                Callback<UserProfile> cb);

        @FormUrlEncoded
        @PUT("/api/users/{id}")
        void getS3UploadAvatarSettings(@Path("id") String user_id, @Field("user[first_name]") String first_name,
                @Field("user[photo[file_name]]") String photo_file_name,
                @Field("user[photo[file_size]]") long photo_file_size,
                @Field("user[photo[file_checksum]]]") String photo_file_checksum, Callback<UserProfile> cb);

        /**
         * Sets availability at a coordinate for a number of hours; hours is an int and always
         * sent, while null coordinates are left out.
         */
        @FormUrlEncoded
        @POST("/api/users/location")
        void setInspectorAvailable(@Field("user[location][latitude]") Double latitude,
                @Field("user[location][longitude]") Double longitude,
                @Field("user[available_period]") int hours, Callback<InspectorAvailable> cb);
        
        /**
         * Clears the availability set above with a bodiless DELETE on the same path.
         */
        @DELETE("/api/users/location")
        void deleteInspectorAvailable(Callback<InspectorAvailable> cb);
    }

    /**
     * Ticket calls; several endpoints appear in blocking, callback and Observable forms with
     * identical field names, so renaming a server field means editing every overload.
     */
    interface ITicket {
        /**
         * Observable form of postNew with the same fields and X-Request-Id header.
         */
        @FormUrlEncoded
        @POST("/api/tickets")
        Observable<Ticket> rxPostNew(
                @Header("X-Request-Id") String requestId,
                @Field("ticket[reference_uid]") String reference_uid,
                @Field("ticket[longitude]") Double longitude, @Field("ticket[latitude]") Double latitude,
                @Field("ticket[source_tag_id]") String source_tag_id,
                @Field("ticket[customer_attributes][first_name]") String customer_first_name,
                @Field("ticket[customer_attributes][last_name]") String customer_last_name,
                @Field("ticket[customer_attributes][address]") String customer_address,
                @Field("ticket[customer_attributes][city]") String customer_city,
                @Field("ticket[customer_attributes][state]") String customer_state,
                @Field("ticket[customer_attributes][zip]") String customer_zip,
                @Field("ticket[customer_attributes][account_uid]") String account_uid,
                @Field("ticket[video_capture]") String video_capture);

        /**
         * Same fields as updateTicket's form overload, returned as an Observable. The first and last name
         * parameters map to customer_attributes even though their Java names differ.
         */
        @FormUrlEncoded
        @PUT("/api/tickets/{id}")
        Observable<Ticket> rxPutNew(
                @Path("id") int ticketId,
                @Field("ticket[reference_uid]") String reference_uid,
                @Field("ticket[longitude]") Double longitude, @Field("ticket[latitude]") Double latitude,
                @Field("ticket[source_tag_id]") String source_tag_id,
                @Field("ticket[customer_attributes][first_name]") String ttd_leadname,
                @Field("ticket[customer_attributes][last_name]") String ttd_therapistName,
                @Field("ticket[customer_attributes][address]") String customer_address,
                @Field("ticket[customer_attributes][city]") String customer_city,
                @Field("ticket[customer_attributes][state]") String customer_state,
                @Field("ticket[customer_attributes][zip]") String customer_zip,
                @Field("ticket[customer_attributes][account_uid]") String account_uid,
                @Field("ticket[customer_attributes][id]") Integer customer_id);

        /**
         * Observable form; the overload below takes a callback. permitted_to_me is a primitive and is
         * always sent.
         */
        @GET("/api/tickets/search")
        Observable<List<Ticket>> getTicketSearch(@Query("search") String searchString,
                @Query("permitted_to_me") boolean permittedToMe);

        /**
         * Callback form of the search above; permittedToMe is a primitive, so false sends
         * permitted_to_me=false instead of dropping the parameter.
         */
        @GET("/api/tickets/search")
        void getTicketSearch(@Query("search") String searchString, @Query("permitted_to_me") boolean permittedToMe,
                Callback<List<Ticket>> tickets);

        /**
         * Self-service ticket list; the key and token go twice, as Self-Service headers and as
         * query parameters, each from its own argument, so callers pass the same values to both
         * pairs.
         */
        @GET("/api/self_service/tickets")
        void getSelfServiceTickets(
                @Header("Self-Service-Auth-Key") String Self_Service_Auth_Key,
                @Header("Self-Service-Auth-Token") String Self_Service_Auth_Token_Header,
                @Query("represent_action") String represent_action,
                @Query("self_service_auth_key") String self_service_auth_key,
                @Query("self_service_auth_token") String self_service_auth_token_in_query,
                Callback<SelfServiceTicketsResults> results);

        /**
         * The literal q[by_distance]=1 stays in the URL and dynamic parameters are appended after
         * it. The two q[origin][] parameters form an array in argument order, latitude then
         * longitude: page 1, count 20, within 50, origin 40.5 and -73.9 give
         * q[by_distance]=1&page=1&count=20&q[within]=50&q[origin][]=40.5&q[origin][]=-73.9&permitted_to_me=true
         * before encoding. A null radius drops q[within].
         */
        @GET("/api/tickets?q[by_distance]=1")
        Observable<List<Ticket>> getTicketsOrderByLocation(
                @Query("page") int pageNumber,
                @Query("count") int itemsCount,
                @Query("q[within]") Integer location,
                @Query("q[origin][]") Double latitude,
                @Query("q[origin][]") Double longitude,
                @Query("permitted_to_me") boolean singleTenant);

        /**
         * Callback twin of the distance query above; its parameter list should stay in step with
         * the Observable and blocking variants.
         */
        @GET("/api/tickets?q[by_distance]=1")
        void getOrderByLocation(
                @Query("page") int pageNumber,
                @Query("count") int itemsCount,
                @Query("q[within]") Integer location,
                @Query("q[origin][]") Double latitude,
                @Query("q[origin][]") Double longitude,
                @Query("permitted_to_me") boolean singleTenant,
                Callback<List<Ticket>> cb);

        /**
         * Blocking twin of the distance query; it runs on the calling thread and throws
         * RetrofitError on failure.
         */
        @GET("/api/tickets?q[by_distance]=1")
        List<Ticket> getListTicketsOrderByLocation(
                @Query("page") int pageNumber,
                @Query("count") int itemsCount,
                @Query("q[within]") Integer location,
                @Query("q[origin][]") Double latitude,
                @Query("q[origin][]") Double longitude,
                @Query("permitted_to_me") boolean singleTenant);

        /**
         * Newest-first page; the sort value created_at desc is written with %20 in the literal
         * URL, and page, count and permitted_to_me are appended after it.
         */
        @GET("/api/tickets?q[s]=created_at%20desc")
        Observable<List<Ticket>> getTicketsOrderByDate(
                @Query("page") int pageNumber,
                @Query("count") int itemsCount,
                @Query("permitted_to_me") boolean singleTenant);

        /**
         * Callback twin of the date-ordered page.
         */
        @GET("/api/tickets?q[s]=created_at%20desc")
        void getOrderByDate(
                @Query("page") int pageNumber,
                @Query("count") int itemsCount,
                @Query("permitted_to_me") boolean singleTenant,
                Callback<List<Ticket>> cb);

        /**
         * Blocking twin of the date-ordered page.
         */
        @GET("/api/tickets?q[s]=created_at%20desc")
        List<Ticket> getListTicketsOrderByDate(
                @Query("page") int pageNumber,
                @Query("count") int itemsCount,
                @Query("permitted_to_me") boolean singleTenant);

        /**
         * All parameters are fixed in the URL: assigned tickets, count 25, newest first and
         * permitted_to_me=true; no page parameter is sent, so the caller cannot move past the
         * batch the server returns.
         */
        @GET("/api/tickets?assigned_to_me=true&count=25&q[s]=created_at%20desc&permitted_to_me=true")
        List<Ticket> getTicketsAssignedToMe();

        /**
         * Same fixed query as getTicketsAssignedToMe, returned as an Observable instead of a list.
         */
        @GET("/api/tickets?assigned_to_me=true&count=25&q[s]=created_at%20desc&permitted_to_me=true")
        Observable<List<Ticket>> getRxTicketsAssignedToMe();

        /**
         * Report settings scoped to one ticket; getReportSettings below uses the unscoped settings
         * path.
         */
        @GET("/api/ticket_reports/setting/{ticket_id}")
        void getReportSettingsByTicketId(@Path("ticket_id") int ticketId, Callback<ReportModel.Settings> cb);

        /**
         * Report settings with no ticket scope.
         */
        @GET("/api/ticket_reports/setting")
        void getReportSettings(Callback<ReportModel.Settings> cb);

        /**
         * Fetches one report result by its numeric id.
         */
        @GET("/api/ticket_reports/{report_id}")
        void getReport(@Path("report_id") int reportId, Callback<ReportModel.ReportResult> cb);

        /**
         * Creates a report from a converted ReportWrapper body rather than form fields; the result
         * type matches getReport.
         */
        @POST("/api/ticket_reports")
        void postReport(@Body ReportWrapper report, Callback<ReportModel.ReportResult> cb);

        /**
         * Answers an assignment; the int status is sent as its decimal text, so 1 becomes
         * status=1.
         */
        @FormUrlEncoded
        @POST("/api/tickets/{id}/assignment/accept")
        void acceptAssignment(@Path("id") int ticketId, @Field("status") int isAccept, Callback<Assigned> cb);

        /**
         * Asynchronous ticket creation. Customer fields nest under ticket[customer_attributes],
         * and null arguments are left out, so only the supplied customer details are posted.
         */
        @FormUrlEncoded
        @POST("/api/tickets")
        void postNew(
                @Header("X-Request-Id") String requestId,
                @Field("ticket[reference_uid]") String reference_uid,
                @Field("ticket[longitude]") Double longitude,
                @Field("ticket[latitude]") Double latitude,
                @Field("ticket[source_tag_id]") String source_tag_id,
                @Field("ticket[customer_attributes][first_name]") String customer_first_name,
                @Field("ticket[customer_attributes][last_name]") String customer_last_name,
                @Field("ticket[customer_attributes][address]") String customer_address,
                @Field("ticket[customer_attributes][city]") String customer_city,
                @Field("ticket[customer_attributes][state]") String customer_state,
                @Field("ticket[customer_attributes][zip]") String customer_zip,
                @Field("ticket[customer_attributes][account_uid]") String account_uid,
                @Field("ticket[video_capture]") String video_capture,
                Callback<Ticket> callback);

        /**
         * Blocking copy of postNew with the same fields, returning the created Ticket or throwing
         * RetrofitError.
         */
        @FormUrlEncoded
        @POST("/api/tickets")
        Ticket postNewTicket(
                @Header("X-Request-Id") String requestId,
                @Field("ticket[reference_uid]") String reference_uid,
                @Field("ticket[longitude]") Double longitude,
                @Field("ticket[latitude]") Double latitude,
                @Field("ticket[source_tag_id]") String source_tag_id,
                @Field("ticket[customer_attributes][first_name]") String customer_first_name,
                @Field("ticket[customer_attributes][last_name]") String customer_last_name,
                @Field("ticket[customer_attributes][address]") String customer_address,
                @Field("ticket[customer_attributes][city]") String customer_city,
                @Field("ticket[customer_attributes][state]") String customer_state,
                @Field("ticket[customer_attributes][zip]") String customer_zip,
                @Field("ticket[customer_attributes][account_uid]") String account_uid,
                @Field("ticket[video_capture]") String video_capture);

        /**
         * Same endpoint with a converted TicketWrapper body instead of form fields, so field names
         * come from how the wrapper serializes.
         */
        @POST("/api/tickets")
        Ticket postNewTicket(
                @Header("X-Request-Id") String requestId,
                @Body TicketWrapper ticketRequest);

        /**
         * Deprecated form without X-Request-Id and without video_capture; the overload below adds
         * both, plus extra fields from a map.
         */
        @Deprecated
        @FormUrlEncoded
        @POST("/api/tickets")
        void createTicket(
                @Field("ticket[reference_uid]") String reference_uid,
                @Field("ticket[longitude]") Double longitude,
                @Field("ticket[latitude]") Double latitude,
                @Field("ticket[source_tag_id]") String source_tag_id,
                @Field("ticket[customer_attributes][first_name]") String customer_first_name,
                @Field("ticket[customer_attributes][last_name]") String customer_last_name,
                @Field("ticket[customer_attributes][address]") String customer_address,
                @Field("ticket[customer_attributes][city]") String customer_city,
                @Field("ticket[customer_attributes][state]") String customer_state,
                @Field("ticket[customer_attributes][zip]") String customer_zip,
                @Field("ticket[customer_attributes][account_uid]") String account_uid,
                Callback<Ticket> callback);

        /**
         * Map entries are written into the same form body as the typed fields; a key matching a
         * typed field name, such as ticket[reference_uid], sends that field twice.
         */
        @FormUrlEncoded
        @POST("/api/tickets")
        void createTicket(
                @Header("X-Request-Id") String requestId,
                @Field("ticket[reference_uid]") String reference_uid,
                @Field("ticket[longitude]") Double longitude,
                @Field("ticket[latitude]") Double latitude,
                @Field("ticket[source_tag_id]") String source_tag_id,
                @Field("ticket[customer_attributes][first_name]") String customer_first_name,
                @Field("ticket[customer_attributes][last_name]") String customer_last_name,
                @Field("ticket[customer_attributes][address]") String customer_address,
                @Field("ticket[customer_attributes][city]") String customer_city,
                @Field("ticket[customer_attributes][state]") String customer_state,
                @Field("ticket[customer_attributes][zip]") String customer_zip,
                @Field("ticket[customer_attributes][account_uid]") String account_uid,
                @Field("ticket[video_capture]") String video_capture,
                @FieldMap Map<String, String> map,
                Callback<Ticket> callback);

        /**
         * Blocking PUT with a converted body; it sends the same request as the blocking
         * updateTicket below.
         */
        @PUT("/api/tickets/{id}")
        Ticket putTicket(
                @Path("id") int ticketId,
                @Body TicketWrapper ticketWrapper);

        /**
         * Same request as putTicket.
         */
        @PUT("/api/tickets/{id}")
        Ticket updateTicket(
                @Path("id") int ticketId,
                @Body TicketWrapper ticketWrapper);

        /**
         * Its callback is typed TicketDetailed, while the form overload below delivers a Ticket,
         * so the response is parsed into a different model depending on the overload chosen.
         */
        @PUT("/api/tickets/{id}")
        void updateTicket(
                @Path("id") int ticketId,
                @Body TicketWrapper ticketWrapper,
                Callback<TicketDetailed> callback);

        /**
         * Form-field update; ttd_leadname and ttd_therapistName fill the customer first and last
         * name, and a non-null customer_id adds ticket[customer_attributes][id] beside them.
         */
        @FormUrlEncoded
        @PUT("/api/tickets/{id}")
        void updateTicket(
                @Path("id") int ticketId,
                @Field("ticket[reference_uid]") String reference_uid,
                @Field("ticket[longitude]") Double longitude, @Field("ticket[latitude]") Double latitude,
                @Field("ticket[source_tag_id]") String source_tag_id,
                @Field("ticket[customer_attributes][first_name]") String ttd_leadname,
                @Field("ticket[customer_attributes][last_name]") String ttd_therapistName,
                @Field("ticket[customer_attributes][address]") String customer_address,
                @Field("ticket[customer_attributes][city]") String customer_city,
                @Field("ticket[customer_attributes][state]") String customer_state,
                @Field("ticket[customer_attributes][zip]") String customer_zip,
                @Field("ticket[customer_attributes][account_uid]") String account_uid,
                @Field("ticket[customer_attributes][id]") Integer customer_id,
                Callback<Ticket> callback);

        /**
         * Each list element becomes a repeated emails[] field: a list [x, y] sends
         * emails[]=x&emails[]=y, followed by the message field.
         */
        @FormUrlEncoded
        @POST("/api/tickets/{id}/shares")
        void createTicketShares(
                @Path("id") int ticketId,
                @Field("emails[]") ArrayList<String> emails, @Field("message") String message,
                Callback<List<ShareResponse>> callback);

        /**
         * Lists the shares of a ticket as ShareResponse items.
         */
        @GET("/api/tickets/{id}/shares")
        void getTicketShares(@Path("id") int ticketId, Callback<List<ShareResponse>> callback);

        /**
         * Deletes by share id, not ticket id; the path sits under /api/shares rather than under
         * the ticket.
         */
        @DELETE("/api/shares/{id}")
        void deleteShare(
                @Path("id") int shareId,
                Callback<ShareResponse> callback);

        /**
         * Observable fetch with an int id; the callback overload below takes the id as a String.
         */
        @GET("/api/tickets/{id}")
        Observable<Ticket> getTicketById(
                @Path("id") int ticketId);

        /**
         * Callback fetch; the String id is inserted into the path as given, so a non-numeric value
         * reaches the server unchanged apart from encoding.
         */
        @GET("/api/tickets/{id}")
        void getTicketById(
                @Path("id") String ticketId,
                Callback<Ticket> callback);

        /**
         * Observable fetch of the detailed view at /details.
         */
        @GET("/api/tickets/{id}/details")
        Observable<TicketDetailed> getTicketDetailed(@Path("id") int ticketId);

        /**
         * Callback fetch of the same detailed view.
         */
        @GET("/api/tickets/{id}/details")
        void getTicketDetailed(@Path("id") int ticketId, Callback<TicketDetailed> cb);

        /**
         * Deprecated self-service details without the check-in token; the credentials go both as
         * headers and as query parameters.
         */
        @Deprecated
        @GET("/api/tickets/{id}/details")
        void getSelfServiceTicketDetails(
                @Header("Self-Service-Auth-Key") String Self_Service_Auth_Key,
                @Header("Self-Service-Auth-Token") String Self_Service_Auth_Token_Header,
                @Query("self_service_auth_key") String Self_Service_Auth_Key_In_Query,
                @Query("self_service_auth_token") String Self_Service_Auth_Token_In_Query,
                @Path("id") int ticketId,
                Callback<TicketDetailed> cb);

        /**
         * Self-service details that add checkin[token] after the key and token queries; a null
         * token leaves that parameter out.
         */
        @GET("/api/tickets/{id}/details")
        void getSelfServiceTicketDetails(
                @Header("Self-Service-Auth-Key") String Self_Service_Auth_Key,
                @Header("Self-Service-Auth-Token") String Self_Service_Auth_Token_Header,
                @Path("id") int ticketId,
                @Query("self_service_auth_key") String Self_Service_Auth_Key_In_Query,
                @Query("self_service_auth_token") String Self_Service_Auth_Token_In_Query,
                @Query("checkin[token]") String token,
                Callback<TicketDetailed> cb);

        /**
         * Blocking bulk note creation from a converted NoteListRequest body; the response is
         * parsed as a list of notes.
         */
        @POST("/api/tickets/{id}/notes/bulk")
        List<Note> createBulkNote(@Path("id") int id, @Body NoteListRequest postdata);

        @FormUrlEncoded
        @POST("/api/tickets/{id}/notes/bulk")
        Observable<Note> rxPostNoteBulk(@Path("id") int id, @Body JsonObject postdata);

        /**
         * Edits one note; both the ticket id and the note id are path segments, and only the
         * content is sent.
         */
        @FormUrlEncoded
        @PUT("/api/tickets/{id}/notes/{noteId}")
        Observable<Note> rxPutNote(
                @Path("id") int ticketId,
                @Path("noteId") int noteId,
                @Field("note[content]") String text);

        /**
         * Observable note creation; it sends the same request as both createNote overloads below.
         */
        @FormUrlEncoded
        @POST("/api/tickets/{id}/notes")
        Observable<Note> rxPostNote(@Path("id") int ticketID, @Field("note[content]") String body);

        /**
         * Callback note creation.
         */
        @FormUrlEncoded
        @POST("/api/tickets/{id}/notes")
        void createNote(@Path("id") int ticketID, @Field("note[content]") String body, Callback<Note> cb);

        /**
         * Blocking note creation; throws RetrofitError on failure.
         */
        @FormUrlEncoded
        @POST("/api/tickets/{id}/notes")
        Note createNote(@Path("id") int ticketID, @Field("note[content]") String body);

        /**
         * Paged note list; page and count are ints and always sent.
         */
        @GET("/api/tickets/{ticket_id}/notes")
        void getNotes(@Path("ticket_id") int ticket_id, @Query("page") int page, @Query("count") int count,
                Callback<List<Note>> callback);

        /**
         * Self-service note list, authenticated only through the query key and token, with no
         * Self-Service headers unlike the self-service ticket calls.
         */
        @GET("/api/tickets/{ticket_id}/notes")
        void getSelfServiceNotes(@Path("ticket_id") int ticket_id, @Query("page") int page,
                @Query("count") int count, @Query("self_service_auth_key") String Self_Service_Auth_Key_In_Query,
               @Query("self_service_auth_token") String Self_Service_Auth_Token_In_Query,
               Callback<List<Note>> callback);

        /**
         * Blocking attachment registration that also sends taken_at and created_at as
         * caller-formatted strings; only metadata such as name, size and checksum is posted here,
         * not the file bytes.
         */
        @FormUrlEncoded
        @POST("/api/tickets/{ticket_id}/attachments")
        Attachment createAttachment(
                @Header("X-Request-Id") String requestId,
                @Path("ticket_id") int ticketId,
                @Field("attachment[title]") String title,
                @Field("file_name") String fileName,
                @Field("file_size") long fileSize,
                @Field("file_checksum") String checksum,
                @Field("file_type") String type,
                @Field("mime_type") String mimeType,
                @Field("attachment[taken_at]") String takenAtDate,
                @Field("attachment[created_at]") String uploadedTimestamp);

        /**
         * Asynchronous variant without the two timestamp fields; file_size is a long and always
         * sent.
         */
        @FormUrlEncoded
        @POST("/api/tickets/{ticket_id}/attachments")
        Attachment createAttachment(
                @Header("X-Request-Id") String requestId,
                @Path("ticket_id") int ticketId,
                @Field("attachment[title]") String title,
                @Field("file_name") String fileName,
                @Field("file_size") long fileSize,
                @Field("file_checksum") String checksum,
                @Field("file_type") String type,
                @Field("mime_type") String mimeType,
                Callback<Attachment> callback);

        /**
         * Downloads content by folder id with a token in the t query parameter instead of a
         * header; the raw Response gives the caller the unparsed body.
         */
        @GET("/api/content_entities/{folder_id}/download")
        void downloadFile(@Path("folder_id") String qbFolderId, @Query("t") String bearer_token,
                Callback<Response> cb);

        /**
         * Arrival update with a converted AcceptArrivalWrapper body.
         */
        @PUT("/api/tickets/{id}/arrival")
        void acceptArrival(@Path("id") int id, @Body AcceptArrivalWrapper body, Callback<Ticket> callback);

        /**
         * Blocking completion sends the time as form field date, whereas the callback overload
         * below sends it as job_completed_at on the same path.
         */
        @FormUrlEncoded
        @PUT("/api/tickets/{id}/complete_job")
        Ticket completeJob(@Path("id") int id, @Field("date") String date);

        /**
         * Asynchronous completion; the time goes under job_completed_at.
         */
        @FormUrlEncoded
        @PUT("/api/tickets/{id}/complete_job")
        void completeJob(@Path("id") int id, @Field("job_completed_at") String date, Callback<Ticket> callback);

        /**
         * Marks the inspection complete with a date form field, on a separate path from
         * complete_job.
         */
        @FormUrlEncoded
        @PUT("/api/tickets/{id}/complete_inspection")
        void putInspectionComplete(@Path("id") int id, @Field("date") String date, Callback<Ticket> callback);

        /**
         * Although named get, this is a POST: it sends the phone and extension as audio[phone] and
         * delivers the parsed response to the callback.
         */
        @FormUrlEncoded
        @POST("/api/tickets/{id}/voip")
        void getCapabilityToken(@Path("id") int ticketId, @Field("audio[phone]") String phoneAndExt,
                Callback<TwilioObject> cb);
    }

    /**
     * Three ways to create a demonstration on one endpoint: with a callback, blocking, and
     * blocking with X-Request-Id.
     */
    interface IDemonstration {
        /**
         * Map entries and the code field share one form body; a "code" key in the map sends code
         * twice, and null map values are skipped.
         */
        @FormUrlEncoded
        @POST("/api/demonstrations")
        void post(@FieldMap Map<String, Object> params, @Field("code") String code,
                Callback<Demonstration> cb);

        /**
         * Blocking version of the same post.
         */
        @FormUrlEncoded
        @POST("/api/demonstrations")
        Demonstration post(@FieldMap Map<String, Object> params, @Field("code") String code);

        /**
         * Blocking post that also sets X-Request-Id; a null id leaves the header out.
         */
        @FormUrlEncoded
        @POST("/api/demonstrations")
        Demonstration post(@Header("X-Request-Id") String requestId,
                           @FieldMap Map<String, Object> params, @Field("code") String code);
    }

    /**
     * Calls that take no ticket or user path: health check, version and settings lookups, upload
     * reporting, login and password reset.
     */
    interface IPublic{
        /**
         * Fetches a static page and returns the raw Response, so reachability can be judged from
         * the status without parsing.
         */
        @GET("/ping.html")
        Response ping();

        /**
         * Lists the API versions valid for the given app name, platform and version query triple.
         */
        @GET("/api/versions")
        void getApiVersions(@Query("app[name]") String appName, @Query("app[platform]") String platformName, @Query("app[version]") String appVersion, Callback<List<ValidApi>> cb);

        /**
         * Blocking settings fetch; the scope type and id narrow it, and passing null for both
         * leaves only the app triple in the query.
         */
        @GET("/api/settings")
        LvgSettings getSettings(@Query("app[name]") String appName,
                              @Query("app[platform]") String platformName,
                              @Query("app[version]") String appVersion,
                              @Query("scope[object_type]") String scopeObjectType,
                              @Query("scope[object_id]") Integer scopeObjectId);

        /**
         * Callback twin of getSettings.
         */
        @GET("/api/settings")
        void getSettings(@Query("app[name]") String appName,
                              @Query("app[platform]") String platformName,
                              @Query("app[version]") String appVersion,
                              @Query("scope[object_type]") String scopeObjectType,
                              @Query("scope[object_id]") Integer scopeObjectId, Callback<LvgSettings> cb);

        /**
         * Observable twin of getSettings.
         */
        @GET("/api/settings")
        Observable<LvgSettings> getSettingsRx(@Query("app[name]") String appName,
                                 @Query("app[platform]") String platformName,
                                 @Query("app[version]") String appVersion,
                                 @Query("scope[object_type]") String scopeObjectType,
                                 @Query("scope[object_id]") Integer scopeObjectId);

        /**
         * Reports upload progress; percent is sent as a String, so the caller decides its format,
         * and the response is parsed into a plain Object.
         */
        @FormUrlEncoded
        @PUT("/api/uploads")
        Object updateProgressUpload(@Field("upload_type") String uploadType,
                @Field("uuid_hash") String uuidHash,
                @Field("percent") String percent);

        /**
         * Deprecated completion check that sends only the uuid hash.
         */
        @Deprecated
        @FormUrlEncoded
        @POST("/api/uploads/complete")
        Object checkIfUploadCompleted(@Field("uuid_hash") String uuidHash);

        /**
         * Completion check that adds upload_type and checksum to the same form.
         */
        @FormUrlEncoded
        @POST("/api/uploads/complete")
        Object checkIfUploadCompleted(@Field("upload_type") String uploadType,
                @Field("uuid_hash") String uuidHash,
                @Field("checksum") String checksum);

        /**
         * Posts sync errors as a converted SyncListRequest body.
         */
        @POST("/api/uploads/sync_error")
        Object uploadSyncError(@Body SyncListRequest error);

        /**
         * Sends a link to the customer named by a single email-or-phone field; the callback
         * receives a TicketsCount.
         */
        @FormUrlEncoded
        @POST("/api/self_service/send_deeplink")
        void sendDeepLink(@Field("customer[email_or_phone]") String customerEmailOrPhone,
                          Callback<TicketsCount> callback);

        /**
         * Login posts email and password as form fields and delivers the Session through the
         * callback.
         */
        @FormUrlEncoded
        @POST("/api/sessions")
        void postAuth(
                @Field("email") String email,
                @Field("password") String password,
                Callback<Session> callback);

        /**
         * Starts a password reset by email.
         */
        @FormUrlEncoded
        @POST("/api/password")
        void postResetPassword(
                @Field("user[email]") String email,
                Callback<ResetPassword> callback);

        /**
         * Sets the new password from caller-built map entries, whose keys are sent as given.
         */
        @FormUrlEncoded
        @PUT("/api/password")
        void putNewPassword(
                @FieldMap Map<String, String> map,
                Callback<ChangePasswordResponse> callback);

        @FormUrlEncoded
        @Multipart
        @PUT("/api/tickets/")
        Observable<Users> putUser(
                @Path("id") int ticketId,
                @Path("noteId") int noteId,
                @Field("user[first_name]") String first_name,
                @Field("user[last_name]") String last_name,
                @Field("user[phone]") String phone,
                @Field("user[mobile_registration_complete]") Boolean mobile_registration_complete,
                @Part("user[photo]") TypedFile photo);
    }

    /**
     * Lookups of the endpoint that serves a user or customer; production and staging variants
     * differ only in the path prefix.
     */
    interface IAuthService {
        /**
         * Enterprise user lookup by email on the production path.
         */
        @GET("/production/env/users")
        void getEnterpriseEndPointProduction(@Query("email") String fieldValue, Callback<AuthService> callback);

        /**
         * Same user lookup on the staging path.
         */
        @GET("/staging/env/users")
        void getEnterpriseEndPointStaging(@Query("email") String fieldValue, Callback<AuthService> callback);

        /**
         * Self-service customer lookup by email_or_phone on the production path.
         */
        @GET("/production/env/customers")
        void getSelfServiceEndPointProduction(@Query("email_or_phone") String fieldValue, Callback<AuthService> callback);

        /**
         * Same customer lookup on the staging path.
         */
        @GET("/staging/env/customers")
        void getSelfServiceEndPointStaging(@Query("email_or_phone") String fieldValue, Callback<AuthService> callback);
    }
}
