/*
 * Stand-in for Meizu's push SDK: the code and message every status from the service carries.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class BasicPushStatus {
    private final String code;
    private final String message;

    BasicPushStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
    }
}
