/*
 * Describes one entry of the content tree. Its name, type, uploader, paths and meeting fields are
 * plain strings, and nested folder, file and quiz objects may each be null. Nothing here ties
 * tvcftype to which nested object is filled, so a reader should null-check the one it expects. The
 * row is Serializable, and nested objects go along only if their classes are Serializable too;
 * FolderPojo and FilePojo are.
 */
package com.telverio.renraria.rest.pojo;

import com.telverio.renraria.rest.pojo.quiz.QuizPojo;

/**
 * One row of the synced content tree (a folder, file, quiz, meeting or institute).
 */
public class FileDetailView implements java.io.Serializable {

    private String _id;
    private String tvcname;
    private String tvcftype;
    private String tvcuploadedby;
    private String restabspath;
    private String parentpath;
    /**
     * start_time is kept as raw text, not a Date, so any parsing or comparison is left to the
     * caller.
     */
    private String start_time;
    private String start_url;
    private String join_url;
    /**
     * Declared as Object, so it holds whatever value was set, and a caller must check its runtime
     * type before casting it.
     */
    private Object duration;
    /**
     * The setters keep the caller's instance rather than a copy, so later changes to that object
     * show up in this row.
     */
    private FolderPojo folderPojo;
    private FilePojo filePojo;
    private QuizPojo quizPojo;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTvcname() {
        return tvcname;
    }

    public void setTvcname(String tvcname) {
        this.tvcname = tvcname;
    }

    public String getTvcftype() {
        return tvcftype;
    }

    public void setTvcftype(String tvcftype) {
        this.tvcftype = tvcftype;
    }

    public String getTvcuploadedby() {
        return tvcuploadedby;
    }

    public void setTvcuploadedby(String tvcuploadedby) {
        this.tvcuploadedby = tvcuploadedby;
    }

    public String getRestabspath() {
        return restabspath;
    }

    public void setRestabspath(String restabspath) {
        this.restabspath = restabspath;
    }

    public String getParentpath() {
        return parentpath;
    }

    public void setParentpath(String parentpath) {
        this.parentpath = parentpath;
    }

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

    public Object getDuration() {
        return duration;
    }

    public void setDuration(Object duration) {
        this.duration = duration;
    }

    public FolderPojo getFolderPojo() {
        return folderPojo;
    }

    public void setFolderPojo(FolderPojo folderPojo) {
        this.folderPojo = folderPojo;
    }

    public FilePojo getFilePojo() {
        return filePojo;
    }

    public void setFilePojo(FilePojo filePojo) {
        this.filePojo = filePojo;
    }

    public QuizPojo getQuizPojo() {
        return quizPojo;
    }

    public void setQuizPojo(QuizPojo quizPojo) {
        this.quizPojo = quizPojo;
    }

}
