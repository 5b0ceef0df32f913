package exceptions;

/**
 * Thrown when the signed-in user is not found in the local store.
 */
public class UserInvalidException extends Exception {

    /**
     * No message or cause; the type alone names the failure.
     */
    public UserInvalidException() {
        super();
    }
}
