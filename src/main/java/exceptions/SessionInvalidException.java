package exceptions;

/**
 * Thrown when a request needs the signed-in session and there is none.
 */
public class SessionInvalidException extends Exception {

    /**
     * No message or cause; the exception type alone says what failed.
     */
    public SessionInvalidException() {
        super();
    }
}
