/*
 * Registers file attachments with the ticket API through a call on the long-operation client that
 * returns the Attachment directly. createAttachmentsObject sends caller-supplied fields.
 * createAttachmentsObjectBackground starts from an UploadFiles record: it checks the session and
 * the record's user, aligns the stored claim id with the linked claim and fills a missing
 * extension before sending. Both format an epoch-millisecond creation time with the same pattern
 * and pass the string in both date slots of the request.
 */
package restmodule.net.rest;

import android.text.TextUtils;

import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.utils.DateUtilities;
import com.zalrotia.sdk.utils.Log;

import java.util.Date;

import exceptions.SessionInvalidException;
import exceptions.ThumbnailUnavailableException;
import exceptions.UserInvalidException;

import restmodule.models.Attachment;
import restmodule.models.Session;
import restmodule.net.IRestApi;
import restmodule.net.Rest;

import retrofit.RestAdapter;

public class RestAttachment extends Rest {
    /**
     * Built once in the constructor and shared by both methods; because its methods return the
     * result, each call blocks the calling thread until the response arrives.
     */
    private IRestApi.ITicket serviceBackground;
    private final static String TAG = RestAttachment.class.getSimpleName();

    public RestAttachment() {
        // Logs requests at FULL level, unlike the LOG_LEVEL used by the other services in this
        // package.
        serviceBackground =  createThreadService(IRestApi.ITicket.class, true, srvHTTPLongOperationClient, RestAdapter.LogLevel.FULL);
    }

    public Attachment createAttachmentsObject(String attachmentRequestID, int claimID, String title, String filename, long fileSize, String checksum,
                                              String attachmentType, byte[] bytes, String notes, String fileExtension, String mimeType, long attachmentCreatedDate) {
        // The created-at millis become one formatted string that fills both date arguments.
        String isoDate = DateUtilities.getCurrentDateTimeAsString("yyyy-MM-dd'T'HH:mm:ssZZ", new Date(attachmentCreatedDate));
        return serviceBackground.createAttachment(attachmentRequestID, claimID, title, filename, fileSize, checksum, fileExtension, mimeType, isoDate, isoDate);
    }

    public Attachment createAttachmentsObjectBackground(UploadFiles file) throws SessionInvalidException, UserInvalidException, ThumbnailUnavailableException {
        if (!Session.sessionValidation()) {
            throw new SessionInvalidException();
        }
        if (!Session.userValidation(file.getUser(), SessionPrefs.getSession())) {
            throw new UserInvalidException();
        }

        // The linked claim's ticket id takes precedence: when the record's stored claim id
        // differs, it is overwritten and saved. This has to happen before the request below reads
        // getClaimId, so the sent id and the local row agree.
        int claimID = file.getClaims().getTicketId();
        if (file.getClaimId() != claimID) {
            file.setClaimId(claimID);
            file.save();
        }

        // The trimmed check also catches whitespace-only values: "  " is not empty but trims to
        // "". The substituted extension is not saved here; it is only sent.
        if (TextUtils.isEmpty(file.getFileExtension()) || TextUtils.isEmpty(file.getFileExtension().trim())) {
            // no extension stored: photos default to jpg, everything else gets a placeholder
            file.setFileExtension("photo".equals(file.getAttachmentType()) ? "jpg" : "undefined_extension");
        }

        final String isoDate = DateUtilities.getCurrentDateTimeAsString("yyyy-MM-dd'T'HH:mm:ssZZ", new Date(file.getContentCreatedAt()));

        Log.d(TAG, "createAttachmentsObjectBackground -> try to make object " +
                "file.getAttachmentRequestID() = " + file.getAttachmentRequestID() + ", " +
                "file.getClaimId() = " + file.getClaimId() + ", " +
                "file.getTitle() = " + (file.getTitle() != null ? file.getTitle() : "none") + ", " +
                "file.getFilePath() = " + file.getFilePath() + ", " +
                "file.getFileSize() = " + file.getFileSize() + ", " +
                "file.getChecksum()" + file.getChecksum() + ", " +
                "file.getFileExtension() = " + file.getFileExtension() + ", " +
                "file.getMimeType() = " + file.getMimeType() + ", " +
                "file.getContentCreatedAt() = " + isoDate);

        // A null title goes out as an empty string, and the local file path fills the filename
        // argument.
        return serviceBackground.createAttachment(file.getAttachmentRequestID(), file.getClaimId(),
                file.getTitle() != null ? file.getTitle() : "",
                file.getFilePath(), file.getFileSize(), file.getChecksum(),
                file.getFileExtension(), file.getMimeType(), isoDate, isoDate);
    }


}
