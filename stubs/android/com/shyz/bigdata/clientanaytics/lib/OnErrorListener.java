/*
 * Stand-in for shyz ClientAnalytics' OnErrorListener (not the vendor's code): told when a report
 * cannot be sent (exception) or the server answers with an error HTTP code.
 */
package com.shyz.bigdata.clientanaytics.lib;

public interface OnErrorListener {
    void onError(Throwable t);

    void onErrorCode(int code);
}
