/*
 * Shared base activity for the app's screens: on creation it closes duplicate launcher entries,
 * inflates the subclass's binding, makes the status bar transparent and registers a connectivity
 * receiver plus a local receiver for token events. Network calls that subclasses start through
 * addRequest go into one disposable container that is disposed in onDestroy. Storage and camera
 * permission requests each keep their pending callback in a field until onRequestPermissionsResult
 * answers it. The order fields feed the payment report and status calls. The activation-report
 * methods and the interstitial ad method read shared flags in AppEnterConfig and counters in
 * FzPref, so their effects persist beyond a single activity instance.
 */
package com.welsatec.fz.ui.base

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBinding

import com.welsatec.push.FzApp
import com.welsatec.fz.ad.isAdVersionSwitchOn
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.ad.isPayClickSwitchOn
import com.welsatec.fz.ad.isWechatClickReportOn
import com.welsatec.fz.ad.isWechatDetailReportOn
import com.welsatec.fz.ad.exitDetailSwitchCode
import com.welsatec.fz.ad.toAdConfig
import com.welsatec.fz.ad.toAdInfo
import com.welsatec.ad.raw.InteractionExpressWrap
import com.welsatec.fz.config.AppEnterConfig
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.UserRepo
import com.welsatec.fz.ui.dialog.NetworkLoadingDialog
import com.welsatec.fz.ui.dialog.PermissionRetryDialog
import com.welsatec.fz.ui.dialog.ProgressDialog
import com.welsatec.fz.utils.DateUtils
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.showToast
import com.umeng.message.PushAgent
import com.shyz.bigdata.clientanaytics.lib.AnalyticsHelper

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.coroutines.launch

