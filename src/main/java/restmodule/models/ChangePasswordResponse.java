/*
 * Models a change-password reply, which may hold a new authentication token, a single error
 * string, per-field error lists or error details. byError and byRest build it from a Retrofit
 * failure or response body, and getErrorMessage folds the error fields into one text for display.
 */
package restmodule.models;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk2.R;

import java.lang.reflect.Type;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class ChangePasswordResponse {

    @Expose
    @SerializedName("authentication_token")
    private String authenticationToken;

    @Expose
    @SerializedName("error")
    private String error;

    @Expose
    @SerializedName("errors")
    private ResponseErrors errors;

    @Expose
    @SerializedName("notice")
    private String notice;

    @Expose
    @SerializedName("error_details")
    private ErrorDetails errorDetails;

    /**
     * With no HTTP response, as on a network failure, it returns an empty object: its detail
     * getters give null and getErrorMessage falls back to the server error string.
     */
    public static ChangePasswordResponse byError(@NonNull RetrofitError error) {
        if (error.getResponse() == null)
            return new ChangePasswordResponse();
        return ChangePasswordResponse.byRest(error.getResponse());
    }

    public static ChangePasswordResponse byRest(@NonNull Response response) {
        // Assumes the body is a TypedByteArray, and any other body type throws ClassCastException.
        // The bytes are decoded with the platform default charset.
        String json = new String(((TypedByteArray) response.getBody()).getBytes());
        Type typeToken = new TypeToken<ChangePasswordResponse>() {
        }.getType();
        return BaseModel.getGson().fromJson(json, typeToken);
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    /**
     * A non-empty error string wins outright, and with no errors object the server_internal_error
     * resource is used. Otherwise the parts are joined by blank lines: only the first new-password
     * message is taken, and the confirmation messages follow a label, comma-separated. For
     * example, password [A, B] with password_confirmation [C, D] gives A, a blank line, then
     * "Password confirmation error: C, D".
     */
    public String getErrorMessage(@NonNull Resources resources) {
        if (!TextUtils.isEmpty(error)) return error;
        if (errors == null) return resources.getString(R.string.server_internal_error);
        String result = "";
        if (errors.errorCurrentPassword != null && !errors.errorCurrentPassword.isEmpty()) {
            result = "Current password error: ";
            for (String str : errors.errorCurrentPassword) {
                result = "Current password is invalid";
            }
        }

        if (errors.errorNewPassword != null && !errors.errorNewPassword.isEmpty()) {
            if (result.length() > 0) result = result + "\n\n";
            result = result + errors.errorNewPassword.get(0);
        }
        // With no confirmation errors the text built so far is returned, and it may be empty.
        if (errors.errorPasswordConfirmation == null || errors.errorPasswordConfirmation.isEmpty())
            return result;
        if (result.length() > 0) result = result + "\n\n";
        result = result + "Password confirmation error: ";
        for (int i = 0; i < errors.errorPasswordConfirmation.size(); i++) {
            result = result + errors.errorPasswordConfirmation.get(i);
            if (i < (errors.errorPasswordConfirmation.size() - 1)) {
                result = result + ", ";
            }
        }

        return result;
    }

    /**
     * The detail getters return null when the reply has no error_details object.
     */
    public String getMessage() {
        if (errorDetails == null) return null;
        return errorDetails.message;
    }

    public String getPasswordPolicy() {
        if (errorDetails == null) return null;
        return errorDetails.password_policy;
    }

    public String getRequirements() {
        if (errorDetails == null) return null;
        return errorDetails.password_policy;
    }

    public String getTitle() {
        if (errorDetails == null) return null;
        return errorDetails.title;
    }

    private static class ResponseErrors {
        @Expose
        @SerializedName("current_password")
        protected List<String> errorCurrentPassword;

        @Expose
        @SerializedName("password")
        protected List<String> errorNewPassword;

        @Expose
        @SerializedName("password_confirmation")
        protected List<String> errorPasswordConfirmation;

    }

    /**
     * With no SerializedName, these fields are read from the keys password_policy, message and
     * title.
     */
    private static class ErrorDetails {
        @Expose
        private String password_policy;

        @Expose
        private String message;

        @Expose
        private String title;
    }
}
