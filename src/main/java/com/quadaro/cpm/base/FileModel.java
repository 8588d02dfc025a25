package com.quadaro.cpm.base;

/**
 * 下载的文件：内容与类型
 */
public class FileModel {
    private byte[] bytes;
    private String contextType;

    public FileModel(byte[] bytes, String contextType) {
        this.bytes = bytes;
        this.contextType = contextType;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getContextType() {
        return contextType;
    }
}
