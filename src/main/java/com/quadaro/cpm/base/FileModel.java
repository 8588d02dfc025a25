/*
 * Holds a downloaded body and its content type; both are null when the download failed.
 */
package com.quadaro.cpm.base;

/**
 * 下载的文件：内容与类型
 */
public class FileModel {
    private byte[] bytes;
    private String contentType;

    public FileModel(byte[] bytes, String contentType) {
        this.bytes = bytes;
        this.contentType = contentType;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getContentType() {
        return contentType;
    }
}
