/*
 * Holds the signed-in user's profile and token. Every field has a setter, but only username,
 * cellphone and verify_token can be read back.
 */
package com.quadaro.cpm.login.bean;

/**
 * 登录用户
 */
public class Cpm_User {
    /**
     * userno is an int, matching the int stored under userno at login, while the other fields are
     * strings.
     */
    private int userno;
    private String username;
    private String cellphone;
    private String idcode;
    private String sex;
    private String brief;
    private String verify_token;
    private String token_valid_time;

    public void setUserno(int userno) {
        this.userno = userno;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setIdcode(String idcode) {
        this.idcode = idcode;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getVerify_token() {
        return verify_token;
    }

    public void setVerify_token(String verify_token) {
        this.verify_token = verify_token;
    }

    public void setToken_valid_time(String token_valid_time) {
        this.token_valid_time = token_valid_time;
    }
}
