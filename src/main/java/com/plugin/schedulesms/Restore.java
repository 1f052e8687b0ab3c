/*
 * Re-arms the SMS schedule when this broadcast arrives, but only if the stored state is Running.
 * The state is compared by enum ordinal and read as NotStart when absent.
 */
package com.plugin.schedulesms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Restore extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent) {
        ScheduleSMS.setContext(context);

        SharedPreferences sp = ScheduleSMS.getSharedPreferences();
        int state = sp.getInt("state", ScheduleSMS.RunState.NotStart.ordinal());

        if (state == ScheduleSMS.RunState.Running.ordinal()) {
            ScheduleSMS.start();
        }

    }
    
}
