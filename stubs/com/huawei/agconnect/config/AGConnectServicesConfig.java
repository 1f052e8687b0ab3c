/*
 * Stand-in for Huawei's AGConnect SDK: reads a value from the app's assets/agconnect-services.json
 * by its path, such as "client/app_id".
 */
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class AGConnectServicesConfig {
    private final Context context;

    private AGConnectServicesConfig(Context context) {
        this.context = context;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig(context);
    }

    public String getString(String path) {
        try (InputStream in = context.getAssets().open("agconnect-services.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONObject json = new JSONObject(scanner.next());
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                json = json.getJSONObject(keys[i]);
            }
            return json.getString(keys[keys.length - 1]);
        } catch (Exception e) {
            return null;
        }
    }
}
