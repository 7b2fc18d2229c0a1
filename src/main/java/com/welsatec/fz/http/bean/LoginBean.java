/*
 * A login reply: error code, message and the token in result. There are no setters, so fields are
 * read-only.
 */
package com.welsatec.fz.http.bean;

public class LoginBean {

    private int errorCode;
    private String errorMsg;
    // token
    private String result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getResult() {
        return result;
    }
}
