/*
 * Turns a failed Retrofit call into a RestError: byRetrofit reads the raw response body, parses it
 * as JSON with the Gson from BaseModel, and attaches a fresh ErrorDetails titled Error whose
 * message is the first server error or a fallback text. The other members are JSON fields with
 * getters and setters.
 */
package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class RestError {

    @Expose
    @SerializedName("attempts_left")
    private int attemptsLeft;
    @Expose
    private String error;
    /**
     * byRetrofit never sets errorCode, so it keeps its default of 0 unless setErrorCode is called.
     */
    private int errorCode;
    @Expose
    @SerializedName("error_details")
    private ErrorDetails errorDetails;
    @Expose
    @SerializedName("error_key")
    private String errorKey;
    @Expose
    @SerializedName("errors")
    private List<String> errors;

    public static class ErrorDetails {
        @Expose
        private String message;
        @Expose
        private String title;

        public String getMessage() {
            return message;
        }

        public String getTitle() {
            return title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static RestError byRetrofit(RetrofitError error) {
        RestError errorDesc = new RestError();
        ErrorDetails details = new ErrorDetails();
        details.setTitle("Error");
        try {
            // Assumes the body is a TypedByteArray; a missing response or another body type throws
            // and falls into the catch below.
            String string = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());

            Type type = new TypeToken<RestError>() {
            }.getType();
            errorDesc = BaseModel.getGson().fromJson(string, type);

            // Only the first entry of errors becomes the message: for errors ["Invalid code",
            // "Expired"] the message is Invalid code, and an empty or absent list leaves it null.
            if (errorDesc.getErrors() != null && errorDesc.getErrors().size() > 0) {
                details.setMessage(errorDesc.getErrors().get(0));
            }
        } catch (Exception ex) {
            // If parsing throws, errorDesc is still the blank instance made above, so the caller
            // gets empty fields plus this message.
            details.setMessage("Server has returned the wrong answer");
        }

        // an empty body parses to null
        if (errorDesc == null) {
            errorDesc = new RestError();
        }

        // Replaces any error_details parsed from the JSON, so callers always see the Error title
        // built here.
        errorDesc.setErrorDetails(details);
        return errorDesc;
    }

    public int getAttemptsLeft() {
        return attemptsLeft;
    }

    public String getError() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ErrorDetails getErrorDetails() {
        return errorDetails;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setAttemptsLeft(int attemptsLeft) {
        this.attemptsLeft = attemptsLeft;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDetails(ErrorDetails errorDetails) {
        this.errorDetails = errorDetails;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

}
