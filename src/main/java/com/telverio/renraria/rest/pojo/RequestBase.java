/*
 * Serves as one envelope for every call: a caller sets just the fields that call needs, and any
 * field never set stays null. The fields are a status, error code and message, then a single
 * object and a matching list for each kind of record, then dates, settings and version info.
 * Getters return the stored reference and setters keep the given one, so lists and nested objects
 * are shared with whoever passed them in, not copied. toString turns the whole envelope into JSON,
 * so its cost grows with how much the body carries.
 */
package com.telverio.renraria.rest.pojo;

import com.telverio.renraria.app.model.AttendanceListModel;
import com.telverio.renraria.app.model.ContentPojo;
import com.telverio.renraria.app.model.InstituteSettingsModel;
import com.telverio.renraria.app.model.VimeoClientDetailsModel;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizQuestionPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizSectionPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizTakenAnswer;
import com.telverio.renraria.rest.pojo.quiz.QuizTakenPojo;
import java.util.Date;
import java.util.List;

/**
 * The JSON body of every request to the server and of every answer from it.
 */
public class RequestBase implements java.io.Serializable {

    /**
     * Boolean, not boolean: a body without status leaves it null, and if (getStatus()) then throws
     * NullPointerException, while Boolean.TRUE.equals(getStatus()) treats a missing status as
     * false.
     */
    private Boolean status;
    /**
     * errorCode and message are plain strings; nothing here ties them to status, so a body may
     * carry a message with status true, or no message at all.
     */
    private String errorCode;
    private String message;
    /**
     * A free-text query string carried alongside the other fields; nothing here limits or checks
     * it.
     */
    private String query;
    /**
     * Set for the auth calls and null otherwise; the AuthPojo is kept by reference.
     */
    private AuthPojo auth;
    private UserPojo user;
    /**
     * Single and list fields come in pairs, such as user and userList. The two are independent, so
     * a body may carry either, both or neither.
     */
    private List<UserPojo> userList;
    private InstitutePojo inst;
    private UserFolderGroup ufg;
    private List<UserFolderGroup> ufgList;
    private BranchPojo branch;
    /**
     * branchP and branchPList are separate from branch and branchList; both pairs have the same
     * types but are stored and returned independently.
     */
    private BranchPojo branchP;
    private List<BranchPojo> branchList;
    private List<BranchPojo> branchPList;
    private CoursePojo course;
    private List<CoursePojo> courseList;
    private SubjectPojo subject;
    private List<SubjectPojo> subjectList;
    private List<RolePojo> roleList;
    private FilePojo file;
    private List<FileDetailView> fileDetailViewList;
    /**
     * quiz, quizList, quizTaken, quizAnswer, quizAnswerList, quizQuestion and quizSectionList are
     * separate fields; setting one never fills or clears another.
     */
    private QuizPojo quiz;
    private List<QuizPojo> quizList;
    /**
     * An enum value that is null when unset, so switching on it throws NullPointerException.
     */
    private CoreEnum.QUIZ_SET quizSet;
    private QuizTakenPojo quizTaken;
    private QuizTakenAnswer quizAnswer;
    private List<QuizTakenAnswer> quizAnswerList;
    private QuizQuestionPojo quizQuestion;
    private List<QuizSectionPojo> quizSectionList;
    private List<ContentPojo> baseList;
    /**
     * schedule and scheduleList follow the same single-and-list pattern; the SchedulePojo entries
     * keep their own Date references, so those are shared too.
     */
    private SchedulePojo schedule;
    private List<SchedulePojo> scheduleList;
    /**
     * attendance and attendanceList use model types from the app package, and like the pojo fields
     * they are stored and returned by reference.
     */
    private AttendanceListModel attendance;
    private List<AttendanceListModel> attendanceList;
    private InstituteSettingsModel instituteSettings;
    /**
     * Three independent Date fields. Nothing here checks that fromDate is not after toDate, and
     * the setters keep the caller's Date instances, so later changes to those dates alter this
     * body.
     */
    private Date date;
    private Date fromDate;
    private Date toDate;
    private VimeoClientDetailsModel vimeoClntDtls;
    private AppVersionInfo appVersionInfo;
    /**
     * Written with the full package name, since no import covers AssessmentPojo.
     */
    private com.telverio.renraria.rest.pojo.quiz.AssessmentPojo assessment;
    private List<com.telverio.renraria.rest.pojo.quiz.AssessmentPojo> assessmentList;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public AuthPojo getAuth() {
        return auth;
    }

