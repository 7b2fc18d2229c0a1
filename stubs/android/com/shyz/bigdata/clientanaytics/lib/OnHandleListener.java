/*
 * Stand-in for shyz ClientAnalytics' OnHandleListener (not the vendor's code): told when a report
 * is sent and whether it succeeded.
 */
package com.shyz.bigdata.clientanaytics.lib;

public interface OnHandleListener {
    void onRequestSend();

    void onRequestSuccess();

    void onRequestFail();
}
