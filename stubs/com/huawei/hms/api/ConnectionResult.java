/*
 * Stand-in for Huawei's HMS SDK: the answers of HuaweiApiAvailability.
 */
package com.huawei.hms.api;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
