/*
 * Wraps the Android version data in one nullable field, so a reply without it leaves getAndroid
 * returning null.
 */
package com.telverio.renraria.rest.pojo;

/**
 * RequestBase.appVersionInfo of the versioninfo call.
 */
public class AppVersionInfo implements java.io.Serializable {

    private Android android;

    public Android getAndroid() {
        return android;
    }

    public void setAndroid(Android android) {
        this.android = android;
    }

}
