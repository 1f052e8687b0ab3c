/*
 * Stand-in for Huawei's HMS push SDK and HMS Core, which can't be had here: only the members this
 * app calls. getToken makes a token from the app id, scope and package and keeps it; without HMS
 * Core or an app id it fails as HMS does.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {
    static final int ERROR_NO_APP_ID = 2;
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        check(appId);
        String token = UUID.nameUUIDFromBytes((appId + "/" + scope + "/" + context.getPackageName()).getBytes()).toString();
        prefs().edit().putString(scope, token).apply();
        return token;
    }

    public void deleteToken(String appId, String scope) throws ApiException {
        check(appId);
        prefs().edit().remove(scope).apply();
    }

    private void check(String appId) throws ApiException {
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) != ConnectionResult.SUCCESS) {
            throw new ApiException(ConnectionResult.SERVICE_MISSING, "HMS Core is not installed");
        }
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException(ERROR_NO_APP_ID, "no app id");
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("hmspush", Context.MODE_PRIVATE);
    }
}
