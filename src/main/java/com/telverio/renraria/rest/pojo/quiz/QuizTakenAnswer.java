/*
 * Serializable record of one user's answer state for one question of one quiz: ids, a state
 * string, time spent, review and answered flags, and the options with their per-option values,
 * each through plain accessors.
 */
package com.telverio.renraria.rest.pojo.quiz;

import java.util.List;

public class QuizTakenAnswer implements java.io.Serializable {

    private String quizId;
    private String questionId;
    private String inst_id;
    private String userId;
    /**
     * Free String; nothing here limits its values.
     */
    private String state;
    /**
     * Integer wrapper; this class does not fix its unit, and unboxing a null throws
     * NullPointerException.
     */
    private Integer timespent;
    /**
     * Same names as the flags on QuizQuestionPojo, but separate values; nothing here keeps the two
     * in step.
     */
    private Boolean markedForReview;
    private Boolean answered;
    /**
     * Stored and returned as the same list reference, not copied.
     */
    private List<QuizQuestionOptionPojo> options;

    public String getQuizId() {
        return quizId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getInst_id() {
        return inst_id;
    }

    public void setInst_id(String inst_id) {
        this.inst_id = inst_id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getTimespent() {
        return timespent;
    }

    public void setTimespent(Integer timespent) {
        this.timespent = timespent;
    }

    public Boolean getMarkedForReview() {
        return markedForReview;
    }

    public void setMarkedForReview(Boolean markedForReview) {
        this.markedForReview = markedForReview;
    }

    public Boolean getAnswered() {
        return answered;
    }

    public void setAnswered(Boolean answered) {
        this.answered = answered;
    }

    public List<QuizQuestionOptionPojo> getOptions() {
        return options;
    }

    public void setOptions(List<QuizQuestionOptionPojo> options) {
        this.options = options;
    }

}
