/*
 * Stand-in for Meizu's push SDK: a status type the app's receiver declares (this app asks for none).
 */
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus extends BasicPushStatus {
    SubAliasStatus(String code, String message) {
        super(code, message);
    }
}
