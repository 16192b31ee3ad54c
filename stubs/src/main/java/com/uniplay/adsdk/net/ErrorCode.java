/*
 * Small working replacement for the outside ad SDK's error codes.
 */
package com.uniplay.adsdk.net;

public enum ErrorCode {
    APPID_ERRO("10001", "appid is empty"),
    NOT_SEND_REQUEST_ONEHOUS_LIMIT("10002", "requests paused after too many failures"),
    TRY_EXCEPTION("10003", "exception while requesting an ad"),
    FOUND_AD_ERR("10004", "no ad to show");

    private final String code;
    private final String message;

    ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
