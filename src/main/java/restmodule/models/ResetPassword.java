/*
 * Holds a password reset response as a Gson model: a notice string, nested notice details read
 * from notice_details, and an error string, each reached through plain getters and setters.
 */
package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetPassword {
    private String error;
    @Expose
    private String notice;
    @Expose
    @SerializedName("notice_details")
    private NoticeDetails noticeDetails;

    public String getError() {
        return error;
    }

    public String getNotice() {
        return notice;
    }

    public NoticeDetails getNoticeDetails() {
        return noticeDetails;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setNoticeDetails(NoticeDetails noticeDetails) {
        this.noticeDetails = noticeDetails;
    }
}
