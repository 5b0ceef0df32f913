/*
 * Gson model of a report questionnaire nested three levels deep: report types hold headings, and
 * headings hold questions with a name, type and answer. Every field carries Expose, so the model
 * still parses with a Gson instance set to include only exposed fields.
 */
package com.zalrotia.sdk2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportQuestions {

    /**
     * The JSON key report_type fills this list.
     */
    @Expose
    @SerializedName("report_type")
    private List<Types> types;

    public ReportQuestions() {
    }

    public List<Types> getTypes() {
        return types;
    }

    public void setTypes(List<Types> types) {
        this.types = types;
    }

    /**
     * Private inner class, so only code inside ReportQuestions can use its getters and setters.
     */
    private class Types {
        @Expose
        @SerializedName("type_name")
        private String typeName;

        @Expose
        @SerializedName("headings")
        private List<Headings> headings;

        public String getTypeName() {
            return typeName;
        }

        public List<Headings> getHeadings() {
            return headings;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public void setHeadings(List<Headings> headings) {
            this.headings = headings;
        }
    }

    /**
     * Private inner class; each heading groups the questions under one heading name.
     */
    private class Headings {
        @Expose
        @SerializedName("heading_name")
        private String headingName;


        @Expose
        @SerializedName("questions")
        private List<Question> questions;

        public String getHeadingName() {
            return headingName;
        }

        public List<Question> getQuestions() {
            return questions;
        }

        public void setHeadingName(String headingName) {
            this.headingName = headingName;
        }

        public void setQuestions(List<Question> questions) {
            this.questions = questions;
        }
    }

    /**
     * Private inner class for a single question; all three values are plain strings.
     */
    private class Question {
        @Expose
        @SerializedName("question_name")
        private String questionName;

        @Expose
        @SerializedName("question_type")
        private String questionType;

        /**
         * The JSON key question_answer maps to this field, so the answer name differs from its
         * key.
         */
        @Expose
        @SerializedName("question_answer")
        private String answer;

        public String getAnswer() {
            return answer;
        }

        public String getQuestionName() {
            return questionName;
        }

        public String getQuestionType() {
            return questionType;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setQuestionName(String questionName) {
            this.questionName = questionName;
        }

        public void setQuestionType(String questionType) {
            this.questionType = questionType;
        }
    }
}
