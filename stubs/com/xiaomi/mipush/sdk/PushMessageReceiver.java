/*
 * Stand-in for Xiaomi's MiPush SDK: the app's receiver of the MiPush service's broadcasts, which
 * hands a command result to onReceiveRegisterResult.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveRegisterResult(context, new MiPushCommandMessage(intent.getStringExtra("command"),
                intent.getStringArrayListExtra("arguments"), intent.getLongExtra("result_code", 0)));
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
