/*
 * Stand-in for the Tencent GDT ad SDK's AdError (not the vendor's code): an error code and message.
 * The plain stand-in never fails, so it makes none itself.
 */
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
