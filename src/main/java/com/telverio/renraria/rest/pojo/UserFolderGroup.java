/*
 * Serializable group of users with an id, a name, a date, a page number and the member list, plus
 * a selected flag kept on this object; toString gives the group name.
 */
package com.telverio.renraria.rest.pojo;

import java.util.Date;
import java.util.List;

public class UserFolderGroup implements java.io.Serializable {

    private String _id;
    private String userGroupName;
    private Date appearExamDateObj;
    private Integer pageNumber;
    private List<UserPojo> userList;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUserGroupName() {
        return userGroupName;
    }

    public void setUserGroupName(String userGroupName) {
        this.userGroupName = userGroupName;
    }

    public Date getAppearExamDateObj() {
        return appearExamDateObj;
    }

    public void setAppearExamDateObj(Date appearExamDateObj) {
        this.appearExamDateObj = appearExamDateObj;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this group.
     */
    public List<UserPojo> getUserList() {
        return userList;
    }

    public void setUserList(List<UserPojo> userList) {
        this.userList = userList;
    }

    /**
     * Primitive, so it starts false; it is not transient, so Java serialization keeps it with the
     * other fields.
     */
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Writes the same field as setSelected, so calls under either name have the same effect.
     */
    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return userGroupName;
    }

}
