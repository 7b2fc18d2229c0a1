/*
 * A reply with a code and a message, both read-only. UidBean extends it.
 */
package com.welsatec.fz.http.bean;

public class CodeBean {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
