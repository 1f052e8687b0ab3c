/*
 * Stand-in for Xiaomi's MiPush SDK and its push service, which can't be had here: only the members
 * this app calls. Registration makes a regId from the app id, key and package and keeps it; the
 * result reaches the app's PushMessageReceiver by broadcast, as the MiPush service sends it.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    /** The action of the broadcast that carries a command result to the app's receiver. */
    public static final String RECEIVE_MESSAGE = "com.xiaomi.mipush.sdk.COMMAND_RESULT";
    /** The code for an app id or key that the service does not accept. */
    static final long ERROR_AUTHENTICATION = 70000002L;

    public static void registerPush(Context context, String appId, String appKey) {
        ArrayList<String> arguments = new ArrayList<String>();
        long resultCode = ERROR_AUTHENTICATION;
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            String regId = UUID.nameUUIDFromBytes((appId + "/" + appKey + "/" + context.getPackageName()).getBytes()).toString();
            prefs(context).edit().putString("reg_id", regId).apply();
            arguments.add(regId);
            resultCode = 0;
        }
        Intent intent = new Intent(RECEIVE_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra("command", COMMAND_REGISTER);
        intent.putStringArrayListExtra("arguments", arguments);
        intent.putExtra("result_code", resultCode);
        context.sendBroadcast(intent);
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove("reg_id").apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }
}
