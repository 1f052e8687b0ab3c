/*
 * Stand-in for vivo's push SDK: the listener of turnOnPush and turnOffPush; state 0 is success.
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
