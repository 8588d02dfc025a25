/*
 * Read-only; Gson fills the fields from page JSON whose keys must match the field names.
 */
package com.quadaro.cpm.homepage.bean;

/**
 * 页面要下载的附件
 */
public class DowloadFile {
    private int fileno;
    private String filename;
    private String dowloadurl;

    public int getFileno() {
        return fileno;
    }

    public String getFilename() {
        return filename;
    }

    public String getDowloadurl() {
        return dowloadurl;
    }
}
