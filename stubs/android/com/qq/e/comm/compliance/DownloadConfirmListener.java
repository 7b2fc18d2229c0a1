/*
 * Stand-in for the Tencent GDT ad SDK's DownloadConfirmListener (not the vendor's code): asks the app
 * to confirm an app download. The plain stand-in ads download nothing, so it is never called.
 */
package com.qq.e.comm.compliance;

import android.app.Activity;

public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack);
}
