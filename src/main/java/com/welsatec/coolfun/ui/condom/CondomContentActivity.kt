/*
 * Shows one wallpaper combo set, taken from CondomListFragment.sourceFlow, as a two-column grid,
 * and lets the user collect it, open one picture's detail, or apply the set as wallpaper or face.
 * Applying goes through setWallpaperOrFace, which may gate the request behind an unlock dialog or
 * a VIP/buy dialog that leads to requestPay. WeChat payments report back through a local broadcast
 * to WechatPayReceiver. Alipay payments run on a worker thread and post their result to
 * AlipayHandler. Both success paths confirm the order, refresh user info, mark the source bought
 * and publish it back to sourceFlow. The receiver lives from onCreate to onDestroy.
 */
package com.welsatec.coolfun.ui.condom

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.isChargeEnabled
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.db.JlspDbHelper
import com.welsatec.coolfun.http.PayRepo
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.AlipayResult
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.http.bean.UserInfoResult
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.dialog.UnlockDialog
import com.welsatec.coolfun.ui.dialog.VipOrBuyDialog
import com.welsatec.coolfun.ui.main.face.QingService
import com.welsatec.coolfun.ui.permission.PermissionActivity
import com.welsatec.coolfun.ui.user.LoginActivity
import com.welsatec.coolfun.utils.AlipayUtils
import com.welsatec.coolfun.utils.UriUtils
import com.welsatec.coolfun.utils.formatNum
import com.welsatec.coolfun.utils.isVip
import com.welsatec.coolfun.utils.wallpaper.LiveWallpaperView
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper
import com.tencent.mm.opensdk.modelpay.PayReq
import databinding.ActivityCondomContentBinding
import databinding.ItemCondomBinding
import decoration.SpaceItemDecoration
import dialog.PayDialog
import download.VideoDownloader
import ext.singleClick
import helper.PictureHelper
import kotlinx.coroutines.launch
import org.json.JSONObject
import util.DateUtils
import util.PayTracker
import viewmodel.PicViewModel
import wallpaper.WallpaperLauncher
import java.io.File
import java.util.ArrayList

/**
 * Screen state is driven by sourceFlow, so every emission rebinds the header, the grid and the
 * click handlers.
 */
class CondomContentActivity: BaseActivity() {
    /**
     * Latest non-null source collected from sourceFlow; the payment success paths set haveBuyWall
     * on it and publish it again.
     */
    private var currentSource: SourceListResult?=null
    private var unlockDialog: UnlockDialog? = null
    /**
     * Set only by the download callback in setWp, from either a File or a Uri result, before it is
     * cached and applied.
     */
    private var downloadedFile: File? = null
    private var payReceiver: WechatPayReceiver? = null
    /**
     * Type codes passed from the two buttons through setWallpaperOrFace to setAction; a value
     * matching neither makes setAction do nothing.
     */
    private val wallpaperType = 1
    private val faceType = 2
    private val viewModel: PicViewModel by viewModels()


    /**
     * Inflated on first access, which happens through getBinding, so BaseActivity and this class
     * share one binding instance.
     */
    private val _binding: ActivityCondomContentBinding by lazy {
        ActivityCondomContentBinding.inflate(LayoutInflater.from(this))
    }

    private val currDateStr by lazy {
        DateUtils.getYearMonthDay()
    }

    private val pictureHelper by lazy {
        PictureHelper(this)
    }

