/*
 * Describes one folder by id, name, its own and its parent's absolute paths, a cover photo and an
 * institute id, all nullable strings with plain accessors.
 */
package com.telverio.renraria.rest.pojo;

public class FolderPojo implements java.io.Serializable {

    private String _id;
    private String name;
    /**
     * absPath and absParentPath are stored as given; nothing here normalizes either path or checks
     * that absParentPath is a prefix of absPath.
     */
    private String absPath;
    private String absParentPath;
    private String coverPhoto;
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

    public String getAbsPath() {
        return absPath;
    }

    public void setAbsPath(String absPath) {
        this.absPath = absPath;
    }

    public String getAbsParentPath() {
        return absParentPath;
    }

    public void setAbsParentPath(String absParentPath) {
        this.absParentPath = absParentPath;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public String getInst_id() {
        return inst_id;
    }

    public void setInst_id(String inst_id) {
        this.inst_id = inst_id;
    }

}
