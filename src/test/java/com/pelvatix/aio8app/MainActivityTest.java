/*
 * Boots MainActivity under Robolectric, calls the ScheduleSMS plugin through Cordova's plugin
 * manager by way of Page, and checks the options a fresh install answers.
 */
package com.pelvatix.aio8app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import com.plugin.schedulesms.ScheduleSMS;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsCordovaWhosePluginManagerAnswersScheduleSmsCalls() throws Exception {
        Page page = new Page();
        // Granted up front so the call is answered without a permission request.
        Shadows.shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);

        long before = System.currentTimeMillis();
        Page.Answer answer = page.answer(page.call("ScheduleSMS", "getOptions"));

        assertTrue(page.plugins.getPlugin("ScheduleSMS") instanceof ScheduleSMS);
        assertTrue(answer.success);
        JSONObject options = (JSONObject) answer.value;
        // Defaults before any setOptions: interval 240, alwaysWake off, notifyProgress on, and
        // startTime no earlier than the call.
        assertEquals(240, options.getLong("interval"));
        assertEquals(0, options.getInt("alwaysWake"));
        assertEquals(1, options.getInt("notifyProgress"));
        assertTrue(options.getLong("startTime") >= before);
    }
}
