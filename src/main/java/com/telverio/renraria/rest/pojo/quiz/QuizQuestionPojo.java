/*
 * Serializable, cloneable question record with text, section links, scoring values, option lists,
 * a loosely typed qtype and review flags. Getters and setters store and return references as
 * given. clone starts from Object.clone and then replaces both option lists through copyOptions,
 * which copies each option with QuizQuestionOptionPojo.copy; all other references stay shared with
 * the original.
 */
package com.telverio.renraria.rest.pojo.quiz;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuizQuestionPojo implements java.io.Serializable, Cloneable {

    private String _id;
    private String title;
    private String explanation;
    private String compParentRef;
    private String sectionId;
    private String inst_id;
    private String cardType;
    private String difficultyLevel;
    private String queType;
    /**
     * Double wrappers, null when unset; unboxing a null throws NullPointerException.
     */
    private Double points;
    private Double negpoints;
    private Double marksObtained;
    /**
     * Keys are Integers and values are Doubles; clone does not copy this map, so a clone and its
     * original share it.
     */
    private Map<Integer, Double> partialMark;
    private List<QuizQuestionOptionPojo> options;
    private List<QuizQuestionOptionPojo> userOptions;
    /**
     * Declared as Object, so when Gson reads JSON it has no concrete type to use and fills this
     * field with a map, list, String, Double or Boolean.
     */
    private Object qtype;
    private Boolean markedForReview;
    private Boolean answered;
    private Boolean required;
    private Boolean aeditor;
    /**
     * Section object kept beside the sectionId string; clone shares it with the original, and
     * nothing here keeps it matching sectionId.
     */
    private QuizSectionPojo sectionObj;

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

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getCompParentRef() {
        return compParentRef;
    }

    public void setCompParentRef(String compParentRef) {
        this.compParentRef = compParentRef;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getInst_id() {
        return inst_id;
    }

    public void setInst_id(String inst_id) {
        this.inst_id = inst_id;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getDifficultyLevel() {
        return difficultyLevel;
    }

    public void setDifficultyLevel(String difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public String getQueType() {
        return queType;
    }

    public void setQueType(String queType) {
        this.queType = queType;
    }

    public Double getPoints() {
        return points;
    }

    public void setPoints(Double points) {
        this.points = points;
    }

    public Double getNegpoints() {
        return negpoints;
    }

    public void setNegpoints(Double negpoints) {
        this.negpoints = negpoints;
    }

    public Double getMarksObtained() {
        return marksObtained;
    }

    public void setMarksObtained(Double marksObtained) {
        this.marksObtained = marksObtained;
    }

    public Map<Integer, Double> getPartialMark() {
        return partialMark;
    }

    public void setPartialMark(Map<Integer, Double> partialMark) {
        this.partialMark = partialMark;
    }

    public List<QuizQuestionOptionPojo> getOptions() {
        return options;
    }

    public void setOptions(List<QuizQuestionOptionPojo> options) {
        this.options = options;
    }

    public List<QuizQuestionOptionPojo> getUserOptions() {
        return userOptions;
    }

    public void setUserOptions(List<QuizQuestionOptionPojo> userOptions) {
        this.userOptions = userOptions;
    }

    public Object getQtype() {
        return qtype;
    }

    public void setQtype(Object qtype) {
        this.qtype = qtype;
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

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Boolean getAeditor() {
        return aeditor;
    }

    public void setAeditor(Boolean aeditor) {
        this.aeditor = aeditor;
    }

    public QuizSectionPojo getSectionObj() {
        return sectionObj;
    }

    public void setSectionObj(QuizSectionPojo sectionObj) {
        this.sectionObj = sectionObj;
    }

    /**
     * A copy whose option lists hold copies of the options, so flags set on the copy leave the
     * original untouched.
     */
    @Override
    public Object clone() {
        QuizQuestionPojo copy;
        try {
            // Object.clone copies every field as it is; Strings, Doubles and Booleans are
            // immutable, so sharing them lets no change leak, but without the two lines below the
            // lists would be shared.
            copy = (QuizQuestionPojo) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone cannot throw here; the catch only
            // meets the checked-exception rule.
            throw new AssertionError(e);
        }
        // Each list is rebuilt from its own source, so an option object that appears in both
        // options and userOptions of the original becomes two separate copies in the clone.
        copy.options = copyOptions(options);
        copy.userOptions = copyOptions(userOptions);
        return copy;
    }

    /**
     * Returns null for null; otherwise a new ArrayList of the same length in which null entries
     * stay null in place, so [A, null, B] becomes [copy of A, null, copy of B] and positions still
     * match.
     */
    private static List<QuizQuestionOptionPojo> copyOptions(List<QuizQuestionOptionPojo> list) {
        if (list == null) {
            return null;
        }
        List<QuizQuestionOptionPojo> copy = new ArrayList<>();
        for (QuizQuestionOptionPojo option : list) {
            copy.add(option == null ? null : option.copy());
        }
        return copy;
    }

}
