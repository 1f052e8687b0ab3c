package com.pelvatix.aio8app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;

import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays cordova.js: starts MainActivity, takes Cordova's bridge secret as the page does
 * (prompt "gap_init:"), calls the plugins through the web view's PluginManager and reads their
 * answers from Cordova's native-to-JS queue.
 */
public class Page {
    public final MainActivity activity;
    public final SystemWebView webView;
    public final PluginManager plugins;
    private final int secret;
    private final List<Answer> answers = new ArrayList<>();
    private int nextId = 1;

    /** One answer to a call: cordova.js's success or failure callback with its decoded value. */
    public static class Answer {
        public String callbackId;
        public boolean success;
        public PluginResult.Status status;
        public Object value;
    }

    public Page() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(100);
        plugins = webView.getCordovaWebView().getPluginManager();
        secret = Integer.parseInt(prompt("", "gap_init:0"));
    }

    /** window.prompt as cordova.js uses it to reach the bridge. */
    private String prompt(String message, String defaultValue) {
        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(r -> { }) {
            @Override
            public void confirm(String value) {
                answer[0] = value;
            }
        };
        shadowOf(webView).getWebChromeClient()
                .onJsPrompt(webView, "https://localhost/index.html", message, defaultValue, result);
        return answer[0];
    }

    /** exec(service, action, callbackId, argsJson) as cordova.js calls it; returns the callbackId. */
    public String call(String service, String action, Object... args) {
        String callbackId = service + nextId++;
        plugins.exec(service, action, callbackId, new JSONArray(java.util.Arrays.asList(args)).toString());
        return callbackId;
    }

    /** Waits for the first answer to callbackId that is not a kept NO_RESULT, or null after 5 s. */
    public Answer answer(String callbackId) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            read();
            for (Answer a : answers) {
                if (a.callbackId.equals(callbackId) && a.status != PluginResult.Status.NO_RESULT) {
                    answers.remove(a);
                    return a;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Answers Android's permission dialog for the last request; returns the permission it asked for. */
    public String answerPermission(int grantResult) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grantResult});
        return request.requestedPermissions[0];
    }

    /** The last javascript: URL a plugin loaded into the web view. */
    public String lastScript() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void read() throws Exception {
        String messages;
        while ((messages = prompt("0", "gap_poll:" + secret)) != null && !messages.isEmpty()) {
            int at = 0;
            while (at < messages.length()) {
                int space = messages.indexOf(' ', at);
                int length = Integer.parseInt(messages.substring(at, space));
                decode(messages.substring(space + 1, space + 1 + length));
                at = space + 1 + length;
            }
        }
    }

    private void decode(String message) throws Exception {
        if (message.charAt(0) == 'J') return;
        Answer a = new Answer();
        a.success = message.charAt(0) == 'S';
        int space = message.indexOf(' ');
        a.status = PluginResult.Status.values()[Integer.parseInt(message.substring(2, space))];
        int next = message.indexOf(' ', space + 1);
        a.callbackId = message.substring(space + 1, next);
        String payload = message.substring(next + 1);
        switch (payload.charAt(0)) {
            case 't': a.value = true; break;
            case 'f': a.value = false; break;
            case 'N': a.value = null; break;
            case 'n': a.value = Double.parseDouble(payload.substring(1)); break;
            case 's': a.value = payload.substring(1); break;
            default: a.value = new JSONTokener(payload).nextValue();
        }
        answers.add(a);
    }
}
