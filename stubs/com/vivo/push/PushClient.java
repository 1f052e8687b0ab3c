/*
 * Stand-in for vivo's push SDK and its push service, which can't be had here: only the members
 * this app calls. The app id and key come from the app's meta-data (com.vivo.push.app_id and
 * com.vivo.push.api_key); turning push on makes a regId from them and the package and keeps it,
 * answers the listener on the main thread and hands the regId to the app's
 * OpenClientPushMessageReceiver by broadcast.
 */
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {
    /** The code for a missing app id or key. */
    static final int ERROR_NO_APP_KEY = 10003;
    private final Context context;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context);
    }

    public void initialize() throws VivoPushException {
        if (appKey() == null) {
            throw new VivoPushException("com.vivo.push.app_id or com.vivo.push.api_key is missing");
        }
    }

    public void turnOnPush(IPushActionListener listener) {
        String key = appKey();
        if (key == null) {
            answer(listener, ERROR_NO_APP_KEY);
            return;
        }
        String regId = UUID.nameUUIDFromBytes((key + "/" + context.getPackageName()).getBytes()).toString();
        prefs().edit().putString("reg_id", regId).apply();
        answer(listener, 0);
        context.sendBroadcast(new Intent(OpenClientPushMessageReceiver.RECEIVE_REG_ID)
                .setPackage(context.getPackageName()).putExtra("reg_id", regId));
    }

    public void turnOffPush(IPushActionListener listener) {
        if (appKey() == null) {
            answer(listener, ERROR_NO_APP_KEY);
            return;
        }
        prefs().edit().remove("reg_id").apply();
        answer(listener, 0);
    }

    public String getRegId() {
        return prefs().getString("reg_id", null);
    }

    /** The app id and key joined, or null when either is missing from the meta-data. */
    private String appKey() {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String appId = metaData == null ? null : metaData.getString("com.vivo.push.app_id");
            String apiKey = metaData == null ? null : metaData.getString("com.vivo.push.api_key");
            return TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiKey) ? null : appId + "/" + apiKey;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void answer(final IPushActionListener listener, final int state) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(state);
            }
        });
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("vpush", Context.MODE_PRIVATE);
    }
}
