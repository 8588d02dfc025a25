/*
 * Logs at error level; String.valueOf turns a null message into the text null.
 */
package com.quadaro.cpm.base;

import android.util.Log;

/**
 * 日志输出
 */
public class CLog {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
