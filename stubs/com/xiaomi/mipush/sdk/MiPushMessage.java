/*
 * Stand-in for Xiaomi's MiPush SDK: a pushed message (its content is not read by this app).
 */
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
}
