/*
 * Describes one institute by id, name and app code, three nullable strings set and read through
 * plain accessors, and is Serializable so it can travel inside a RequestBase.
 */
package com.telverio.renraria.rest.pojo;

public class InstitutePojo implements java.io.Serializable {

    private String _id;
    private String name;
    private String appCode;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

}
