/*
 * Stand-in for vivo's push SDK: the app's receiver of the vivo service's broadcasts, which hands
 * the regId to onReceiveRegId.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String RECEIVE_REG_ID = "com.vivo.push.sdk.RECEIVE_REG_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveRegId(context, intent.getStringExtra("reg_id"));
    }

    public abstract void onReceiveRegId(Context context, String regId);
}
