/*
 * Provides a shared base for the app's screens: onCreate shows the layout from getBinding, makes
 * the status bar transparent, and registers two receivers, one for connectivity changes and one
 * for local token broadcasts. Network calls started here or in subclasses go through addRequest
 * into one CompositeDisposable, which onDestroy disposes. A token-invalid broadcast clears the
 * stored token and runs guestLogin, which on success stores a new token and calls refreshUserInfo.
 * The class also handles storage permission requests, an interstitial ad on entry, one-time
 * activation reports and order status calls.
 */
package com.welsatec.coolfun.ui.base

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

import com.google.gson.Gson
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.ad.isCpAdEnabled
import com.welsatec.coolfun.ad.isEnterPopupEnabled
import com.welsatec.coolfun.ad.isPayClickActive
import com.welsatec.coolfun.ad.isWechatClickActive
import com.welsatec.coolfun.ad.isWechatDetailActive
import com.welsatec.coolfun.ad.cpAdMode
import com.welsatec.coolfun.ad.loadAd
import com.welsatec.coolfun.ad.toAdHolder
import com.welsatec.coolfun.config.AppEnterConfig
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.PayRepo
import com.welsatec.coolfun.http.UserRepo
import com.welsatec.coolfun.ui.dialog.PermissionRetryDialog
import com.welsatec.coolfun.utils.isBlocked
import com.welsatec.coolfun.utils.showMessage
import com.umeng.message.PushAgent

import common.Analytics
import common.DateHelper

import dialog.LoadingDialog
import dialog.ProgressDialog

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.coroutines.launch

import report.ActiveReporter

import ads.CpAdDialog

