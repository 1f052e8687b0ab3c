/*
 * Opens the SQLite database "Sencha" at version 1 and creates the SchSMS table. The sent and
 * delivery columns begin as null. AlarmReceiver picks rows whose sent is null and sets it to 0 or
 * 5, and DeliveryReceiver writes a broadcast result code into delivery.
 */
package com.plugin.schedulesms;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SMSDBHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Sencha";

    public SMSDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public SMSDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // "if not exists" leaves an existing SchSMS table and its rows untouched.
        db.execSQL("create table if not exists SchSMS("
                + "id INTEGER primary key,"
                + "PlanDate TEXT,"
                + "phone TEXT,"
                + "message TEXT,"
                + "CrdName TEXT,"
                + "CntName TEXT,"
                + "sent INTEGER,"
                + "delivery INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
