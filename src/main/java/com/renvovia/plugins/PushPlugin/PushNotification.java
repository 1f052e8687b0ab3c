/*
 * Connects a Cordova web app to several push SDKs (mipush, mzpush, hwpush, opush, vpush); register
 * uses the first usable one, judged by ROM type, manifest meta-data and, for hwpush,
 * HuaweiApiAvailability. initialize computes the five static is*Push flags once, and later steps
 * read them: enabling a receiver component, creating notification channels from a raw JSON
 * resource, and routing register. A register or unregister call stores its CallbackContext in a
 * static field and answers NO_RESULT with keepCallback, so the JavaScript callback stays open. An
 * asynchronous SDK callback (a nested receiver, service, adapter or listener) later sends the
 * final result and clears the field. Successful registration saves the push type and channel id in
 * default SharedPreferences, and unregister picks its SDK from that saved type; register and
 * unregister first need READ_PHONE_STATE, and while it is requested the action waits in static
 * fields.
 */
package com.renvovia.plugins.PushPlugin;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova entry point. The plugin instance handles execute calls, but the nested static classes
 * are created by the push SDKs or the system, so all state they share with it (flags, contexts,
 * pending callbacks) lives in static fields.
 */
public class PushNotification extends CordovaPlugin  {
    /**
     * Request code passed to cordova.requestPermissions; onRequestPermissionResult replays the
     * stored action only for this code.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1;

    /**
     * Permissions checked by hasPermisssion and requested together by requestPermissions; with a
     * single entry, the grant loop in onRequestPermissionResult sees one result.
     */
    private static final String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
    };

    //存储推送类型
    public final static class PUSH_TYPE {
        /**
         * Each value is written as the saved "push_type" preference and prefixes the
         * "<type>_channel_id" key, e.g. "mipush" gives "mipush_channel_id"; it is also the key
         * given to Utils.getString for messages. unregister compares the saved preference against
         * these fields, so changing a value stops earlier registrations from matching.
         */
        public static String MIPUSH = "mipush";
        public static String MZPUSH = "mzpush";
        public static String HWPUSH = "hwpush";
        public static String OPUSH = "opush";
        public static String VPUSH = "vpush";
    }

    /**
     * Nested classes that declare their own TAG hide this one; OppoPushAdapter,
     * onHuaweiPushNewToken and the vpush listeners log under it.
     */
    public static final String TAG = PushNotification.class.getSimpleName();

    /**
     * Set in initialize before any flag is computed, because every is*Push check except isHWPush
     * compares against it; its name() is returned as "rom_type" on successful registration.
     */
    public static OSUtils.ROM_TYPE romType;

    /**
     * Meta-data names passed to Utils.getMetaValue. The key/secret entries gate the is*Push
     * checks; the mipush, mzpush and opush values are also passed to the SDK register calls, while
     * the vpush pair is only tested for non-emptiness.
     */
    private final String KEY_MIPUSH_APP_ID = "mipush_app_id";
    private final String KEY_MIPUSH_APP_KEY = "mipush_app_key";
    private final String KEY_MZPUSH_APP_ID = "mzpush_app_id";
    private final String KEY_MZPUSH_APP_KEY = "mzpush_app_key";
    private final String KEY_OPUSH_APP_KEY = "opush_app_key";
    private final String KEY_OPUSH_APP_SECRET = "opush_app_secret";
    private final String KEY_VPUSH_APP_ID = "com.vivo.push.app_id";
    private final String KEY_VPUSH_APP_KEY = "com.vivo.push.api_key";

    /**
     * Computed once in initialize and not changed afterwards. Several can be true at once, since
     * isHWPush ignores the ROM type, so each reader applies its own priority order.
     */
    private static boolean isMIPush = false;
    private static boolean isMZPush = false;
    private static boolean isHWPush = false;
    private static boolean isOPush = false;
    private static boolean isVPush = false;
    /**
     * Action and callback parked by the public execute while the permission dialog is open, then
     * replayed by onRequestPermissionResult.
     */
    private static String action = null;
    private static CallbackContext callbackContext = null;
    /**
     * Pending register and unregister callbacks. Whichever SDK callback answers first sends a
     * final result with keepCallback false and sets the field to null, so a repeated SDK callback
     * sends nothing. A new register or unregister call overwrites the field, so only the latest
     * JavaScript call receives the result.
     */
    private static CallbackContext registerCallbackContext = null;
    private static CallbackContext unregisterCallbackContext = null;
    /**
     * Captured in initialize and used by the static receivers for SharedPreferences and string
     * lookups; both start as null until initialize has run.
     */
    private static Activity activity = null;
    private static Context appContext = null;

    /**
     * Shared with MeizuPushMessageReceiver, which applies it as the status bar icon.
     */
    private static int small_icon_id = -1;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // super.initialize has to run first because isHWPush reads cordova.getActivity() from the
        // field it sets.
        super.initialize(cordova, webView);
        activity = cordova.getActivity();
        appContext = activity.getApplicationContext();
        PackageManager p = activity.getPackageManager();
        small_icon_id = appContext.getResources().getIdentifier("mipush_small_notification", "drawable", appContext.getPackageName());
        // romType has to be known before the flag checks below, which compare against it.
        romType = OSUtils.getRomType(appContext);

        // The flags are filled before CreateNotificationChannels runs, because
        // supportNotificationChannel reads isOPush and isHWPush.
        isMIPush = isMIPush();
        isMZPush = isMZPush();
        isOPush = isOPush();
        isVPush = isVPush();
        isHWPush = isHWPush();

        // At most one receiver component is enabled, checked in the order mipush, mzpush, vpush,
        // hwpush; the opush path enables none, as its results arrive on the OppoPushAdapter passed
        // to HeytapPushManager.register. Example: with isMZPush and isHWPush both true, only
        // MeizuPushMessageReceiver is enabled.
        String[] classes = new String[0];
        if (isMIPush) {
            classes = new String[]{
                    "com.renvovia.plugins.PushPlugin.PushNotification$MiPushMessageReceiver"
            };
        } else if (isMZPush) {
            classes = new String[]{
                    "com.renvovia.plugins.PushPlugin.PushNotification$MeizuPushMessageReceiver"
            };
        } else if (isVPush) {
            classes = new String[]{
                    "com.renvovia.plugins.PushPlugin.PushNotification$VivoPushMessageReceiver"
            };
        } else if (isHWPush) {
            classes = new String[]{
                    "com.renvovia.plugins.PushPlugin.PushNotification$HuaweiPushMessageService"
            };
        }
        // DONT_KILL_APP keeps the running process alive while the component state changes; any
        // exception is only logged and initialization continues.
        try {
            for (String clz : classes) {
                p.setComponentEnabledSetting(new ComponentName(appContext, clz),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            Log.v(TAG, e.getMessage());
        }
        // Runs on every initialize; re-creating a channel whose id already exists does not add a
        // second channel.
        CreateNotificationChannels(appContext);

        /******    vpush    *******/
        if (isVPush) {
            try {
                // PushClient is initialized here, at startup, ahead of the turnOnPush and
                // turnOffPush calls in registerVpush and unregisterVpush; a VivoPushException is
                // only printed.
                PushClient.getInstance(appContext).initialize();
            } catch (VivoPushException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否开启小米推送
     */
    private boolean isMIPush() {
        // Both the MIUI ROM and a non-empty mipush_app_key are required; mipush_app_id is not
        // checked here, only passed to registerPush.
        return romType.equals(OSUtils.ROM_TYPE.MIUI)
                && !TextUtils.isEmpty(Utils.getMetaValue(appContext, KEY_MIPUSH_APP_KEY));
    }

    /**
     * 是否开启魅族推送
     */
    private boolean isMZPush() {
        // Requires the FLYME ROM and a non-empty mzpush_app_key; mzpush_app_id is only read at
        // registration time.
        return romType.equals(OSUtils.ROM_TYPE.FLYME)
                && !TextUtils.isEmpty(Utils.getMetaValue(appContext, KEY_MZPUSH_APP_KEY));
    }

    /**
     * 是否开启华为推送（只看 HMS 是否可用，不限制rom类型）
     */
    private boolean isHWPush() {
        // Depends neither on romType nor on meta-data, so it can be true on any ROM where
        // HuaweiApiAvailability reports SUCCESS; cordova must already be set, which initialize
        // ensures by calling super first.
        boolean available = false;
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(cordova.getActivity()) == com.huawei.hms.api.ConnectionResult.SUCCESS) {
            available = true;
        }
        return available;
    }

    /**
     * 是否开启OPPO推送
     */
    private boolean isOPush() {
        // Both the key and the secret must be present, matching the two values registerOpush
        // passes to HeytapPushManager.register.
        return romType.equals(OSUtils.ROM_TYPE.OPPO)
                && !TextUtils.isEmpty(Utils.getMetaValue(appContext, KEY_OPUSH_APP_KEY))
                && !TextUtils.isEmpty(Utils.getMetaValue(appContext, KEY_OPUSH_APP_SECRET));
    }

    /**
     * 是否开启VIVO推送
     */
    private boolean isVPush() {
        // Both vpush meta-data values must be non-empty; this class does not read them anywhere
        // else.
        return romType.equals(OSUtils.ROM_TYPE.VIVO)
                && !TextUtils.isEmpty(Utils.getMetaValue(appContext, KEY_VPUSH_APP_ID))
                && !TextUtils.isEmpty(Utils.getMetaValue(appContext, KEY_VPUSH_APP_KEY));
    }

    private boolean supportNotificationChannel(){
        // True only on API 26 and above, where NotificationChannel exists, and only when isOPush
        // or isHWPush is set; a device on the mipush, mzpush or vpush path without HMS gets false
        // even on newer Android.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O //Android O 及以上
                && (isOPush || isHWPush);
    }
    /**
     * 创建通道
     */
    private void CreateNotificationChannels(Context context) {
        if (supportNotificationChannel()) {
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            // Channels come from the raw resource named notification_channel, a JSON array of
            // objects such as {"id":"news","name":"News","importance":"h","sound":"ding"};
            // getIdentifier gives 0 when no such resource exists.
            int notification_channel_id = resources.getIdentifier("notification_channel", "raw", packageName);
            String notificationChannelStr = Utils.getRawResStr(context, notification_channel_id);
            // An empty or missing text returns here and leaves existing channels untouched.
            if (TextUtils.isEmpty(notificationChannelStr)) {
                return;
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                // The catch wraps the whole loop, so a JSONException (for example a non-object
                // entry or a non-boolean "delete") stops the remaining entries; channels created
                // earlier in the loop stay.
                JSONArray notificationChannels = new JSONArray(notificationChannelStr);
                for (int i = 0; i < notificationChannels.length(); i++) {
                    JSONObject json = notificationChannels.getJSONObject(i);
                    if (!json.has("id")) { // id是必要字段
                        continue;
                    }
                    String id = json.getString("id");
                    // "delete": true is checked first and skips creation, so any other fields on
                    // that entry are ignored.
                    Boolean delete = json.has("delete") ? json.getBoolean("delete") : null;
                    if (delete != null && delete == true) {
                        // The lookup makes deleting an id that was never created a no-op.
                        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(id);
                        if(notificationChannel != null){
                            notificationManager.deleteNotificationChannel(id);
                        }
                        continue;
                    }

                    // Absent optional fields stay null, so only properties given in the JSON
                    // override the channel defaults.
                    String name = json.has("name") ? json.getString("name") : null;
                    String description = json.has("description") ? json.getString("description") : null;
                    String sound = json.has("sound") ? json.getString("sound") : null;
                    Boolean lights = json.has("lights") ? json.getBoolean("lights") : null;
                    Boolean vibration = json.has("vibration") ? json.getBoolean("vibration") : null;
                    String importanceString = json.has("importance") ? json.getString("importance") : null;

                    // Only "h" and "l" are recognised; any other value, including "H" or a missing
                    // field, keeps IMPORTANCE_DEFAULT. Example: "importance":"l" gives
                    // IMPORTANCE_LOW.
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    if ("h".equals(importanceString)) {
                        importance = NotificationManager.IMPORTANCE_HIGH;
                    } else if ("l".equals(importanceString)) {
                        importance = NotificationManager.IMPORTANCE_LOW;
                    }

                    NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
                    if (!TextUtils.isEmpty(description)) {
                        notificationChannel.setDescription(description);
                    }
                    if (!TextUtils.isEmpty(sound)) {
                        int rawId = resources.getIdentifier(sound, "raw", packageName);
                        if (rawId != 0) {
                            String path = "android.resource://" + packageName + "/" + rawId;
                            notificationChannel.setSound(Uri.parse(path), null);
                        }
                    }
                    if (lights != null) {
                        notificationChannel.enableLights(lights);
                    }
                    if (vibration != null) {
                        notificationChannel.enableVibration(vibration);
                    }
                    // Each entry that reaches this point is created, or updated if its id already
                    // exists.
                    notificationManager.createNotificationChannel(notificationChannel);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /****************************** clean up  *************************************/

    @Override
    public void onDestroy() {
        // Clearing the static callbacks means late SDK callbacks find null and send nothing; the
        // flags, activity and appContext are kept.
        super.onDestroy();
        action = null;
        callbackContext = null;
        registerCallbackContext = null;
        unregisterCallbackContext = null;
    }

    /**
     * supportPush and checkNotificationsEnabled are answered without the permission check; every
     * other action is stored, passes the READ_PHONE_STATE gate and goes to the private execute.
     * The parameter action shadows the static field, hence the PushNotification. prefix below.
     */
    @Override
    public boolean execute(String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        // True when any SDK is usable, whichever one register would pick.
        boolean isPush = isMIPush || isMZPush || isHWPush || isOPush || isVPush;
        if (action.equals("supportPush")) {
            // Resolves with a boolean, e.g. true on a MIUI device with mipush_app_key set.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, isPush);
            callbackContext.sendPluginResult(pluginResult);
            return result;
        } else if (action.equals("checkNotificationsEnabled")) {
            if (!isPush) {
                return result;
            }
            // data[0] is read as an int and passed unchanged, with the activity and the webview's
            // View, to the NotificationUtils checks.
            int notificationType = data.getInt(0);
            AppCompatActivity activity = cordova.getActivity();
            View view = webView.getView();
            // When the app-level check returns false, the per-channel checks below are skipped.
            if (!NotificationUtils.checkNotificationsEnabled(activity, view, notificationType)) {
                return result;
            }
            // Channels are checked only when this plugin manages them; the loop stops at the first
            // channel whose check returns false.
            if (supportNotificationChannel()) {
                NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                List<NotificationChannel> channels = manager.getNotificationChannels();
                for (int i = 0; i < channels.size(); i++) {
                    NotificationChannel channel = channels.get(i);
                    if (!NotificationUtils.checkNotificationChannelEnabled(activity, view, channel, notificationType)) {
                        break;
                    }
                }
            }
            return result;
        }

        // Saved before the permission check so onRequestPermissionResult can replay the same call
        // once the user answers.
        PushNotification.action = action;
        PushNotification.callbackContext = callbackContext;

        // Only register and unregister need READ_PHONE_STATE; other actions go straight to the
        // private execute, which returns false for them so Cordova reports an invalid action.
        if (!hasPermisssion() && (action.equals("register") || action.equals("unregister"))) {
            // Returns true with no result yet; the stored callbackContext is answered from
            // onRequestPermissionResult.
            requestPermissions(REQUEST_READ_PHONE_STATE);
            return true;
        }
        return execute(action, callbackContext);
    }

    private boolean execute(String action, final CallbackContext callbackContext) {
        // Shared by the direct path and the post-permission replay. register chooses its SDK from
        // the flags, while unregister chooses from the saved push_type.
        if (action.equals("register")) {
            register(callbackContext);
        } else if (action.equals("unregister")) {
            unregister(callbackContext);
        } else {
            return false;
        }
        return true;
    }

    // Android 权限申请结果回调
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {
        // Nothing is sent when the stored callback was cleared, e.g. by onDestroy while the dialog
        // was open. One denied result rejects with ILLEGAL_ACCESS_EXCEPTION and stops; an empty
        // grantResults array passes the loop and replays the action.
        if (callbackContext != null) {
            for (int r : grantResults) {
                if (r == PackageManager.PERMISSION_DENIED) {
                    LOG.d(TAG, "Permission Denied!");
                    PluginResult result = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION);
                    callbackContext.sendPluginResult(result);
                    return;
                }
            }
            // The replay uses the static action and callbackContext, which a later execute call
            // may already have replaced.
            switch (requestCode) {
                case REQUEST_READ_PHONE_STATE:
                    execute(action, callbackContext);
                    break;
            }
        }
    }

    @Override
    public boolean hasPermisssion() {
        // True only if every entry in permissions is granted; with the single current entry that
        // means READ_PHONE_STATE.
        for (String p : permissions) {
            if (!cordova.hasPermission(p)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void requestPermissions(int requestCode) {
        // Results come back through onRequestPermissionResult on this plugin instance, with the
        // same requestCode.
        cordova.requestPermissions(this, requestCode, permissions);
    }

    /****************************** mipush  *************************************/

    public static class MiPushMessageReceiver extends PushMessageReceiver {
        /**
         * This TAG hides the outer one. initialize enables this receiver component only when
         * isMIPush was true.
         */
        public static final String TAG = MiPushMessageReceiver.class.getSimpleName();
        private static final String push_type = PUSH_TYPE.MIPUSH;

        @Override
        public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
            // Pass-through, click and arrival messages are only handed to the base class; none of
            // them reaches JavaScript.
            super.onReceivePassThroughMessage(context, message);
        }

        @Override
        public void onNotificationMessageClicked(Context context, MiPushMessage message) {
            super.onNotificationMessageClicked(context, message);
        }

        @Override
        public void onNotificationMessageArrived(Context context, MiPushMessage message) {
            super.onNotificationMessageArrived(context, message);
        }

        @Override
        public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
            // Only COMMAND_REGISTER results are handled; other commands have no effect. The first
            // command argument is used as the registration id, or null when the argument list is
            // null or empty.
            Log.e(TAG, "onReceiveRegisterResult");
            String command = message.getCommand();
            List<String> arguments = message.getCommandArguments();
            String cmdArg1 = ((arguments == null || arguments.size() <= 0) ? null : arguments.get(0));
            if (MiPushClient.COMMAND_REGISTER.equals(command)) {
                long resultCode = message.getResultCode();
                // Result code 0 means success; any other code is turned into an error string by
                // getErrorMessage.
                if (resultCode == 0) {
                    Log.d(TAG, push_type + " onRegister succeed regId=" + cmdArg1);
                    // The bind flag and preferences are written even when no JavaScript call is
                    // waiting, so unregister can still find the mipush type later.
                    Utils.setBind(context, true);

                    // commit writes synchronously, so push_type is stored before the result
                    // reaches JavaScript; this reads the static activity set by initialize.
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("push_type", push_type);
                    editor.putString(push_type + "_channel_id", cmdArg1);
                    editor.commit();

                    if (registerCallbackContext != null) {
                        JSONObject message_json = null;
                        try {
                            message_json = new JSONObject();
                            // "push_type" carries Utils.getString's value for the type key, not
                            // the raw key, and "channel_id" carries the raw id; on a JSONException
                            // the partly filled object is still sent.
                            message_json.put("push_type", Utils.getString(appContext, push_type));
                            message_json.put("rom_type", PushNotification.romType.name());
                            message_json.put("channel_id", cmdArg1);
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }

                        PluginResult result = new PluginResult(PluginResult.Status.OK, message_json);
                        // keepCallback false closes the JavaScript callback that registerMipush
                        // held open with NO_RESULT; nulling the field stops a repeated SDK
                        // callback from answering twice.
                        result.setKeepCallback(false);
                        registerCallbackContext.sendPluginResult(result);
                        registerCallbackContext = null;
                    }
                } else {
                    Log.d(TAG, push_type + " onRegister failed errorCode=" + resultCode);
                    if (registerCallbackContext != null) {
                        PluginResult result = new PluginResult(PluginResult.Status.ERROR, getErrorMessage(resultCode));
                        result.setKeepCallback(false);
                        registerCallbackContext.sendPluginResult(result);
                        registerCallbackContext = null;
                    }
                }
            }
        }

        /**
         * 获取注册的错误信息
         *
         * @param resultCode 错误码
         */
        private String getErrorMessage(long resultCode) {
            // Four known codes map to a suffix and any other code keeps ERROR_UNKNOW. Example:
            // 70000002 gives Utils.getString(mipush) + "(error 70000002): " + Utils.getString for
            // "mipush_ERROR_AUTHERICATION_ERROR".
            String message = "ERROR_UNKNOW";
            if (resultCode == 70000001) {
                message = "ERROR_SERVICE_UNAVAILABLE";
            } else if (resultCode == 70000004) {
                message = "ERROR_INTERNAL_ERROR";
            } else if (resultCode == 70000002) {
                message = "ERROR_AUTHERICATION_ERROR";
            } else if (resultCode == 70000003) {
                message = "ERROR_INVALID_PAYLOAD";
            }
            return Utils.getString(appContext, push_type) + "(error " + resultCode + "): " + Utils.getString(appContext, "mipush_" + message);
        }
    }

    private void registerMipush(CallbackContext callbackContext) {
        Log.i(TAG, "registerMipush");
        // Stored before registerPush because the result arrives asynchronously in
        // MiPushMessageReceiver.onReceiveRegisterResult, which answers and clears it.
        registerCallbackContext = callbackContext;
        try {
            MiPushClient.registerPush(appContext, Utils.getMetaValue(appContext, KEY_MIPUSH_APP_ID), Utils.getMetaValue(appContext, KEY_MIPUSH_APP_KEY));
            // NO_RESULT with keepCallback true tells Cordova the call is still pending, so the
            // later OK or ERROR from the receiver still reaches the JavaScript callback; the other
            // SDK paths repeat this step.
            PluginResult noResult = new PluginResult(PluginResult.Status.NO_RESULT);
            noResult.setKeepCallback(true);
            callbackContext.sendPluginResult(noResult);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(Utils.getString(appContext, PUSH_TYPE.MIPUSH) + " registerPush error: " + e.toString());
        }
    }

    private void unregisterMipush(CallbackContext callbackContext) {
        Log.i(TAG, "unregisterMipush");
        // Unregistering happens only when the SDK holds a non-empty regId. Success is reported as
        // soon as unregisterPush returns, with no asynchronous confirmation, and the bind flag is
        // cleared before that.
        String regId = MiPushClient.getRegId(appContext);
        if (!TextUtils.isEmpty(regId)) {
            try {
                MiPushClient.unregisterPush(appContext);
                Utils.setBind(appContext, false);
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(Utils.getString(appContext, PUSH_TYPE.MIPUSH) + " unregisterPush error: " + e.toString());
            }
        }
    }

    /****************************** mzpush  *************************************/

    public static class MeizuPushMessageReceiver extends MzPushMessageReceiver {
        /**
         * This TAG hides the outer one. initialize enables this receiver only when isMZPush was
         * true and isMIPush was false.
         */
        public static final String TAG = MeizuPushMessageReceiver.class.getSimpleName();
        private static final String push_type = PUSH_TYPE.MZPUSH;

        /**
         * 调用 PushManager.register(context) 接口后，通过该方法回调将 pushId 传递给第三方应用
         */
        @Deprecated
        @Override
        public void onRegister(Context context, String pushId) {
            // Only logs; registration results are handled in onRegisterStatus.
            Log.e(TAG, "onRegister");
        }

        @Override
        public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
            // small_icon_id stays -1 until initialize has looked up the
            // "mipush_small_notification" drawable, and is 0 when the app has none. In both cases
            // the builder's own icon is kept.
            if (small_icon_id > 0) {
                pushNotificationBuilder.setStatusBarIcon(small_icon_id);
            }
        }

        /**
         * 新注册会通过该方法回调注册结果
         */
        @Override
        public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
            Log.i(TAG, push_type + " onRegisterStatus " + registerStatus);
            // A non-empty pushId is the success test; an empty or null one is reported with the
            // code and message from RegisterStatus.
            String pushId = registerStatus.getPushId();
            if(!TextUtils.isEmpty(pushId)){
                // Bind flag and preferences are saved before the callback check, so a later
                // unregister routes to unregisterMzpush even when no call was waiting.
                Utils.setBind(context, true);
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("push_type", push_type);
                editor.putString(push_type + "_channel_id", pushId);
                editor.commit();
                // Same OK payload shape as mipush: the push_type string, rom_type, and channel_id
                // set to the pushId.
                if (registerCallbackContext != null) {
                    JSONObject message_json = null;
                    try {
                        message_json = new JSONObject();
                        message_json.put("push_type", Utils.getString(appContext, push_type));
                        message_json.put("rom_type", PushNotification.romType.name());
                        message_json.put("channel_id", pushId);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    PluginResult result = new PluginResult(PluginResult.Status.OK, message_json);
                    result.setKeepCallback(false);
                    registerCallbackContext.sendPluginResult(result);
                    registerCallbackContext = null;
                }
            }else{
                if (registerCallbackContext != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.ERROR, Utils.getString(appContext, push_type) + " onRegisterStatus failed (error " + registerStatus.getCode() + "): " + registerStatus.getMessage());
                    result.setKeepCallback(false);
                    registerCallbackContext.sendPluginResult(result);
                    registerCallbackContext = null;
                }
            }
        }

        /**
         * Left empty; unregister results are taken from onUnRegisterStatus instead.
         */
        @Deprecated
        @Override
        public void onUnRegister(Context context, boolean b) {
        }

        @Override
        public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
            Log.i(TAG, push_type + " onUnRegisterStatus " + unRegisterStatus);
            // isUnRegisterSuccess decides the outcome; on success the bind flag is cleared before
            // answering the callback that unregisterMzpush left open.
            if (unRegisterStatus.isUnRegisterSuccess()) {
                Utils.setBind(context, false);
                if (unregisterCallbackContext != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK);
                    result.setKeepCallback(false);
                    unregisterCallbackContext.sendPluginResult(result);
                    unregisterCallbackContext = null;
                }
            }else{
                if (unregisterCallbackContext != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.ERROR, Utils.getString(appContext, push_type) + " onUnRegisterStatus failed (error " + unRegisterStatus.getCode() + "): " + unRegisterStatus.getMessage());
                    result.setKeepCallback(false);
                    unregisterCallbackContext.sendPluginResult(result);
                    unregisterCallbackContext = null;
                }
            }
        }

        /**
         * 标签订阅结果回调
         */
        @Override
        public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
            // This plugin subscribes no tags or aliases; these two callbacks only log.
            Log.i(TAG, "onSubTagsStatus " + subTagsStatus);
        }

        /**
         * 别名订阅结果回调
         */
        @Override
        public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
            Log.i(TAG, "onSubAliasStatus " + subAliasStatus);
        }

        /**
         * 检测应用是否打开了 push 开关
         */
        @Override
        public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        }

        /**
         * 接收到透传以及通知栏信息
         */
        @Override
        public void onMessage(Context context, String s) {
        }

        /**
         * 通知栏消息到达时会回调该方法
         */
        @Override
        public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
            // Arrival, click and deletion are only logged through DebugLogger; nothing is
            // forwarded to JavaScript.
            DebugLogger.i(TAG, "onNotificationArrived title " + mzPushMessage.getTitle() + "content " + mzPushMessage.getContent() + " selfDefineContentString " + mzPushMessage.getSelfDefineContentString());

        }

        /**
         * 当用户点击通知栏消息时会回调该方法
         */
        @Override
        public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
            DebugLogger.i(TAG, "onNotificationClicked title " + mzPushMessage.getTitle() + "content " + mzPushMessage.getContent() + " selfDefineContentString " + mzPushMessage.getSelfDefineContentString());

        }

        /**
         * 当用户删除通知栏消息时会回调该方法
         */
        @Override
        public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
            DebugLogger.i(TAG, "onNotificationDeleted title " + mzPushMessage.getTitle() + "content " + mzPushMessage.getContent() + " selfDefineContentString " + mzPushMessage.getSelfDefineContentString());

        }
    }

    private void registerMzpush(CallbackContext callbackContext) {
        Log.i(TAG, "registerMzpush");
        // Both mzpush meta-data values are read at call time and passed to PushManager.register;
        // the result arrives in MeizuPushMessageReceiver.onRegisterStatus, which answers the
        // stored callback.
        registerCallbackContext = callbackContext;
        try {
            PushManager.register(appContext, Utils.getMetaValue(appContext, KEY_MZPUSH_APP_ID), Utils.getMetaValue(appContext, KEY_MZPUSH_APP_KEY));
            PluginResult noResult = new PluginResult(PluginResult.Status.NO_RESULT);
            noResult.setKeepCallback(true);
            callbackContext.sendPluginResult(noResult);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(Utils.getString(appContext, PUSH_TYPE.MZPUSH) + " register error: " + e.toString());
        }
    }

    private void unregisterMzpush(CallbackContext callbackContext) {
        Log.i(TAG, "unregisterMzpush");
        // Unlike unregisterMipush this path is asynchronous: the callback is stored, kept open
        // with NO_RESULT, and closed by onUnRegisterStatus.
        unregisterCallbackContext = callbackContext;
        try {
            PushManager.unRegister(appContext, Utils.getMetaValue(appContext, KEY_MZPUSH_APP_ID), Utils.getMetaValue(appContext, KEY_MZPUSH_APP_KEY));
            PluginResult noResult = new PluginResult(PluginResult.Status.NO_RESULT);
            noResult.setKeepCallback(true);
            callbackContext.sendPluginResult(noResult);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(Utils.getString(appContext, PUSH_TYPE.MZPUSH) + " unregister error: " + e.toString());
        }
    }

    /****************************** hmspush  *************************************/

    public static class HuaweiPushMessageService extends HmsMessageService {
        /**
         * A service rather than a broadcast receiver; initialize enables it only when isHWPush was
         * true and none of mipush, mzpush or vpush came first.
         */
        public static final String TAG = HuaweiPushMessageService.class.getSimpleName();
        private static final String push_type = PUSH_TYPE.HWPUSH;

        @Override
        public void onMessageSent(String msgID) {
        }

        @Override
        public void onNewToken(String token) {
            super.onNewToken(token);
            // Tokens delivered here go through the same handler as registerHwpush, so either path
            // can resolve the pending register callback.
            onHuaweiPushNewToken(token);
        }

        @Override
        public void onSendError(String msgID, Exception exception) {
        }

        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            // Data and notification payloads below are only logged; nothing reaches JavaScript.
            super.onMessageReceived(remoteMessage);
            // Check if data is included.
            if (remoteMessage.getData().length() > 0) {
                Log.i(TAG, "Message data payload: " + remoteMessage.getData());
            }

            // Check if notification is included.
            if (remoteMessage.getNotification() != null) {
                Log.i(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        }
    }

    /**
     * 保存华为推送 token 并回调注册结果
     */
    private static void onHuaweiPushNewToken(String newToken) {
        // Static so that both the service, which has no plugin instance, and the thread in
        // registerHwpush can call it; it reads the static activity and appContext set by
        // initialize. A token arriving with no pending register still updates bind state and
        // preferences.
        String push_type = PUSH_TYPE.HWPUSH;
        Log.e(TAG, "onToken");
        Log.d(TAG, push_type + "onToken succeed token = " + newToken);
        Utils.setBind(appContext, true);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("push_type", push_type);
        editor.putString(push_type + "_channel_id", newToken);
        editor.commit();
        if (registerCallbackContext != null) {
            JSONObject message_json = null;
            try {
                message_json = new JSONObject();
                message_json.put("push_type", Utils.getString(appContext, push_type));
                message_json.put("rom_type", PushNotification.romType.name());
                message_json.put("channel_id", newToken);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }

            PluginResult result = new PluginResult(PluginResult.Status.OK, message_json);
            result.setKeepCallback(false);
            registerCallbackContext.sendPluginResult(result);
            registerCallbackContext = null;
        }
    }

    private void registerHwpush(final CallbackContext callbackContext) {
        Log.i(TAG, "registerHwpush");
        // Stored before the thread starts, because onHuaweiPushNewToken reads it from that thread
        // or from the service.
        registerCallbackContext = callbackContext;
        // getToken is a blocking call, so it runs on a new thread; the app id comes from the
        // AGConnectServicesConfig key client/app_id.
        new Thread() {
            @Override
            public void run() {
                try {
                    AppCompatActivity activity = cordova.getActivity();
                    String appId = AGConnectServicesConfig.fromContext(activity).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(activity).getToken(appId, "HCM");
                    // An empty token sends nothing here; the pending callback stays set for
                    // onHuaweiPushNewToken, which the service's onNewToken also calls.
                    if (!TextUtils.isEmpty(token)) {
                        Log.i(TAG, "get token:" + token);
                        onHuaweiPushNewToken(token);
                    } else {
                        Log.i(TAG, "get token: empty");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors go straight to the callbackContext captured by this method.
                    callbackContext.error(Utils.getString(appContext, PUSH_TYPE.HWPUSH) + " getToken failed: " + e.getMessage());
                }
            }
        }.start();
        // Sent on the calling thread right after start() to keep the JavaScript callback open for
        // the thread's result.
        PluginResult noResult = new PluginResult(PluginResult.Status.NO_RESULT);
        noResult.setKeepCallback(true);
        callbackContext.sendPluginResult(noResult);
    }

    private void unregisterHwpush(final CallbackContext callbackContext) {
        Log.i(TAG, "unregisterHwpush");
        // deleteToken is also a blocking call, so it runs on a new thread, which answers the
        // captured callbackContext directly without using unregisterCallbackContext.
        new Thread() {
            @Override
            public void run() {
                try {
                    AppCompatActivity activity = cordova.getActivity();
                    String appId = AGConnectServicesConfig.fromContext(activity).getString("client/app_id");
                    // Uses the same app id source and "HCM" scope as registerHwpush.
                    HmsInstanceId.getInstance(activity).deleteToken(appId, "HCM");
                    Log.i(TAG, "HMS delete token success");
                    Utils.setBind(appContext, false);
                    callbackContext.success();
                } catch (ApiException e) {
                    e.printStackTrace();
                    callbackContext.error(Utils.getString(appContext, PUSH_TYPE.HWPUSH) + " unregister failed: " + e.getMessage());
                }
            }
        }.start();
    }

    /****************************** opush  *************************************/

    public static class OppoPushAdapter implements ICallBackResultService {

        /**
         * responseCode 0 is success. A new adapter is created for each registerOpush call and
         * passed to HeytapPushManager.register; having no TAG of its own, it logs under
         * PushNotification's TAG.
         */
        @Override
        public void onRegister(int responseCode, String regId) {
            String push_type = PUSH_TYPE.OPUSH;
            if (responseCode == 0) {
                Log.d(TAG, push_type + " onRegister succeed channelId=" + regId);
                Utils.setBind(appContext, true);

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("push_type", push_type);
                editor.putString(push_type + "_channel_id", regId);
                editor.commit();

                // Unlike the other receivers, the payload is built before checking for a pending
                // callback.
                JSONObject message_json = null;
                try {
                    message_json = new JSONObject();
                    message_json.put("push_type", Utils.getString(appContext, push_type));
                    message_json.put("rom_type", PushNotification.romType.name());
                    message_json.put("channel_id", regId);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
                if (registerCallbackContext != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, message_json);
                    result.setKeepCallback(false);
                    registerCallbackContext.sendPluginResult(result);
                    registerCallbackContext = null;
                }
            } else {
                // On failure the SDK's regId string is used as the message when non-empty;
                // otherwise the code goes through getOPushErrorMessage.
                String message = regId;
                if (TextUtils.isEmpty(message)) {
                    message = getOPushErrorMessage(responseCode);
                }
                Log.d(TAG, push_type + " onRegister failed errorCode=" + responseCode + " message=" + message);
                if (registerCallbackContext != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.ERROR, Utils.getString(appContext, push_type) + " onBind failed (error " + responseCode + "): " + message);
                    result.setKeepCallback(false);
                    registerCallbackContext.sendPluginResult(result);
                    registerCallbackContext = null;
                }
            }
        }

        @Override
        public void onUnRegister(int responseCode) {
            String push_type = PUSH_TYPE.OPUSH;
            // Resolves the callback stored by unregisterOpush; the bind flag is cleared only on
            // code 0.
            if (responseCode == 0) {
                Utils.setBind(appContext, false);
                if (unregisterCallbackContext != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK);
                    result.setKeepCallback(false);
                    unregisterCallbackContext.sendPluginResult(result);
                    unregisterCallbackContext = null;
                }
            } else {
                String message = getOPushErrorMessage(responseCode);
                Log.d(TAG, push_type + " onUnRegister failed errorCode=" + responseCode + " message=" + message);
                if (unregisterCallbackContext != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.ERROR, Utils.getString(appContext, push_type) + " onUnBind failed (error " + responseCode + "): " + message);
                    result.setKeepCallback(false);
                    unregisterCallbackContext.sendPluginResult(result);
                    unregisterCallbackContext = null;
                }
            }
        }

        /**
         * These four callbacks belong to ICallBackResultService and are left empty here.
         */
        @Override
        public void onGetPushStatus(int responseCode, int status) {
        }

        @Override
        public void onSetPushTime(int responseCode, String time) {
        }

        @Override
        public void onError(int errorCode, String message) {
        }

        @Override
        public void onGetNotificationStatus(int responseCode, int status) {
        }

        private String getOPushErrorMessage(int errorCode) {
            // A minus sign is not allowed in Android resource names, so it becomes an underscore:
            // -2 gives "_2" and the string key "opush_ERROR__2", while 5 gives "opush_ERROR_5".
            String message = ("" + errorCode).replace('-', '_');
            return Utils.getString(appContext, PUSH_TYPE.OPUSH) + "(error " + errorCode + "): " + Utils.getString(appContext, "opush_ERROR_" + message);
        }
    }

    private void registerOpush(final CallbackContext callbackContext) {
        Log.i(TAG, "registerOpush");
        // Results arrive in the new OppoPushAdapter's onRegister, which answers the stored
        // callback; requestNotificationPermission is called right after register, before the
        // pending NO_RESULT is sent.
        registerCallbackContext = callbackContext;
        try {
            HeytapPushManager.register(appContext, Utils.getMetaValue(appContext, KEY_OPUSH_APP_KEY), Utils.getMetaValue(appContext, KEY_OPUSH_APP_SECRET), new OppoPushAdapter());
            HeytapPushManager.requestNotificationPermission();
            PluginResult noResult = new PluginResult(PluginResult.Status.NO_RESULT);
            noResult.setKeepCallback(true);
            callbackContext.sendPluginResult(noResult);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(Utils.getString(appContext, PUSH_TYPE.OPUSH) + " register error: " + e.toString());
        }
    }

    private void unregisterOpush(CallbackContext callbackContext) {
        Log.i(TAG, "unregisterOpush");
        // unRegister is given no listener here; onUnRegister in OppoPushAdapter is the method that
        // answers unregisterCallbackContext.
        unregisterCallbackContext = callbackContext;
        try {
            HeytapPushManager.unRegister();
            PluginResult noResult = new PluginResult(PluginResult.Status.NO_RESULT);
            noResult.setKeepCallback(true);
            callbackContext.sendPluginResult(noResult);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(Utils.getString(appContext, PUSH_TYPE.OPUSH) + " unRegister error: " + e.toString());
        }
    }

    /****************************** vpush  *************************************/
    public static class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {
        /**
         * initialize enables this receiver only when isVPush was chosen. onReceiveRegId is a
         * second path, besides the turnOnPush listener in registerVpush, that saves the regId and
         * resolves the pending register callback.
         */
        public static final String TAG = VivoPushMessageReceiver.class.getSimpleName();
        private static final String push_type = PUSH_TYPE.VPUSH;

        @Override
        public void onReceiveRegId(Context context, String regId) {
            String message = push_type + "onReceiveRegId regId = " + regId;
            Log.d(TAG, message);
            // Preferences are saved whenever an id arrives, whether or not a JavaScript call is
            // pending.
            Utils.setBind(context, true);

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("push_type", push_type);
            editor.putString(push_type + "_channel_id", regId);
            editor.commit();

            if (registerCallbackContext != null) {
                JSONObject message_json = null;
                try {
                    message_json = new JSONObject();
                    message_json.put("push_type", Utils.getString(appContext, push_type));
                    message_json.put("rom_type", PushNotification.romType.name());
                    message_json.put("channel_id", regId);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }

                PluginResult result = new PluginResult(PluginResult.Status.OK, message_json);
                result.setKeepCallback(false);
                registerCallbackContext.sendPluginResult(result);
                registerCallbackContext = null;
            }
        }
    }

    // 获取vivo推送错误码对应消息
    private String getVPushErrorMessage(int errorCode) {
        // Same mapping as getOPushErrorMessage with a "vpush_ERROR_" prefix, e.g. state 101 gives
        // the key "vpush_ERROR_101"; as an instance method it is reachable from the anonymous
        // listeners in registerVpush and unregisterVpush.
        String message = ("" + errorCode).replace('-', '_');
        return Utils.getString(appContext, PUSH_TYPE.VPUSH) + "(error " + errorCode + "): " + Utils.getString(appContext, "vpush_ERROR_" + message);
    }


    private void registerVpush(CallbackContext callbackContext) {
        Log.i(TAG, "registerVpush");
        // Relies on initialize having called PushClient.initialize, which it does when isVPush is
        // true.
        String push_type = PUSH_TYPE.VPUSH;
        registerCallbackContext = callbackContext;
        try {
            PushClient.getInstance(appContext).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    // Any non-zero state rejects the pending callback with text built through
                    // getVPushErrorMessage.
                    if (state != 0) {
                        if (registerCallbackContext != null) {
                            PluginResult result = new PluginResult(PluginResult.Status.ERROR, Utils.getString(appContext, push_type) + " turnOnPush (error " + state + "): " + getVPushErrorMessage(state));
                            result.setKeepCallback(false);
                            registerCallbackContext.sendPluginResult(result);
                            registerCallbackContext = null;
                        }
                        return;
                    }
                    // An empty regId returns without answering, leaving the pending callback for
                    // VivoPushMessageReceiver.onReceiveRegId.
                    String regId = PushClient.getInstance(appContext).getRegId();
                    if (TextUtils.isEmpty(regId)) {
                        return;
                    }
                    String message = push_type + "onReceiveRegId regId = " + regId;
                    Log.d(TAG, message);
                    Utils.setBind(appContext, true);

                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("push_type", push_type);
                    editor.putString(push_type + "_channel_id", regId);
                    editor.commit();

                    if (registerCallbackContext != null) {
                        JSONObject message_json = null;
                        try {
                            message_json = new JSONObject();
                            message_json.put("push_type", Utils.getString(appContext, push_type));
                            message_json.put("rom_type", PushNotification.romType.name());
                            message_json.put("channel_id", regId);
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }

                        PluginResult result = new PluginResult(PluginResult.Status.OK, message_json);
                        result.setKeepCallback(false);
                        registerCallbackContext.sendPluginResult(result);
                        registerCallbackContext = null;
                    }
                }
            });
            // NO_RESULT keeps the JavaScript callback open until the listener or onReceiveRegId
            // answers.
            PluginResult noResult = new PluginResult(PluginResult.Status.NO_RESULT);
            noResult.setKeepCallback(true);
            callbackContext.sendPluginResult(noResult);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(Utils.getString(appContext, push_type) + " turnOnPush error: " + e.toString());
        }
    }

    private void unregisterVpush(CallbackContext callbackContext) {
        Log.i(TAG, "unregisterVpush");
        String push_type = PUSH_TYPE.VPUSH;
        // Only the turnOffPush listener answers the stored callback; state 0 clears the bind flag
        // and resolves with a bare OK.
        unregisterCallbackContext = callbackContext;
        try {
            PushClient.getInstance(appContext).turnOffPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    if (state != 0) {
                        if (unregisterCallbackContext != null) {
                            PluginResult result = new PluginResult(PluginResult.Status.ERROR, Utils.getString(appContext, push_type) + " turnOffPush (error " + state + "): " + getVPushErrorMessage(state));
                            result.setKeepCallback(false);
                            unregisterCallbackContext.sendPluginResult(result);
                            unregisterCallbackContext = null;
                        }
                        return;
                    }
                    Utils.setBind(appContext, false);
                    if (unregisterCallbackContext != null) {
                        PluginResult result = new PluginResult(PluginResult.Status.OK);
                        result.setKeepCallback(false);
                        unregisterCallbackContext.sendPluginResult(result);
                        unregisterCallbackContext = null;
                    }
                }
            });
            PluginResult noResult = new PluginResult(PluginResult.Status.NO_RESULT);
            noResult.setKeepCallback(true);
            callbackContext.sendPluginResult(noResult);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(Utils.getString(appContext, push_type) + " turnOffPush error: " + e.toString());
        }
    }

    /****************************** common  *************************************/

    private void register(CallbackContext callbackContext) {
        // The order here is mipush, mzpush, opush, vpush, hwpush, so hwpush is used only when no
        // ROM-specific SDK qualifies. Example: on a FLYME device with mzpush_app_key set and HMS
        // available, registerMzpush runs.
        Log.i(TAG, "register");
        if (isMIPush) {
            registerMipush(callbackContext);
        } else if (isMZPush) {
            registerMzpush(callbackContext);
        } else if (isOPush) {
            registerOpush(callbackContext);
        } else if (isVPush) {
            registerVpush(callbackContext);
        } else if (isHWPush) {
            registerHwpush(callbackContext);
        } else {
            // With no usable SDK the rejection is an object with code -1 and a message, rather
            // than the plain strings the SDK paths send.
            JSONObject error_json = null;
            try {
                error_json = new JSONObject();
                error_json.put("code", -1);
                error_json.put("message", Utils.getString(appContext, "not_support_push"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.error(error_json);
        }
    }

    private void unregister(CallbackContext callbackContext) {
        // Routes by the push_type saved at the last successful registration, not by the current
        // flags, so it targets the SDK that actually registered; when no type is saved, no branch
        // matches and the call succeeds at once.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String push_type = sharedPrefs.getString("push_type", "");

        Log.i(TAG, "unregister: " + push_type);
        if (push_type.equals(PUSH_TYPE.MIPUSH)) {
            unregisterMipush(callbackContext);
        } else if (push_type.equals(PUSH_TYPE.MZPUSH)) {
            unregisterMzpush(callbackContext);
        } else if (push_type.equals(PUSH_TYPE.HWPUSH)) {
            unregisterHwpush(callbackContext);
        } else if (push_type.equals(PUSH_TYPE.OPUSH)) {
            unregisterOpush(callbackContext);
        } else if (push_type.equals(PUSH_TYPE.VPUSH)) {
            unregisterVpush(callbackContext);
        } else {
            callbackContext.success();
        }
    }
}
