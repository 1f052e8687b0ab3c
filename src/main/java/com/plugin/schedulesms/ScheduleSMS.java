/*
 * Runs a daily batch of queued SMS messages for a Cordova app. JavaScript calls land in execute,
 * which checks the SEND_SMS permission (asking for it and resuming from onRequestPermissionResult
 * when needed) and then dispatches start, stop, getOptions, setOptions, addToLocal or getState.
 * Messages are written to the SchSMS table by addToLocal, and options and run state live in the
 * plugin's shared preferences. start arms an AlarmManager broadcast to AlarmReceiver at the stored
 * start time. The static methods share the static context, wake lock and web view, so broadcast
 * receivers can call them without a plugin instance, and progress is reported as a notification
 * and as JavaScript events.
 */
package com.plugin.schedulesms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleSMS extends CordovaPlugin {

  // constants
  private static final String PLUGIN_NAME = "ScheduleSMS";
  private static final String NOTIFICATION_CHANNEL_ID = "ScheduleSMS";
  /**
   * A fixed id, so each progress update replaces the same notification instead of adding a new
   * one.
   */
  private static final int NOTIFICATION_ID = 19;
  /**
   * Shared with SendReceiver, which writes send results into the same table.
   */
  static final String TABLE_NAME = "SchSMS";
  /**
   * The request code that onRequestPermissionResult matches before it resumes the stored action.
   */
  public static final int ACTION_CODE = 0;
  public static final String SEND = "android.permission.SEND_SMS";
  /**
   * These strings are both execute actions and Intent actions on the notification button, so
   * changing one changes both paths.
   */
  static final String START_ACTION = "start";
  static final String STOP_ACTION = "stop";
  /**
   * Ordinals are stored under the "state" preference and sent to JavaScript as numbers, so
   * reordering the constants changes the meaning of saved values and of what scripts receive.
   */
  public enum RunState {
    NotStart,
    AboutToRun,
    Running,
    Stopped,
    Finished,
    Abnormally
  }

  /**
   * Non-null only between acquireWakeLock and releaseWakeLock; at most one lock is held by this
   * class.
   */
  private static PowerManager.WakeLock wakeLock;
  /**
   * Every static method needs this to be non-null; initialize sets it to the application context,
   * and setContext fills it for receivers.
   */
  protected static Context context;
  /**
   * Cleared in onDestroy; the event methods below check it and drop events while it is null.
   */
  private static CordovaWebView webView;
  /**
   * Per-call state that each execute overwrites; executeAction reads it, possibly later, after a
   * permission dialog.
   */
  String action;
  JSONArray executeArgs;
  CallbackContext callbackContext;

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
      super.initialize(cordova, webView);
      ScheduleSMS.webView = super.webView;
      // The application context is kept rather than the activity, so the static methods and alarms
      // keep working after the activity goes away.
      context = cordova.getActivity().getApplicationContext();

      PackageManager pm  = context.getPackageManager();

      try{
          // The receivers are enabled at runtime by fully qualified name, so each name must match
          // a class in this package; an exception aborts the loop, leaving later receivers
          // untouched.
          String[] classes = new String[]{"Restore", "SendReceiver", "DeliveryReceiver", "AlarmReceiver",
                  "ProgressActionReceiver"};
          for(String receiverClass : classes){
              ComponentName componentName =new ComponentName(context, "com.plugin.schedulesms." + receiverClass);
              pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
          }

      }catch (Exception e){
          Log.v(PLUGIN_NAME, e.getMessage());
      }
  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
      this.action = action;
      this.callbackContext = callbackContext;
      this.executeArgs = args;

      // When permission is missing, the stored fields carry the call over to
      // onRequestPermissionResult, which runs executeAction once the permission is granted.
      if(this.hasPermisssion()){
          executeAction();
      }else{
          requestPermissions(ACTION_CODE);
      }

      // Always true; every result goes through the callback rather than through the return value.
      return true;
  }

  public boolean hasPermisssion() {
      return cordova.hasPermission(ScheduleSMS.SEND);
  }

  /*
   * Requests the permission to send SMS.
   *
   * @param requestCode The code to get request action with
   */
  public void requestPermissions(int requestCode) {
      cordova.requestPermission(this, requestCode, ScheduleSMS.SEND);
  }

  /*
   * processes the result of permission request
   *
   * @param requestCode The code to get request action with
   * @param permissions The collection of permissions
   * @param grantResults The result of grant
   */
  public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException
  {
      Activity activity = cordova.getActivity();

      if (requestCode == ACTION_CODE ) {
          // Only one permission is requested, so index 0 holds its result.
          if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
              // 用户授权
              this.executeAction();
          }else if(ActivityCompat.shouldShowRequestPermissionRationale(activity, ScheduleSMS.SEND)){
              // Denied but still explainable: the rationale dialog can ask again, and a new result
              // comes back through this method.
              this.showPermissionRationale(requestCode);
          }else{
              // Denied with no rationale allowed: the settings dialog is shown and the error is
              // reported at once, without waiting for the user in settings.
              this.openPermissionSetting();
              PluginResult result = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION);
              callbackContext.sendPluginResult(result);
          }
      }
  }

  /**
   * OK asks for the permission again; Cancel reports ILLEGAL_ACCESS_EXCEPTION to the pending
   * callback.
   */
  private void showPermissionRationale(final int requestCode){

      this.showMessageOKCancel("你应该允许应用发送短信", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              requestPermissions(requestCode);
          }
      }, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              PluginResult result = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION);
              callbackContext.sendPluginResult(result);
          }
      });
  }

  /**
   * OK opens this app's details page in system settings; there is no cancel listener, because the
   * caller has already sent the error.
   */
  private void openPermissionSetting(){

      this.showMessageOKCancel("应用需要发送短信", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              Activity activity = cordova.getActivity();
              Intent intent = new Intent();
              intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
              Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
              intent.setData(uri);
              activity.startActivity(intent);
          }
      },null);
  }

  private void showMessageOKCancel(String message, DialogInterface.OnClickListener onConfirm, DialogInterface.OnClickListener onCancel) {

      AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
      builder.setMessage(message);
      builder.setPositiveButton(android.R.string.ok, onConfirm);
      builder.setNegativeButton(android.R.string.cancel, onCancel);
      builder.create().show();
  }

  private boolean executeAction() throws JSONException {
      // The tasks below run later on Cordova's pool, so they keep this call's arguments and
      // callback, which the next call would otherwise replace in the fields.
      final JSONArray executeArgs = this.executeArgs;
      final CallbackContext callbackContext = this.callbackContext;
      // compareToIgnoreCase makes action matching case-insensitive, so "Start" also selects this
      // branch.
      if(action.compareToIgnoreCase(START_ACTION) == 0){
          // start and stop touch the database through the notification update, so they run on
          // Cordova's thread pool instead of the calling thread.
          cordova.getThreadPool().execute(new Runnable() {
              @Override
              public void run() {
                  start();
                  callbackContext.success();
              }
          });
      }else if(action.compareToIgnoreCase(STOP_ACTION) == 0){
          cordova.getThreadPool().execute(new Runnable() {
              @Override
              public void run() {
                  stop();
                  callbackContext.success();
              }
          });
      }else if(action.compareToIgnoreCase("getOptions") == 0){
          // Runs on the calling thread. Defaults when nothing is saved: start time now, interval
          // 240, alwaysWake 0, notifyProgress 1.
          SharedPreferences prefs = getSharedPreferences();
          JSONObject options = new JSONObject();

          long startTime = prefs.getLong("startTime",  Calendar.getInstance().getTimeInMillis());
          options.put("startTime", startTime);
          options.put("interval", prefs.getLong("interval",  240));
          options.put("alwaysWake", prefs.getInt("alwaysWake", 0));
          options.put("notifyProgress", prefs.getInt("notifyProgress", 1));

          this.callbackContext.success(options);
      }else if(action.compareToIgnoreCase("setOptions") == 0){
          JSONObject options = this.executeArgs.optJSONObject(0);
          SharedPreferences prefs = getSharedPreferences();
          SharedPreferences.Editor spe = prefs.edit();

          // optLong and optInt return 0 for missing keys, so a partial options object overwrites
          // absent fields with 0; for example, omitting notifyProgress turns the progress
          // notification off, since UpdateNotificationProgress requires exactly 1.
          spe.putLong("startTime", options.optLong("startTime"));
          spe.putLong("interval", options.optLong("interval"));
          spe.putInt("alwaysWake", options.optInt("alwaysWake"));
          spe.putInt("notifyProgress", options.optInt("notifyProgress"));

          // apply updates the in-memory preferences immediately and writes the file in the
          // background, so a following getOptions already sees the new values.
          spe.apply();
          this.callbackContext.success();
      }else if(action.compareToIgnoreCase("addToLocal") == 0){
          cordova.getThreadPool().execute(new Runnable() {
              @Override
              public void run() {
                  try{
                      JSONArray schSMSs = executeArgs.optJSONArray(0);
                      addToLocal(schSMSs);
                      callbackContext.success();
                  }catch (JSONException ex){
                      ex.printStackTrace();
                      callbackContext.error(ex.getMessage());
                  }
              }
          });
      }else if(action.compareToIgnoreCase("getState") == 0){
          cordova.getThreadPool().execute(new Runnable() {
              @Override
              public void run() {
                  try{
                      JSONObject runState = getRunState();
                      callbackContext.success(runState);
                  }catch (JSONException ex){
                      ex.printStackTrace();
                      callbackContext.error(ex.getMessage());
                  }
              }
          });
      }
      return true;
  }

  /**
   * Starts today's run: it arms the alarm, saves the running state and then refreshes the
   * notification, which reads that state.
   */
  public static void start(){
      SharedPreferences prefs = getSharedPreferences();
      Long nowTime = Calendar.getInstance().getTimeInMillis();
      Long startTime = prefs.getLong("startTime",  nowTime);
      // A start time in the past is moved to now. For example, a stored 08:00 with the clock at
      // 09:30 arms the alarm for 09:30 and saves 09:30, so getRunState reports Running rather than
      // AboutToRun.
      if(startTime < nowTime)
        startTime = nowTime;
      start(startTime);
      //Save running state and startTime
      SharedPreferences.Editor spe = prefs.edit();
      spe.putLong("startTime", startTime);
      // The state is saved after the alarm is armed, so getRunState's wasActive check finds the
      // pending broadcast.
      spe.putInt("state", RunState.Running.ordinal());

      spe.apply();
      //更新通知进度
      try {
          UpdateNotificationProgress();
      } catch (JSONException e) {
          e.printStackTrace();
      }
  }

  /**
   * Arms a single exact alarm that broadcasts to AlarmReceiver at triggerAtMillis, choosing the
   * alarm type from the alwaysWake preference.
   */
  public static void start(long triggerAtMillis){
      SharedPreferences prefs = getSharedPreferences();
      int alwaysWake = prefs.getInt("alwaysWake", 0);
      Intent intent = new Intent(context, AlarmReceiver.class);
      // Request code 0 with the same target component; FLAG_CANCEL_CURRENT replaces any earlier
      // PendingIntent, and stop and wasActive rebuild this same identity to find it.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

      //Api19后，"set"类型的提醒只能保证不比预期时间早，"setExact"才能做到准时提醒
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
          // With alwaysWake 1, a partial wake lock keeps the CPU running, so a non-waking RTC
          // alarm still fires; otherwise the lock is dropped and RTC_WAKEUP wakes the device.
          if(alwaysWake == 1) {
              acquireWakeLock();
              alarmManager.set(AlarmManager.RTC, triggerAtMillis, pendingIntent);
          }else {
              releaseWakeLock();
              alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
          }
      }else {
          if(alwaysWake == 1) {
              acquireWakeLock();
              alarmManager.setExact(AlarmManager.RTC, triggerAtMillis, pendingIntent);
          }else {
              releaseWakeLock();
              alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
          }
      }
  }

  public static void stop(){
      stop(false);
  }
  /**
   * finished selects Finished instead of Stopped; getRunState reports Finished only until new
   * unsent rows appear.
   */
  public static void stop(boolean finished){
      Intent intent = new Intent(context, AlarmReceiver.class);
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // Cancels any alarm whose PendingIntent matches the one start uses, before the state is
      // saved and the notification refreshed.
      alarmManager.cancel(pendingIntent);
      releaseWakeLock();
      SharedPreferences.Editor spe = getSharedPreferences().edit();
      spe.putInt("state", finished ? RunState.Finished.ordinal() : RunState.Stopped.ordinal());
      spe.apply();
      //更新通知进度
      try {
          UpdateNotificationProgress();
      } catch (JSONException e) {
          e.printStackTrace();
      }
  }

  /**
   * Counts all rows and the rows whose sent column holds any result code, including failure codes,
   * and returns them as {sendCount, totalCount}, an order that getRunState and SMSCountChange rely
   * on.
   */
  public static int[] getCounts(){
      SMSDBHelper dbHelper = new SMSDBHelper(context);
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      Cursor cursor = db.rawQuery("select count(id) as totalCount, count(case when sent is not null then id else null end) as sendCount from "+ TABLE_NAME,
              new String[]{});

      int totalCount = 0, sendCount = 0;
      // A count query always yields one row, so with an empty table both counts read as 0.
      if(cursor.moveToFirst()) {
          totalCount = cursor.getInt(cursor.getColumnIndex("totalCount"));
          sendCount = cursor.getInt(cursor.getColumnIndex("sendCount"));
      }
      cursor.close();

      db.close();

      return new int[]{sendCount, totalCount};
  }
  /**
   * Builds the state object sent to JavaScript and used by the notification: a stored state
   * applies only when the saved start time falls on today's date.
   */
  public static JSONObject getRunState() throws JSONException {
      int[] counts = getCounts();

      int sendCount = counts[0], totalCount = counts[1];
      SharedPreferences prefs = getSharedPreferences();

      Calendar currentCal = Calendar.getInstance();
      long currentTime = currentCal.getTimeInMillis();
      long startTime = prefs.getLong("startTime", currentTime);

      // Both times are truncated to local midnight, so only the calendar day is compared; a start
      // saved at 20:00 yesterday gives NotStart today, whatever state was stored.
      currentCal.set(Calendar.HOUR_OF_DAY, 0);
      currentCal.set(Calendar.MINUTE, 0);
      currentCal.set(Calendar.SECOND, 0);
      currentCal.set(Calendar.MILLISECOND, 0);
      long todayTime = currentCal.getTimeInMillis();


      currentCal.setTimeInMillis(startTime);
      currentCal.set(Calendar.HOUR_OF_DAY, 0);
      currentCal.set(Calendar.MINUTE, 0);
      currentCal.set(Calendar.SECOND, 0);
      currentCal.set(Calendar.MILLISECOND, 0);
      long startDayTime = currentCal.getTimeInMillis();

      int state = RunState.NotStart.ordinal();

      if(todayTime == startDayTime) {
          state = prefs.getInt("state", RunState.NotStart.ordinal());
          if(state == RunState.Running.ordinal()){
              // Running with no matching pending broadcast from start means the alarm is gone, so
              // the state reads as Abnormally.
              if(!wasActive()){
                  state = RunState.Abnormally.ordinal();
              }else if(startTime > currentTime){
                  state = RunState.AboutToRun.ordinal();
              }
          }else if(state == RunState.Finished.ordinal()){
              // A finished run reverts to NotStart when rows were added later; for example, 10
              // total with 8 sent.
              if(totalCount > sendCount){
                  state = RunState.NotStart.ordinal();
              }
          }
      }

      JSONObject runState = new JSONObject();
      runState.put("state", state);
      runState.put("startTime", startTime);
      runState.put("totalCount", totalCount);
      runState.put("sendCount", sendCount);

      return runState;
  }

  /**
   * Stores a batch of messages for today, first pruning older rows, then replacing each incoming
   * row by id.
   */
  public static void addToLocal(JSONArray schSMSs) throws JSONException {
      SMSDBHelper dbHelper = new SMSDBHelper(context);
      SQLiteDatabase db = dbHelper.getWritableDatabase();

      // yyyy-MM-dd strings sort in the same order as the dates they encode, so the text comparison
      // below selects earlier days.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      String today = dateFormat.format(new Date());

      //清理今天以前、发送结果不大于0的短信
      db.delete(TABLE_NAME, "PlanDate < ? and sent <= 0", new String[]{ today });

      try {
          for(int i = 0; i < schSMSs.length(); i ++) {
              JSONObject schSMS = schSMSs.getJSONObject(i);
              String phone = schSMS.getString("phone");
              String message = schSMS.getString("message");
              // Items with an empty phone or message are skipped silently.
              if( phone == null || phone.equals("") ||
                      message == null || message.equals("")
                      ) continue;
              ContentValues values = new ContentValues();
              // A missing id, phone, message, CrdName or CntName throws JSONException, which ends
              // the loop; rows inserted before that point stay, since there is no transaction.
              int schSMSId = schSMS.getInt("id");

              values.put("id", schSMSId);
              values.put("PlanDate", today);
              values.put("phone", phone);
              values.put("message", message);
              values.put("CrdName", schSMS.getString("CrdName"));
              values.put("CntName", schSMS.getString("CntName"));

              // Delete-then-insert replaces any existing row with this id, from any day, and the
              // new row gets no sent value from this call.
              db.delete(TABLE_NAME, "id = ?", new String[]{ "" + schSMSId });
              db.insert(TABLE_NAME, "id", values);
          }
      } finally {
          db.close();
      }
  }

  /**
   * FLAG_NO_CREATE only looks up an existing PendingIntent with the same target and request code 0
   * as in start; it returns null instead of creating one.
   */
  public static boolean wasActive(){
      Intent intent = new Intent(context, AlarmReceiver.class);
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
      return pendingIntent != null;
  }

  private static void acquireWakeLock(){
      // Calls while a lock is held do nothing, so repeated starts do not stack locks.
      if(wakeLock == null) {
          PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
          wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PLUGIN_NAME);
          wakeLock.acquire();
      }
  }
  private static void releaseWakeLock(){
      if(wakeLock != null && wakeLock.isHeld()){
          wakeLock.release();
          // Nulled so the next acquire builds a fresh lock.
          wakeLock = null;
      }
  }

  /**
   * Receivers may run in a process where the plugin was never initialized; this fills the context
   * only when it is still empty and never replaces one that initialize set.
   */
  protected static void setContext(Context ctx){
      if(context == null) context = ctx;
  }
  protected static AlarmManager getAlarmManager(){
      return (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
  }
  protected static SharedPreferences getSharedPreferences(){
      return context.getSharedPreferences(PLUGIN_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Shows or refreshes the progress notification with a start or stop button that matches the
   * current run state.
   */
  public static void UpdateNotificationProgress() throws JSONException {
      String packageName = context.getPackageName();
      Resources resources = context.getResources();

      SharedPreferences prefs = getSharedPreferences();
      int notifyProgress = prefs.getInt("notifyProgress", 1);
      // Anything other than exactly 1 disables the notification.
      if(notifyProgress != 1) return;

      JSONObject runState = getRunState();
      int state = runState.getInt("state"), sendCount = runState.getInt("sendCount"),
              totalCount = runState.getInt("totalCount");

      // Returns early when there are no messages, which also keeps the division below from using
      // zero.
      if(totalCount == 0) return;

      NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      // Create the NotificationChannel, but only on API 26+ because
      // the NotificationChannel class is new and not in the support library
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          int importance = NotificationManager.IMPORTANCE_HIGH;
          NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Schedule SMS", importance);
          mNotifyMgr.createNotificationChannel(mChannel);
      }


      // Tapping the notification opens the host app's launch activity.
      Intent actionIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, actionIntent, 0);

      int progressMax = 100;
      // The cast applies to the float product, and the division is then integer division; for
      // example, 7 of 9 sent gives 700 / 9 = 77.
      int progressCurrent = (int)(sendCount * 100f) / totalCount;
      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
      // Strings and icons are looked up by name in the host app's package, so those resources must
      // exist there.
      mBuilder.setContentTitle(context.getString(resources.getIdentifier("schedulesms", "string", packageName)))
              .setSmallIcon(resources.getIdentifier("mipush_small_notification", "drawable", packageName))
              .setContentIntent(pendingIntent)
              .setProgress(progressMax, progressCurrent, false);

      String progressText;
      // A finished run shows only the total, with no action button.
      if(state == RunState.Finished.ordinal()){
          progressText = context.getString(resources.getIdentifier("finished", "string", packageName)) + ": " +
                  context.getString(resources.getIdentifier("total", "string", packageName)) + totalCount;
      }else {
          Intent nActionIntent = new Intent(context, ProgressActionReceiver.class);
          progressText = context.getString(resources.getIdentifier("progress", "string", packageName)) + ": " +
                  sendCount + "/" + context.getString(resources.getIdentifier("total", "string", packageName)) + totalCount;
          // NotStart and Abnormally match none of the branches below, so they keep icon 0, empty
          // text and an Intent with no action.
          int resIcon = 0;
          String actionText = "";

          if(state == RunState.AboutToRun.ordinal()){
              long startTime = runState.getLong("startTime");
              SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
              String timeSTR = dateFormat.format(new Date(startTime));
              actionText = String.format(context.getString(resources.getIdentifier("abount_to_run", "string", packageName)), timeSTR);
              resIcon = android.R.drawable.ic_media_pause;
              // The button sends a STOP_ACTION broadcast to ProgressActionReceiver; the Running
              // branch does the same, and Stopped sends START_ACTION.
              nActionIntent.setAction(STOP_ACTION);
          }else if(state == RunState.Running.ordinal()){
              actionText = context.getString(resources.getIdentifier("running_click_to_stop", "string", packageName));
              resIcon = android.R.drawable.ic_media_pause;
              nActionIntent.setAction(STOP_ACTION);
          } else if(state == RunState.Stopped.ordinal()){
              actionText = context.getString(resources.getIdentifier("stopped_click_to_start", "string", packageName));
              resIcon = android.R.drawable.ic_media_play;
              nActionIntent.setAction(START_ACTION);
          }

          PendingIntent nPendingIntent =
                  PendingIntent.getBroadcast(context, 0, nActionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          mBuilder.addAction(resIcon, actionText, nPendingIntent);
      }

      mBuilder.setContentText(progressText);
      mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());

  }

  /**
   * Events are delivered by loading a javascript: URL, and setTimeout with 0 lets the handler run
   * after the load call returns.
   */
  public static void SchStateChange(){
      if(ScheduleSMS.webView != null) {
          ScheduleSMS.webView.loadUrl("javascript:setTimeout(function(){plugin.schedulesms.onschstatechange();}, 0);");
      }
  }
  public static void SMSCountChange(){
      if(ScheduleSMS.webView != null) {
          // Counts are queried only when a web view exists to receive them.
          int[] counts = getCounts();
          SMSCountChange(counts[0], counts[1]);
      }
  }
  public static void SMSCountChange(int sendCount, int totalCount){
      if(ScheduleSMS.webView != null) {
          String script = "javascript:setTimeout(function(){plugin.schedulesms.oncountchange(" + sendCount + ", " + totalCount + ");}, 0);";
          ScheduleSMS.webView.loadUrl(script);
      }
  }
  public static void SMSStatusChange(String id, String type, int result){
      if(ScheduleSMS.webView != null) {
          String script = "javascript:setTimeout(function(){plugin.schedulesms.onstatuschange(" + toScriptValue(id)
                  + ", " + toScriptString(type) + ", " + result + ");}, 0);";
          ScheduleSMS.webView.loadUrl(script);
      }
  }

  /**
   * Numeric ids become number literals and everything else becomes quoted strings; for example,
   * "42" gives 42 and "a-7" gives "a-7" in quotes, and a value too large for long is also quoted.
   */
  private static String toScriptValue(String value){
      try {
          return Long.toString(Long.parseLong(value));
      } catch (NumberFormatException e) {
          return toScriptString(value);
      }
  }

  private static String toScriptString(String value){
      // JSON quoting escapes quotes and backslashes, and "%" becomes a JavaScript escape, so it
      // cannot be read as a URL percent escape when the javascript: URL loads.
      return JSONObject.quote(value).replace("%", "\\u0025");
  }

  @Override
  public void onDestroy()
  {
      // Clears the static reference so events are not pushed into a destroyed view.
      ScheduleSMS.webView = null;
      super.onDestroy();
  }
}
