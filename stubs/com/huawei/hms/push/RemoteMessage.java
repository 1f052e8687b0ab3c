/*
 * Stand-in for Huawei's HMS push SDK: an incoming message, its data and its notification.
 */
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;
    private final Notification notification;

    public RemoteMessage(String data, String notificationBody) {
        this.data = data == null ? "" : data;
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public String getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Holds only a body; HMS's Notification also carries a title and other fields.
     */
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
