// Stand-in for the EasyPhotos 3.1.x library (not served here): the options of the album picker
// now open, set by AlbumBuilder and read by EasyPhotosActivity (the library keeps them static too).
package com.huantansheng.easyphotos.setting;

import com.huantansheng.easyphotos.engine.ImageEngine;

public class Setting {
    public static ImageEngine imageEngine = null;
    public static String fileProviderAuthority = null;
    public static boolean isShowCamera = false;
    public static boolean useWidth = false;
    public static int count = 1;
    public static long minSize = 1;
    public static long maxSize = Long.MAX_VALUE;
    public static boolean showPuzzleMenu = true;
    public static boolean showCleanMenu = true;
    public static boolean returnPuzzleOnly = false;
    public static boolean showPuzzleDirectly = false;
    public static boolean cropGif = false;
    public static boolean showGif = false;
    public static boolean showVideo = false;

    public static void clear() {
        imageEngine = null;
        fileProviderAuthority = null;
        isShowCamera = false;
        useWidth = false;
        count = 1;
        minSize = 1;
        maxSize = Long.MAX_VALUE;
        showPuzzleMenu = true;
        showCleanMenu = true;
        returnPuzzleOnly = false;
        showPuzzleDirectly = false;
        cropGif = false;
        showGif = false;
        showVideo = false;
    }
}
