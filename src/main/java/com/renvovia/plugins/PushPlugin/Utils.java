/*
 * Static helpers for the push plugin. They read a manifest meta-data value, look up a string
 * resource by name, save and test a bind flag in the default shared preferences, find the launcher
 * activity's class, and read a raw resource as UTF-8 text. The only shared state is the
 * "bind_flag" preference, written by setBind and read by hasBind.
 */
package com.renvovia.plugins.PushPlugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utils
{
    public  static String getMetaValue(Context context, String metaKey) {
        String metaValue = null;
        if (context == null || TextUtils.isEmpty(metaKey)) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // String.valueOf turns an absent key into the text "null", not null. A null result
                // only comes from a null context, an empty key, a missing PackageManager or
                // metaData, or NameNotFoundException.
                if (applicationInfo != null && applicationInfo.metaData != null)
                    metaValue = String.valueOf(applicationInfo.metaData.get(metaKey));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }
    //key 为 string.xml 中的名称
    public  static String getString(Context cxt, String key)
    {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException, so the key must name an existing string resource.
        String packageName = cxt.getPackageName();
        int rid = cxt.getResources().getIdentifier(key, "string", packageName); //getString需用资源id，用getIdentifier得到此key对应的id
        return cxt.getString(rid);
    }

    public static boolean hasBind(Context context) {
        String flag = PreferenceManager.getDefaultSharedPreferences(context).getString("bind_flag", "");
        // The match ignores case, so "OK" also counts. An absent flag reads as "" and gives false.
        if ("ok".equalsIgnoreCase(flag)) {
            return true;
        }
        return false;
    }
    public static void setBind(Context context, boolean flag) {
        String flagStr = "not";
        if (flag) {
            flagStr = "ok";
        }
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sp.putString("bind_flag", flagStr);
        // commit writes synchronously; its boolean result is not checked.
        sp.commit();
    }
    public  static Class<?> getLauncherClass(Context cxt) throws ClassNotFoundException
    {
            PackageManager packageManager = cxt.getPackageManager();
            // The package must declare a launcher activity, since getLaunchIntentForPackage's
            // result is dereferenced directly.
            ComponentName componentName = packageManager.getLaunchIntentForPackage(cxt.getPackageName()).getComponent();
            String classPath = componentName.getClassName();
            return  Class.forName(classPath);
    }
    public static String getRawResStr(Context context, int rawId)
    {
        // Zero or negative ids return null without touching resources.
        if (rawId <= 0)
        {
            return null;
        }
        Resources res =  context.getResources();

        try
        {
            InputStream is  = res.openRawResource(rawId);
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                try
                {
                    StringBuilder sb = new StringBuilder();
                    String line = "";
                    while ((line = reader.readLine()) != null)
                    {
                        // Every line, the last included, gets '\n' appended, so "a\r\nb" comes
                        // back as "a\nb\n".
                        sb.append(line).append('\n');
                    }
                    return sb.toString();
                }
                finally
                {
                    // The nested finally blocks close the reader and then the stream. An
                    // IOException from reading or closing is caught below, and the method returns
                    // null.
                    reader.close();
                }
            }
            finally
            {
                is.close();
            }
        }
        catch (IOException exc)
        {
            exc.printStackTrace();
        }

        return null;
    }
}
