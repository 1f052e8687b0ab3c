/*
 * Stand-in for Meizu's push SDK and its push service, which can't be had here: only the members
 * this app calls. Registration makes a pushId from the app id, key and package and keeps it;
 * results reach the app's MzPushMessageReceiver by broadcast, as the Meizu service sends them.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class PushManager {
    /** The action of the service's broadcasts to the app's receiver. */
    public static final String MESSAGE = "com.meizu.cloud.pushsdk.MESSAGE";
    static final String CODE_OK = "200";
    static final String CODE_EMPTY_KEY = "110";

    public static void register(Context context, String appId, String appKey) {
        Intent intent = message(context, MzPushMessageReceiver.REGISTER_STATUS);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            intent.putExtra("code", CODE_EMPTY_KEY).putExtra("message", "app id or app key is empty");
        } else {
            String pushId = UUID.nameUUIDFromBytes((appId + "/" + appKey + "/" + context.getPackageName()).getBytes()).toString();
            prefs(context).edit().putString("push_id", pushId).apply();
            intent.putExtra("code", CODE_OK).putExtra("push_id", pushId);
        }
        context.sendBroadcast(intent);
    }

    public static void unRegister(Context context, String appId, String appKey) {
        Intent intent = message(context, MzPushMessageReceiver.UNREGISTER_STATUS);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            intent.putExtra("code", CODE_EMPTY_KEY).putExtra("message", "app id or app key is empty");
        } else {
            prefs(context).edit().remove("push_id").apply();
            intent.putExtra("code", CODE_OK).putExtra("success", true);
        }
        context.sendBroadcast(intent);
    }

    private static Intent message(Context context, String method) {
        return new Intent(MESSAGE).setPackage(context.getPackageName()).putExtra("method", method);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mzpush", Context.MODE_PRIVATE);
    }
}
