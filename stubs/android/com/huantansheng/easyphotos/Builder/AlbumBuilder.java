// Stand-in for the EasyPhotos 3.1.x library (not served here): the builder that
// EasyPhotos.createAlbum returns. Its setters fill Setting; start(requestCode) opens
// EasyPhotosActivity, whose result (EasyPhotos.RESULT_PHOTOS) comes back to the activity or
// fragment that built it. The puzzle and clean menus and the puzzle and GIF-crop options are only
// recorded: this picker has neither puzzle nor crop.
package com.huantansheng.easyphotos.Builder;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.setting.Setting;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

import java.lang.ref.WeakReference;

public class AlbumBuilder {
    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;

    private AlbumBuilder(Activity activity, Fragment fragment) {
        this.activity = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
    }

    private static AlbumBuilder with(Activity activity, Fragment fragment, boolean isShowCamera,
                                     boolean useWidth, ImageEngine imageEngine) {
        Setting.clear();
        Setting.isShowCamera = isShowCamera;
        Setting.useWidth = useWidth;
        Setting.imageEngine = imageEngine;
        return new AlbumBuilder(activity, fragment);
    }

    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera,
                                           boolean useWidth, ImageEngine imageEngine) {
        return with(activity, null, isShowCamera, useWidth, imageEngine);
    }

    public static AlbumBuilder createAlbum(Fragment fragment, boolean isShowCamera,
                                           boolean useWidth, ImageEngine imageEngine) {
        return with(fragment.getActivity(), fragment, isShowCamera, useWidth, imageEngine);
    }

    public AlbumBuilder setFileProviderAuthority(String fileProviderAuthority) {
        Setting.fileProviderAuthority = fileProviderAuthority;
        return this;
    }

    /** Shows (or hides) the camera cell; the same switch as createAlbum's isShowCamera. */
    public AlbumBuilder setCamera(boolean isShowCamera) {
        Setting.isShowCamera = isShowCamera;
        return this;
    }

    /** Whether the picked photos carry their width and height (false: both stay 0). */
    public AlbumBuilder setUseWidth(boolean useWidth) {
        Setting.useWidth = useWidth;
        return this;
    }

    public AlbumBuilder setCount(int selectorMaxCount) {
        Setting.count = selectorMaxCount;
        return this;
    }

    public AlbumBuilder setMinFileSize(long minFileSize) {
        Setting.minSize = minFileSize;
        return this;
    }

    /** Leaves files larger than maxFileSize bytes out of the album. */
    public AlbumBuilder setMaxFileSize(long maxFileSize) {
        Setting.maxSize = maxFileSize;
        return this;
    }

    public AlbumBuilder setPuzzleMenu(boolean shouldShow) {
        Setting.showPuzzleMenu = shouldShow;
        return this;
    }

    /** Hands back only the puzzle made from the picked photos. */
    public AlbumBuilder setReturnPuzzleOnly(boolean puzzleOnly) {
        Setting.returnPuzzleOnly = puzzleOnly;
        return this;
    }

    /** Opens the puzzle at once after picking. */
    public AlbumBuilder setShowPuzzleDirectly(boolean direct) {
        Setting.showPuzzleDirectly = direct;
        return this;
    }

    /** Whether GIFs may be cropped. */
    public AlbumBuilder setCropGif(boolean cropGif) {
        Setting.cropGif = cropGif;
        return this;
    }

    public AlbumBuilder setCleanMenu(boolean shouldShow) {
        Setting.showCleanMenu = shouldShow;
        return this;
    }

    public AlbumBuilder setGif(boolean shouldShow) {
        Setting.showGif = shouldShow;
        return this;
    }

    public AlbumBuilder setVideo(boolean shouldShow) {
        Setting.showVideo = shouldShow;
        return this;
    }

    public void start(int requestCode) {
        Fragment f = fragment.get();
        if (f != null) {
            f.startActivityForResult(new Intent(f.getActivity(), EasyPhotosActivity.class), requestCode);
            return;
        }
        Activity a = activity.get();
        if (a != null) {
            a.startActivityForResult(new Intent(a, EasyPhotosActivity.class), requestCode);
        }
    }
}
