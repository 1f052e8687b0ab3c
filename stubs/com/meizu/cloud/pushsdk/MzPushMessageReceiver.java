/*
 * Stand-in for Meizu's push SDK: the app's receiver of the Meizu service's broadcasts, which hands
 * each one to the method its "method" extra names.
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String REGISTER_STATUS = "register_status";
    public static final String UNREGISTER_STATUS = "unregister_status";
    public static final String NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String NOTIFICATION_CLICKED = "notification_clicked";
    public static final String NOTIFICATION_DELETED = "notification_deleted";

    /**
     * Dispatches only the five methods named above and ignores any other method value; unlike
     * Meizu's receiver, it never calls onMessage, onSubTagsStatus, onSubAliasStatus or
     * onPushStatus.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        String code = intent.getStringExtra("code");
        String message = intent.getStringExtra("message");
        MzPushMessage pushMessage = new MzPushMessage(intent.getStringExtra("title"),
                intent.getStringExtra("content"), intent.getStringExtra("self_define"));
        if (REGISTER_STATUS.equals(method)) {
            onRegisterStatus(context, new RegisterStatus(code, message, intent.getStringExtra("push_id")));
        } else if (UNREGISTER_STATUS.equals(method)) {
            onUnRegisterStatus(context, new UnRegisterStatus(code, message, intent.getBooleanExtra("success", false)));
        } else if (NOTIFICATION_ARRIVED.equals(method)) {
            // The builder is dropped after this call, so an icon set on it shows nowhere, whereas
            // Meizu's service builds the notification from it.
            onUpdateNotificationBuilder(new PushNotificationBuilder());
            onNotificationArrived(context, pushMessage);
        } else if (NOTIFICATION_CLICKED.equals(method)) {
            onNotificationClicked(context, pushMessage);
        } else if (NOTIFICATION_DELETED.equals(method)) {
            onNotificationDeleted(context, pushMessage);
        }
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onMessage(Context context, String message);

    public abstract void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onNotificationArrived(Context context, MzPushMessage mzPushMessage);

    public abstract void onNotificationClicked(Context context, MzPushMessage mzPushMessage);

    public abstract void onNotificationDeleted(Context context, MzPushMessage mzPushMessage);
}
