/*
 * Serializable answer-sheet record that stores ids, status, marks, page URLs, display names and
 * the quiz itself, each through a plain getter and setter with no checks or copies.
 */
package com.telverio.renraria.rest.pojo.quiz;

/**
 * A student's uploaded answer sheet of a subjective quiz: its page images (URLs on the server, in
 * page order), its status (UPLOADED, CHECKED) and the marks given when checked.
 */
public class AssessmentPojo implements java.io.Serializable {

    private String _id;
    private String userId;
    /**
     * A plain String, so nothing here limits it to the known statuses; any value, or null, is
     * stored as given.
     */
    private String status;
    /**
     * Double wrapper, so it may be null; unboxing a null throws NullPointerException.
     */
    private Double marksObtained;
    private java.util.List<String> answerSheetPages;
    private String userName;
    private String quizName;
    /**
     * The full quiz object is kept beside the separate quizName string, and userName beside
     * userId; no code here keeps either pair in step.
     */
    private QuizPojo quiz;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getQuizName() {
        return quizName;
    }

    public void setQuizName(String quizName) {
        this.quizName = quizName;
    }

    public QuizPojo getQuiz() {
        return quiz;
    }

    public void setQuiz(QuizPojo quiz) {
        this.quiz = quiz;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Double getMarksObtained() {
        return marksObtained;
    }

    public void setMarksObtained(Double marksObtained) {
        this.marksObtained = marksObtained;
    }

    public java.util.List<String> getAnswerSheetPages() {
        return answerSheetPages;
    }

    public void setAnswerSheetPages(java.util.List<String> answerSheetPages) {
        this.answerSheetPages = answerSheetPages;
    }
}
