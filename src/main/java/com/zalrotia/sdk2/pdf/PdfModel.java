/*
 * Holds the data for a generated PDF report: user and tenant contact details, ticket reference,
 * photos, questionnaire units and answers. It also derives the report's date text, its file name
 * and its prepared line from preparedTime. Instances come only from the nested Builder, whose
 * setters write straight into one model that build() returns. List getters return a new empty list
 * when the field is unset, and getAccountUidLabel falls back to "Policy".
 */
package com.zalrotia.sdk2.pdf;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.utils.DateUtilities;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk2.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import restmodule.models.ticket.photos.Photo;
import restmodule.models.ticket.report.ReportModel;
import restmodule.net.wrappers.ReportWrapper;

public class PdfModel {

    private static final String TAG = "PdfModel";

    /**
     * The user fields start as a single space rather than empty. Setters do not check their input,
     * so a null passed in is stored as null.
     */
    private String userName = " ";
    private String userEmail = " ";
    private String userPhone = " ";

    private String                                accountUIDLabel;
    private String                                reference;
    private String                                policy;
    /**
     * Fields without an initializer, such as reference, policy, address and the report title and
     * type, stay null until set. In getFileName a null reference prints as "null".
     */
    private String                                customTicketLabel = "";
    private String                                referenceUIDLabel;
    private String                                tenantName = "";
    private String                                tenantPhone = "";
    private String                                tenantLogoPath = "";
    private String                                poweredText = "";
    private String                                address;
    private String                                reportTitle;
    private String                                reportType;
    /**
     * Milliseconds handed to DateFormat.format, which accepts a Number as a time value, and to
     * DateUtilities. It is 0 if never set.
     */
    private long                                  preparedTime;
    private String                                ticketLink = "";
    /**
     * The logo width and height stay 0 unless the builder sets them.
     */
    private int                                   tenantLogoWidth = 0;
    private int                                   tenantLogoHeight = 0;
    private List<Photo>                           photos;
    private List<ReportWrapper.ReportAnswers>     answersPreparedForServer;
    private List<ReportWrapper.ReportPhotos>      reportPhotoData;
    private List<ReportModel.Questionary.QuestionnaireUnit> questionnaireUnits;

    /**
     * Private, so a model can only be obtained through Builder.
     */
    private PdfModel() {


    }

    public String getAccountUidLabel() {

        // Only null falls back to the literal "Policy". An empty label is returned as is.
        if (accountUIDLabel == null) {
            return "Policy";
        }

        return accountUIDLabel;
    }

    public String getAddress() {
        return address;
    }

    @NonNull
    public List<ReportWrapper.ReportAnswers> getAnswersPreparedForServer() {

        // When the field is unset, a fresh empty list is returned on each call, so anything added
        // to it is not kept. When set, the stored list itself is returned, not a copy.
        if (answersPreparedForServer == null) {
            return new ArrayList<>();
        }

        return answersPreparedForServer;
    }

    public String getCustomTicketLabel() {
        return customTicketLabel;
    }

    /**
     * Formats preparedTime as a short date in the default locale, turns '/' and '.' separators
     * into '-', then appends a space and the time text from DateUtilities.
     */
    public String getDateAndTime() {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        String dat = df.format(preparedTime);
        if (dat.contains("/")) {
            dat = dat.replaceAll("/", "-");
        }
        // replaceAll takes a regex, so the dot is escaped. A bare '.' would match every character
        // and turn the whole date into hyphens.
        if (dat.contains(".")) {
            dat = dat.replaceAll("\\.", "-");
        }
        String s = DateUtilities.getCurrentTimeBy24hoursEnabled(preparedTime);
        dat = dat + " " + s;
        return dat;
    }

    /**
     * Joins the custom ticket label, " #", the reference, the word "pictures" and the date text,
     * then adds ".pdf". For example, label "Claim" and reference 42 give "Claim #42 pictures
     * <date> <time>.pdf". Because of the separator swap, the date part never adds a '/' to the
     * name.
     */
    public String getFileName() {
        String dateAndTime = getDateAndTime();
        String fileName = getCustomTicketLabel() + " #" + reference + " " + "pictures" + " " + dateAndTime + ".pdf";
        Log.d(TAG, "filename for report is : " + fileName);

        return fileName;
    }


    @NonNull
    public List<Photo> getPhotos() {

        // Same fallback as getAnswersPreparedForServer: a new empty list when unset, otherwise the
        // stored list.
        if (photos == null) {
            return new ArrayList<>();
        }

        return photos;
    }

    public String getPolicy() {
        return policy;
    }

    public String getPoweredText() {
        return poweredText;
    }

    public String getPrepared() {
        // Puts the hyphenated date text into the prepared_report string resource with the default
        // locale, then turns every '-' into '/'. A date first written with dots therefore ends
        // with slashes, and any '-' in the resource text itself changes too.
        String string = String.format(Locale.getDefault(), LvgApplication.toString(R.string.prepared_report),
                getDateAndTime());
        return string.replaceAll("-", "/");
    }

