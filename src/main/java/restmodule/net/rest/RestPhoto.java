/*
 * Uploads photos as multipart requests to the photo API on the long-operation client, blocking
 * until the server returns the Photo. createPhotoObject sends caller-supplied fields with optional
 * image bytes. createPhotoObjectBackground first checks the session and the record's user, then
 * builds a thumbnail from the file on disk and fills the request from the UploadFiles record. Both
 * URL-encode measurement metadata as UTF-8, wrap the bytes in TypedFileFromBytes so the part
 * carries a file name, and add the app id and device UUID.
 */
package restmodule.net.rest;

import com.google.android.gms.maps.model.LatLng;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.FileUtils;

import java.io.File;
import java.net.URLEncoder;

import exceptions.SessionInvalidException;
import exceptions.ThumbnailUnavailableException;
import exceptions.UserInvalidException;

import restmodule.models.Photo;
import restmodule.models.Session;
import restmodule.net.IRestApi;
import restmodule.net.Rest;

import retrofit.mime.TypedByteArray;

public class RestPhoto extends Rest {
    private IRestApi.IPhoto service;

    public RestPhoto() {
        service = createThreadService(IRestApi.IPhoto.class, true, srvHTTPLongOperationClient, LOG_LEVEL);
    }


    public Photo createPhotoObject(String photoRequestID, String demonstrationUUID, String videoUUID, LatLng location, String fileSize, String checksum, String position, byte[] bytes, String filePath, String title, String contentCreatedAt, String measurementMetadata) {
        // Without bytes, the photo part is passed as null.
        TypedFileFromBytes photo = null;
        if (bytes != null) {
            photo = new TypedFileFromBytes("application/octet-stream", "file.jpg", bytes);
        }

        String measurementsMetada = null;
        if (measurementMetadata != null) {
            // If encoding throws, the stack trace is printed and the metadata goes out as null.
            try {
                measurementsMetada = URLEncoder.encode(measurementMetadata, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null location sends both latitude and longitude as null.
        return service.createPhoto(photoRequestID, demonstrationUUID, videoUUID, location != null ? String.valueOf(location.latitude) : null,
                location != null ? String.valueOf(location.longitude) : null, fileSize, checksum, position, photo, getAppId(), getDeviceUUID(), filePath, title, contentCreatedAt, measurementsMetada);
    }

    public Photo createPhotoObjectBackground(UploadFiles file) throws SessionInvalidException, UserInvalidException, ThumbnailUnavailableException {
        if (!Session.sessionValidation()) {
            throw new SessionInvalidException();
        }
        if (!Session.userValidation(file.getUser(), SessionPrefs.getSession())) {
            throw new UserInvalidException();
        }

        // The thumbnail is built from the file on disk using the server settings. A null result
        // stops the upload with ThumbnailUnavailableException before any request is made.
        byte[] bytes = FileUtils.createThumbnailForUpload(new File(file.getFilePath()), CommonSingleton.getInstance().getServerSetting());

        if (bytes == null) {
            throw new ThumbnailUnavailableException();
        }

        TypedFileFromBytes photo = new TypedFileFromBytes("application/octet-stream", "file.jpg", bytes);

        String videoUUID = file.getVideoUUID();
        String position = file.getPosition();
        UploadFiles linkVideo = file.getLinkVideo();
        // A linked video record whose status is not 150 supplies the video UUID in place of the
        // record's own.
        if (linkVideo != null && linkVideo.getStatus() != 150) {
            videoUUID = linkVideo.getVideoUUID();
            position = file.getPosition();
        }

        String measurementsMetada = null;
        if (file.getMeasurementsMetadata() != null) {
            try {
                measurementsMetada = URLEncoder.encode(file.getMeasurementsMetadata(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Coordinates of exactly 0.0 count as missing: latitude 0.0 sends null, while 12.5 sends
        // "12.5". The file size is sent as its decimal string.
        return service.createPhoto(file.getPhotoRequestID(), file.getDemonstrationUUID(), videoUUID,
                file.getLatitude() != 0.0 ? String.valueOf(file.getLatitude()) : null,
                file.getLongitude() != 0.0 ? String.valueOf(file.getLongitude()) : null,
                String.valueOf(file.getFileSize()), file.getChecksum(), position, photo, getAppId(),
                getDeviceUUID(), file.getFilePath(), file.getTitle(), file.getCreateDateTimeAsISOString(),
                measurementsMetada);
    }

    /**
     * Retrofit's TypedByteArray reports no file name, so this subclass returns the name given at
     * construction, which multipart encoding uses as the part's filename.
     */
    public class TypedFileFromBytes extends TypedByteArray {

        private final String filename;

        /**
         * Creates a new TypedByteArray with the given MIME type and byte[] array.
         *
         * @param mimeType MIME type of `bytes`
         * @param bytes    Array to be used as the content of this request body.
         */
        public TypedFileFromBytes(String mimeType, String filename, byte[] bytes) {
            super(mimeType, bytes);
            this.filename = filename;
        }

        @Override
        public String fileName() {
            return filename;
        }
    }
}
