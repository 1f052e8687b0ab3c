/*
 * Stand-in for Huawei's HMS SDK: a failed call, with HMS's status code in its message.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
