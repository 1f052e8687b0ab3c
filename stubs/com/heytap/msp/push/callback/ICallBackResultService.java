/*
 * Stand-in for OPPO's Heytap push SDK: the listener that gets the push service's results.
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onGetPushStatus(int responseCode, int status);

    void onSetPushTime(int responseCode, String pushTime);

    void onError(int errorCode, String message);

    void onGetNotificationStatus(int responseCode, int status);
}
