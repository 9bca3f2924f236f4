/*
 * Describes one branch as a nullable id, name, institute id and page number, plus a selected flag
 * and a toString that gives the name.
 */
package com.telverio.renraria.rest.pojo;

public class BranchPojo implements java.io.Serializable {

    private String _id;
    private String bname;
    private String inst_id;
    private Integer pageNumber;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public String getInst_id() {
        return inst_id;
    }

    public void setInst_id(String inst_id) {
        this.inst_id = inst_id;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Primitive, so it starts false and is never null.
     */
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Writes the same field as setSelected, so whichever setter runs last wins.
     */
    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * An unnamed branch yields null here.
     */
    @Override
    public String toString() {
        return bname;
    }

}
