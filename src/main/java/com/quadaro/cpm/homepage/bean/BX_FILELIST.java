/*
 * Request body for an attachment. Callers fill it through the setters, and Gson writes each field
 * under its own name, so renaming a field changes the JSON the server receives. With no getters,
 * the fields are reachable only through reflection such as Gson's.
 */
package com.quadaro.cpm.homepage.bean;

/**
 * 上传的附件（savefile）
 */
public class BX_FILELIST {
    private String filedetail;
    private String filename;
    private int filesize;
    private String filesuffix;
    private String type;
    private String dealkind;
    private String token;
    private String jmqid;
    private String logincellphone;

    public void setFiledetail(String filedetail) {
        this.filedetail = filedetail;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public void setFilesuffix(String filesuffix) {
        this.filesuffix = filesuffix;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDealkind(String dealkind) {
        this.dealkind = dealkind;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setJmqid(String jmqid) {
        this.jmqid = jmqid;
    }

    public void setLogincellphone(String logincellphone) {
        this.logincellphone = logincellphone;
    }
}
