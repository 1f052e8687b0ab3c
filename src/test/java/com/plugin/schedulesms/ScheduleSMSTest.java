/*
 * Drives the ScheduleSMS plugin end to end through the Cordova bridge. Rows are queued with
 * addToLocal and options are set; start then arms an AlarmManager alarm, and each firing of it
 * handles one row through SmsManager. Each test starts a fresh Page with SEND_SMS granted and an
 * SMS system service registered. It then reads results back from the plugin's SQLite table, its
 * SharedPreferences, the notification with id 19, the scheduled alarms and the last javascript:
 * URL loaded into the web view. fire() sends the next alarm's PendingIntent itself and drains the
 * main looper, so a test steps the schedule one row at a time.
 */
package com.plugin.schedulesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.pelvatix.aio8app.Page;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSMSTest {
    /**
     * Two hundred x characters, more than fits in one SMS, so sending it yields several parts.
     */
    private static final String LONG_TEXT = new String(new char[200]).replace('\0', 'x');
    private Page page;
    private Application app;

    @Before
    public void startApp() {
        page = new Page();
        app = page.activity.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // The host phone has an SMS service with subscription 1 (divideMessage asks for it).
        Binder binder = new Binder();
        // Each int-returning method answers 1, which serves as the subscription id; boolean ones
        // answer false; asBinder hands back the binder; all others return null.
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? (Object) false
                        : method.getName().equals("asBinder") ? binder : null);
        // Attaching the proxy as the binder's local interface lets a lookup of ISms on this binder
        // get the proxy itself instead of a remote wrapper.
        binder.attachInterface(sms, ISms.class.getName());
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
    }

    private Page.Answer call(String action, Object... args) throws Exception {
        return page.answer(page.call("ScheduleSMS", action, args));
    }

    private static JSONObject sms(int id, String phone, String message) throws Exception {
        return new JSONObject().put("id", id).put("phone", phone).put("message", message)
                .put("CrdName", "card").put("CntName", "contact " + id);
    }

    /** Two good rows, one skipped for its empty phone, one whose phone is not all digits. */
    private void queue() throws Exception {
        // Row 2 is expected to be left out and rows 1, 3 and 4 stored, which gives the total of 3
        // that later tests assert.
        assertTrue(call("addToLocal", new JSONArray().put(sms(1, "13800000001", "Hello"))
                .put(sms(2, "", "no phone")).put(sms(3, "+86-138", "plus and dash"))
                .put(sms(4, "13800000004", LONG_TEXT))).success);
    }

    /**
     * interval is in seconds: 60 here puts successive alarms 60000 ms apart, as the send test
     * checks.
     */
    private void options(long startTime, long interval) throws Exception {
        assertTrue(call("setOptions", new JSONObject().put("startTime", startTime).put("interval", interval)
                .put("alwaysWake", 0).put("notifyProgress", 1)).success);
    }

    /**
     * Reads one column of one row straight from the plugin's database. The string missing marks an
     * absent row and null marks a SQL NULL. Any other value comes back as text, so numeric columns
     * are compared as strings such as 0 or -1.
     */
    private Object column(int id, String name) {
        SQLiteDatabase db = new SMSDBHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery("select " + name + " from SchSMS where id = ?", new String[]{"" + id});
        Object value = !c.moveToFirst() ? "missing" : c.isNull(0) ? null : c.getString(0);
        db.close();
        return value;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(19);
    }

    private int savedState() {
        // The run state the plugin saves, or -1 when none is saved. Tests expect 2 while running,
        // 3 after stop and 4 once every row is handled.
        return app.getSharedPreferences("ScheduleSMS", 0).getInt("state", -1);
    }

    private JSONObject state() throws Exception {
        return (JSONObject) call("getState").value;
    }

    private void fire() throws Exception {
        // getNextScheduledAlarm also takes the alarm off the shadow's list, so one alarm left
        // afterwards means the plugin armed the next one. Idling runs the receiver's work before
        // the test asserts.
        alarms().getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowSmsManager.TextMultipartParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    @Test
    public void optionsAreSavedAndReadBack() throws Exception {
        // Non-default alwaysWake and notifyProgress values, so a read that ignored the saved
        // options would fail.
        assertTrue(call("setOptions", new JSONObject().put("startTime", 1234L).put("interval", 30)
                .put("alwaysWake", 1).put("notifyProgress", 0)).success);
        JSONObject options = (JSONObject) call("getOptions").value;
        assertEquals(1234L, options.getLong("startTime"));
        assertEquals(30, options.getLong("interval"));
        assertEquals(1, options.getInt("alwaysWake"));
        assertEquals(0, options.getInt("notifyProgress"));
    }

    @Test
    public void addToLocalQueuesTodaysRowsAndSkipsEmptyOnes() throws Exception {
        queue();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, column(1, "PlanDate"));
        assertEquals("+86-138", column(3, "phone"));
        assertEquals(today, column(4, "PlanDate"));
        assertNull(column(1, "sent"));
        // The row with an empty phone is never inserted.
        assertEquals("missing", column(2, "phone"));

        // A row missing message fails the whole call, and the error text names the missing key.
        Page.Answer missingKey = call("addToLocal", new JSONArray().put(new JSONObject().put("id", 9).put("phone", "1")));
        assertFalse(missingKey.success);
        assertTrue(missingKey.value.toString().contains("message"));
    }

    @Test
    public void callsQueuedTogetherKeepTheirOwnArgumentsAndAnswers() throws Exception {
        // Cordova's pool is held until both calls are in, as when the page issues them quickly.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // The one pool thread waits on this latch, so both exec calls below are queued before
        // either runs.
        CountDownLatch hold = new CountDownLatch(1);
        pool.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        // CordovaInterfaceImpl keeps its pool in a private threadPool field. It is swapped by
        // reflection so the plugin's background work goes to the held pool.
        Field threadPool = CordovaInterfaceImpl.class.getDeclaredField("threadPool");
        threadPool.setAccessible(true);
        threadPool.set(page.plugins.getPlugin("ScheduleSMS").cordova, pool);

        String add = page.call("ScheduleSMS", "addToLocal", new JSONArray().put(sms(1, "13800000001", "Hello")));
        String state = page.call("ScheduleSMS", "getState");
        hold.countDown();
        Page.Answer added = page.answer(add);
        assertTrue(added != null && added.success);
        // A totalCount of 1 shows that getState ran after addToLocal finished and that each call
        // kept its own arguments.
        assertEquals(1, ((JSONObject) page.answer(state).value).getInt("totalCount"));
    }

    @Test
    public void startArmsTheAlarmSavesRunningAndShowsProgress() throws Exception {
        queue();
        long before = System.currentTimeMillis();
        // A start time an hour in the past is expected to be moved to now: the trigger falls
        // between before and this check, and the saved startTime equals it.
        options(before - 3600_000L, 60);
        assertTrue(call("start").success);

        assertEquals(1, alarms().getScheduledAlarms().size());
        long trigger = alarms().peekNextScheduledAlarm().triggerAtTime;
        assertTrue(trigger >= before && trigger <= System.currentTimeMillis());
        assertEquals(2, savedState());
        assertEquals(trigger, app.getSharedPreferences("ScheduleSMS", 0).getLong("startTime", 0));

        Notification n = notification();
        assertEquals("定时短信", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(com.pelvatix.aio8app.R.drawable.mipush_small_notification, n.getSmallIcon().getResId());
        // Progress reads sent out of the 3 stored rows.
        assertEquals("进度: 0/共3", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("正在发送，点击停止", n.actions[0].title.toString());
        // While running, the button's PendingIntent targets ProgressActionReceiver with action
        // stop.
        Intent button = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(ProgressActionReceiver.class.getName(), button.getComponent().getClassName());
        assertEquals("stop", button.getAction());
    }

    @Test
    public void eachAlarmSendsTheOldestRowUntilAllAreDone() throws Exception {
        queue();
        // startTime 0 lies in the past, so the first alarm is due at once.
        options(0, 60);
        call("start");

        long before = System.currentTimeMillis();
        fire();
        assertEquals("13800000001", lastSms().getDestinationAddress());
        assertEquals("Hello", String.join("", lastSms().getParts()));
        // A row handed to SmsManager gets 0 in sent before any sent report arrives.
        assertEquals("0", column(1, "sent"));
        long next = alarms().peekNextScheduledAlarm().triggerAtTime;
        // The next alarm comes interval seconds after the send: with 60 it falls between before
        // plus 60000 and now plus 60000.
        assertTrue(next >= before + 60_000 && next <= System.currentTimeMillis() + 60_000);
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertTrue(page.lastScript().contains("plugin.schedulesms.oncountchange(1, 3)"));

        // Cleared so the null check below proves row 3 caused no SMS.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        fire();
        // Row 3's phone, +86-138, is not all digits. It is marked 5 and skipped, using up an alarm
        // without sending.
        assertEquals("5", column(3, "sent"));
        assertNull(lastSms());

        fire();
        assertEquals("13800000004", lastSms().getDestinationAddress());
        assertTrue(lastSms().getParts().size() > 1);
        assertEquals(LONG_TEXT, String.join("", lastSms().getParts()));
        // After the last row the state is 4, no alarm is armed again, and the page hears of the
        // state change.
        assertEquals(4, savedState());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(page.lastScript().contains("plugin.schedulesms.onschstatechange()"));
        assertEquals("已完成: 共3", notification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aRowWithoutAPhoneIsMarkedAndTheNextOneSent() throws Exception {
        assertTrue(call("addToLocal", new JSONArray().put(sms(2, "13800000002", "Hi"))).success);
        SQLiteDatabase db = new SMSDBHelper(app).getWritableDatabase();
        // Inserted directly because addToLocal drops rows without a phone.
        db.execSQL("insert into SchSMS (id, phone, message) values (1, null, 'no phone')");
        db.close();
        options(0, 60);
        call("start");
        fire();
        // The first alarm only marks row 1 with 5; the second sends row 2 and finishes the run.
        fire();
        assertEquals("5", column(1, "sent"));
        assertEquals("13800000002", lastSms().getDestinationAddress());
        assertEquals(4, savedState());
    }

    @Test
    public void sendAndDeliveryResultsAreStoredForTheLastPartOnly() throws Exception {
        assertTrue(call("addToLocal", new JSONArray().put(sms(7, "13800000007", LONG_TEXT))).success);
        options(0, 60);
        call("start");
        fire();
        ShadowSmsManager.TextMultipartParams sms = lastSms();
        int parts = sms.getParts().size();

        // A report for a non-final part only shows a Toast with its position, such as (1/2)SMS
        // sent, and leaves sent at 0.
        sms.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(1/" + parts + ")SMS sent", ShadowToast.getTextOfLatestToast());
        assertEquals("0", column(7, "sent"));

        // Only the last part's result is written to sent, here RESULT_ERROR_NO_SERVICE, and passed
        // to the page through onstatuschange.
        sms.getSentIntents().get(parts - 1).send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(" + parts + "/" + parts + ")No service", ShadowToast.getTextOfLatestToast());
        assertEquals("" + SmsManager.RESULT_ERROR_NO_SERVICE, column(7, "sent"));
        assertTrue(page.lastScript().contains("onstatuschange(7, \"sent\", " + SmsManager.RESULT_ERROR_NO_SERVICE + ")"));

        sms.getDeliveryIntents().get(parts - 1).send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(" + parts + "/" + parts + ")SMS delivered", ShadowToast.getTextOfLatestToast());
        // A delivered report is stored as -1, the value of Activity.RESULT_OK.
        assertEquals("-1", column(7, "delivery"));
        assertTrue(page.lastScript().contains("onstatuschange(7, \"delivery\", -1)"));
    }

    @Test
    public void aReportArrivingAfterTheNextSendIsStoredForItsOwnRow() throws Exception {
        assertTrue(call("addToLocal", new JSONArray().put(sms(1, "13800000001", "first"))
                .put(sms(2, "13800000002", "second"))).success);
        options(0, 60);
        call("start");
        fire();
        ShadowSmsManager.TextMultipartParams first = lastSms();
        // Row 2 is sent before any report for row 1 arrives.
        fire();

        // Row 1's reports arrive late and delivery first, yet both must land on row 1 while row 2
        // stays untouched.
        first.getDeliveryIntents().get(0).send(app, Activity.RESULT_OK, null);
        first.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-1", column(1, "delivery"));
        assertEquals("-1", column(1, "sent"));
        assertNull(column(2, "delivery"));
    }

    @Test
    public void stopCancelsTheAlarmAndOffersStart() throws Exception {
        queue();
        options(0, 60);
        call("start");
        assertTrue(call("stop").success);

        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // Stop saves state 3, and the notification button now sends start.
        assertEquals(3, savedState());
        Notification n = notification();
        assertEquals("已停止，点击开始", n.actions[0].title.toString());
        assertEquals("start", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
    }

    @Test
    public void getStateFollowsItsRules() throws Exception {
        assertEquals(0, state().getInt("state"));
        queue();
        Calendar midnight = Calendar.getInstance();
        long now = midnight.getTimeInMillis();
        midnight.set(Calendar.HOUR_OF_DAY, 24);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Halfway between now and the coming midnight, so still today and in the future: at 18:00
        // it gives 21:00.
        long laterToday = now + (midnight.getTimeInMillis() - now) / 2;
        options(laterToday, 60);
        call("start");
        JSONObject aboutToRun = state();
        // A future start today gives state 1 and keeps startTime as set.
        assertEquals(1, aboutToRun.getInt("state"));
        assertEquals(laterToday, aboutToRun.getLong("startTime"));
        assertEquals(3, aboutToRun.getInt("totalCount"));
        assertEquals(0, aboutToRun.getInt("sendCount"));
        // Before the first send, the button title shows the start time as HH:mm.
        assertTrue(notification().actions[0].title.toString().matches("\\d\\d:\\d\\d 开始，点击停止"));

        options(0, 60);
        call("start");
        assertEquals(2, state().getInt("state"));

        // With the alarm's PendingIntent cancelled while the saved state says running, getState
        // reports 5.
        alarms().peekNextScheduledAlarm().operation.cancel();
        assertEquals(5, state().getInt("state"));

        // start arms a new alarm; three fires then handle rows 1, 3 and 4.
        call("start");
        fire();
        fire();
        fire();
        JSONObject finished = state();
        assertEquals(4, finished.getInt("state"));
        // sendCount counts the skipped row 3 as well.
        assertEquals(3, finished.getInt("sendCount"));

        // Queueing a row after a finished run brings the state back to 0.
        assertTrue(call("addToLocal", new JSONArray().put(sms(8, "13800000008", "new"))).success);
        assertEquals(0, state().getInt("state"));

        call("start");
        // Moving startTime to yesterday after start also gives 0.
        options(now - 86_400_000L, 60);
        assertEquals(0, state().getInt("state"));
    }

    @Test
    public void notificationButtonStopsAndStartsTheRun() throws Exception {
        queue();
        options(0, 60);
        call("start");

        // The running notification's button sends stop. The notification rebuilt after it carries
        // start, which arms the alarm again.
        notification().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, savedState());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(page.lastScript().contains("plugin.schedulesms.onschstatechange()"));

        notification().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, savedState());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void bootReArmsOnlyARunningSchedule() throws Exception {
        queue();
        options(0, 60);
        call("start");
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        // The alarm is cancelled by hand so only a boot-time re-arm can put one back.
        alarmManager.cancel(alarms().peekNextScheduledAlarm().operation);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms().getScheduledAlarms().size());

        // After stop the saved state is no longer running, so boot arms nothing.
        call("stop");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void sendSmsPermissionIsAskedAndItsAnswerFollowed() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);

        // With SEND_SMS denied, getOptions first requests it and completes once it is granted.
        String granted = page.call("ScheduleSMS", "getOptions");
        assertEquals(Manifest.permission.SEND_SMS, page.answerPermission(PackageManager.PERMISSION_GRANTED));
        assertTrue(page.answer(granted).success);

        // When Android asks for a rationale, a denial opens an explaining dialog whose negative
        // button fails the call with ILLEGAL_ACCESS_EXCEPTION.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, true);
        String rationale = page.call("ScheduleSMS", "getOptions");
        page.answerPermission(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你应该允许应用发送短信", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION, page.answer(rationale).status);

        // Without a rationale, a denial fails at once, and a dialog's positive button opens the
        // app's details settings page.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, false);
        String denied = page.call("ScheduleSMS", "getOptions");
        page.answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION, page.answer(denied).status);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("应用需要发送短信", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.pelvatix.aio8app", settings.getDataString());
    }
}
