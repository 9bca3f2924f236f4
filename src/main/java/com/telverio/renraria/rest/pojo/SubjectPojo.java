/*
 * Serializable holder for a subject's id, name and inst_id with plain accessors; toString returns
 * only the name, so rendering the object as text shows the name, or null when none is set.
 */
package com.telverio.renraria.rest.pojo;

public class SubjectPojo implements java.io.Serializable {

    private String _id;
    private String name;
    private String inst_id;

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

    public String getInst_id() {
        return inst_id;
    }

    public void setInst_id(String inst_id) {
        this.inst_id = inst_id;
    }

    @Override
    public String toString() {
        return name;
    }

}