    /**
     * Handles results from the WeChat SDK, which arrive as a local broadcast; it acts only when
     * FzApp.instance.payFrom is 2, which payWechat sets just before sending the request.
     */
    inner class WechatPayReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent)
            Log.d(TAG,"action: ${intent.action}")
            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    if (FzApp.instance.payFrom == 2) {
                        // A broadcast without errCode reads as 100 and falls into the else branch
                        // as a failure.
                        when (intent.getIntExtra("errCode", 100)) {
                            0 -> {
                                toast("支付成功", Toast.LENGTH_LONG)
                                PayTracker.trackPaySuccess(this@CondomContentActivity)
                                // The listener only fires once getOrderStatus has confirmed the
                                // order, so user info is not refreshed on the SDK's word alone.
                                getOrderStatus(object : BaseActivity.PayResultListener {
                                    override fun onPaySuccess() {
                                        refreshUserInfo()
                                        // User info is refreshed once right away and again after
                                        // 2000 ms through payHandler.
                                        payHandler.postDelayed({
                                            Log.d(TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                                            refreshUserInfo()
                                        }, 2000)
                                        // Marks the current set bought and publishes it to
                                        // sourceFlow; the bought label is shown here only when
                                        // charging is enabled.
                                        currentSource?.let {
                                            it.haveBuyWall=true
                                            CondomListFragment.sourceFlow.value = it
                                            _binding.tvBought.visibility = if (isChargeEnabled()) View.VISIBLE else View.GONE
                                        }
                                        // Tells the caller that something changed, so it can
                                        // refresh its own list.
                                        this@CondomContentActivity.setResult(Activity.RESULT_OK)
                                    }
                                })
                            }

                            -1 -> {
                                toast("支付异常", Toast.LENGTH_LONG)
                                PayTracker.trackPayFail(this@CondomContentActivity)
                            }

                            -2 -> {
                                // Only a cancel (-2) reports the pay status before the toast; -1
                                // and other codes just toast and track a failure.
                                reportPayStatus()
                                toast("取消支付", Toast.LENGTH_LONG)
                                PayTracker.trackPayFail(this@CondomContentActivity)
                            }

                            else -> {
                                toast("支付异常", Toast.LENGTH_LONG)
                                PayTracker.trackPayFail(this@CondomContentActivity)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Request code for WallpaperLauncher.startLiveWallpaper; onActivityResult matches it to record
     * a successful set.
     */
    private val wallpaperRequestCode = 107
    /**
     * The `what` value that payAlipay puts on its message and that AlipayHandler checks.
     */
    private val payMessageWhat = 1
    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * runs its messages on the main looper.
     */
    private val payHandler = AlipayHandler(this)

    @SuppressLint("HandlerLeak")
    class AlipayHandler(private val activity: CondomContentActivity):Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                activity.payMessageWhat -> {
                    // PayTask.payV2 returns a Map of strings, which payAlipay places in msg.obj;
                    // AlipayResult reads the status and result from it.
                    val payResult = AlipayResult(msg.obj as Map<String, String>)
                    val resultInfo = payResult.getResult()
                    val resultStatus = payResult.getResultStatus()
                    // "9000" takes the success path, "6001" reports the pay status and then fails,
                    // and any other status only fails.
                    when (resultStatus) {
                        "9000" -> {
                            Log.d(activity.TAG, "支付宝支付成功: ")
                            // The stored pay type is cleared only on the success path.
                            FzPref.payType = ""
                            activity.toast("支付成功")
                            PayTracker.trackPaySuccess(activity)
                            activity.getOrderStatus(
                                object : BaseActivity.PayResultListener {
                                    override fun onPaySuccess() {
                                        activity.refreshUserInfo()
                                        // The delayed second refresh is posted on this handler
                                        // itself.
                                        postDelayed({
                                            Log.d(
                                                activity.TAG,
                                                "支付成功后，延迟两个秒后，再次获取用户信息: "
                                            )
                                            activity.refreshUserInfo()
                                        }, 2000)
                                        // Same bought marking as the WeChat path, but without
                                        // touching the bought label directly.
                                        activity.currentSource?.let {
                                            it.haveBuyWall=true
                                            CondomListFragment.sourceFlow.value = it
                                        }
                                        activity.setResult(Activity.RESULT_OK)
                                    }
                                }
                            )

                        }

                        "6001" -> {
                            activity.reportPayStatus()
                            activity.toast("支付失败")
                            PayTracker.trackPayFail(activity)
                        }

                        else -> {
                            activity.toast("支付失败")
                            PayTracker.trackPayFail(activity)
                        }
                    }
                }

            }
        }
    }


    /**
     * Gives BaseActivity the lazily inflated binding.
     */
    override fun getBinding(): ActivityCondomContentBinding {
        return _binding
    }

    /**
     * Only the live wallpaper request with RESULT_OK is acted on; the result for setFace2's
     * request code is not handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult requestCode: $requestCode resultCode: $resultCode")
        if (requestCode == wallpaperRequestCode && resultCode == RESULT_OK) {
            FzPref.wallpaperSet = true
            toast("设置成功")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any payment can start, so a WeChat result broadcast is never missed
        // while the screen is alive.
        registerPayReceiver()

        _binding.btnBack.singleClick {
            onBackPressed()
        }
        val adapter = Adapter()
        // Two columns, with SpaceItemDecoration adding the spacing.
        _binding.rvPics.layoutManager = GridLayoutManager(this,2)
        _binding.rvPics.addItemDecoration(
            SpaceItemDecoration(
                14f,
            )
        )
        _binding.rvPics.adapter = adapter
        // Opens the detail screen with the tapped position and the tapped child item.
        adapter.itemClickListener = { index, it ->
            startActivity(
                Intent(
                    this,
                    CondomDetailActivity::class.java
                ).putExtra("condomIndex", index).putExtra("source", it)
            )
        }
        // Refresh the page whenever the selected combo changes
        lifecycleScope.launch {
            // A null emission closes the screen. Any other emission replaces currentSource and
            // reassigns every click handler, so the handlers always use the newest source.
            CondomListFragment.sourceFlow.collect {
                if (it == null) {
                    finish()
                    return@collect
                }
                currentSource = it
                Log.d(TAG, "id: ${currentSource?.id} haveBuy: ${currentSource?.haveBuyWall}")
                currentSource?.let { source ->
                    _binding.tvPicCount.setText("该套装包含以下${source.comboPicsUrl.size}张壁纸")
                    // The VIP badge shows for any useAccess other than 1, and only when charging
                    // is enabled; for example, useAccess 2 with charging on shows it, and
                    // useAccess 1 hides it.
                    _binding.picVip.visibility = if (source.useAccess!=1 && isChargeEnabled()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    _binding.tvBought.visibility = if (source.haveBuyWall && isChargeEnabled()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    Glide.with(this@CondomContentActivity).load(source.headimgurl).into(_binding.ivHead)
                    if(source.isCollect){
                        _binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
                    }else{
                        _binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
                    }
                    _binding.tvLikeNum.setText(formatNum(source.useNum)+"人喜欢")

                    // Toggles the collect state. collectNum is changed locally and the request is
                    // sent only when id is non-null, but the icon and isCollect flip either way.
                    _binding.btnCollect.singleClick {
                        if (source.isCollect) {
                            source.id?.let {
                                source.collectNum = source.collectNum - 1
                                collectWallpaper(
                                    source.wallType,
                                    it,
                                    source.cateId!!,
                                    false
                                )
                            }
                            _binding.btnCollect.setImageResource(R.drawable.ic_collect_0)
                        } else {
                            source.id?.let {
                                source.collectNum = source.collectNum + 1
                                collectWallpaper(
                                    source.wallType,
                                    it,
                                    source.cateId!!,
                                    true
                                )
                            }
                            _binding.btnCollect.setImageResource(R.drawable.ic_collect_1)
                        }
                        source.isCollect = !source.isCollect
                    }
                    // The grid content is replaced wholesale on every emission.
                    adapter.data.clear()
                    adapter.data.addAll(source.comboPicsUrl)
                    adapter.notifyDataSetChanged()

                    // URLs of the full-size images, in grid order, shared by both the face and the
                    // wallpaper actions.
                    val list = ArrayList<String>(source.comboPicsUrl.map {
                        it.oriImage
                    })
                    _binding.btnSetFace.singleClick {
                        // Use is reported before gating, so it is sent even if the user then
                        // declines to pay.
                        reportWallpaperUse(source.wallType, source.id!!, source.cateId!!)
                        setWallpaperOrFace(faceType, source,list)
                    }
                    _binding.btnSetPaper.singleClick {
                        reportWallpaperUse(source.wallType, source.id!!, source.cateId!!)
                        setWallpaperOrFace(wallpaperType, source,list)
                    }
                }
            }
        }

        // activeReport, payStatus and payClickActive are used without being defined in this class.
        activeReport()
        // Resets payStatus to false before observing, so the first value delivered to the observer
        // is false and does not mark the set bought.
        viewModel.payStatus.value=false
        viewModel.payStatus.observe(this) {
            Log.d(TAG,"payStatus: $it")
            // A true value refreshes the user and publishes the current source as bought.
            if(it){
                refreshUserInfo()
                currentSource?.let { source ->
                    source.haveBuyWall = true
                    CondomListFragment.sourceFlow.value = source
                }
            }
        }
    }

    /**
     * Sends the collect or uncollect request. Only errorCode 0 gives a toast and RESULT_OK; errors
     * are dropped, and the disposable is tracked through addRequest.
     */
    private fun collectWallpaper(wallType: Int, id: String, cateId: String, isCollect: Boolean) {
        val disposable = PicRepo.collectPic(wallType, id, cateId, isCollect).subscribe({
            if (it != null && it.errorCode == 0) {
                if (isCollect) {
                    toast("收藏成功")
                } else {
                    toast("取消收藏")
                }
                setResult(RESULT_OK)
            }
        }, {
        })
        addRequest(disposable)
    }

    /**
     * Fetches the source again by id and publishes the first returned item to sourceFlow; a null
     * id sends no request.
     */
    private fun refreshPaidWallpaper(source: SourceListResult) {
        Log.d(TAG, "支付成功的壁纸id: ${source.id}")
        source.id?.let { id ->
            val disposable = PicRepo.getWallpaperByIds(id, 1, 5).subscribe({
                if (it != null && it.errorCode == 0) {
                    it.result?.let { result ->
                        CondomListFragment.sourceFlow.value = result[0]
                    }
                }
            }, {
                Log.d(TAG, "getWallpaperList: ${it.message}")
            })
            addRequest(disposable)
        }
    }

    /**
     * Reports that a wallpaper was used; the outcome is only logged.
     */
    private fun reportWallpaperUse(wallType: Int, id: String, cateId: String) {
        val disposable = PicRepo.wpUseReport(wallType, id, cateId).subscribe({
            if (it.errorCode == 0) {
                Log.d(TAG, "上报成功: ")
            } else {
                Log.d(TAG, "上报错误: ")
            }
        }, {
            Log.d(TAG, "上报异常: ${it.message}")
        })
        addRequest(disposable)
    }

    /**
     * Decides whether to apply at once or to gate. With charging disabled, or for a VIP, or for a
     * set already bought, it goes straight to setAction. Otherwise useAccess picks the gate. For
     * example, a non-VIP with an unbought set and useAccess 3 sees VipOrBuyDialog.
     */
    private fun setWallpaperOrFace(type: Int, source: SourceListResult, list:List<String>) {
        Log.d(TAG, "setWpOrFace: ${source.haveBuyWall}")
        if(!isChargeEnabled()){
            setAction(type, source,list)
            return
        }
        if (!isVip() && !source.haveBuyWall) {
            if(!isChargeEnabled()){
                setAction(type, source,list)
            }else{
                // useAccess 0 shows nothing and applies nothing.
                when (source.useAccess) {
                    0 -> {

                    }

                    1 -> {
                        // A stored unlock record for this id means the set was already unlocked,
                        // so it is applied without the dialog.
                        if (pictureHelper.findUnlockRecord(source.id!!) == null) {
                            showJlspDialog(type, source,list)
                        } else {
                            setAction(type, source,list)
                        }
                    }

                    2, 3 -> {
                        if (isVip() || source.haveBuyWall) {
                            setAction(type, source,list)
                        } else {
                            val vipOrBuyDialog = VipOrBuyDialog.newInstance(source)
                            // The VIP and buy buttons both lead to the same requestPay call with
                            // the dialog's source.
                            vipOrBuyDialog.setOnVipClick { sourceListResult ->
                                payClickActive()
                                requestPay(sourceListResult)
                            }
                            vipOrBuyDialog.setOnBuyClick { sourceListResult ->
                                payClickActive()
                                requestPay(sourceListResult)
                            }
                            vipOrBuyDialog.show(supportFragmentManager, "vip_or_buy")
                        }
                    }
                }
            }
        } else {
            setAction(type, source,list)
        }
    }

    /**
     * Reads the stored user info JSON. userType 0 goes to LoginActivity; any other type gets the
     * WeChat/Alipay choice, using the source's productId and orderTypeId.
     */
    private fun requestPay(source: SourceListResult) {

        val userInfoResult: UserInfoResult = Gson().fromJson<UserInfoResult>(
            FzPref.userInfo,
            UserInfoResult::class.java
        )
        if (userInfoResult.userType == 0) {
            startActivity(
                Intent(
                    this,
                    LoginActivity::class.java
                )
            )
        } else {
                val payDialog = PayDialog.newInstance()
                payDialog.setOnWechatPay {
                    payWechat(source.productId, source.orderTypeId)
                }
                payDialog.setOnAlipay {
                    payAlipay(source.productId, source.orderTypeId)
                }
                payDialog.show(supportFragmentManager, "PayDialog")
        }


    }

    /**
     * Sends the wallpaper type to setWp and the face type to setFace2.
     */
    private fun setAction(type:Int, source: SourceListResult, list:List<String>) {
        if (type == wallpaperType) {
            setWp(source,list)
        } else if (type == faceType) {
            setFace2(list)
        }
    }

    /**
     * Hands the URL list to QingService through a static setter, then starts PermissionActivity
     * with the given extra and request code.
     */
    private fun setFace2(list: List<String>) {
        QingService.setPicList(list)
        startActivityForResult(
            Intent(this,PermissionActivity::class.java).putExtra("serviceType", 14),
            10096
        )
    }

    /**
     * Stores the whole list for combo playback, but downloads only the first picture, reusing a
     * cached local copy when the stored path still exists.
     */
    private fun setWp(source: SourceListResult, list:List<String>) {
        FzPref.comboPicList = list
        // The cache key is the first picture's original-image URL.
        val filePath = FzPref.getCachePath(source.comboPicsUrl[0].oriImage)
        if(File(filePath).exists()){
            useWp(File(filePath))
        }else{
            showProgressDialog()
            VideoDownloader.getInstance().download(
                source.comboPicsUrl[0].oriImage,
                this,
                Environment.DIRECTORY_DOWNLOADS
            ) { status, file, percent, currentDownProgress, totalProgress ->
                Log.d(TAG, "download currentDownProgress: $currentDownProgress totalProgress: $totalProgress status: ${status}")
                // Status 1 hides the progress dialog and applies the file; other statuses are only
                // logged.
                when (status) {
                    1 -> {
                        hideProgressDialog()
                        if(file is File){
                            downloadedFile = file
                            Log.d(TAG,"file filePath: ${file.absolutePath}")
                        }else if(file is Uri){
                            var path=UriUtils.getPath(this@CondomContentActivity,file as Uri)
                            Log.d(TAG,"uri filePath: $path")
                            downloadedFile = File(path)
                        }
                        downloadedFile?.let {
                            // Records the local path, so the next set of this combo skips the
                            // download.
                            FzPref.putCachePath(source.comboPicsUrl[0].oriImage, it.absolutePath)
                            useWp(it)
                        }
                    }
                }
            }
        }

    }

    /**
     * Writes the prefs that the live wallpaper reads, with comboIndex at 0 so playback starts at
     * the first picture. firstSetDate is written only once. A running live wallpaper is cleared
     * before the picker is launched with wallpaperRequestCode.
     */
    private fun useWp(file: File) {
        FzPref.wallpaperPath = file.absolutePath
        FzPref.isVideoWallpaper = false
        FzPref.isComboWallpaper = true
        FzApp.instance.wallpaperUpdated = true
        if (FzPref.firstSetDate.isEmpty()) {
            FzPref.firstSetDate = DateUtils.getYearMonthDay()
        }
        FzPref.comboIndex = 0
        val liveWallpaperRunning = LiveWallpaperView.isRunning(this)
        Log.d(TAG, "liveWallpaperRunning: $liveWallpaperRunning")
        if (liveWallpaperRunning) {
            clearWallpaper()
        }
        WallpaperLauncher.startLiveWallpaper(this, wallpaperRequestCode)
    }

    /**
     * The unlock dialog offers paying, which goes to requestPay, or the video path, which applies
     * the set directly.
     */
    private fun showJlspDialog(wallpaperType: Int, source: SourceListResult, list:List<String>) {
        JlspDbHelper.showUnlockDialog(this, source,object : JlspDbHelper.UnlockListener {
            override fun moneyClick(sourceListResult: SourceListResult) {
                payClickActive()
                requestPay(sourceListResult)
            }
            override fun videoClick() {
                setAction(wallpaperType,source,list)
            }

        })
    }

    /**
     * Grid adapter over the combo's child pictures; the activity fills data and calls
     * notifyDataSetChanged itself.
     */
    class Adapter:RecyclerView.Adapter<Adapter.CondomViewHolder>(){
        var data = ArrayList<SourceListResult.CondomChild>()
        var itemClickListener: ((Int, SourceListResult.CondomChild) -> Unit)? = null
        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: CondomViewHolder, position: Int) {

            val item=data[position]

            val binding=holder.binding

            Glide.with(binding.root).load(item.thumbUrl).into(binding.ivPic)

            // The click passes the position and item captured at bind time.
            holder.itemView.singleClick { itemClickListener?.invoke(position,item) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CondomViewHolder {
            val binding= ItemCondomBinding.inflate(LayoutInflater.from(parent.context), parent,false)
            return CondomViewHolder(binding)
        }

        class CondomViewHolder(val binding: ItemCondomBinding):RecyclerView.ViewHolder(binding.root){
        }
    }

    /**
     * Does nothing if the receiver was never created.
     */
    private fun unregisterPayReceiver() {
        payReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    }

    /**
     * Needs a configured WeChat API and an installed client. When the server answers code 0, it
     * stores the order for getOrderStatus, sets payFrom to 2 so WechatPayReceiver accepts the
     * reply, and builds a PayReq from the body JSON.
     */
    private fun payWechat(productId:Int, orderTypeId:Int) {
         val iwxapi = FzApp.instance.wxApi
        if (iwxapi != null) {
            if (!iwxapi.isWXAppInstalled) {
                toast("请先安装微信客户端")
            } else {
                val disposable = PayRepo.pay(productId, orderTypeId,FzPref.userId,"WECHAT").subscribe({
                    if (it != null) {
                        //处理支付结果
                        if (it.code == 0) {
                            it.data?.let { payData ->
                                FzPref.hasPayOrder = true
                                orderId = payData.orderId
                                orderPayType = "WECHAT"
                                FzPref.payType = "WECHAT"
                                FzApp.instance.payFrom = 2
                                payData.body?.let { data ->
                                    val jsonObject = JSONObject(data)
                                    // org.json's getString throws JSONException when a key is
                                    // missing.
                                    val appid = jsonObject.getString("appid")
                                    val partnerid = jsonObject.getString("partnerid")
                                    val prepayid = jsonObject.getString("prepayid")
                                    val noncestr = jsonObject.getString("noncestr")
                                    val timestamp = jsonObject.getString("timestamp")
                                    val packageStr = jsonObject.getString("package")
                                    val sign = jsonObject.getString("sign")
                                    Log.d(
                                        TAG,
                                        "appid: $appid partnerid:$partnerid prepayid:$prepayid noncestr:$noncestr timestamp:$timestamp packageStr:$packageStr"
                                    )
                                    val payReq = PayReq()
                                    payReq.appId=appid
                                    payReq.partnerId=partnerid
                                    payReq.prepayId=prepayid
                                    payReq.nonceStr=noncestr
                                    payReq.timeStamp=timestamp
                                    payReq.packageValue=packageStr
                                    payReq.sign=sign
                                    FzApp.instance.wxApi?.sendReq(payReq)
                                }
                            }
                        } else {
                            toast("微信支付异常: ${it.code}")
                        }
                    }

                }, {
                    Log.d(TAG, "微信支付接口调用失败: ${it.message}")

                })
                addRequest(disposable)
            }
        }
    }

    /**
     * Creates an Alipay order on the server. PayTask.payV2 blocks, so it runs on a new thread, and
     * its result map is posted to payHandler with payMessageWhat to be handled on the main thread.
     */
    private fun payAlipay(productId:Int, orderTypeId:Int) {
        if(AlipayUtils.isAlipayInstalled(this)){
            val disposable = PayRepo.pay(productId, orderTypeId,FzPref.userId,"ALIPAY").subscribe({
                if (it != null) {
                    //处理支付结果
                    if (it.code == 0) {
                        it.data?.let { payData ->
                            FzPref.hasPayOrder = true
                            // orderId and orderPayType are stored for getOrderStatus, which
                            // AlipayHandler calls on success.
                            orderId = payData.orderId
                            orderPayType = "ALIPAY"
                            FzPref.payType = "ALIPAY"
                            payData.body?.let {
                                Thread{
                                    val alipay = PayTask(
                                        this
                                    )
                                    val result = alipay.payV2(it, true)
                                    val msg = Message()
                                    msg.what = payMessageWhat
                                    msg.obj = result
                                    payHandler.sendMessage(msg)
                                }.start()
                            }
                        }


                    } else {
                        toast("支付宝支付异常: ${it.code}")
                    }
                }
            }, {
                Log.d(TAG, "支付宝支付接口调用失败: ${it.message}")

            })
            addRequest(disposable)

        }else{
            toast("请先安装支付宝")
        }
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent in this process with this action reach
     * the receiver.
     */
    private fun registerPayReceiver() {

        payReceiver = WechatPayReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.welsatec.coolfun.wechat.pay")
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver!!, intentFilter)

    }

    /**
     * Pairs with registerPayReceiver in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterPayReceiver()
    }


}
