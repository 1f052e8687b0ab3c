/*
 * Each alarm tick sends at most one scheduled SMS: the unsent row with the lowest id in SchSMS.
 * The row's sent column is then set to 0 or 5, and ScheduleSMS is told of the change.
 * ScheduleSMS.getCounts then decides what happens next. When success equals all, the schedule
 * stops; otherwise the next alarm is set one stored interval ahead and the notification progress
 * is updated. Per-part sent and delivery callbacks come back later through the pending intents
 * that SendMessage builds for SendReceiver and DeliveryReceiver.
 */
package com.plugin.schedulesms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONException;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Kept from onReceive so SendMessage can build its intents against the same context.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // schedule SMS
    	this.context = context;
        ScheduleSMS.setContext(context);
        
        SMSDBHelper helper = new SMSDBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        
        SharedPreferences sp = ScheduleSMS.getSharedPreferences();

        // get top first schedule sms
        String schId = null;

        // "sent is null" picks rows never attempted, and "limit 1" keeps it to one message per
        // tick. If no row matches, nothing is updated, but the counts below are still checked.
        Cursor cursor = db.rawQuery("select * from SchSMS where sent is null order by id asc limit 1", new String[]{});
        if (cursor.moveToFirst()) {
            schId = cursor.getString(cursor.getColumnIndex("id"));
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            String message = cursor.getString(cursor.getColumnIndex("message"));

            // A null or empty phone is marked 5 like a phone that is not all digits. Digits only: a
            // leading '+', spaces or dashes fail the match, and the row is marked 5 without sending.
            if (phone != null && !phone.equals("") && Pattern.compile("^\\d+$").matcher(phone).matches()) {
                SendMessage(schId, phone, message);

                ContentValues values = new ContentValues();
                // Set to 0 as soon as the parts are handed to SmsManager, before any sent or
                // delivery callback has arrived.
                values.put("sent", 0);
                db.update("SchSMS", values, "id = ?", new String[]{schId});

                ScheduleSMS.SMSStatusChange(schId, "sent", 0);
            } else {
                ContentValues values = new ContentValues();
                values.put("sent", 5);
                db.update("SchSMS", values, "id = ?", new String[]{schId});

                ScheduleSMS.SMSStatusChange(schId, "sent", 5);
            }
        }
        // The cursor is closed on both paths, including when no row matched.
        cursor.close();
        db.close();

        int[] response = ScheduleSMS.getCounts();

        int success = response[0];
        int all = response[1];

        // With all rows accounted for, the run ends and the alarm is not set again.
        if (success == all) {
            ScheduleSMS.stop(true);
            ScheduleSMS.SchStateChange();
        } else {
            ScheduleSMS.SMSCountChange(success, all);
            // The interval is stored in seconds, with 240 as the default. For example, 240 * 1000
            // puts the next alarm 240000 ms after now.
            long interval = sp.getLong("interval", 240);
            ScheduleSMS.start(Calendar.getInstance().getTimeInMillis() + interval * 1000);

            try {
                ScheduleSMS.UpdateNotificationProgress();
            } catch (JSONException e) {
            	e.printStackTrace();
            }

        }

    }
    
    /**
     * Splits the text with divideMessage and builds one sent and one delivered PendingIntent per
     * part. Each carries the row id, a 1-based index and the part total; a 3-part message yields
     * indexes 1, 2 and 3 with total 3. DeliveryReceiver uses index == total to spot the last part.
     */
    private void SendMessage(String schId, String phone, String message) {
        SmsManager smsManager = SmsManager.getDefault();

        ArrayList<PendingIntent> sentPIList = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliveredPIList = new ArrayList<PendingIntent>();

        ArrayList<String> parts = smsManager.divideMessage(message);
        
        int length = parts.size();
                                    
        for (int i = 0; i < length; i++) {
            Intent sentIntent = new Intent(context, SendReceiver.class);

            sentIntent.putExtra("id", schId);
            sentIntent.putExtra("index", i + 1);
            sentIntent.putExtra("total", length);

            // Request code i keeps each part's PendingIntent distinct, and the row id in the data
            // keeps them apart from other messages', so FLAG_UPDATE_CURRENT only overwrites the
            // extras of a pending intent for the same row and part.
            sentIntent.setData(Uri.parse("schsms:" + schId));
            sentPIList.add(i, PendingIntent.getBroadcast(context, i, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent deliveredIntent = new Intent(context, DeliveryReceiver.class);

            deliveredIntent.putExtra("id", schId);
            deliveredIntent.putExtra("index", i + 1);
            deliveredIntent.putExtra("total", length);
            deliveredIntent.setData(Uri.parse("schsms:" + schId));

            deliveredPIList.add(i, PendingIntent.getBroadcast(context, i, deliveredIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        smsManager.sendMultipartTextMessage(phone, null, parts, sentPIList, deliveredPIList);

    }
    
}