    public void setAuth(AuthPojo auth) {
        this.auth = auth;
    }

    public UserPojo getUser() {
        return user;
    }

    public void setUser(UserPojo user) {
        this.user = user;
    }

    public List<UserPojo> getUserList() {
        return userList;
    }

    public void setUserList(List<UserPojo> userList) {
        this.userList = userList;
    }

    public InstitutePojo getInst() {
        return inst;
    }

    public void setInst(InstitutePojo inst) {
        this.inst = inst;
    }

    public UserFolderGroup getUfg() {
        return ufg;
    }

    public void setUfg(UserFolderGroup ufg) {
        this.ufg = ufg;
    }

    public List<UserFolderGroup> getUfgList() {
        return ufgList;
    }

    public void setUfgList(List<UserFolderGroup> ufgList) {
        this.ufgList = ufgList;
    }

    public BranchPojo getBranch() {
        return branch;
    }

    public void setBranch(BranchPojo branch) {
        this.branch = branch;
    }

    public BranchPojo getBranchP() {
        return branchP;
    }

    public void setBranchP(BranchPojo branchP) {
        this.branchP = branchP;
    }

    public List<BranchPojo> getBranchList() {
        return branchList;
    }

    public void setBranchList(List<BranchPojo> branchList) {
        this.branchList = branchList;
    }

    public List<BranchPojo> getBranchPList() {
        return branchPList;
    }

    public void setBranchPList(List<BranchPojo> branchPList) {
        this.branchPList = branchPList;
    }

    public CoursePojo getCourse() {
        return course;
    }

    public void setCourse(CoursePojo course) {
        this.course = course;
    }

