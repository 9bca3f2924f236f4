/*
 * Serializable quiz record: text, type and path strings, sections and questions, count and mark
 * values, mode flags, report and exam types, a result publish date and a result-type object. Every
 * member is a field with a getter and setter that store and return references as given, with no
 * validation, defaults or derived values. The section and question lists are kept apart, and
 * questions point to sections through their own sectionId and sectionObj fields in
 * QuizQuestionPojo.
 */
package com.telverio.renraria.rest.pojo.quiz;

import com.telverio.renraria.app.util.CoreEnum;
import java.util.Date;
import java.util.List;

public class QuizPojo implements java.io.Serializable {

    private String _id;
    private String title;
    private String descr;
    private String gfsqueid;
    private String gfssolid;
    /**
     * queType and difficultyLevel are free Strings, like the same-named fields in
     * QuizQuestionPojo; nothing links the quiz values to the question values.
     */
    private String queType;
    private String difficultyLevel;
    /**
     * Four separate path strings; none is derived from another here.
     */
    private String absPath;
    private String absParentPath;
    private String showAbsPath;
    private String showAbsParentPath;
    private String cuid;
    /**
     * Returned by reference, like questions below, so edits made through the getter change this
     * quiz.
     */
    private List<QuizSectionPojo> sectionList;
    /**
     * Holds QuizQuestionPojo objects; to change a question without touching this quiz, work on its
     * clone, which copies the option lists but still shares partialMark and sectionObj.
     */
    private List<QuizQuestionPojo> questions;
    /**
     * Integer wrapper, null when unset; unboxing a null throws NullPointerException.
     */
    private Integer examDuration;
    /**
     * numberOfSection, numberOfQuestion and totalQuestions are stored values, not computed from
     * sectionList or questions; for example, a quiz with three questions in its list can still
     * report totalQuestions 5 if it was set that way.
     */
    private Integer numberOfSection;
    private Integer numberOfQuestion;
    private Integer numberOfOptions;
    private Integer totalQuestions;
    /**
     * Boolean wrappers, so null is a state apart from false; test them with
     * Boolean.TRUE.equals(...) rather than by unboxing, which throws on null.
     */
    private Boolean practiceMode;
    private Boolean resultDisplayScore;
    private Boolean quizPreview;
    private Boolean completed;
    private Boolean displaySection;
    private CoreEnum.REPORT_TYPE reportType;
    /**
     * Mutable Date stored and returned by reference, so changing the returned object changes this
     * quiz.
     */
    private Date resultPublishDate;
    /**
     * Stored, not summed from the questions' points, so it matches them only if it was set that
     * way.
     */
    private Double totalMarks;
    /**
     * Stored beside each question's own points and negpoints; nothing in this class applies them
     * to questions.
     */
    private Double defaultPoints;
    private Double defaultNegPoints;
    /**
     * An enum from CoreEnum, as is reportType; null when unset.
     */
    private CoreEnum.EXAM_TYPE examType;
    /**
     * Holds a type, a display string and a minscore; null when no result type has been set.
     */
    private QuizResultTypePojo resultType;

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

    public String getGfsqueid() {
        return gfsqueid;
    }

    public void setGfsqueid(String gfsqueid) {
        this.gfsqueid = gfsqueid;
    }

    public String getGfssolid() {
        return gfssolid;
    }

    public void setGfssolid(String gfssolid) {
        this.gfssolid = gfssolid;
    }

    public String getQueType() {
        return queType;
    }

    public void setQueType(String queType) {
        this.queType = queType;
    }

    public String getDifficultyLevel() {
        return difficultyLevel;
    }

    public void setDifficultyLevel(String difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public String getAbsPath() {
        return absPath;
    }

    public void setAbsPath(String absPath) {
        this.absPath = absPath;
    }

    public String getAbsParentPath() {
        return absParentPath;
    }

    public void setAbsParentPath(String absParentPath) {
        this.absParentPath = absParentPath;
    }

    public String getShowAbsPath() {
        return showAbsPath;
    }

    public void setShowAbsPath(String showAbsPath) {
        this.showAbsPath = showAbsPath;
    }

    public String getShowAbsParentPath() {
        return showAbsParentPath;
    }

    public void setShowAbsParentPath(String showAbsParentPath) {
        this.showAbsParentPath = showAbsParentPath;
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public List<QuizSectionPojo> getSectionList() {
        return sectionList;
    }

    public void setSectionList(List<QuizSectionPojo> sectionList) {
        this.sectionList = sectionList;
    }

    public List<QuizQuestionPojo> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuizQuestionPojo> questions) {
        this.questions = questions;
    }

    public Integer getExamDuration() {
        return examDuration;
    }

    public void setExamDuration(Integer examDuration) {
        this.examDuration = examDuration;
    }

    public Integer getNumberOfSection() {
        return numberOfSection;
    }

    public void setNumberOfSection(Integer numberOfSection) {
        this.numberOfSection = numberOfSection;
    }

    public Integer getNumberOfQuestion() {
        return numberOfQuestion;
    }

    public void setNumberOfQuestion(Integer numberOfQuestion) {
        this.numberOfQuestion = numberOfQuestion;
    }

    public Integer getNumberOfOptions() {
        return numberOfOptions;
    }

    public void setNumberOfOptions(Integer numberOfOptions) {
        this.numberOfOptions = numberOfOptions;
    }

    public Integer getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(Integer totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public Boolean getPracticeMode() {
        return practiceMode;
    }

    public void setPracticeMode(Boolean practiceMode) {
        this.practiceMode = practiceMode;
    }

    public Boolean getResultDisplayScore() {
        return resultDisplayScore;
    }

    public void setResultDisplayScore(Boolean resultDisplayScore) {
        this.resultDisplayScore = resultDisplayScore;
    }

    public Boolean getQuizPreview() {
        return quizPreview;
    }

    public void setQuizPreview(Boolean quizPreview) {
        this.quizPreview = quizPreview;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Boolean getDisplaySection() {
        return displaySection;
    }

    public void setDisplaySection(Boolean displaySection) {
        this.displaySection = displaySection;
    }

    public CoreEnum.REPORT_TYPE getReportType() {
        return reportType;
    }

    public void setReportType(CoreEnum.REPORT_TYPE reportType) {
        this.reportType = reportType;
    }

    public Date getResultPublishDate() {
        return resultPublishDate;
    }

    public void setResultPublishDate(Date resultPublishDate) {
        this.resultPublishDate = resultPublishDate;
    }

    public Double getTotalMarks() {
        return totalMarks;
    }

    public void setTotalMarks(Double totalMarks) {
        this.totalMarks = totalMarks;
    }

    public Double getDefaultPoints() {
        return defaultPoints;
    }

    public void setDefaultPoints(Double defaultPoints) {
        this.defaultPoints = defaultPoints;
    }

    public Double getDefaultNegPoints() {
        return defaultNegPoints;
    }

    public void setDefaultNegPoints(Double defaultNegPoints) {
        this.defaultNegPoints = defaultNegPoints;
    }

    public CoreEnum.EXAM_TYPE getExamType() {
        return examType;
    }

    public void setExamType(CoreEnum.EXAM_TYPE examType) {
        this.examType = examType;
    }

    public QuizResultTypePojo getResultType() {
        return resultType;
    }

    public void setResultType(QuizResultTypePojo resultType) {
        this.resultType = resultType;
    }

}
