/*
 * Serializable result-type record holding a type, a display string and a minscore, all through
 * plain getters and setters with no checks.
 */
package com.telverio.renraria.rest.pojo.quiz;

public class QuizResultTypePojo implements java.io.Serializable {

    private String type;
    private String display;
    /**
     * Double wrapper, so it is null when unset.
     */
    private Double minscore;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public Double getMinscore() {
        return minscore;
    }

    public void setMinscore(Double minscore) {
        this.minscore = minscore;
    }

}
