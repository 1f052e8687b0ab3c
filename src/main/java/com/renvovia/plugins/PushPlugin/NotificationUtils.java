/*
 * Tells whether notifications can appear, for the whole app or for one channel. When they cannot,
 * it builds the matching system settings intent and passes it with a message to a shared prompt
 * run on the UI thread. Each check returns straight away: true when notifications are on, and
 * false after posting the prompt. Its caller therefore has the answer before the user sees
 * anything.
 */
package com.renvovia.plugins.PushPlugin;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

/**
 * Checks whether the app's notifications, or one channel, are on. When off, the user is told on
 * the UI thread: notificationType 1 shows a dialog whose OK opens the system settings page, any
 * other value a Toast.
 */
public class NotificationUtils {

    public static boolean checkNotificationsEnabled(AppCompatActivity activity, View view, int notificationType) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        tell(activity, "通知已关闭，请在设置中打开", intent, notificationType);
        return false;
    }

    /**
     * Only IMPORTANCE_NONE counts as off, so any other importance, even IMPORTANCE_MIN, passes.
     * The intent carries both the package and the channel id so that settings opens that channel's
     * own page.
     */
    public static boolean checkNotificationChannelEnabled(AppCompatActivity activity, View view, NotificationChannel channel, int notificationType) {
        if (channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId());
        tell(activity, "通知类别“" + channel.getName() + "”已关闭，请在设置中打开", intent, notificationType);
        return false;
    }

    /**
     * Posted with runOnUiThread so the dialog or Toast is shown on the main thread, whichever
     * thread ran the check.
     */
    private static void tell(final AppCompatActivity activity, final String message, final Intent settings, final int notificationType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only type 1 offers a way into settings. Every other value, 0 included, shows a
                // long Toast and leaves the intent unused.
                if (notificationType == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(settings);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.create().show();
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
