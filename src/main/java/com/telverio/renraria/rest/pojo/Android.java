/*
 * Holds the Android version data of an app-version reply in three nullable fields with plain
 * getters and setters, and is Serializable so it can travel inside an AppVersionInfo.
 */
package com.telverio.renraria.rest.pojo;

/**
 * Version info of the Android app, as sent in AppVersionInfo.
 */
public class Android implements java.io.Serializable {

    /**
     * Integer, not int: a missing value stays null, and unboxing it to int throws
     * NullPointerException.
     */
    private Integer latestVersionCode;
    private Integer forceUpdateVersionCode;
    private String appUrl;

    public Integer getLatestVersionCode() {
        return latestVersionCode;
    }

    public void setLatestVersionCode(Integer latestVersionCode) {
        this.latestVersionCode = latestVersionCode;
    }

    public Integer getForceUpdateVersionCode() {
        return forceUpdateVersionCode;
    }

    public void setForceUpdateVersionCode(Integer forceUpdateVersionCode) {
        this.forceUpdateVersionCode = forceUpdateVersionCode;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

}
