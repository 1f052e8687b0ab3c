/*
 * Stand-in for Meizu's push SDK: the builder of the notification the service shows, which the app
 * may give its own status bar icon.
 */
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private int statusBarIcon;

    public void setStatusBarIcon(int statusBarIcon) {
        this.statusBarIcon = statusBarIcon;
    }
}
