/*
 * Holds the values a login request sends: identifier, password, device identifiers, app code and
 * device type, each a nullable field set and read through plain accessors.
 */
package com.telverio.renraria.rest.pojo;

import com.telverio.renraria.app.util.CoreEnum;

/**
 * Credentials sent to the auth calls.
 */
public class AuthPojo implements java.io.Serializable {

    /**
     * All six fields start null, and nothing here checks that a login id or password was given
     * before the object is sent.
     */
    private String loginId;
    private String password;
    private String macid;
    private String fcmtoken;
    private String appCode;
    /**
     * An enum field; when left unset it stays null rather than taking any default constant.
     */
    private CoreEnum.DEVICE_TYPE deviceType;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMacid() {
        return macid;
    }

    public void setMacid(String macid) {
        this.macid = macid;
    }

    public String getFcmtoken() {
        return fcmtoken;
    }

    public void setFcmtoken(String fcmtoken) {
        this.fcmtoken = fcmtoken;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public CoreEnum.DEVICE_TYPE getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(CoreEnum.DEVICE_TYPE deviceType) {
        this.deviceType = deviceType;
    }

}
