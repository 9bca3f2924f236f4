/*
 * Describes one role as a nullable id and role name; unlike branch and course, it has no toString
 * of its own.
 */
package com.telverio.renraria.rest.pojo;

public class RolePojo implements java.io.Serializable {

    private String _id;
    private String rolename;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

}
