/*
 * Posts a JSON body to a server action in the background and delivers the parsed ReturnResult, or
 * null on any failure, on the main thread. Call setAction, if needed, before execute.
 */
package com.quadaro.cpm.base;

import android.os.AsyncTask;

/**
 * JSON请求：后台线程提交，在主线程回调服务器返回的ReturnResult，连不上服务器时回调null
 */
public class HttpFileUploadManager extends AsyncTask<String, Void, ReturnResult> {
    private String action = "SHERP_SQCLOUDWEB/mainjson/FileJsonAction.action";
    private String tag;
    private CallBack callBack;

    public interface CallBack {
        void CallBack(ReturnResult retObj);
    }

    public HttpFileUploadManager(String tag, CallBack callBack) {
        this.tag = tag;
        this.callBack = callBack;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    protected ReturnResult doInBackground(String... params) {
        try {
            // params[0] must already be the JSON text; the answer is read whole and decoded as
            // UTF-8 before Gson parses it.
            byte[] answer = HttpManager.post(action, params[0], "application/json;charset=utf-8");
            return UitlBase.jsonToObject(new String(answer, "utf-8"), ReturnResult.class);
        } catch (Exception e) {
            CLog.e(tag, e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(ReturnResult result) {
        callBack.CallBack(result);
    }
}
