/*
 * Gson fills filename from the page's JSON; there is no setter.
 */
package com.quadaro.cpm.homepage.bean;

/**
 * 页面要播放的视频
 */
public class PlayVideoBean {
    private String filename;

    public String getFilename() {
        return filename;
    }
}
