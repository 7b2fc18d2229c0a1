// Stand-in for the EasyPhotos 3.1.x library (not served here): its facade. createAlbum opens the
// album picker (AlbumBuilder, EasyPhotosActivity); saveBitmapToDir writes a bitmap as a PNG file on
// a worker thread and answers on the UI thread; notifyMedia asks the media scanner to index files.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.utils.bitmap.SaveBitmapCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Only the album picker, bitmap saving and the media scan are given here; the library's camera and
 * puzzle entry points have none. Each save starts a new Thread, and every callback is passed
 * through act.runOnUiThread.
 */
public class EasyPhotos {
    /** The result key: an ArrayList of Photo. */
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";
    /** The result key: whether "original" was chosen. */
    public static final String RESULT_SELECTED_ORIGINAL = "keyOfEasyPhotosResultSelectedOriginal";

    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth,
                                           ImageEngine imageEngine) {
        return AlbumBuilder.createAlbum(activity, isShowCamera, useWidth, imageEngine);
    }

    public static AlbumBuilder createAlbum(Fragment fragment, boolean isShowCamera, boolean useWidth,
                                           ImageEngine imageEngine) {
        return AlbumBuilder.createAlbum(fragment, isShowCamera, useWidth, imageEngine);
    }

    public static void saveBitmapToDir(final Activity act, final String dirPath, final String namePrefix,
                                       final Bitmap bitmap, final boolean notifyMedia,
                                       final SaveBitmapCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(dirPath);
                if (!dir.exists() && !dir.mkdirs()) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onCreateDirFailed();
                        }
                    });
                    return;
                }
                final File file = new File(dir, namePrefix + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } catch (final IOException e) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onIOFailed(e);
                        }
                    });
                    return;
                }
                if (notifyMedia) {
                    notifyMedia(act, file);
                }
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(file);
                    }
                });
            }
        }).start();
    }

    public static void notifyMedia(Context context, File... files) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }
}
