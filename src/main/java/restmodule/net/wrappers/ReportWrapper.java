/*
 * Models a report submission for a ticket and report type, with photo descriptors under
 * content_attributes and question answers under answers. It converts to and from JSON through the
 * Gson instance supplied by BaseModel. It also offers a lookup that picks the answer for a given
 * question id out of an answer list.
 */
package restmodule.net.wrappers;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import restmodule.models.BaseModel;

public class ReportWrapper {

    @SerializedName("ticket_id")
    @Expose
    public int ticketId;

    @SerializedName("report_type_id")
    @Expose
    public int typeId;

    @SerializedName("content_attributes")
    @Expose
    public ArrayList<ReportPhotos> reportPhotos;

    @SerializedName("answers")
    @Expose
    public ArrayList<ReportAnswers> reportAnswers;

    public ReportWrapper(int ticketId, int typeId, ArrayList<ReportPhotos> reportPhotos, ArrayList<ReportAnswers> reportAnswers) {
        this.ticketId = ticketId;
        this.typeId = typeId;
        this.reportPhotos = reportPhotos;
        this.reportAnswers = reportAnswers;
    }

    /**
     * Scans the list in order and returns the first answer whose questionId equals the given id. A
     * null list, an empty list or no match all yield null, and any later duplicate of the same id
     * is never reached.
     */
    @Nullable
    public static ReportAnswers findAnswerFromUnits(int questionsUnitId, List<ReportAnswers> answerList) {
        if (answerList != null && answerList.size() != 0) {
            Iterator<ReportAnswers> iterator = answerList.iterator();
            while (iterator.hasNext()) {
                ReportAnswers instance = iterator.next();
                if (instance.questionId == questionsUnitId) {
                    return instance;
                }
            }
        }
        return null;
    }

    /**
     * Any parse failure is printed and swallowed, so the caller gets null instead of an exception
     * and must check for it.
     */
    @Nullable
    public static ReportWrapper fromJson(String str) {
        ReportWrapper o = null;

         try {
             // The anonymous TypeToken subclass captures ReportWrapper as the target type for
             // Gson.
             o = BaseModel.getGson().fromJson(str,new TypeToken<ReportWrapper>() {}.getType());
         } catch (Exception exception) {
             exception.printStackTrace();
         }

        return o;
    }

    /**
     * A null report yields null rather than being serialized.
     */
    @Nullable
    public static String toJson(ReportWrapper instance) {
        if (instance == null) {
            return null;
        }

        return BaseModel.getGson().toJson(instance,new TypeToken<ReportWrapper>() {}.getType());
    }

    public ArrayList<ReportAnswers> getReportAnswers() {
        return reportAnswers;
    }

    public ArrayList<ReportPhotos> getReportPhotos() {
        return reportPhotos;
    }

    public int getTicketId() {
        return ticketId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setReportAnswers(ArrayList<ReportAnswers> reportAnswers) {
        this.reportAnswers = reportAnswers;
    }

    public void setReportPhotos(ArrayList<ReportPhotos> reportPhotos) {
        this.reportPhotos = reportPhotos;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    /**
     * One answer, keyed in JSON by question_id with its text under content; findAnswerFromUnits
     * matches on questionId.
     */
    public static class ReportAnswers {
        @SerializedName("question_id")
        public int questionId;
        @SerializedName("content")
        public String content;

        public ReportAnswers(int questionId, String content) {
            this.questionId = questionId;
            this.content = content;
        }
    }

    /**
     * One photo entry in content_attributes. The constructor takes uuidHash before title, which is
     * the reverse of the field order.
     */
    public static class ReportPhotos {
        @SerializedName("title")
        public String title;
        @SerializedName("uuid_hash")
        public String uuidHash;

        public ReportPhotos(String uuidHash, String title) {
            this.uuidHash = uuidHash;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public String getUuidHash() {
            return uuidHash;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUuidHash(String uuidHash) {
            this.uuidHash = uuidHash;
        }
    }
}
