package com.renvovia.plugins.PushPlugin;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells which vendor ROM the phone runs, from the system properties each vendor's ROM sets.
 */
public class OSUtils {

    public enum ROM_TYPE {
        MIUI,
        FLYME,
        OPPO,
        VIVO,
        OTHER
    }

    public static ROM_TYPE getRomType(Context context) {
        if (!TextUtils.isEmpty(getProperty("ro.miui.ui.version.name"))) {
            return ROM_TYPE.MIUI;
        }
        if (getProperty("ro.build.display.id").toLowerCase().contains("flyme")) {
            return ROM_TYPE.FLYME;
        }
        if (!TextUtils.isEmpty(getProperty("ro.build.version.opporom"))) {
            return ROM_TYPE.OPPO;
        }
        if (!TextUtils.isEmpty(getProperty("ro.vivo.os.version"))) {
            return ROM_TYPE.VIVO;
        }
        return ROM_TYPE.OTHER;
    }

    // android.os.SystemProperties is not in the public SDK, so it is reached by reflection.
    private static String getProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