/**
 * Subclasses must implement getBinding. onCreate calls it once, after the task-root check, to set
 * the content view.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Stays null when onCreate finishes early. The unregister step checks for null, so onDestroy
     * still works in that case.
     */
    private var userStatusReceiver: UserStatusReceiver? = null

    /**
     * Uses the runtime class, so log lines name the concrete subclass rather than BaseActivity.
     */
    val TAG = this::class.java.simpleName

    abstract fun getBinding(): ViewBinding

    /**
     * Created only in onCreate. Until then, addRequest stores nothing, and the subscription is
     * never tied to this screen's lifetime.
     */
    private var reqContainer: CompositeDisposable? = null

    /**
     * Holds only the most recent caller of requestPermission. A second call replaces the first,
     * and onRequestPermissionsResult reports only to the latest one.
     */
    private var permissionCallback: PermissionCallback? = null

    /**
     * onRequestPermissionsResult compares against this code, so results for other request codes
     * pass through untouched.
     */
    private val REQUEST_STORAGE_PERMISSION_CODE = 999

    /**
     * These are per-instance guards. Each listener body below sends its reports only once, even if
     * onDesktopIconStart fires again on the same activity.
     */
    private var activeRequestSucc = false
    private var specialActiveRequestSucc = false

    /**
     * The progress dialog that was last shown. showProgressDialog replaces it, and
     * hideProgressDialog dismisses it but keeps the reference.
     */
    private var pDialog: ProgressDialog? = null

    /**
     * Set by subclasses. Whenever orderPayType is non-empty, orderId must be non-null, because
     * getOrderStatus and reportPayStatus unwrap it with !!.
     */
    var orderId:String? = null
    var orderPayType:String? = null

    /**
     * Set to true when a guest login starts. It goes back to false only after a successful
     * response that carries a token.
     */
    private var autoGuestLogin = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 检查是否已经有其他活动在运行
        if (!isTaskRoot) {
            val intent = intent
            val intentAction = intent.action
            // This branch applies only when the screen is not the task root and was started by a
            // launcher MAIN intent.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                intentAction != null && intentAction == Intent.ACTION_MAIN
            ) {
                // Returning here skips everything below. No layout is set, neither receiver is
                // registered, and reqContainer stays null.
                finish()
                return
            }
        }
        setContentView(getBinding().root)

        // SYSTEM_UI_FLAG_ constants are distinct bits, so + acts like a bitwise or. With the
        // default isDarkStatus() == true, the status bar gets dark icons and content draws under
        // it. Otherwise content still draws full screen, with stable insets and no
        // light-status-bar flag.
        window.decorView.systemUiVisibility =
            if (isDarkStatus()) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR + View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN else View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN + View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT

        // This must exist before any addRequest call made from a subclass's onCreate after
        // super.onCreate.
        reqContainer = CompositeDisposable()

        val b = NetWorkChangeBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // The receiver lives only in the local b. The observer below is therefore the only place
        // that unregisters it.
        registerReceiver(b, intentFilter)

        // Only ON_DESTROY does anything. It removes the connectivity receiver registered just
        // above.
        lifecycle.addObserver(LifecycleEventObserver { source: LifecycleOwner, event: Lifecycle.Event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {}
                Lifecycle.Event.ON_START -> {}
                Lifecycle.Event.ON_RESUME -> {}
                Lifecycle.Event.ON_PAUSE -> {}
                Lifecycle.Event.ON_STOP -> {}
                Lifecycle.Event.ON_DESTROY -> {
                    unregisterReceiver(b)
                }
                Lifecycle.Event.ON_ANY -> {}
            }
        })

        if (AppEnterConfig.isPushEnabled()){
            PushAgent.getInstance(this).onAppStart()
        }

        // Registered last. onDestroy undoes this through unregisterUserStatusBroadcast.
        registerUserStatusBroadcast()

    }

    /**
     * Disposing the container stops every pending request added through addRequest, so their
     * callbacks no longer run on this destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()

        unregisterUserStatusBroadcast()

        reqContainer?.dispose()

    }


    /**
     * Scans every network on each connectivity broadcast. For example, if Wi‑Fi drops while mobile
     * data is still connected, the loop returns at the mobile entry and no toast appears. The
     * toast shows only when no entry is CONNECTED, including when the array is empty.
     */
    inner class NetWorkChangeBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            //获取所有网络连接的信息
            val networkInfos = connectivityManager.allNetworkInfo

            //通过循环将网络信息逐个取出来
            for (i in networkInfos.indices) {
                //获取当前网络状态，如果为连接状态则直接返回
                if (NetworkInfo.State.CONNECTED == networkInfos[i].state) {
                    return
                }
            }
            toast("当前无网络连接")
        }
    }

    /**
     * Override to return false to get the status bar flags without
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
     */
    open fun isDarkStatus(): Boolean {
        return true
    }


    fun addRequest(disposable: Disposable) {
        reqContainer?.add(disposable)
    }

    /**
     * Launching in lifecycleScope runs the toast on the main thread. That lets receivers and Rx
     * callbacks call this method, and the launch is cancelled once the activity is destroyed. A
     * null message shows nothing.
     */
    fun toast(message: String?) {
        lifecycleScope.launch {
            message?.let {
                Toast.makeText(this@BaseActivity, it, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun toast(message: String?, duration: Int) {
        lifecycleScope.launch {
            message?.let {
                Toast.makeText(this@BaseActivity, it, duration).show()
            }
        }
    }

    /**
     * One LoadingDialog per activity, created on first use and reused by every show and dismiss
     * call.
     */
    private val loading: LoadingDialog by lazy {
        LoadingDialog()
    }

    /**
     * The isAdded check stops the same fragment from being shown twice while it is already
     * attached.
     */
    fun showLoading(cancelable: Boolean = false) {
        if (!loading.isAdded) {
            with(loading) {
                isCancelable = cancelable
                show(supportFragmentManager, "loading")
            }
        }
    }

    /**
     * dismissAllowingStateLoss lets this run even after the activity state has been saved.
     */
    fun dismissLoading() {
        if (loading.isAdded) {
            loading.dismissAllowingStateLoss()
        }
    }

    /**
     * Returns true only when v is a non-null EditText and the touch falls outside its window
     * rectangle. For example, an EditText at (100, 200) with size 300×50 covers x 100–400 and y
     * 200–250. A tap at (50, 220) returns true. The edges are exclusive, so x exactly 100 also
     * counts as outside.
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left: Int = leftTop.get(0)
            val top: Int = leftTop.get(1)
            val bottom: Int = top + v.getHeight()
            val right: Int = left + v.getWidth()
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
            // 保留点击EditText的事件
        }
        return false
    }

    /**
     * On ACTION_DOWN, the keyboard is hidden when the touch lands outside the focused EditText,
     * and then normal dispatch follows. v!! holds because isShouldHideInput returns true only for
     * a non-null view. Other actions go to the window first and fall back to onTouchEvent.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            if (isShouldHideInput(v, ev)) {
                val imm: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v!!.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }

    /**
     * Reacts to only the two token actions registered in registerUserStatusBroadcast. Any other
     * action is logged and ignored.
     */
    inner class UserStatusReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, "onReceive: ${intent?.action}")

            intent?.let {
                it.action?.let {
                    when(it){
                        "com.welsatec.coolfun.token.invalid" -> {
                            Log.d(TAG, "token过期: ")
                            // The token must be cleared before guestLogin runs, because guestLogin
                            // returns immediately while a non-empty token is stored.
                            FzPref.setToken("")
                            guestLogin()
                        }
                        "com.welsatec.coolfun.token.forbidden" -> {
                            Log.d(TAG, "当前用户被禁用: ")
                            // A forbidden user is only shown a message. The token and login state
                            // are left unchanged.
                            showMessage(this@BaseActivity, "当前用户被禁用")
                        }
                    }
                }
            }

        }
    }


    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this app process, not system-wide
     * intents.
     */
    private fun registerUserStatusBroadcast() {
        userStatusReceiver = UserStatusReceiver()
        val filter = IntentFilter().apply {
            addAction("com.welsatec.coolfun.token.invalid")
            addAction("com.welsatec.coolfun.token.forbidden")
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(userStatusReceiver!!, filter)
    }

    private fun unregisterUserStatusBroadcast() {
        userStatusReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    }

    /**
     * Two checks keep this from repeating: a login already in flight, or a token that is already
     * stored.
     */
    private fun guestLogin() {
        if (autoGuestLogin){
            return
        }
        // A non-empty stored token ends the call without any request.
        if (FzPref.token().isNotEmpty()){
            return
        }
        Log.d(TAG, "guestLogin: ${FzPref.deviceId()}")
        // Set before subscribing, so a second token-invalid broadcast arriving during the request
        // does not start another login.
        autoGuestLogin = true
        addRequest(
            UserRepo.login("","","",0)
                .subscribe({
                    it?.let {
                        // Error code 0 means success. Only then is the result saved as the token
                        // and the user info refreshed. Any other code is just logged.
                        if (it.getErrorCode() == 0){
                            it.getResult()?.let { data ->
                                FzPref.setToken( data)
                                refreshUserInfo()
                                autoGuestLogin = false
                            }
                        } else {
                            Log.d(TAG, "token过期 游客登录失败 code: ${it.getErrorCode()} message: ${it.getErrorMsg()}")
                        }
                    }
                }, {
                    Log.d(TAG, "token过期 游客登录失败: ${it.message}")
                })
        )
    }

    /**
     * Tracks entries per day through FzPref. The first call on a new day resets both counters.
     * Entries 1, 3, 5… are odd and may show the ad, while even entries never do. detailCount grows
     * only when an ad is closed, so after three closed ads no more appear that day.
     */
    fun showEnterDetailCpAd() {
        if (isBlocked()) return
        if (!isCpAdEnabled() || isEnterPopupEnabled().not() || cpAdMode() != 1) {
            return
        }
        val today = DateHelper.today()
        val isSameDay = today == FzPref.lastActiveDate()
        if (!isSameDay) {
            FzPref.setLastActiveDate(today)
            FzPref.setEnterCount(0)
            FzPref.setDetailCount(0)
        }
        FzPref.setEnterCount(FzPref.enterCount() + 1)
        // This is a Boolean that is true on odd-numbered entries, not a count.
        val enterDetailPageCount = FzPref.enterCount() % 2 != 0
        Log.d(TAG, "enterDetailPageCount: ${enterDetailPageCount}")
        // 奇数次进入且当天展示不足 3 次时弹出插屏广告
        if (enterDetailPageCount && FzPref.detailCount() < 3) {
            "xk_enter_popup_cp_code".loadAd {
                it?.toAdHolder()?.let {adHolder ->
                    CpAdDialog(
                        adHolder,
                        this,
                        false
                    ).apply {
                        // The closed-ad count is increased in the close listener, so an ad that
                        // fails to load or show does not use up the daily limit.
                        setOnCloseListener {
                            Analytics.reportCpShow(this@BaseActivity)
                            // 广告展示计数
                            FzPref.setDetailCount(FzPref.detailCount() + 1)
                        }
                        show(300f, 0f, true)
                    }
                }
            }
        }
    }

    /**
     * If the permission is already granted, the callback gets true at once. Otherwise, the first
     * request ever sets the stored flag and asks directly. Later requests show
     * PermissionRetryDialog first, and only its retry action calls requestStoragePermission.
     */
    fun requestPermission(permissionCallback: PermissionCallback) {
        this.permissionCallback = permissionCallback
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (FzPref.isPermissionRetryShown()) {
                val dialog = PermissionRetryDialog.newInstance()
                dialog.setRetryCallback {
                    requestStoragePermission()
                }
                dialog.show(supportFragmentManager, "PermissionRetryDialog")
            } else {
                FzPref.setPermissionRetryShown(true)
                requestStoragePermission()
            }
        } else {
            permissionCallback.onResult(true)
        }
    }

    /**
     * When a rationale should be shown, this opens a dialog that leads to app settings instead of
     * the system prompt. Neither button on that dialog calls permissionCallback. Otherwise the
     * system prompt answers through onRequestPermissionsResult.
     */
    private fun requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "shouldShowRequestPermissionRationale: ${ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)}")
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val dialog = AlertDialog.Builder(this)
                    .setTitle("设置权限")
                    .setMessage("没有权限，请打开文件存储权限")
                    .setPositiveButton("去设置") { dialog, which ->
                        toSetPermission()
                    }
                    .setNegativeButton("取消", null)
                    .create()
                dialog.show()
            } else {
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_STORAGE_PERMISSION_CODE)
            }
        } else {
            permissionCallback?.onResult(true)
        }
    }

    /**
     * Opens this app's details page in system settings, where the user can grant the permission by
     * hand.
     */
    private fun toSetPermission() {
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    /**
     * Only the first permission and result are checked, matching the single-item array sent by
     * requestStoragePermission. Anything else, including a denial, reports false.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE_PERMISSION_CODE) {
            // 请求被中断时数组为空，按获取失败处理
            if (permissions.isNotEmpty() && grantResults.isNotEmpty() &&
                permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "读写权限获取成功: ")
                permissionCallback?.onResult(true)
            } else {
                Log.d(TAG, "读写权限获取失败: ")
                showMessage(this, "文件权限获取失败")
                permissionCallback?.onResult(false)
            }
        }
    }

    /**
     * Acts only when the wechat-click node is enabled. The stored reported flag limits this node
     * to one specialActiveReport call.
     */
    fun wechatClickActive() {
        Log.d("active_log", "特殊节点 wechatClickActiveReport: ${isWechatClickActive()} wechatDetailActiveReport: ${isWechatDetailActive()} payClickActiveReport: ${isPayClickActive()}")
        if (isWechatClickActive()){
            if (!AppEnterConfig.isWechatActiveReported()){
                AppEnterConfig.setWechatActiveReported(true)
                specialActiveReport()
            }
        }
    }

    /**
     * Same pattern as wechatClickActive, but for the wechat-detail node and its own reported flag.
     */
    fun wechatDetailActive() {
        Log.d("active_log", "特殊节点 wechatClickActiveReport: ${isWechatClickActive()} wechatDetailActiveReport: ${isWechatDetailActive()} payClickActiveReport: ${isPayClickActive()}")
        if (isWechatDetailActive()){
            if (!AppEnterConfig.isWechatDetailActiveReported()){
                AppEnterConfig.setWechatDetailActiveReported(true)
                specialActiveReport()
            }
        }
    }

    /**
     * Same pattern again, for the pay-click node.
     */
    fun payClickActive() {
        Log.d("active_log", "特殊节点 wechatClickActiveReport: ${isWechatClickActive()} wechatDetailActiveReport: ${isWechatDetailActive()} payClickActiveReport: ${isPayClickActive()}")
        if (isPayClickActive()){
            if (!AppEnterConfig.isPayActiveReported()){
                AppEnterConfig.setPayActiveReported(true)
                specialActiveReport()
            }
        }
    }

    /**
     * The app-wide flag means only the first special node reached adds a listener. The other nodes
     * then do nothing here. The reports are sent later, when FzApp calls onDesktopIconStart.
     */
    private fun specialActiveReport() {
        // 特殊节点激活上报补偿
        if (!FzApp.instance().isSpecialActiveReported()){
            FzApp.instance().setSpecialActiveReported(true)
            FzApp.instance().addListener(object : FzApp.FzAppListener {
                override fun onFirstOpen() {
                }

                override fun onDesktopIconStart() {
                    Log.d("active_log", "specialActiveRequestSucc: ${specialActiveRequestSucc}")
                    if (!specialActiveRequestSucc) {
                        specialActiveRequestSucc = true
                        // 激活上报
                        Log.d("active_log", "特殊节点 onDesktopIconStart补偿: ")
                        // The desktop-icon and app-start reports always go first. The permission
                        // reports need the special node setting to be on. The union-id report is
                        // checked on its own.
                        ActiveReporter.reportDesktopIconStart(this@BaseActivity)
                        ActiveReporter.reportAppStart(this@BaseActivity)
                        if (AppEnterConfig.isSpecialNodeEnabled()) {
                            if (AppEnterConfig.needPermissionReport()) {
                                Log.d("active_log", "特殊节点 onAfferPermission补偿上报: ")
                                ActiveReporter.reportPermissionGranted(this@BaseActivity)
                            }
                            if (AppEnterConfig.needDeniedPermissionReport()) {
                                Log.d("active_log", "特殊节点 onAfferPermissionNotGranted补偿上报: ")
                                ActiveReporter.reportPermissionNotGranted(this@BaseActivity)
                            }
                        }
                        if (AppEnterConfig.needUnionIdReport()) {
                            Log.d("active_log", "特殊节点 onAfferGetUnionId补偿上报: ")
                            ActiveReporter.reportUnionId(this@BaseActivity)
                        }
                    }
                }
            })
        }
    }

    /**
     * Marks the normal activation as reported before checking the special nodes. If any special
     * node is enabled, this returns without adding a listener, and reporting is left to the node
     * methods and specialActiveReport.
     */
    fun activeReport() {
        if (AppEnterConfig.isActiveReported() || AppEnterConfig.isDetailActiveReported()){
            return
        }
        AppEnterConfig.setActiveReported(true)
        Log.d("active_log", "正常上报 wechatClickActiveReport: ${isWechatClickActive()} wechatDetailActiveReport: ${isWechatDetailActive()} payClickActiveReport: ${isPayClickActive()}")
        if (isWechatClickActive() || isWechatDetailActive() || isPayClickActive()){
            return
        }
        FzApp.instance().addListener(object : FzApp.FzAppListener {
            override fun onFirstOpen() {
            }

            // Sends the same set of reports, in the same order, as the listener in
            // specialActiveReport, but is guarded by activeRequestSucc.
            override fun onDesktopIconStart() {
                Log.d("active_log", "requestSucc: ")
                if (!activeRequestSucc) {
                    activeRequestSucc = true
                    // 激活上报
                    Log.d("active_log", "非进入开屏页立即上报 首次进入详情页 onDesktopIconStart补偿: ")
                    ActiveReporter.reportDesktopIconStart(this@BaseActivity)
                    ActiveReporter.reportAppStart(this@BaseActivity)
                    if (AppEnterConfig.isSpecialNodeEnabled()) {
                        if (AppEnterConfig.needPermissionReport()) {
                            Log.d("active_log", "非进入开屏页立即上报 首次进入详情页 onAfferPermission补偿上报: ")
                            ActiveReporter.reportPermissionGranted(this@BaseActivity)
                        }
                        if (AppEnterConfig.needDeniedPermissionReport()) {
                            Log.d("active_log", "非进入开屏页立即上报 首次进入详情页 onAfferPermissionNotGranted补偿上报: ")
                            ActiveReporter.reportPermissionNotGranted(this@BaseActivity)
                        }
                    }
                    if (AppEnterConfig.needUnionIdReport()) {
                        Log.d("active_log", "非进入开屏页立即上报 首次进入详情页 onAfferGetUnionId补偿上报: ")
                        ActiveReporter.reportUnionId(this@BaseActivity)
                    }
                }
            }
        })
    }

    /**
     * Does nothing while orderPayType is empty or null. onComplete runs after any response,
     * whatever its code or status, but it is not called when the request throws.
     */
    fun getOrderStatus(orderStatusListener: OrderStatusListener){
        if (!TextUtils.isEmpty(orderPayType)){
            addRequest(
                PayRepo.getOrderStatus(FzPref.token(),orderPayType!!,orderId!!)
                    .subscribe({
                        if(it.code == 0){
                            it.data?.let {orderData->
                                if (orderData.status){
                                    Log.d(TAG, "订单支付成功: ")
                                }else {
                                    Log.d(TAG, "订单支付失败: ")
                                }
                            }
                        }else {
                            Log.d(TAG, "获取订单状态失败 错误码: ${it.code}")
                        }
                        orderStatusListener.onComplete()
                    },{
                        Log.d(TAG, "获取订单状态接口异常: ")
                    })
            )
        }
    }

    /**
     * Sends the report and forgets it. The outcome is only logged, and nothing is called back.
     */
    fun reportPayStatus(){
        if (!TextUtils.isEmpty(orderPayType)){
            addRequest(
                PayRepo.reportPayStatus(FzPref.token(),orderPayType!!,orderId!!)
                    .subscribe({
                        if(it.code == 0){
                            Log.d(TAG, "reportPayStatus: 上报成功")
                        }else {
                            Log.d(TAG, "reportPayStatus: 上报失败")
                        }
                    },{
                        Log.d(TAG, "reportPayStatus: 上报失败")
                    })
            )
        }
    }

    /**
     * Any earlier dialog is dismissed and dropped first, so only one progress dialog is ever
     * tracked.
     */
    fun showProgressDialog(){
        pDialog?.let {
            it.dismissAllowingStateLoss()
            pDialog = null
        }
        pDialog = ProgressDialog()
        pDialog?.show(supportFragmentManager, "progress")
    }

    fun hideProgressDialog(){
        pDialog?.let {
            it.dismissAllowingStateLoss()
        }
    }

    /**
     * Receives true when the permission is already granted or granted through the system prompt,
     * and false only from onRequestPermissionsResult.
     */
    interface PermissionCallback {
        fun onResult(granted: Boolean)
    }

    /**
     * Serializes the result object with Gson and stores the JSON through FzPref. A null response
     * or result leaves the stored info unchanged, and errors are only logged.
     */
    fun refreshUserInfo() {
        addRequest(
            UserRepo.getUserInfo()
                .subscribe({ userInfoResponse ->
                    userInfoResponse?.let {
                        it.getResult()?.let {
                            val gson = Gson()
                            val jsonResult: String = gson.toJson(it)
                            FzPref.setUserInfo(jsonResult)
                            Log.d(TAG, "jsonResult: $jsonResult")
                        }
                    }
                }, { error ->
                    Log.d(TAG, "获取用户信息失败: ${error.message}")
                })
        )
    }

    /**
     * Called by getOrderStatus once a response arrives, whether the order succeeded or not.
     */
    interface OrderStatusListener{
        fun onComplete()
    }

}
