/*
 * A serializable pair of an integer institute id and an access-token string, with plain getters
 * and setters.
 */
package com.telverio.renraria.app.model;

public class VimeoClientDetailsModel implements java.io.Serializable {

    /**
     * An int, so an unset id reads 0 rather than null.
     */
    private int vimeoInstituteId;
    private String privateAccessToken;

    public int getVimeoInstituteId() {
        return vimeoInstituteId;
    }

    public void setVimeoInstituteId(int vimeoInstituteId) {
        this.vimeoInstituteId = vimeoInstituteId;
    }

    public String getPrivateAccessToken() {
        return privateAccessToken;
    }

    public void setPrivateAccessToken(String privateAccessToken) {
        this.privateAccessToken = privateAccessToken;
    }

}
