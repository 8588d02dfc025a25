/*
 * Fetches one file from the server off the main thread and hands the result to the callback on the
 * main thread. Execute it once with the path relative to SERVER_URL; callers detect failure by
 * getBytes() being null.
 */
package com.quadaro.cpm.base;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：后台线程下载服务器上的地址，在主线程回调内容与类型，连不上服务器时内容为null
 */
public class HttpFileDowloadManager extends AsyncTask<String, Void, FileModel> {
    private String tag;
    private CallBack callBack;

    public interface CallBack {
        void CallBack(FileModel model);
    }

    public HttpFileDowloadManager(String tag, CallBack callBack) {
        this.tag = tag;
        this.callBack = callBack;
    }

    @Override
    protected FileModel doInBackground(String... params) {
        try {
            // The path is appended to SERVER_URL as is; an error status makes getInputStream
            // throw, which ends in the failure branch.
            HttpURLConnection conn = (HttpURLConnection) new URL(UitlBase.SERVER_URL + params[0]).openConnection();
            conn.setConnectTimeout(10000);
            return new FileModel(HttpManager.readAll(conn.getInputStream()), conn.getContentType());
        } catch (Exception e) {
            CLog.e(tag, e.getMessage());
            return new FileModel(null, null);
        }
    }

    @Override
    protected void onPostExecute(FileModel model) {
        callBack.CallBack(model);
    }
}
