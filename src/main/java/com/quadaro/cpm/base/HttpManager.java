/*
 * Posts form data to the fixed login action in the background and passes the answer text, or null
 * on any failure, to the callback on the main thread. The static post is also used by the upload
 * task, and readAll by the download task.
 */
package com.quadaro.cpm.base;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 表单请求：后台线程提交参数，在主线程回调服务器的应答，连不上服务器时回调null
 */
public class HttpManager extends AsyncTask<String, Void, String> {
    private static final String ACTION = "SHERP_SQCLOUDWEB/login/LoginAction.action";
    private String tag;
    private CallBack callBack;

    public interface CallBack {
        void CallBack(String result);
    }

    public HttpManager(String tag, CallBack callBack) {
        this.tag = tag;
        this.callBack = callBack;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // params[0] must already be a form body such as type=login&cellphone=..., and it is
            // sent unchanged.
            return new String(post(ACTION, params[0], "application/x-www-form-urlencoded;charset=utf-8"), "utf-8");
        } catch (Exception e) {
            CLog.e(tag, e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        callBack.CallBack(result);
    }

    /**
     * 向服务器提交请求，返回应答内容
     */
    static byte[] post(String action, String body, String contentType) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(UitlBase.SERVER_URL + action).openConnection();
        // The 10000 ms limit applies only to connecting.
        conn.setConnectTimeout(10000);
        conn.setRequestMethod("POST");
        // Without setDoOutput, getOutputStream would not give a stream for the request body.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("utf-8"));
        out.close();
        return readAll(conn.getInputStream());
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int i;
        // Each read takes at most 1024 bytes until -1 marks the end; for example, a 2500-byte
        // answer can arrive as 1024, 1024 and 452.
        while ((i = in.read(b)) != -1) {
            bos.write(b, 0, i);
        }
        in.close();
        return bos.toByteArray();
    }
}
