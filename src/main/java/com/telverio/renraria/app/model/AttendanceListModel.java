/*
 * A serializable row of attendance data: one user's status for one schedule entry, with a default
 * status, a role id and a changed flag. Report rows also use lecture counts, a lecture title and a
 * date. Every field except present, absent, title and date has a getter and a setter; those four
 * have getters only.
 */
package com.telverio.renraria.app.model;

public class AttendanceListModel implements java.io.Serializable {

    private String _id;
    private String userId;
    private String scheduleId;
    private String fullname;
    private String attendanceStatus;
    private String defaultStatus;
    private String roleid;
    /**
     * Written only through setChanged. No other method here updates it when attendanceStatus
     * changes.
     */
    private boolean changed;
    /** Report rows: lectures attended and missed (monthly summary). */
    private int present;
    private int absent;
    /** Report rows: the lecture's title and start (a user's daily report). */
    private String title;
    /**
     * java.util.Date is Serializable, so the whole row stays serializable by default Java
     * serialization.
     */
    private java.util.Date date;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getAttendanceStatus() {
        return attendanceStatus;
    }

    public void setAttendanceStatus(String attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
    }

    public String getDefaultStatus() {
        return defaultStatus;
    }

    public void setDefaultStatus(String defaultStatus) {
        this.defaultStatus = defaultStatus;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * No method of this class writes present, absent, title or date. Ints read 0 and references
     * read null until they are filled by some means outside these methods.
     */
    public int getPresent() {
        return present;
    }

    public int getAbsent() {
        return absent;
    }

    public String getTitle() {
        return title;
    }

    public java.util.Date getDate() {
        return date;
    }

}
