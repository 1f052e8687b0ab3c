/*
 * Stand-in for Meizu's push SDK: the result of an unregistration.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus extends BasicPushStatus {
    private final boolean unRegisterSuccess;

    public UnRegisterStatus(String code, String message, boolean unRegisterSuccess) {
        super(code, message);
        this.unRegisterSuccess = unRegisterSuccess;
    }

    public boolean isUnRegisterSuccess() {
        return unRegisterSuccess;
    }
}
