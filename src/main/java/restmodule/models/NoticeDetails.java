package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Details of a notice: its title and message, as the server's error_details.
 */
public class NoticeDetails {

    /**
     * Both fields stay null when the server leaves them out.
     */
    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("message")
    private String message;
}
