/*
 * Stand-in for OPPO's Heytap push SDK and its push service, which can't be had here: only the
 * members this app calls. Registration makes a regId from the app key, secret and package and
 * keeps it; results reach the listener passed at registration on the main thread, as the service
 * answers.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    /** The code for an app key or secret that the service does not accept. */
    static final int ERROR_INVALID_KEY = 14;
    private static Context context;
    private static ICallBackResultService callback;

    public static void register(Context context, String appKey, String appSecret, final ICallBackResultService callback) {
        HeytapPushManager.context = context.getApplicationContext();
        HeytapPushManager.callback = callback;
        final String regId = TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) ? null
                : UUID.nameUUIDFromBytes((appKey + "/" + appSecret + "/" + context.getPackageName()).getBytes()).toString();
        if (regId != null) {
            prefs().edit().putString("reg_id", regId).apply();
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(regId == null ? ERROR_INVALID_KEY : 0, regId == null ? "" : regId);
            }
        });
    }

    /** The phone's own prompt for notifications: this host has none to show. */
    public static void requestNotificationPermission() {
    }

    public static void unRegister() {
        if (callback == null) {
            return;
        }
        prefs().edit().remove("reg_id").apply();
        final ICallBackResultService listener = callback;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onUnRegister(0);
            }
        });
    }

    private static void answer(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("opush", Context.MODE_PRIVATE);
    }
}
