/*
 * A serializable wrapper around the institute's attendance SMS settings. The settings live in a
 * static nested class of three booleans, which holds no reference to an outer instance and
 * serializes on its own.
 */
package com.telverio.renraria.app.model;

public class InstituteSettingsModel implements java.io.Serializable {

    /**
     * Null until set, so callers must check it before reading the nested flags.
     */
    private AttendanceSettings attendanceSettings;

    public AttendanceSettings getAttendanceSettings() {
        return attendanceSettings;
    }

    public void setAttendanceSettings(AttendanceSettings attendanceSettings) {
        this.attendanceSettings = attendanceSettings;
    }

    /**
     * The institute's attendance SMS settings.
     */
    public static class AttendanceSettings implements java.io.Serializable {

        /**
         * askEveryTime, presentSMS and absentSMS each read false until they are set.
         */
        private boolean askEveryTime;
        private boolean presentSMS;
        private boolean absentSMS;

        public boolean getAskEveryTime() {
            return askEveryTime;
        }

        public void setAskEveryTime(boolean askEveryTime) {
            this.askEveryTime = askEveryTime;
        }

        public boolean getPresentSMS() {
            return presentSMS;
        }

        public void setPresentSMS(boolean presentSMS) {
            this.presentSMS = presentSMS;
        }

        public boolean getAbsentSMS() {
            return absentSMS;
        }

        public void setAbsentSMS(boolean absentSMS) {
            this.absentSMS = absentSMS;
        }
    }

}
