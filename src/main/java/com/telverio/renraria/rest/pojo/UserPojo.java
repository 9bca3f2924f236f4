/*
 * Serializable user record with identity, contact, role, institute and verification fields, id
 * lists for groups, courses, branches and subjects, nested role and group lists, and a selected
 * flag. Nearly every member is a field with a getter and setter that store and return references
 * as given, with no checks and no copies. The nested types are this same class for userRoleList,
 * and UserFolderGroup, whose own userList again holds UserPojo objects. toString builds a role and
 * institute label from rolename and inst_name.
 */
package com.telverio.renraria.rest.pojo;

import com.telverio.renraria.app.util.CoreEnum;
import java.util.Date;
import java.util.List;

/**
 * A user; as Constant.selUserPojo it also carries the active role (roleid, rolename, inst_id, inst_name, operations).
 */
public class UserPojo implements java.io.Serializable {

    private String _id;
    private String uid;
    private String loginId;
    private String firstname;
    private String lastname;
    private String fullname;
    private String email;
    private String mobile;
    private String gender;
    /**
     * roleid, rolename, inst_id and inst_name describe one role, but toString reads only rolename
     * and inst_name.
     */
    private String roleid;
    private String rolename;
    private String inst_id;
    private String inst_name;
    private String parentOfUId;
    private String parentOfUser;
    private String appCode;
    private String muid;
    private String registrationId;
    private String comment;
    private String requestType;
    /**
     * Boolean wrappers, so null is a third state besides true and false, and unboxing a null into
     * a boolean throws NullPointerException.
     */
    private Boolean emailVerified;
    private Boolean mobileVerified;
    /**
     * The getter returns this list itself, not a copy, so adding to it changes this user; the same
     * holds for every list field below.
     */
    private List<String> operations;
    private List<String> groupidList;
    private List<String> courseidList;
    private List<String> branchidList;
    private List<String> subjectidList;
    /**
     * Each entry is another UserPojo, so one role entry carries the same roleid, rolename,
     * inst_id, inst_name and operations fields as the user it sits in.
     */
    private List<UserPojo> userRoleList;
    /**
     * Each UserFolderGroup holds its own userList of UserPojo, so users and groups nest inside
     * each other; if a group lists this same user, the object graph has a cycle.
     */
    private List<UserFolderGroup> groupList;
    private CoreEnum.DEVICE_TYPE deviceType;
    /**
     * Integer wrappers, null when unset; unboxing a null throws NullPointerException.
     */
    private Integer pageNumber;
    private Integer allowedDevices;
    /**
     * A mutable Date stored and returned by reference; when written through JsonUtil's Gson it
     * becomes epoch milliseconds.
     */
    private Date ctime;
    /**
     * Its enum, declared below, has only ACCEPTED and REJECTED; null means neither has been set.
     */
    private REGISTRATION_STATUS registrationStatus;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getInst_id() {
        return inst_id;
    }

    public void setInst_id(String inst_id) {
        this.inst_id = inst_id;
    }

    public String getInst_name() {
        return inst_name;
    }

    public void setInst_name(String inst_name) {
        this.inst_name = inst_name;
    }

    public String getParentOfUId() {
        return parentOfUId;
    }

    public void setParentOfUId(String parentOfUId) {
        this.parentOfUId = parentOfUId;
    }

    public String getParentOfUser() {
        return parentOfUser;
    }

    public void setParentOfUser(String parentOfUser) {
        this.parentOfUser = parentOfUser;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getMuid() {
        return muid;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public Boolean getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(Boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public Boolean getMobileVerified() {
        return mobileVerified;
    }

    public void setMobileVerified(Boolean mobileVerified) {
        this.mobileVerified = mobileVerified;
    }

    public List<String> getOperations() {
        return operations;
    }

    public void setOperations(List<String> operations) {
        this.operations = operations;
    }

    public List<String> getGroupidList() {
        return groupidList;
    }

    public void setGroupidList(List<String> groupidList) {
        this.groupidList = groupidList;
    }

    public List<String> getCourseidList() {
        return courseidList;
    }

    public void setCourseidList(List<String> courseidList) {
        this.courseidList = courseidList;
    }

    public List<String> getBranchidList() {
        return branchidList;
    }

    public void setBranchidList(List<String> branchidList) {
        this.branchidList = branchidList;
    }

    public List<String> getSubjectidList() {
        return subjectidList;
    }

    public void setSubjectidList(List<String> subjectidList) {
        this.subjectidList = subjectidList;
    }

    public List<UserPojo> getUserRoleList() {
        return userRoleList;
    }

    public void setUserRoleList(List<UserPojo> userRoleList) {
        this.userRoleList = userRoleList;
    }

    public List<UserFolderGroup> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<UserFolderGroup> groupList) {
        this.groupList = groupList;
    }

    public CoreEnum.DEVICE_TYPE getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(CoreEnum.DEVICE_TYPE deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getAllowedDevices() {
        return allowedDevices;
    }

    public void setAllowedDevices(Integer allowedDevices) {
        this.allowedDevices = allowedDevices;
    }

    public Date getCtime() {
        return ctime;
    }

    public void setCtime(Date ctime) {
        this.ctime = ctime;
    }

    public REGISTRATION_STATUS getRegistrationStatus() {
        return registrationStatus;
    }

    public void setRegistrationStatus(REGISTRATION_STATUS registrationStatus) {
        this.registrationStatus = registrationStatus;
    }

    /**
     * Primitive flag, false until set, declared apart from the other fields; it is not transient,
     * so Java serialization keeps it.
     */
    private boolean selected;

    public enum REGISTRATION_STATUS {
        ACCEPTED, REJECTED
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Same effect as setSelected: both write the one selected field.
     */
    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The second line of the profile in the drawer header: the role and its institute.
     */
    @Override
    public String toString() {
        // Without a role the label is just the institute name, or an empty string when that is
        // missing too, so this method never returns null.
        if (rolename == null) {
            return inst_name == null ? "" : inst_name;
        }
        // With a role, the institute is appended after a spaced dash when present: rolename
        // "Teacher" with inst_name "North School" gives "Teacher - North School", and with
        // inst_name null it gives "Teacher".
        return inst_name == null ? rolename : rolename + " - " + inst_name;
    }

}