    @NonNull
    public List<ReportModel.Questionary.QuestionnaireUnit> getQuestionnaireUnits() {

        // Returns a new empty list when unset, so callers can loop without a null check.
        if (questionnaireUnits == null) {
            return new ArrayList<>();
        }

        return questionnaireUnits;
    }

    public String getReference() {
        return reference;
    }

    public String getReferenceUIDLabel() {
        return referenceUIDLabel;
    }

    @NonNull
    public List<ReportWrapper.ReportPhotos> getReportPhotoData() {
        // Same empty-list fallback as the other list getters.
        if (reportPhotoData == null) {
            return new ArrayList<>();
        }

        return reportPhotoData;
    }

    public String getReportTitle() {
        return reportTitle;
    }

    public String getReportType() {
        return reportType;
    }

    public int getTenantLogoHeight() {
        return tenantLogoHeight;
    }

    public String getTenantLogoPath() {
        return tenantLogoPath;
    }

    public int getTenantLogoWidth() {
        return tenantLogoWidth;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getTenantPhone() {
        return tenantPhone;
    }

    public String getTicketLink() {
        return ticketLink;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    /**
     * Every setter writes into the single PdfModel created with the builder. build() returns that
     * same instance on each call, and setters called after build() still change a model already
     * handed out.
     */
    public static class Builder {

        private final PdfModel model = new PdfModel();

        public PdfModel build() {
            return model;
        }

        public Builder setAccountUidLabel(String accountUidLabel) {
            model.accountUIDLabel = accountUidLabel;
            return this;
        }

        public Builder setAddress(String address) {
            model.address = address;
            return this;
        }

        /**
         * Takes an ArrayList, while setPhotos accepts any List. The list is stored by reference,
         * so the caller's later changes show in the model.
         */
        public Builder setAnswersPreparedForServer(ArrayList<ReportWrapper.ReportAnswers> answersPreparedForServer) {
            model.answersPreparedForServer = answersPreparedForServer;
            return this;
        }

        public Builder setCustomTicketLabel(String customTicketLabel) {
            model.customTicketLabel = customTicketLabel;
            return this;
        }

        public Builder setPhotos(List<Photo> photos) {
            model.photos = photos;
            return this;
        }

        public Builder setPolicy(String policy) {
            model.policy = policy;
            return this;
        }

        public Builder setPoweredText(String poweredText) {
            model.poweredText = poweredText;
            return this;
        }

        /**
         * This value feeds getDateAndTime, and through it getFileName and getPrepared.
         */
        public Builder setPreparedTime(long preparedTime) {
            model.preparedTime = preparedTime;
            return this;
        }

        public Builder setQuestionnaireUnits(List<ReportModel.Questionary.QuestionnaireUnit> questionnaireUnits) {
            model.questionnaireUnits = questionnaireUnits;
            return this;
        }

        public Builder setReference(String reference) {
            model.reference = reference;
            return this;
        }

        /**
         * Writes the referenceUIDLabel field, which is read back with getReferenceUIDLabel.
         */
        public Builder setReferenceLabel(String referenceLabel) {
            model.referenceUIDLabel = referenceLabel;
            return this;
        }

        public Builder setReportPhotoData(ArrayList<ReportWrapper.ReportPhotos> reportPhotoData) {
            model.reportPhotoData = reportPhotoData;
            return this;
        }

        public Builder setReportTitle(String reportTitle) {
            model.reportTitle = reportTitle;
            return this;
        }

        public Builder setReportType(String reportType) {
            model.reportType = reportType;
            return this;
        }

        public Builder setTenantLogoHeight(int tenantLogoHeight) {
            model.tenantLogoHeight = tenantLogoHeight;
            return this;
        }

        /**
         * Only the path string is kept; the model neither loads nor checks the file.
         */
        public Builder setTenantLogoPath(String tenantLogoPath) {
            model.tenantLogoPath = tenantLogoPath;
            return this;
        }

        /**
         * The width and height are stored exactly as given, with no check against the logo file.
         */
        public Builder setTenantLogoWidth(int tenantLogoWidth) {
            model.tenantLogoWidth = tenantLogoWidth;
            return this;
        }

        public Builder setTenantName(String tenantName) {
            model.tenantName = tenantName;
            return this;
        }

        public Builder setTenantPhone(String tenantPhone) {
            model.tenantPhone = tenantPhone;
            return this;
        }

        public Builder setTicketLink(String ticketLink) {
            model.ticketLink = ticketLink;
            return this;
        }

        public Builder setUserEmail(String userEmail) {
            model.userEmail = userEmail;
            return this;
        }

        /**
         * Passing null replaces the single-space default with null, and the same holds for email
         * and phone.
         */
        public Builder setUserName(String userName) {
            model.userName = userName;
            return this;
        }

        public Builder setUserPhone(String userPhone) {
            model.userPhone = userPhone;
            return this;
        }
    }
}