/**
 * Subclasses supply the view binding and can override the status bar style; every other member is
 * shared by all screens built on this class.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Read in onCreate before anything else uses it, so an implementation must be able to build
     * the binding before setContentView runs.
     */
    abstract val binding: ViewBinding

    /**
     * True puts the light-status-bar flag on the decor view, which makes the status bar icons
     * dark; false uses the stable layout flag instead.
     */
    open val isDarkStatus: Boolean
        get() = true

    /**
     * One dialog per activity, created on first use; showLoading and dismissLoading check isAdded
     * so it is never shown twice at once.
     */
    private val loading by lazy { NetworkLoadingDialog() }

    private var pDialog: ProgressDialog? = null
    /**
     * Created in onCreate, so a request added before that point is dropped by the null-safe add in
     * addRequest.
     */
    private var reqContainer: CompositeDisposable? = null

    private var userStatusReceiver: UserStatusReceiver? = null

    val TAG = this::class.java.simpleName

    private var permissionCallback: PermissionCallback? = null

    /**
     * Pending result for requestPermission1, answered from the camera branch of
     * onRequestPermissionsResult.
     */
    private var cameraPermissionCallback: ((Boolean) -> Unit)? = null

    /**
     * Request code matched in onRequestPermissionsResult to route the storage result to
     * permissionCallback.
     */
    private val REQUEST_STORAGE_PERMISSION_CODE = 999

    /**
     * 激活上报是否已完成
     */
    private var activeRequestSucc = false

    /**
     * Set after the first successful callback of specialActiveReport so the replayed events are
     * sent at most once per activity instance.
     */
    private var specialActiveRequestSucc = false

    //自动游客登录一次
    private var autoGuestLogin = false

    /**
     * Must be set together with orderPayType before reportPayStatus or getOrderStatus, which
     * assert it is non-null once the type is non-empty.
     */
    var orderId: String? = null

    var orderPayType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launcher intent arriving at an activity that is not the task root means the app is
        // already running, so this instance closes and the existing task is shown.
        if (!isTaskRoot) {
            val mainIntent = intent
            val action = mainIntent.action
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action == Intent.ACTION_MAIN) {
                finish()
                // Returning here skips the binding, both receivers and the lifecycle observer;
                // onDestroy still runs, so its cleanup must stay null-safe.
                return;
            }
        }
        setContentView(binding.root)
        // Both branches keep the layout-fullscreen flag, so content is drawn under the transparent
        // status bar.
        window.decorView.systemUiVisibility =
            if (isDarkStatus) View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
        reqContainer = CompositeDisposable()
        val receiver = NetWorkChangeBroadcastReceiver() // 初始化网络状态监听
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // Registered with the activity context and unregistered by the ON_DESTROY observer below,
        // so each activity instance holds its own receiver.
        registerReceiver(receiver, filter)
        lifecycle.addObserver(
            LifecycleEventObserver { _: LifecycleOwner?, event: Lifecycle.Event ->
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> {
                        unregisterReceiver(receiver) // 销毁广播
                    }
                    else -> {
                    }
                }
            }
        )

        // The push agent start call runs only after the user has agreed to the privacy terms.
        if (AppEnterConfig.isAgreePrivacy) {
            PushAgent.getInstance(this).onAppStart()
        }

        registerUserStatusBroadcast()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe on the early-finish path because userStatusReceiver stays null there and the let
        // block does nothing.
        unregisterUserStatusBroadcast()
        reqContainer?.dispose()
    }

    /**
     * On a finger-down outside the focused EditText the soft keyboard is hidden before normal
     * dispatch; other events go straight to the window and, if it does not consume them, to
     * onTouchEvent.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (isShouldHideInput(view, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view!!.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }

    /**
     * Ties an RxJava subscription to this activity so it is disposed in onDestroy.
     */
    fun addRequest(disposable: Disposable) {
        reqContainer?.add(disposable)
    }

    fun dismissLoading() {
        if (loading.isAdded) {
            loading.dismissAllowingStateLoss()
        }
    }

    /**
     * Each call replaces the stored reference with a fresh dialog, and hideProgressDialog
     * dismisses only the dialog referenced last.
     */
    fun showProgressDialog() {
        if (pDialog != null) {
            pDialog = null
        }
        pDialog = ProgressDialog()
        pDialog!!.show(supportFragmentManager, "progress")
    }

    fun hideProgressDialog() {
        pDialog?.dismissAllowingStateLoss()
    }

    /**
     * 上报支付信息
     */
    fun reportPayStatus() {
        // The report runs only when a pay type is set; the result is logged and not returned, and
        // code 0 is treated as success.
        if (!TextUtils.isEmpty(orderPayType)) {
            addRequest(
                PayRepo.reportPayStatus(FzPref.getReportInfoUnionid(), orderPayType!!, orderId!!)
                    .subscribe({
                        if (it.code == 0) {
                            Log.d(TAG, "reportPayStatus: 上报成功")
                        } else {
                            Log.d(TAG, "reportPayStatus: 上报失败")
                        }
                    }, {
                        Log.d(TAG, "reportPayStatus: 上报失败")
                    })
            )
        }
    }

    /**
     * The listener's onComplete fires after any response that reaches the success handler,
     * whatever its code or status, but not when the request errors.
     */
    fun getOrderStatus(orderStatusListener: OrderStatusListener) {
        if (!TextUtils.isEmpty(orderPayType)) {
            addRequest(
                PayRepo.getOrderStatus(FzPref.getReportInfoUnionid(), orderPayType!!, orderId!!)
                    .subscribe({
                        if (it.code == 0) {
                            val data = it.data
                            if (data != null) {
                                if (data.status) {
                                    Log.d(TAG, "订单支付成功: ")
                                } else {
                                    Log.d(TAG, "订单支付失败: ")
                                }
                            }
                        } else {
                            Log.d(TAG, "获取订单状态失败 错误码: ${it.code}")
                        }
                        orderStatusListener.onComplete()
                    }, {
                        Log.d(TAG, "获取订单状态接口异常: ")
                    })
            )
        }
    }

    /**
     * Stores the callback, then either answers true at once when storage is granted or goes to the
     * retry dialog or the system request.
     */
    fun requestPermission(permissionCallback: PermissionCallback) {
        this.permissionCallback = permissionCallback
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // On the first request the flag is saved and the system prompt opens directly; on
            // later requests a retry dialog explains the need first and starts the request only
            // when the user retries.
            if (FzPref.isRequestStorage()) {
                val dialog = PermissionRetryDialog.newInstance("使用当前功能\n需要申请文件存储权限")
                dialog.onRetry = {
                    requestStoragePermission()
                }
                dialog.show(supportFragmentManager, "PermissionRetryDialog")
            } else {
                FzPref.setRequestStorage(true)
                requestStoragePermission()
            }
        } else {
            permissionCallback.onResult(true)
        }
    }

    /**
     * Camera counterpart of requestPermission, with the callback as a lambda and a separate saved
     * flag and dialog tag.
     */
    fun requestPermission1(callback: (Boolean) -> Unit) {
        this.cameraPermissionCallback = callback
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (FzPref.isRequestCamera()) {
                val dialog = PermissionRetryDialog.newInstance("使用当前功能\n需要申请相机权限")
                dialog.onRetry = {
                    requestCameraPermission()
                }
                dialog.show(supportFragmentManager, "PermissionRetryDialog1")
            } else {
                FzPref.setRequestCamera(true)
                requestCameraPermission()
            }
        } else {
            callback.invoke(true)
        }
    }

    /**
     * If the system says a rationale should be shown, the user is sent to app settings through a
     * dialog; otherwise the system prompt is raised with request code 888.
     */
    private fun requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Neither button of this dialog calls cameraPermissionCallback, so a caller
                // waiting on it gets no answer on this path.
                AlertDialog.Builder(this)
                    .setTitle("设置权限")
                    .setMessage("没有权限，请打开相机权限")
                    .setPositiveButton("去设置") { _, _ ->
                        toSetPermission()
                    }
                    .setNegativeButton("取消", null)
                    .create()
                    .show()
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA),
                    888
                )
            }
        } else {
            cameraPermissionCallback?.invoke(true)
        }
    }

    /**
     * Same flow as requestCameraPermission for WRITE_EXTERNAL_STORAGE, answered through
     * permissionCallback.
     */
    private fun requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder(this)
                    .setTitle("设置权限")
                    .setMessage("没有权限，请打开文件存储权限")
                    .setPositiveButton("去设置") { _, _ ->
                        toSetPermission()
                    }
                    .setNegativeButton("取消", null)
                    .create()
                    .show()
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_STORAGE_PERMISSION_CODE
                )
            }
        } else {
            // Reached when permission was granted between the first check and the retry.
            permissionCallback?.onResult(true)
        }
    }

    /**
     * Cancelable defaults to false so the user cannot dismiss the loading dialog while a request
     * runs.
     */
    fun showLoading(cancelable: Boolean = false) {
        if (!loading.isAdded) {
            loading.isCancelable = cancelable
            loading.show(supportFragmentManager, "loading")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE_PERMISSION_CODE) {
            // Only the first permission and first result are checked; an empty result array, as
            // when the prompt is interrupted, counts as a denial because getOrNull returns null.
            if (permissions.getOrNull(0) == Manifest.permission.WRITE_EXTERNAL_STORAGE
                && grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED
            ) {
                Log.d(TAG, "读写权限获取成功: ")
                permissionCallback?.onResult(true)
            } else {
                Log.d(TAG, "读写权限获取失败: ")
                // Only the storage denial shows a toast; the camera denial below just passes false
                // to its callback.
                showToast("文件权限获取失败")
                permissionCallback?.onResult(false)
            }
        }
        if (requestCode == 888) {
            if (permissions.getOrNull(0) == Manifest.permission.CAMERA
                && grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED
            ) {
                cameraPermissionCallback?.invoke(true)
            } else {
                cameraPermissionCallback?.invoke(false)
            }
        }
    }

    /**
     * Opens this app's system settings page, built from a package URI, so the user can grant the
     * permission by hand.
     */
    private fun toSetPermission() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    /**
     * Posting through lifecycleScope runs the toast on the main thread and cancels it once the
     * activity is destroyed; a null message shows nothing.
     */
    fun toast(msg: String?) {
        lifecycleScope.launch {
            if (msg != null) {
                Toast.makeText(this@BaseActivity, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun toast(msg: String?, duration: Int) {
        lifecycleScope.launch {
            if (msg != null) {
                Toast.makeText(this@BaseActivity, msg, duration).show()
            }
        }
    }

    //网络检测
    inner class NetWorkChangeBroadcastReceiver : BroadcastReceiver() {
        /**
         * Any CONNECTED network ends the check silently; only when none is connected does the
         * no-network toast appear, for example after every interface drops.
         */
        override fun onReceive(context: Context, intent: Intent) {
            //获取联网状态的NetworkInfo对象
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfos = manager.allNetworkInfo
            for (item in networkInfos) {
                if (NetworkInfo.State.CONNECTED == item.state) {
                    return
                }
            }
            toast("当前无网络连接")
        }
    }

    /**
     * Receives the local broadcasts registered in registerUserStatusBroadcast; a null intent or
     * action falls through the when with no effect.
     */
    inner class UserStatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, "onReceive: ${intent?.action}")
            when (intent?.action ?: "") {
                "com.welsatec.coolfun.token.invalid" -> {
                    Log.d(TAG, "token过期: ")
                    // The stored token is cleared before guestLogin so later requests do not keep
                    // sending the invalid one.
                    FzPref.setToken("")
                    guestLogin()
                }
                "com.welsatec.coolfun.token.forbidden" -> {
                    Log.d(TAG, "当前用户被禁用: ")
                    showToast("当前用户被禁用")
                }
            }
        }
    }

    private fun guestLogin() {
        // Runs only when no automatic login is already in flight and a unionid is stored.
        if (!autoGuestLogin && FzPref.getReportInfoUnionid().isNotEmpty()) {
            Log.d(TAG, "guestLogin: ${FzPref.getUserInfo()}")
            // Set before the request so repeated token-invalid broadcasts start only one login; it
            // is cleared only when the login returns a token, so a failed attempt stops further
            // automatic logins for this instance.
            autoGuestLogin = true
            addRequest(UserRepo.login("", "", "", 0)
                .subscribe({
                    if (it != null) {
                        if (it.errorCode == 0) {
                            it.result?.let { token ->
                                FzPref.setToken(token)
                                // With the new token saved, the user profile is reloaded through
                                // UserHolder.
                                refreshUserInfo()
                                autoGuestLogin = false
                            }
                        } else {
                            Log.d(TAG, "token过期 游客登录失败 code: ${it.errorCode} message: ${it.errorMsg}")
                        }
                    }
                }, {
                    Log.d(TAG, "token过期 游客登录失败: ${it.message}")
                }))
        }
    }

    private fun registerUserStatusBroadcast() {
        userStatusReceiver = UserStatusReceiver()
        val filter = IntentFilter()
        filter.addAction("com.welsatec.coolfun.token.invalid")
        filter.addAction("com.welsatec.coolfun.token.forbidden")
        // Local registration, so only broadcasts sent inside this app through
        // LocalBroadcastManager reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(userStatusReceiver!!, filter)
    }

    private fun unregisterUserStatusBroadcast() {
        userStatusReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    }

    fun refreshUserInfo() {
        UserHolder.refreshUser()
    }

    /**
     * Callback for the storage request; true means granted.
     */
    fun interface PermissionCallback {
        fun onResult(result: Boolean)
    }

    fun interface OrderStatusListener {
        fun onComplete()
    }

    /**
     * 充值点击激活上报
     */
    fun payClickActive() {
        // Logs all three special-report switches, then reports once when the pay-click switch is
        // on and the pay-click flag was not yet set.
        Log.d("active_log", "特殊节点 wechatClickActiveReport: ${isWechatClickReportOn} wechatDetailActiveReport: ${isWechatDetailReportOn} payClickActiveReport: ${isPayClickSwitchOn}")
        if (isPayClickSwitchOn) {
            if (!AppEnterConfig.isPayClick) {
                AppEnterConfig.isPayClick = true
                specialActiveReport()
            }
        }
    }

    /**
     * 微信点击激活上报
     */
    fun wechatClickActive() {
        // Same as payClickActive but gated by isWechatClickReportOn and the isClickWechatBtn flag.
        Log.d("active_log", "特殊节点 wechatClickActiveReport: ${isWechatClickReportOn} wechatDetailActiveReport: ${isWechatDetailReportOn} payClickActiveReport: ${isPayClickSwitchOn}")
        if (isWechatClickReportOn) {
            if (!AppEnterConfig.isClickWechatBtn) {
                AppEnterConfig.isClickWechatBtn = true
                specialActiveReport()
            }
        }
    }

    /**
     * 微信详情页激活上报
     */
    fun wechatDetailActive() {
        // Same as payClickActive but gated by isWechatDetailReportOn and the isEnterWechatDetail
        // flag.
        Log.d("active_log", "特殊节点 wechatClickActiveReport: ${isWechatClickReportOn} wechatDetailActiveReport: ${isWechatDetailReportOn} payClickActiveReport: ${isPayClickSwitchOn}")
        if (isWechatDetailReportOn) {
            if (!AppEnterConfig.isEnterWechatDetail) {
                AppEnterConfig.isEnterWechatDetail = true
                specialActiveReport()
            }
        }
    }

    private fun specialActiveReport() {
        // The application-wide main-shown flag is set before analytics starts, so whichever of the
        // three special triggers fires first starts the analytics client and the others skip it.
        if (!FzApp.instance.isMainShown()) {
            FzApp.instance.setMainShown(true)
            FzApp.instance.initClientAnalytics(object : FzApp.ActiveCallback {
                override fun onSuccess() {
                    Log.d("active_log", "specialActiveRequestSucc: $specialActiveRequestSucc")
                    // On the first success the desktop start events are sent, then the permission
                    // and unionid events that AppEnterConfig marks as pending.
                    if (!specialActiveRequestSucc) {
                        specialActiveRequestSucc = true
                        Log.d("active_log", "特殊节点 onDesktopIconStart补偿: ")
                        AnalyticsHelper.onDesktopIconStart(this@BaseActivity)
                        AnalyticsHelper.onDesktopIconStartExtra(this@BaseActivity)

                        // The granted and not-granted events are checked separately, so each is
                        // sent only if its own flag is set.
                        if (AppEnterConfig.needAfterReportPermission) {
                            if (AppEnterConfig.afterPermissionSucc) {
                                Log.d("active_log", "特殊节点 onAfferPermission补偿上报: ")
                                AnalyticsHelper.onAfferPermission(this@BaseActivity)
                            }
                            if (AppEnterConfig.afterPermissionFail) {
                                Log.d("active_log", "特殊节点 onAfferPermissionNotGranted补偿上报: ")
                                AnalyticsHelper.onAfferPermissionNotGranted(this@BaseActivity)
                            }
                        }

                        if (AppEnterConfig.needAfterReportUnionId) {
                            Log.d("active_log", "特殊节点 onAfferGetUnionId补偿上报: ")
                            AnalyticsHelper.onAfferGetUnionId(this@BaseActivity)
                        }
                    }
                }

                // A failed start sends nothing and leaves the main-shown flag set, so no special
                // trigger retries.
                override fun onFail() {
                }

            })
        }
    }

    /**
     * 正常页面跳转上报
     */
    fun activeReport() {
        // Runs at most once, guarded by isEnterDetail, and not at all when rightNowReport is set.
        if (!AppEnterConfig.rightNowReport && !AppEnterConfig.isEnterDetail) {
            AppEnterConfig.isEnterDetail = true
            Log.d("active_log", "正常上报 wechatClickActiveReport: ${isWechatClickReportOn} wechatDetailActiveReport: ${isWechatDetailReportOn} payClickActiveReport: ${isPayClickSwitchOn}")
            // When any special switch is on, the report is left to the special triggers and this
            // method only sets isEnterDetail.
            if (!(isWechatClickReportOn || isWechatDetailReportOn || isPayClickSwitchOn)) {
                FzApp.instance.initClientAnalytics(object : FzApp.ActiveCallback {
                    override fun onSuccess() {
                        Log.d("active_log", "requestSucc: ")
                        // Guards the replayed events so a second success callback on this instance
                        // sends nothing.
                        if (!activeRequestSucc) {
                            activeRequestSucc = true
                            Log.d("active_log", "非进入开屏页立即上报 首次进入详情页 onDesktopIconStart补偿: ")
                            AnalyticsHelper.onDesktopIconStart(this@BaseActivity)
                            AnalyticsHelper.onDesktopIconStartExtra(this@BaseActivity)

                            if (AppEnterConfig.needAfterReportPermission) {
                                if (AppEnterConfig.afterPermissionSucc) {
                                    Log.d("active_log", "非进入开屏页立即上报 首次进入详情页 onAfferPermission补偿上报: ")
                                    AnalyticsHelper.onAfferPermission(this@BaseActivity)
                                }
                                if (AppEnterConfig.afterPermissionFail) {
                                    Log.d("active_log", "非进入开屏页立即上报 首次进入详情页 onAfferPermissionNotGranted补偿上报: ")
                                    AnalyticsHelper.onAfferPermissionNotGranted(this@BaseActivity)
                                }
                            }

                            if (AppEnterConfig.needAfterReportUnionId) {
                                Log.d("active_log", "非进入开屏页立即上报 首次进入详情页 onAfferGetUnionId补偿上报: ")
                                AnalyticsHelper.onAfferGetUnionId(this@BaseActivity)
                            }
                        }
                    }

                    override fun onFail() {
                    }

                })

            }
        }
    }

    /**
     * 用户点击Touch事件
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        // Only an EditText counts; for any other focused view, or none, the keyboard is left
        // alone.
        if (v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.height
            val right = left + v.width
            // True when the touch is outside the field's box; for a field at left 100, top 200,
            // 300 wide and 50 tall, a touch at (150, 300) is below bottom 250 and returns true.
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }

    /**
     * Users with an effective privilege never see the ad; otherwise all three ad switches must
     * allow it.
     */
    fun showEnterDetailCpAd() {
        if (UserHolder.hasEffectivePrivilege()) {
            return
        }
        if (isGeneralSwitchOn && isAdVersionSwitchOn && exitDetailSwitchCode == 1) {
            val today = DateUtils.getCurrentDate()
            // On the first call of a new day the entry and show counters reset to zero, so the
            // limits apply per calendar day.
            if (today != FzPref.getShowEnterCpDate()) {
                FzPref.setShowEnterCpDate(today)
                FzPref.setEnterDetailPageCount(0)
                FzPref.setShowEnterCpCount(0)
            }
            FzPref.setEnterDetailPageCount(FzPref.getEnterDetailPageCount() + 1)
            Log.d(TAG, "enterDetailPageCount: ${FzPref.getEnterDetailPageCount() % 2 != 0}")
            // The ad is tried on odd entries only, so entries 1, 3 and 5 qualify while 2 and 4 do
            // not, and only while fewer than three ads have been shown today.
            if (FzPref.getEnterDetailPageCount() % 2 != 0 && FzPref.getShowEnterCpCount() < 3) {
                "xk_enter_popup_cp_code".toAdConfig { adConfig ->
                    adConfig?.let {
                        it.toAdInfo().let { adInfo ->
                            val wrap = InteractionExpressWrap(adInfo, this, false)
                            // The show count goes up only when the ad actually appears, so a
                            // failed ad load does not use up the daily limit of three.
                            wrap.setOnShowCallback {
                                //展示动作 上报
                                MobTracker.trackShowCpCount(this@BaseActivity)
                                FzPref.setShowEnterCpCount(FzPref.getShowEnterCpCount() + 1)
                            }
                            wrap.showAd(300f, 0f, true)
                        }
                    }
                }
            }
        }
    }
}
