/*
 * Serializable pair of an exam summary id and a quiz name, read and written through plain getters
 * and setters.
 */
package com.telverio.renraria.rest.pojo.report;

public class ExamSummaryPojo implements java.io.Serializable {

    private String _id;
    private String quizName;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getQuizName() {
        return quizName;
    }

    public void setQuizName(String quizName) {
        this.quizName = quizName;
    }

}
