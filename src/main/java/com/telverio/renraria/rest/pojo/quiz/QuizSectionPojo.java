/*
 * Serializable quiz section with an id, a title, a description and the owning quiz's id, read and
 * written through plain accessors.
 */
package com.telverio.renraria.rest.pojo.quiz;

public class QuizSectionPojo implements java.io.Serializable {

    private String _id;
    private String title;
    private String descr;
    /**
     * Points back to the quiz by id string only; the QuizPojo that holds this section is not
     * referenced, so the two are matched by value.
     */
    private String quizId;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getQuizId() {
        return quizId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

}