    public List<CoursePojo> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<CoursePojo> courseList) {
        this.courseList = courseList;
    }

    public SubjectPojo getSubject() {
        return subject;
    }

    public void setSubject(SubjectPojo subject) {
        this.subject = subject;
    }

    public List<SubjectPojo> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<SubjectPojo> subjectList) {
        this.subjectList = subjectList;
    }

    public List<RolePojo> getRoleList() {
        return roleList;
    }

    public void setRoleList(List<RolePojo> roleList) {
        this.roleList = roleList;
    }

    public FilePojo getFile() {
        return file;
    }

    public void setFile(FilePojo file) {
        this.file = file;
    }

    /**
     * Returns the list itself, not a copy, so adding or removing rows through it changes this
     * body.
     */
    public List<FileDetailView> getFileDetailViewList() {
        return fileDetailViewList;
    }

    /**
     * Keeps the given list itself, so a caller that later clears or reuses that list changes this
     * body too.
     */
    public void setFileDetailViewList(List<FileDetailView> fileDetailViewList) {
        this.fileDetailViewList = fileDetailViewList;
    }

    /**
     * Returns the stored QuizPojo reference, so edits made through it change the object this body
     * holds.
     */
    public QuizPojo getQuiz() {
        return quiz;
    }

    public void setQuiz(QuizPojo quiz) {
        this.quiz = quiz;
    }

    public List<QuizPojo> getQuizList() {
        return quizList;
    }

    public void setQuizList(List<QuizPojo> quizList) {
        this.quizList = quizList;
    }

    public CoreEnum.QUIZ_SET getQuizSet() {
        return quizSet;
    }

    public void setQuizSet(CoreEnum.QUIZ_SET quizSet) {
        this.quizSet = quizSet;
    }

    public QuizTakenPojo getQuizTaken() {
        return quizTaken;
    }

    public void setQuizTaken(QuizTakenPojo quizTaken) {
        this.quizTaken = quizTaken;
    }

    public QuizTakenAnswer getQuizAnswer() {
        return quizAnswer;
    }

    public void setQuizAnswer(QuizTakenAnswer quizAnswer) {
        this.quizAnswer = quizAnswer;
    }

    public List<QuizTakenAnswer> getQuizAnswerList() {
        return quizAnswerList;
    }

    public void setQuizAnswerList(List<QuizTakenAnswer> quizAnswerList) {
        this.quizAnswerList = quizAnswerList;
    }

    public QuizQuestionPojo getQuizQuestion() {
        return quizQuestion;
    }

    public void setQuizQuestion(QuizQuestionPojo quizQuestion) {
        this.quizQuestion = quizQuestion;
    }

    public List<QuizSectionPojo> getQuizSectionList() {
        return quizSectionList;
    }

    public void setQuizSectionList(List<QuizSectionPojo> quizSectionList) {
        this.quizSectionList = quizSectionList;
    }

    public List<ContentPojo> getBaseList() {
        return baseList;
    }

    public void setBaseList(List<ContentPojo> baseList) {
        this.baseList = baseList;
    }

    public SchedulePojo getSchedule() {
        return schedule;
    }

    public void setSchedule(SchedulePojo schedule) {
        this.schedule = schedule;
    }

    public List<SchedulePojo> getScheduleList() {
        return scheduleList;
    }

    public void setScheduleList(List<SchedulePojo> scheduleList) {
        this.scheduleList = scheduleList;
    }

    public AttendanceListModel getAttendance() {
        return attendance;
    }

    public void setAttendance(AttendanceListModel attendance) {
        this.attendance = attendance;
    }

    public List<AttendanceListModel> getAttendanceList() {
        return attendanceList;
    }

    public void setAttendanceList(List<AttendanceListModel> attendanceList) {
        this.attendanceList = attendanceList;
    }

    public InstituteSettingsModel getInstituteSettings() {
        return instituteSettings;
    }

    public void setInstituteSettings(InstituteSettingsModel instituteSettings) {
        this.instituteSettings = instituteSettings;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public VimeoClientDetailsModel getVimeoClntDtls() {
        return vimeoClntDtls;
    }

    public void setVimeoClntDtls(VimeoClientDetailsModel vimeoClntDtls) {
        this.vimeoClntDtls = vimeoClntDtls;
    }

    /**
     * Null unless the body carries version info; null-check both steps before reading
     * getAppVersionInfo().getAndroid().
     */
    public AppVersionInfo getAppVersionInfo() {
        return appVersionInfo;
    }

    public void setAppVersionInfo(AppVersionInfo appVersionInfo) {
        this.appVersionInfo = appVersionInfo;
    }

    /**
     * Returns the stored reference, or null when the body has no assessment.
     */
    public com.telverio.renraria.rest.pojo.quiz.AssessmentPojo getAssessment() {
        return assessment;
    }

    public void setAssessment(com.telverio.renraria.rest.pojo.quiz.AssessmentPojo assessment) {
        this.assessment = assessment;
    }

    public List<com.telverio.renraria.rest.pojo.quiz.AssessmentPojo> getAssessmentList() {
        return assessmentList;
    }

    public void setAssessmentList(List<com.telverio.renraria.rest.pojo.quiz.AssessmentPojo> assessmentList) {
        this.assessmentList = assessmentList;
    }

    /**
     * Builds the JSON of the whole envelope on every call through JsonUtil.objectToJson and caches
     * nothing, so string concatenation or logging of a RequestBase pays for a full serialization
     * each time.
     */
    @Override
    public String toString() {
        return com.telverio.renraria.rest.service.JsonUtil.objectToJson(this);
    }

}
