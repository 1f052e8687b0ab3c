/*
 * Handles the sent-status broadcast for one part of an outgoing SMS. It turns the result code into
 * a short toast labelled with the part position, and once the last part reports, it saves the raw
 * code in the SchSMS row and forwards it to JavaScript through ScheduleSMS.SMSStatusChange.
 */
package com.plugin.schedulesms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.SmsManager;
import android.widget.Toast;

public class SendReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This receiver can run before the plugin is initialized, so the static helpers need a
        // context from here.
        ScheduleSMS.setContext(context);

        String id = intent.getStringExtra("id");
        // Missing extras default to 0, so a broadcast without index and total counts as the last
        // part.
        int partIndex = intent.getIntExtra("index", 0);
        int partTotal = intent.getIntExtra("total", 0);
        int resultCode = getResultCode();
        String str;
        switch (resultCode) {
            case Activity.RESULT_OK:
                str = "SMS sent";
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                str = "Generic failure";
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                str = "No service";
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                str = "Null PDU";
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                str = "Radio off";
                break;
            default:
                str = "Error " + resultCode;
                break;
        }
        // For example, part 2 of 3 with no service reads "(2/3)No service".
        str = "(" + partIndex + "/" + partTotal +")" + str;
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();

        // Only the last part updates the row; results for earlier parts are only shown as toasts.
        if(id != null && id.length() > 0 && partIndex == partTotal) {
            SMSDBHelper dbHelper = new SMSDBHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            // Stores the raw code, -1 for success and positive values for errors; getCounts treats
            // either as sent, and addToLocal later prunes or keeps the row by its sign.
            values.put("sent", resultCode);

            db.update(ScheduleSMS.TABLE_NAME, values, "id = ?", new String[]{ id });
            db.close();
            ScheduleSMS.SMSStatusChange(id, "sent", resultCode);
        }
    }
}
