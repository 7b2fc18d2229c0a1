package app.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.welsatec.fz.widget.noused.EncryptUtils;
import com.welsatec.fz.widget.noused.ShellUtils;
import com.welsatec.fz.widget.noused.Utils;
import com.welsatec.fz.widget.noused.data.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * App相关工具类
 */
public final class AppUtils {
    /**
     * Weak references let finished activities be collected. Entries keep insertion order with the
     * newest at the tail, and cleared entries stay until removed.
     */
    private static final List<WeakReference<Activity>> activityRefs = new LinkedList<>();
    /**
     * Holds strong references with the newest at the head (push/peek). An activity stays reachable
     * until removeActivityFromStack is called.
     */
    private static final LinkedList<Activity> activityStack = new LinkedList<>();

    /**
     * Static utility: the constructor throws, so no instance is created, not even through
     * reflection.
     */
    private AppUtils() {
        throw new UnsupportedOperationException("u can't initialize me!");
    }

    /**
     * Return the application's signature for SHA1 value.
     *
     * @return the application's signature for SHA1 value
     */
    public static String getAppSignatureSHA1() {
        return getAppSignatureSHA1(getPackageName2());
    }

    /**
     * Return the application's signature for SHA1 value.
     *
     * @param packageName The name of the package.
     * @return the application's signature for SHA1 value
     */
    public static String getAppSignatureSHA1(final String packageName) {
        return getSignatureDigest(packageName, "SHA1");
    }

    /**
     * Return the application's signature for SHA256 value.
     *
     * @return the application's signature for SHA256 value
     */
    public static String getAppSignatureSHA256() {
        return getAppSignatureSHA256(getPackageName2());
    }

    /**
     * Return the application's signature for SHA256 value.
     *
     * @param packageName The name of the package.
     * @return the application's signature for SHA256 value
     */
    public static String getAppSignatureSHA256(final String packageName) {
        return getSignatureDigest(packageName, "SHA256");
    }

    /**
     * 获取APK大小（单位：字节）
     */
    public static long getApkSize() {
        return getApkSize(getPackageName2());
    }

