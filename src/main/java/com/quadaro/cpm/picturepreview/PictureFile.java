/*
 * Gson fills fileno; the class only exposes it for reading.
 */
package com.quadaro.cpm.picturepreview;

/**
 * 要预览的图片
 */
public class PictureFile {
    private int fileno;

    public int getFileno() {
        return fileno;
    }
}
