/*
 * Gson fills the fields directly, without setters. Data arrives as Gson's generic maps, lists or
 * numbers, so it needs ObjectToObject for typed access.
 */
package com.quadaro.cpm.base;

/**
 * 服务器返回结果：retcode 小于0为失败，retmsg 为提示信息，data 为数据
 */
public class ReturnResult {
    private int retcode;
    private String retmsg;
    private Object data;

    public int getRetcode() {
        return retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public Object getData() {
        return data;
    }
}
