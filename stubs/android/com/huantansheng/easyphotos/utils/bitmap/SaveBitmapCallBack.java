// Stand-in for the EasyPhotos 3.1.x library (not served here): the callback of
// EasyPhotos.saveBitmapToDir, called on the UI thread once the bitmap is written or has failed.
package com.huantansheng.easyphotos.utils.bitmap;

import java.io.File;
import java.io.IOException;

public interface SaveBitmapCallBack {
    void onSuccess(File file);

    void onIOFailed(IOException exception);

    void onCreateDirFailed();
}
