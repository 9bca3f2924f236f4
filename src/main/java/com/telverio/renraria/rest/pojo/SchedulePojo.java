/*
 * Describes one calendar entry. It holds text fields for the title, the topic, and the names and
 * ids of the user, subject, batch, professor and institute, along with a start and end Date, an
 * event type and a deleted flag. Every field is nullable, and the accessors store and return
 * values as given, with no checks.
 */
package com.telverio.renraria.rest.pojo;

import com.telverio.renraria.app.util.CoreEnum;
import java.util.Date;

public class SchedulePojo implements java.io.Serializable {

    private String _id;
    private String title;
    private String topicdesc;
    private String uname;
    private String subjectname;
    /**
     * batchname and batchid, like subjectname and subjectid, are stored side by side and never
     * checked against each other.
     */
    private String batchname;
    private String batchid;
    private String subjectid;
    private String professorId;
    private String inst_id;
    /**
     * The Date setters keep the caller's instance, not a copy, so changing that Date later also
     * changes this entry; nothing checks that start comes before end.
     */
    private Date start;
    private Date end;
    /**
     * An enum field; an unset event type is null, so a switch on getEventType() throws
     * NullPointerException.
     */
    private CoreEnum.CALENDAR_EVENT eventType;
    /**
     * Boolean, so null when unset; test it with Boolean.TRUE.equals rather than by unboxing, which
     * throws on null.
     */
    private Boolean deleted;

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

    public String getTopicdesc() {
        return topicdesc;
    }

    public void setTopicdesc(String topicdesc) {
        this.topicdesc = topicdesc;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }

    public String getBatchname() {
        return batchname;
    }

    public void setBatchname(String batchname) {
        this.batchname = batchname;
    }

    public String getBatchid() {
        return batchid;
    }

    public void setBatchid(String batchid) {
        this.batchid = batchid;
    }

    public String getSubjectid() {
        return subjectid;
    }

    public void setSubjectid(String subjectid) {
        this.subjectid = subjectid;
    }

    public String getProfessorId() {
        return professorId;
    }

    public void setProfessorId(String professorId) {
        this.professorId = professorId;
    }

    public String getInst_id() {
        return inst_id;
    }

    public void setInst_id(String inst_id) {
        this.inst_id = inst_id;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public CoreEnum.CALENDAR_EVENT getEventType() {
        return eventType;
    }

    public void setEventType(CoreEnum.CALENDAR_EVENT eventType) {
        this.eventType = eventType;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

}
