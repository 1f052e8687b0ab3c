/*
 * Shows a toast for each part's delivery report from AlarmReceiver's multipart sends. Only on the
 * last part does it store the broadcast's result code in the row's delivery column and notify
 * ScheduleSMS.
 */
package com.plugin.schedulesms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

public class DeliveryReceiver extends BroadcastReceiver {

    @Override
    @SuppressWarnings("static-access")
    public void onReceive(Context context, Intent intent) {
        ScheduleSMS.setContext(context);

        String schId = intent.getStringExtra("id");
        int index = intent.getIntExtra("index", 0);
        int total = intent.getIntExtra("total", 0);

        String toastStr = "";
        // Result codes other than OK and CANCELED leave toastStr empty, so the toast shows only
        // "(index/total)".
        switch(getResultCode())
        {
            case Activity.RESULT_OK:
                toastStr = "SMS delivered";
                break;
            case Activity.RESULT_CANCELED:
                toastStr ="SMS not delivered";
                break;
        }
        Toast.makeText(context, "(" + index + "/" + total + ")" + toastStr, Toast.LENGTH_SHORT).show();

        // Missing extras default index and total to 0, which would match, so the schId check is
        // what stops a write. Earlier parts' results are shown but never stored.
        if (schId != null && schId.length() > 0 && index == total) {
            SMSDBHelper helper = new SMSDBHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();

            ContentValues values = new ContentValues();

            // The raw code is stored, so a delivered message records Activity.RESULT_OK (-1) and
            // an undelivered one records RESULT_CANCELED (0).
            values.put("delivery", getResultCode());
            db.update("SchSMS", values, "id = ?", new String[] {schId});
            db.close();
            ScheduleSMS.SMSStatusChange(schId, "delivery", getResultCode());
        }
    }

}
