/*
 * Serializable pair of a user summary id and a full name, read and written through plain getters
 * and setters.
 */
package com.telverio.renraria.rest.pojo.report;

public class ExamUserSummaryPojo implements java.io.Serializable {

    private String _id;
    private String fullname;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

}
