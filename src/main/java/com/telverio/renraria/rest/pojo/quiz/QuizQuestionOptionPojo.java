/*
 * Serializable answer option carrying its id, its title, the user's answer text and two Boolean
 * flags, answer and markedAnswer, with a copy method that makes an independent duplicate.
 */
package com.telverio.renraria.rest.pojo.quiz;

public class QuizQuestionOptionPojo implements java.io.Serializable {

    private String _id;
    private String title;
    private String userAnswer;
    private Boolean answer;
    private Boolean markedAnswer;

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

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public Boolean getAnswer() {
        return answer;
    }

    public void setAnswer(Boolean answer) {
        this.answer = answer;
    }

    public Boolean getMarkedAnswer() {
        return markedAnswer;
    }

    public void setMarkedAnswer(Boolean markedAnswer) {
        this.markedAnswer = markedAnswer;
    }

    /**
     * Copies every field one by one; all of them are Strings or Booleans, which are immutable, so
     * the copy shares nothing that can change. A field added later must be added here too, or
     * copies leave it null.
     */
    public QuizQuestionOptionPojo copy() {
        QuizQuestionOptionPojo copy = new QuizQuestionOptionPojo();
        copy._id = _id;
        copy.title = title;
        copy.userAnswer = userAnswer;
        copy.answer = answer;
        copy.markedAnswer = markedAnswer;
        return copy;
    }

}
