package exceptions;

/**
 * Thrown when a thumbnail can't be made for a file to upload.
 */
public class ThumbnailUnavailableException extends Exception {

    /**
     * No message or cause, so the file that failed is not carried with it.
     */
    public ThumbnailUnavailableException() {
        super();
    }
}
