package com.videogo.exception;

/**
 * Stand-in for the EZVIZ SDK's error (stubs/): a failure with the vendor's error code.
 */
public class BaseException extends Exception {

    private final int errorCode;
    private final String errorInfo;

    public BaseException(String errorInfo, int errorCode) {
        super(errorInfo + " [" + errorCode + "]");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
