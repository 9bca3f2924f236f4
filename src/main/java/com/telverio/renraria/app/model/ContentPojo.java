/*
 * Holds one content item as plain fields: its id, type, name or title, absolute and parent paths,
 * file details, links, a download flag, an exam type, meeting fields and two booleans. Each field
 * has only a getter and a setter, so the object enforces no rules of its own. All field types
 * (String, Boolean, Integer, boolean and a CoreEnum enum) serialize with Java's default
 * serialization.
 */
package com.telverio.renraria.app.model;

import com.telverio.renraria.app.util.CoreEnum;

/**
 * One item of viewrecent's baseList: a folder, file or quiz, copied into FolderPojo/FilePojo/QuizPojo by a JSON round trip.
 */
public class ContentPojo implements java.io.Serializable {

    private String _id;
    /**
     * This is free text here. Constant upper-cases it with Locale.US before comparing it with the
     * DIRECTORY, FILE and QUIZ names.
     */
    private String uiFileType;
    private String name;
    /**
     * absPath and absParentPath place the item in the content tree. Constant copies them into the
     * restabspath and parentpath fields of FileDetailView rows.
     */
    private String absPath;
    private String absParentPath;
    private String coverPhoto;
    private String inst_id;
    private String fileName;
    private String fileContentType;
    private String fileGridRefId;
    private String vimeoId;
    private String link;
    private String title;
    /**
     * This is a boxed Boolean, so null means the value was never given, which is different from
     * false. Unboxing null throws NullPointerException, so callers must check for null or use a
     * null-safe test such as CommonUtil.isTrue.
     */
    private Boolean isDownload;
    /**
     * The enum serializes by constant name under Java serialization.
     */
    private CoreEnum.EXAM_TYPE examType;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUiFileType() {
        return uiFileType;
    }

    public void setUiFileType(String uiFileType) {
        this.uiFileType = uiFileType;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileContentType() {
        return fileContentType;
    }

    public void setFileContentType(String fileContentType) {
        this.fileContentType = fileContentType;
    }

    public String getFileGridRefId() {
        return fileGridRefId;
    }

    public void setFileGridRefId(String fileGridRefId) {
        this.fileGridRefId = fileGridRefId;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the boxed value as it is, which may be null.
     */
    public Boolean getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(Boolean isDownload) {
        this.isDownload = isDownload;
    }

    public CoreEnum.EXAM_TYPE getExamType() {
        return examType;
    }

    public void setExamType(CoreEnum.EXAM_TYPE examType) {
        this.examType = examType;
    }

    /** Meeting rows (uiFileType MEETING): start time, host and join URLs, minutes. */
    private String start_time;
    private String start_url;
    private String join_url;
    /**
     * A boxed Integer that is null when absent. Assigning it to an int without a null check throws
     * NullPointerException.
     */
    private Integer duration;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getStart_url() {
        return start_url;
    }

    public void setStart_url(String start_url) {
        this.start_url = start_url;
    }

    public String getJoin_url() {
        return join_url;
    }

    public void setJoin_url(String join_url) {
        this.join_url = join_url;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    /**
     * These primitive flags read false when never set.
     */
    private boolean isVimeoLink;
    private boolean coursetype;

    public boolean getIsVimeoLink() {
        return isVimeoLink;
    }

    public void setIsVimeoLink(boolean isVimeoLink) {
        this.isVimeoLink = isVimeoLink;
    }

    public boolean getCoursetype() {
        return coursetype;
    }

    public void setCoursetype(boolean coursetype) {
        this.coursetype = coursetype;
    }

}
