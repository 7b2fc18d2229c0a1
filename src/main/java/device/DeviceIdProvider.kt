/*
 * Collects device and app details. The Android ID and IMEI are read from the system only while
 * their stored DeviceSp value is empty, and each read attempt bumps a counter and records its time
 * there. Other values, such as the MAC address, network type, screen size and build fields, are
 * fetched fresh on each call.
 */
package device

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.welsatec.fz.config.DeviceSp
import com.welsatec.fz.config.FzPref
import com.welsatec.push.AppContextHolder
import java.net.NetworkInterface

/**
 * 设备信息：ids (read once and kept in DeviceSp), brand, model, system, screen, network, channel.
 * Reads the app context from AppContextHolder, so FzApp.onCreate must have run.
 */
object DeviceIdProvider {
    private const val COID = "YOUR_COID"
    private const val NCOID = "YOUR_NCOID"

    private val context: Context
        get() = AppContextHolder.instance

    fun getCoid(): String = COID

    fun getNcoid(): String = NCOID

    // 服务端下发的 unionId
    fun getUnionId(): String = FzPref.getReportInfoUnionid()

    // 安装渠道，未写入时为 official
    fun getChannel(): String = FzPref.getInstallChannelFromWalle().ifEmpty { "official" }

    fun getOaid(): String? = DeviceSp.oaid

    @SuppressLint("HardwareIds")
    fun getAndroidId(): String? {
        // A null from Settings is stored as "", so the next call reads again and increments
        // androidIdTimes once more; the counter tracks read attempts, not successes.
        if (DeviceSp.androidId.isEmpty()) {
            DeviceSp.androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            DeviceSp.androidIdTimes = DeviceSp.androidIdTimes + 1
            DeviceSp.androidIdLastMills = System.currentTimeMillis()
        }
        return DeviceSp.androidId
    }

    // 仅 Android 10 以下且有电话权限时可读，读不到为空
    @SuppressLint("HardwareIds", "MissingPermission")
    @Suppress("DEPRECATION")
    fun getImei(): String? {
        // When this check fails, nothing is read and the attempt counter stays unchanged.
        if (DeviceSp.imei.isEmpty() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // as? yields null if the service is absent; "" is then stored, which lets a later call
            // try again.
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            DeviceSp.imei = manager?.deviceId ?: ""
            DeviceSp.imeiTimes = DeviceSp.imeiTimes + 1
            DeviceSp.imeiLastMills = System.currentTimeMillis()
        }
        return DeviceSp.imei
    }

    fun getMacAddress(): String {
        val wlan = try {
            NetworkInterface.getNetworkInterfaces()?.toList()?.find { it.name.equals("wlan0", true) }
        } catch (e: Exception) {
            null
        }
        // Each byte is printed as two uppercase hex digits, with negative bytes shown as their
        // unsigned value, so bytes 0x02 and -1 give "02:FF". A missing wlan0, a null address or
        // any lookup exception gives "".
        return wlan?.hardwareAddress?.joinToString(":") { String.format("%02X", it) } ?: ""
    }

    // 0 无网络，1 wifi，2 移动网络，3 其它
    @Suppress("DEPRECATION")
    fun getNetworkType(): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = manager?.activeNetworkInfo
        // The null and connection test comes first, so type is read only from a connected network.
        return when {
            info == null || !info.isConnected -> 0
            info.type == ConnectivityManager.TYPE_WIFI -> 1
            info.type == ConnectivityManager.TYPE_MOBILE -> 2
            else -> 3
        }
    }

    /**
     * versionName can be null, hence the nullable return.
     */
    fun getVersionName(): String? = context.packageManager.getPackageInfo(context.packageName, 0).versionName

    @Suppress("DEPRECATION")
    fun getVersionCode(): Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    fun getScreenWidth(): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(): Int = context.resources.displayMetrics.heightPixels

    fun getBrand(): String = Build.BRAND ?: ""

    fun getManufacturer(): String = Build.MANUFACTURER ?: ""

    fun getModel(): String = Build.MODEL ?: ""

    fun getSdkVersion(): Int = Build.VERSION.SDK_INT

    fun getSystemVersion(): String = Build.VERSION.RELEASE ?: ""
}
