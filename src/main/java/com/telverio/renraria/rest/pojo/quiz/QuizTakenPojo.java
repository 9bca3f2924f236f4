/*
 * Serializable quiz attempt linking an id, the quiz id and the quiz object, a finished flag and
 * start and end times, with plain accessors.
 */
package com.telverio.renraria.rest.pojo.quiz;

import java.util.Date;

public class QuizTakenPojo implements java.io.Serializable {

    private String _id;
    private String quizId;
    private Boolean quizFinish;
    /**
     * Held beside quizId; nothing here checks that quiz.get_id() matches it.
     */
    private QuizPojo quiz;
    /**
     * Mutable Dates stored and returned by reference; when written through JsonUtil's Gson they
     * become epoch milliseconds.
     */
    private Date startTime;
    private Date endTime;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getQuizId() {
        return quizId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    public Boolean getQuizFinish() {
        return quizFinish;
    }

    public void setQuizFinish(Boolean quizFinish) {
        this.quizFinish = quizFinish;
    }

    public QuizPojo getQuiz() {
        return quiz;
    }

    public void setQuiz(QuizPojo quiz) {
        this.quiz = quiz;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

}
