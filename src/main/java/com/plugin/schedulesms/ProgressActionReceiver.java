/*
 * Handles the progress notification's button broadcast. It passes its context to ScheduleSMS,
 * starts or stops the schedule according to the intent's action, and then signals a state change.
 */
package com.plugin.schedulesms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The progress notification's button: START_ACTION starts the schedule, STOP_ACTION stops it.
 */
public class ProgressActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ScheduleSMS.setContext(context);

        String action = intent.getAction();
        if (ScheduleSMS.START_ACTION.equals(action)) {
            ScheduleSMS.start();
        } else if (ScheduleSMS.STOP_ACTION.equals(action)) {
            ScheduleSMS.stop();
        }
        // Runs whatever the action, even an unrecognised one.
        ScheduleSMS.SchStateChange();
    }

}
