/*
 * Describes one uploaded file. Nullable text fields give its identity, paths, type and links, and
 * it also has a nullable size and download flag. A primitive isVimeoLink flag is kept apart from
 * these wrapped fields.
 */
package com.telverio.renraria.rest.pojo;

public class FilePojo implements java.io.Serializable {

    private String _id;
    private String fileName;
    private String absPath;
    private String absParentPath;
    private String fileContentType;
    private String coverPhoto;
    private String inst_id;
    private String fileGridRefId;
    private String uploadId;
    private String vimeoId;
    private String link;
    /**
     * Long, not long: an unknown size stays null, and unboxing it, for example in arithmetic,
     * throws NullPointerException.
     */
    private Long fileSize;
    /**
     * Boolean, so it has three states: true, false, and null when unset. The test if
     * (getIsDownload()) throws on null, while Boolean.TRUE.equals(getIsDownload()) treats null as
     * false.
     */
    private Boolean isDownload;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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

    public String getFileContentType() {
        return fileContentType;
    }

    public void setFileContentType(String fileContentType) {
        this.fileContentType = fileContentType;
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

    public String getFileGridRefId() {
        return fileGridRefId;
    }

    public void setFileGridRefId(String fileGridRefId) {
        this.fileGridRefId = fileGridRefId;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getVimeoId() {
        return vimeoId;
    }

    public void setVimeoId(String vimeoId) {
        this.vimeoId = vimeoId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public Boolean getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(Boolean isDownload) {
        this.isDownload = isDownload;
    }

    /**
     * Primitive, so unlike isDownload it defaults to false and can't be null.
     */
    private boolean isVimeoLink;

    /**
     * Under JavaBeans naming this getter exposes a property called isVimeoLink, which matches the
     * setter setIsVimeoLink.
     */
    public boolean getIsVimeoLink() {
        return isVimeoLink;
    }

    public void setIsVimeoLink(boolean isVimeoLink) {
        this.isVimeoLink = isVimeoLink;
    }

}
