package errors;

import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * A failed direct request: the URL, the kind of failure and, for an HTTP failure, its status and
 * body.
 */
public class RequestError extends Exception {

    public enum ErrorType {
        /** The request could not be sent or no answer came. */
        NETWORK,
        /** The server answered with a status other than the expected one. */
        HTTP,
        /** The answer's body could not be read. */
        BODY
    }

    private final ErrorType type;

    private RequestError(String url, ErrorType type, int status, String body, Throwable cause) {
        // Message example: "HTTP error for URL (404): Not found". Status 0 means none and drops
        // the brackets; a null body drops the colon part.
        super(type + " error for " + url + (status != 0 ? " (" + status + ")" : "")
                + (body != null ? ": " + body : ""), cause);
        this.type = type;
    }

    public static RequestError fromResponse(String url, Response response) {
        String body = null;
        try {
            // string() consumes and closes the body, so the response can't be read again after
            // this.
            body = response.body() != null ? response.body().string() : null;
        } catch (IOException ignored) {
            // the status alone describes the failure
        }
        return new RequestError(url, ErrorType.HTTP, response.code(), body, null);
    }

    public static RequestError fromHttpStatus(String url, int status, String body) {
        return new RequestError(url, ErrorType.HTTP, status, body, null);
    }

    /**
     * Status 0 keeps the brackets out of the message, and there is no body to add.
     */
    public static RequestError fromException(String url, IOException e) {
        return new RequestError(url, ErrorType.NETWORK, 0, null, e);
    }

    /**
     * Same result as fromException: a NETWORK error with the IOException as cause.
     */
    public static RequestError fromRequestException(String url, IOException e) {
        return new RequestError(url, ErrorType.NETWORK, 0, null, e);
    }

    public static RequestError fromBodyReadException(String url, IOException e) {
        return new RequestError(url, ErrorType.BODY, 0, null, e);
    }

    public ErrorType getType() {
        return type;
    }
}