    /**
     * Return the size of the App's package file.
     *
     * @param packageName The name of the package.
     * @return the size of the App's package file
     */
    public static long getApkSize(final String packageName) {
        try {
            ApplicationInfo ai = Utils.getApp().getPackageManager()
                    .getApplicationInfo(packageName, 0);
            // An unknown package or a null ApplicationInfo gives 0, the same value an empty file
            // would give.
            return ai == null ? 0 : new File(ai.sourceDir).length();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取安装包的路径
     */
    public static String getApkPath() {
        return getApkPath(getPackageName2());
    }

    /**
     * Return the path of the App's package file.
     *
     * @param packageName The name of the package.
     * @return the path of the App's package file
     */
    public static String getApkPath(final String packageName) {
        try {
            ApplicationInfo ai = Utils.getApp().getPackageManager()
                    .getApplicationInfo(packageName, 0);
            return ai == null ? null : ai.sourceDir;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the target SDK version of the App's package
     */
    public static int getTargetSdkVersion() {
        return getTargetSdkVersion(getPackageName2());
    }

    /**
     * @param packageName The name of the package.
     * @return the target SDK version of the App's package
     */
    public static int getTargetSdkVersion(final String packageName) {
        try {
            ApplicationInfo ai = Utils.getApp().getPackageManager()
                    .getApplicationInfo(packageName, 0);
            // 0 is returned both for an unknown package and for a null ApplicationInfo.
            return ai == null ? 0 : ai.targetSdkVersion;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * @return the apps uid
     */
    public static int getAppUid() {
        return getAppUid(getPackageName2());
    }

    /**
     * Return the apps uid.
     *
     * @param packageName The name of the package.
     * @return the apps uid
     */
    public static int getAppUid(final String packageName) {
        try {
            PackageInfo pi = Utils.getApp().getPackageManager().getPackageInfo(packageName, 0);
            // The uid is read from the nested applicationInfo, and a null at either level yields
            // 0.
            return pi == null ? 0 : (pi.applicationInfo == null ? 0 : pi.applicationInfo.uid);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Return the application's version code.
     *
     * @return the application's version code
     */
    public static int getAppVersionCode() {
        return getAppVersionCode(getPackageName2());
    }

    /**
     * Return the application's version code.
     *
     * @param packageName The name of the package.
     * @return the application's version code
     */
    public static int getAppVersionCode(final String packageName) {
        // -1 marks an empty name, a null PackageInfo or an unknown package alike.
        if (StringUtils.isEmpty(packageName)) {
            return -1;
        }
        try {
            PackageInfo pi = Utils.getApp().getPackageManager().getPackageInfo(packageName, 0);
            return pi == null ? -1 : pi.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Return the application's version name.
     *
     * @return the application's version name
     */
    public static String getAppVersionName() {
        return getAppVersionName(getPackageName2());
    }

    /**
     * Return the application's version name.
     *
     * @param packageName The name of the package.
     * @return the application's version name
     */
    public static String getAppVersionName(final String packageName) {
        // Return values differ by case: "" for an empty name or unknown package, but null when
        // PackageInfo is null. Callers must handle both.
        if (StringUtils.isEmpty(packageName)) {
            return "";
        }
        try {
            PackageInfo pi = Utils.getApp().getPackageManager().getPackageInfo(packageName, 0);
            return pi == null ? null : pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Return the application's app class name.
     *
     * @return the application's app class name.
     */
    public static String getAppClassName() {
        return getAppClassName(getPackageName2());
    }

    /**
     * Return the application's app class name.
     *
     * @param packageName The name of the package.
     * @return the application's app class name.
     */
    public static String getAppClassName(final String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            ApplicationInfo ai = Utils.getApp().getPackageManager()
                    .getApplicationInfo(packageName, 0);
            return ai == null ? null : ai.className;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Return the current top activity.
     *
     * @return the top activity
     */
    public static Activity getTopActivity() {
        final LinkedList<Activity> activityStack = AppUtils.activityStack;
        if (activityStack.isEmpty()) {
            return null;
        }
        // peek reads the head, which addActivityToStack fills with push, so this is the most
        // recently pushed activity.
        return activityStack.peek();
    }

    /**
     * Return the application's meta-data.
     *
     * @param key The key of the metadata.
     * @return the application's meta-data
     */
    public static String getMetaData(final String key) {
        return getMetaData(getPackageName2(), key);
    }

    /**
     * Return the application's meta-data.
     *
     * @param packageName The name of the package.
     * @param key         The key of the metadata.
     * @return the application's meta-data
     */
    public static String getMetaData(final String packageName, final String key) {
        try {
            ApplicationInfo ai = Utils.getApp().getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (ai != null) {
                Bundle bundle = ai.metaData;
                if (bundle != null) {
                    // Null when the key is absent or its value is not a string.
                    return bundle.getString(key);
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Return the application's package name.
     *
     * @return the application's package name
     */
    public static String getPackageName2() {
        return Utils.getApp().getPackageName();
    }

    /**
     * Return whether the application is debug.
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isDebug() {
        return isDebug(getPackageName2());
    }

    /**
     * Return whether the application is debug.
     *
     * @param packageName The name of the package.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isDebug(final String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            ApplicationInfo ai = Utils.getApp().getPackageManager()
                    .getApplicationInfo(packageName, 0);
            // Reads the debuggable flag of the installed package, not the DEBUG constant in
            // BuildInfo.
            return ai != null && (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Return whether the application has root access.
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isAppRoot() {
        // Only a result code of 0 counts as root. Any other outcome returns false, logging the
        // error text when there is one.
        ShellUtils.CommandResult result = ShellUtils.execCmd("echo root", true);
        if (result.result == 0) {
            return true;
        }
        if (result.errorMsg != null) {
            Log.d("AppUtils", "isAppRoot() called" + result.errorMsg);
        }
        return false;
    }

    /**
     * Return whether application is system application.
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isSystemApp() {
        return isSystemApp(getPackageName2());
    }


    /**
     * Registers each activity once. An existing reference to the same instance, compared by
     * identity, blocks a second entry. New entries go to the tail.
     */
    public static void addActivity(Activity activity) {
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        boolean has = false;
        for (int i = activityRefs.size() - 1; i >= 0; i--) {
            WeakReference<Activity> oldActivityRef = activityRefs.get(i);
            if (oldActivityRef == null) {
                continue;
            }
            if (oldActivityRef.get() == activity) {
                has = true;
            }
        }
        if (!has) {
            activityRefs.add(activityRef);
        }
    }

    /**
     * Return whether application is system application.
     *
     * @param packageName The name of the package.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isSystemApp(final String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            ApplicationInfo ai = Utils.getApp().getPackageManager()
                    .getApplicationInfo(packageName, 0);
            return ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Launch the application.
     */
    public static void launchApp() {
        launchApp(getPackageName2());
    }

    /**
     * Launch the application.
     *
     * @param packageName The name of the package.
     */
    public static void launchApp(final String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return;
        }
        Utils.getApp().startActivity(IntentUtils.getLaunchIntent(packageName, true));
    }

    /**
     * Relaunch the application.
     */
    public static void relaunchApp() {
        Intent intent = IntentUtils.getLaunchIntent(getPackageName2(), false);
        if (intent == null) {
            return;
        }
        // makeRestartActivityTask starts the launch activity in a new task that replaces the
        // existing one.
        intent = Intent.makeRestartActivityTask(intent.getComponent());
        Utils.getApp().startActivity(intent);
        // Ends the current process right after the restart is requested, so this method never
        // returns normally.
        System.exit(0);
    }

    /**
     * Return the application's icon.
     *
     * @return the application's icon
     */
    public static Drawable getAppIcon() {
        return getAppIcon(getPackageName2());
    }

    /**
     * Return the application's icon.
     *
     * @param packageName The name of the package.
     * @return the application's icon
     */
    public static Drawable getAppIcon(final String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager pm = Utils.getApp().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // Expects a non-null PackageInfo to carry its applicationInfo.
            return pi == null ? null : pi.applicationInfo.loadIcon(pm);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Return the application's first install time.
     *
     * @return the application's first install time
     */
    public static long getAppFirstInstallTime() {
        return getAppFirstInstallTime(getPackageName2());
    }

    /**
     * Return the application's first install time.
     *
     * @param packageName The name of the package.
     * @return the application's first install time
     */
    public static long getAppFirstInstallTime(final String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return -1;
        }
        try {
            PackageInfo pi = Utils.getApp().getPackageManager().getPackageInfo(packageName, 0);
            return pi == null ? -1 : pi.firstInstallTime;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Return the application's last update time.
     *
     * @return the application's last update time
     */
    public static long getAppLastUpdateTime() {
        return getAppLastUpdateTime(getPackageName2());
    }

    /**
     * Return the application's last update time.
     *
     * @param packageName The name of the package.
     * @return the application's last update time
     */
    public static long getAppLastUpdateTime(final String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return -1;
        }
        try {
            PackageInfo pi = Utils.getApp().getPackageManager().getPackageInfo(packageName, 0);
            return pi == null ? -1 : pi.lastUpdateTime;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Return the class name of the application's launcher activity.
     *
     * @return the class name of the launcher activity
     */
    public static String getLauncherActivity() {
        return getLauncherActivity(getPackageName2());
    }

    /**
     * Return the class name of the application's launcher activity.
     *
     * @param packageName The name of the package.
     * @return the class name of the launcher activity
     */
    public static String getLauncherActivity(final String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager pm = Utils.getApp().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi == null) {
                return null;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(pi.packageName);
            List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
            // When several launcher activities resolve, only the first is returned.
            ResolveInfo info = infos.isEmpty() ? null : infos.get(0);
            if (info != null) {
                return info.activityInfo.name;
            }
            return null;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Return whether the application is installed.
     *
     * @param packageName The name of the package.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isInstalled(final String packageName) {
        PackageManager pm = Utils.getApp().getPackageManager();
        try {
            pm.getPackageInfo(packageName, 1);
            return true;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Detach the activity.
     *
     * @param activity The activity.
     */
    public static void detachActivity(Activity activity) {
        // Matches are gathered first and removed afterwards, so the list is not changed while the
        // loop walks it by index.
        List<WeakReference<Activity>> removeActivity = new ArrayList<>();
        for (int i = activityRefs.size() - 1; i >= 0; i--) {
            try {
                WeakReference<Activity> oldActivityRef = activityRefs.get(i);
                if (oldActivityRef == null) {
                    continue;
                }
                if (oldActivityRef.get() == activity) {
                    removeActivity.add(oldActivityRef);
                }
            } catch (Exception e) {
                Log.e("detachActivity error: ", e.getMessage());
            }
        }

        try {
            if (!removeActivity.isEmpty()) {
                activityRefs.removeAll(removeActivity);
            }
        } catch (Exception e) {
            Log.e("detachActivity error: ", e.getMessage());
        }
        removeActivity.clear();
    }

    /**
     * Return whether the API level of version is at least 17
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isApiLevelAtLeast17() {
        //noinspection AndroidLintNewApi
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Push the activity to stack.
     *
     * @param activity The activity.
     */
    public static void addActivityToStack(Activity activity) {
        final LinkedList<Activity> activityStack = AppUtils.activityStack;
        // A repeated push is ignored, so an activity appears at most once in the stack.
        if (!activityStack.contains(activity)) {
            activityStack.push(activity);
        }
    }

    /**
     * Remove the activity from stack.
     *
     * @param activity The activity.
     */
    public static void removeActivityFromStack(Activity activity) {
        final LinkedList<Activity> activityStack = AppUtils.activityStack;
        activityStack.remove(activity);
    }

    /**
     * Return whether the API level of version is at least 18
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isApiLevelAtLeast18() {
        //noinspection AndroidLintNewApi
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Return whether the API level of version is at least 19
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isApiLevelAtLeast19() {
        //noinspection AndroidLintNewApi
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Return whether the API level of version is at least 21
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isApiLevelAtLeast21() {
        //noinspection AndroidLintNewApi
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Return whether the API level of version is at least 23
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isApiLevelAtLeast23() {
        //noinspection AndroidLintNewApi
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Finish all activities.
     */
    public static void finishAllActivitiesNow() {
        finishAllActivities();
    }

    public static void finishAllActivities() {
        // Walks newest to oldest and skips entries whose activity was already collected. The list
        // is emptied afterwards in every case.
        for (int i = activityRefs.size() - 1; i >= 0; i--) {
            WeakReference<Activity> activityRef = activityRefs.get(i);
            if (activityRef == null) {
                continue;
            }
            if (activityRef.get() != null) {
                activityRef.get().finish();
            }
        }
        activityRefs.clear();
    }

    /**
     * Finishes up to count live activities, newest first, and drops their references. Cleared
     * references that are passed over stay in the list.
     */
    public static void finishActivitiesCount(int count) {
        List<WeakReference<Activity>> canDeleteActivitRef = new ArrayList<>();
        int index = 1;
        for (int i = activityRefs.size() - 1; i >= 0; i--) {
            WeakReference<Activity> activityRef = activityRefs.get(i);
            if (activityRef == null) {
                continue;
            }
            if (activityRef.get() != null) {
                activityRef.get().finish();
                canDeleteActivitRef.add(activityRef);
                // index counts finished activities starting at 1, so a count of 2 stops after the
                // second. A count below 1 never matches, and every live activity is finished.
                if (index++ == count) {
                    break;
                }
            }
        }
        for (WeakReference<Activity> ref : canDeleteActivitRef) {
            activityRefs.remove(ref);
        }
        canDeleteActivitRef.clear();
    }

    /**
     * Finish all activities except the most recently added one.
     */
    public static void finishOtherActivities() {
        // Starting at len - 2 leaves the newest, tail entry running. Finished references stay in
        // the list until detachActivity removes them.
        int len = activityRefs.size();
        if (len > 1) {
            for (int i = len - 2; i >= 0; i--) {
                WeakReference<Activity> activityRef = activityRefs.get(i);
                if (activityRef == null) {
                    continue;
                }
                if (activityRef.get() != null) {
                    activityRef.get().finish();
                }
            }
        }
    }

    /**
     * Repeatedly takes the oldest reference. Cleared ones are dropped, and ones whose local class
     * name matches are moved to the tail. The rest are finished and dropped. The loop takes each
     * entry at most once and stops early once one entry is left.
     */
    public static void finishActivitiesExcept(String className) {
        for (int n = activityRefs.size(); n > 0 && activityRefs.size() > 1; n--) {
            WeakReference<Activity> activityWeakRef = activityRefs.remove(0);
            Activity activity = activityWeakRef.get();
            if (activity == null) {
                continue;
            }
            if (TextUtils.equals(activity.getLocalClassName(), className)) {
                activityRefs.add(activityWeakRef);
                continue;
            }
            activity.finish();
        }
    }

    /**
     * Start the activity for the given action.
     */
    public static void startActionActivity(String action) {
        if (StringUtils.isEmpty(action)) {
            return;
        }
        Utils.getApp().startActivity(IntentUtils.getIntent(action, true));
    }

    /**
     * Start the activity for the given action and wait for its result.
     */
    public static void startActivityForResultWithAction(Activity activity, String action, int requestCode) {
        if (StringUtils.isEmpty(action)) {
            return;
        }
        activity.startActivityForResult(IntentUtils.getIntent(action, false), requestCode);
    }

    /**
     * ApplicationInfo.minSdkVersion exists only from API 24 (N), which the annotation enforces on
     * callers.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static int getAppMinSdkVersion() {
        return getAppMinSdkVersion(getPackageName2());
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static int getAppMinSdkVersion(String packageName) {
        try {
            ApplicationInfo ai = Utils.getApp().getPackageManager()
                    .getApplicationInfo(packageName, 0);
            // 0 for an unknown package or a null ApplicationInfo.
            return ai == null ? 0 : ai.minSdkVersion;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Return the application's name.
     *
     * @return the application's name
     */
    public static String getAppName() {
        return getAppName(getPackageName2());
    }

    /**
     * Return the application's name.
     *
     * @param packageName The name of the package.
     * @return the application's name
     */
    public static String getAppName(final String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return "";
        }
        try {
            PackageManager pm = Utils.getApp().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // Null when PackageInfo is null, but "" for an empty name or unknown package.
            return pi == null ? null : pi.applicationInfo.loadLabel(pm).toString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Return the application's signature.
     *
     * @return the application's signature
     */
    public static Signature[] getAppSignatures() {
        return getAppSignatures(getPackageName2());
    }

    /**
     * Return the application's signature.
     *
     * @param packageName The name of the package.
     * @return the application's signature
     */
    public static Signature[] getAppSignatures(final String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageInfo pi = Utils.getApp().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return pi == null ? null : pi.signatures;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Digests the first signature only. Returns "" when the name is empty or no signatures are
     * found.
     */
    private static String getSignatureDigest(String packageName, String algorithm) {
        if (StringUtils.isEmpty(packageName)) {
            return "";
        }
        Signature[] signature = getAppSignatures(packageName);
        if (signature == null || signature.length <= 0) {
            return "";
        }
        byte[] digest = EncryptUtils.digest(signature[0].toByteArray(), algorithm);
        // Puts a colon before every hex pair that follows another pair, so "AB12CD" becomes
        // "AB:12:CD". Only upper-case hex digits match.
        return StringUtils.bytes2HexString(digest).replaceAll("(?<=[0-9A-F]{2})[0-9A-F]{2}", ":$0");
    }

    /**
     * Return the application's signature for MD5 value.
     *
     * @return the application's signature for MD5 value
     */
    public static String getAppSignatureMD5() {
        return getAppSignatureMD5(getPackageName2());
    }

    /**
     * Return the application's signature for MD5 value.
     *
     * @param packageName The name of the package.
     * @return the application's signature for MD5 value
     */
    public static String getAppSignatureMD5(final String packageName) {
        return getSignatureDigest(packageName, "MD5");
    }

}
