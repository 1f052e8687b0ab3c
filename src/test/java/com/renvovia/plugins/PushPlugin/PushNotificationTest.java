/*
 * Checks how the PushNotification plugin picks a push vendor and answers calls through the Cordova
 * bridge. phone() sets the four ROM properties OSUtils reads, optionally installs the HMS Core
 * package, grants READ_PHONE_STATE and clears the default preferences before starting a fresh
 * Page. Each call therefore begins on a clean phone of the chosen kind. Outcomes are read from the
 * answers and from default SharedPreferences keys such as push_type, a vendor's channel id key and
 * bind_flag. Logs, dialogs, toasts and started activities are checked as well.
 */
package com.renvovia.plugins.PushPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.huawei.hms.push.HmsMessageService;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.pelvatix.aio8app.Page;
import com.vivo.push.PushClient;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * The ROM properties OSUtils checks, all reset on each phone() call so one set earlier cannot
     * leak into the next.
     */
    private static final String[] ROM_PROPERTIES = {"ro.miui.ui.version.name", "ro.build.display.id",
            "ro.build.version.opporom", "ro.vivo.os.version"};
    private Application app;

    /** A phone whose ROM sets romProperty (or none), with or without HMS Core, running the app. */
    private Page phone(String romProperty, String value, boolean withHmsCore) {
        for (String property : ROM_PROPERTIES) {
            // The others are set to empty, which OSUtils treats as unset; a null romProperty
            // leaves every one empty.
            ShadowSystemProperties.override(property, property.equals(romProperty) ? value : "");
        }
        app = RuntimeEnvironment.getApplication();
        if (withHmsCore) {
            PackageInfo hmsCore = new PackageInfo();
            // Installing this package marks HMS Core as present.
            hmsCore.packageName = "com.huawei.hwid";
            shadowOf(app.getPackageManager()).installPackage(hmsCore);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Cleared so push_type and bind_flag saved for an earlier phone in the same test do not
        // carry over.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        return new Page();
    }

    private static Page.Answer call(Page page, String action, Object... args) throws Exception {
        return page.answer(page.call("PushNotification", action, args));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void withoutAVendorSupportPushIsFalseAndRegisterFails() throws Exception {
        Page page = phone(null, null, false);
        // With neither a vendor ROM nor HMS Core, supportPush answers false and register fails
        // with code -1 and a message.
        assertEquals(false, call(page, "supportPush").value);
        Page.Answer register = call(page, "register");
        assertFalse(register.success);
        assertEquals(-1, ((JSONObject) register.value).getInt("code"));
        assertEquals("此设备不支持推送", ((JSONObject) register.value).getString("message"));

        // A vendor ROM alone, or HMS Core alone, is enough.
        assertEquals(true, call(phone("ro.miui.ui.version.name", "V14", false), "supportPush").value);
        assertEquals(true, call(phone(null, null, true), "supportPush").value);
    }

    @Test
    public void registerGoesThroughTheFirstVendorThatApplies() throws Exception {
        // Each row holds the property, its value, the saved push_type, the push_type answered and
        // the rom_type answered. The last row has no vendor ROM, only HMS Core.
        String[][] vendors = {
                {"ro.miui.ui.version.name", "V14", "mipush", "小米推送", "MIUI"},
                {"ro.build.display.id", "Flyme 10.0", "mzpush", "魅族推送", "FLYME"},
                {"ro.build.version.opporom", "V13", "opush", "OPPO推送", "OPPO"},
                {"ro.vivo.os.version", "13", "vpush", "vivo推送", "VIVO"},
                {null, null, "hwpush", "华为推送", "OTHER"}};
        for (String[] vendor : vendors) {
            // HMS Core is installed only for the hwpush row, so each earlier row is chosen from
            // its ROM alone.
            Page.Answer answer = call(phone(vendor[0], vendor[1], vendor[2].equals("hwpush")), "register");
            // The saved push_type key labels a failing row in the assertion message.
            assertTrue(vendor[2], answer.success);
            JSONObject json = (JSONObject) answer.value;
            assertEquals(vendor[3], json.getString("push_type"));
            assertEquals(vendor[4], json.getString("rom_type"));
            assertFalse(json.getString("channel_id").isEmpty());
            assertEquals(vendor[2], prefs().getString("push_type", null));
            // The channel id answered is also saved under the vendor's own key, such as
            // mipush_channel_id.
            assertEquals(json.getString("channel_id"), prefs().getString(vendor[2] + "_channel_id", null));
            assertEquals("ok", prefs().getString("bind_flag", null));
        }
    }

    @Test
    public void aVendorFailureAnswersItsString() throws Exception {
        Page page = phone("ro.miui.ui.version.name", "V14", false);
        // Blanking the app id in the manifest metadata makes the vendor reject registration. The
        // failure answers a plain string with the vendor, error code and reason, not a JSON
        // object.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("mipush_app_id", "");
        Page.Answer register = call(page, "register");
        assertFalse(register.success);
        assertEquals("小米推送(error 70000002): 应用 ID 或密钥验证失败", register.value);
    }

    @Test
    public void unregisterGoesThroughTheSavedVendor() throws Exception {
        // With nothing registered, unregister still succeeds.
        assertTrue(call(phone(null, null, false), "unregister").success);

        Page page = phone("ro.vivo.os.version", "13", false);
        assertTrue(call(page, "register").success);
        assertTrue(call(page, "unregister").success);
        // Unregistering sets bind_flag to not and clears the vendor's registration id.
        assertEquals("not", prefs().getString("bind_flag", null));
        assertNull(PushClient.getInstance(app).getRegId());
    }

    @Test
    public void vendorCallbacksReachThePlugin() throws Exception {
        call(phone(null, null, true), "supportPush");
        // A token event saves hwpush as push_type, the token as its channel id and ok as
        // bind_flag.
        Robolectric.buildService(PushNotification.HuaweiPushMessageService.class,
                new Intent(HmsMessageService.MESSAGING_EVENT).putExtra("token", "refreshed")).create().startCommand(0, 1);
        assertEquals("hwpush", prefs().getString("push_type", null));
        assertEquals("refreshed", prefs().getString("hwpush_channel_id", null));
        assertEquals("ok", prefs().getString("bind_flag", null));

        // A data message is only logged: the data payload and the notification body each get a
        // line.
        Robolectric.buildService(PushNotification.HuaweiPushMessageService.class, new Intent(HmsMessageService.MESSAGING_EVENT)
                .putExtra("data", "{\"k\":1}").putExtra("notification_body", "hello")).create().startCommand(0, 2);
        assertTrue(logged("HuaweiPushMessageService", "Message data payload: {\"k\":1}"));
        assertTrue(logged("HuaweiPushMessageService", "Message Notification Body: hello"));

        call(phone("ro.build.display.id", "Flyme 10.0", false), "supportPush");
        // Addressed to the app's own package so its notification-click receiver gets the broadcast
        // and logs the title, the content and a null custom content.
        app.sendBroadcast(new Intent(PushManager.MESSAGE).setPackage(app.getPackageName())
                .putExtra("method", MzPushMessageReceiver.NOTIFICATION_CLICKED).putExtra("title", "Hi").putExtra("content", "there"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("MeizuPushMessageReceiver", "onNotificationClicked title Hicontent there selfDefineContentString null"));
    }

    /**
     * True when any log entry under tag has exactly this message.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }

    @Test
    public void notificationsOffPromptsAndOffersTheSettingsPage() throws Exception {
        Page page = phone("ro.miui.ui.version.name", "V14", false);
        // Turns the app's notifications off so the check takes its disabled branch.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);

        // Type 1 gives a dialog whose OK starts the app notification settings page for this
        // package.
        page.call("PushNotification", "checkNotificationsEnabled", 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("通知已关闭，请在设置中打开", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Any other type shows the same text as a Toast.
        page.call("PushNotification", "checkNotificationsEnabled", 2);
        assertEquals("通知已关闭，请在设置中打开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelsComeFromTheRawResourceUnderOppo() throws Exception {
        Page page = phone("ro.build.version.opporom", "V13", false);
        // Under OPPO, supportPush is expected to create the channels from a raw resource, one of
        // them with id push at IMPORTANCE_HIGH.
        call(page, "supportPush");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        NotificationChannel channel = manager.getNotificationChannel("push");
        assertEquals("推送消息", channel.getName().toString());
        assertEquals("推送服务送来的消息", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());

        // With notifications on but this channel off, the dialog's OK opens that channel's
        // settings page.
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        page.call("PushNotification", "checkNotificationsEnabled", 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("push", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }

    @Test
    public void readPhoneStateIsAskedBeforeRegistering() throws Exception {
        Page page = phone("ro.miui.ui.version.name", "V14", false);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);

        String denied = page.call("PushNotification", "register");
        // register asks for READ_PHONE_STATE first. A denial fails with ILLEGAL_ACCESS_EXCEPTION,
        // while a grant lets the pending registration go on and answer rom_type MIUI.
        assertEquals(Manifest.permission.READ_PHONE_STATE, page.answerPermission(PackageManager.PERMISSION_DENIED));
        assertEquals(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION, page.answer(denied).status);

        String granted = page.call("PushNotification", "register");
        page.answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals("MIUI", ((JSONObject) page.answer(granted).value).getString("rom_type"));
    }
}
