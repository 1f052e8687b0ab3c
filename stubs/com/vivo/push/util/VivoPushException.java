/*
 * Stand-in for vivo's push SDK: PushClient could not start.
 */
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
