/*
 * Shows one charging-animation wallpaper passed in through the intent's "result" extra. It lets
 * the user like the wallpaper, download its original image or set it as the charging animation,
 * and sells access to it through WeChat Pay or Alipay. Both action buttons go through
 * requestPermission and then setChargeAnim, which chooses between downloadOriginal, an unlock
 * dialog and a VIP-or-buy dialog based on the general switch, user privilege, haveBuyWall and
 * useAccess. downloadOriginal compresses the original into a local file whose path FzPref stores
 * under the oriImage URL, and loadOriginalState reads that same key to choose between the local
 * file and a remote preview. WeChat results arrive as a local broadcast and Alipay results as a
 * Handler message, and onActivityResult uses the request code to decide whether the scene JSON is
 * saved.
 */
package com.welsatec.fz.ui.main.f_charge

import android.annotation.SuppressLint
import android.animation.Animator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.welsatec.push.FzApp
import com.welsatec.push.R
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.GlideHelper
import com.welsatec.fz.config.PermissionPref
import com.welsatec.fz.config.ReportPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.storage.db.JlspDbHelper
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.AlipayResult
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.PayBean
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.dialog.PayChannelDialog
import com.welsatec.fz.ui.dialog.UnlockDialog
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.ui.permission.PermissionActivity
import com.welsatec.fz.ui.search.SearchActivity2
import com.welsatec.fz.ui.setting.SettingActivity
import com.welsatec.fz.ui.user.LoginActivity
import com.welsatec.fz.utils.DateUtils
import com.welsatec.fz.utils.DisplayUtil
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.NetworkUtils
import com.welsatec.fz.utils.PackageUtils
import com.welsatec.fz.utils.PermissionChecker
import com.welsatec.fz.utils.PreventDoubleClickListener
import com.welsatec.fz.utils.formatCount
import com.welsatec.fz.utils.density
import com.welsatec.fz.utils.getScreenHeight
import com.welsatec.fz.utils.getScreenWidth
import com.welsatec.fz.utils.showToast
import com.welsatec.fz.utils.wallpaper.LiveWallpaperView
import com.welsatec.fz.widget.FlowLayoutManager
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.utils.bitmap.SaveBitmapCallBack
import com.tencent.mm.opensdk.modelpay.PayReq
import com.zxy.tiny.Tiny
import ui.binding.ActivityChargePicDetailBinding
import ui.binding.ItemTagBinding
import java.io.File
import java.io.IOException
import java.util.Calendar
import org.json.JSONObject
import viewmodel.PayStatusViewModel

class ChargePicDetailActivity : BaseActivity() {

    /**
     * Created in registerPayReceiver during onCreate and removed in onDestroy; it is kept here so
     * that the same instance can be unregistered from LocalBroadcastManager.
     */
    private var payReceiver: PayResultReceiver? = null
    /**
     * Inflated once on first access; every view reference in this class goes through this single
     * binding.
     */
    override val binding: ActivityChargePicDetailBinding by lazy {
        ActivityChargePicDetailBinding.inflate(LayoutInflater.from(this))
    }
    private val equestCode = 666
    /**
     * Request code for the PermissionActivity launch in openChargeAnimSetting; onActivityResult
     * matches it to decide whether to save the scene.
     */
    private val permissionRequestCode = 667
    /**
     * Request code for the SettingActivity launch; that result only reports the switch state and
     * saves nothing.
     */
    private val settingRequestCode = 668
    /**
     * The wallpaper being shown, read from the "result" extra. The pay flows set its haveBuyWall
     * flag in place and the like toggle changes its counts. saveChargeAnimData serializes whatever
     * state it holds at that moment.
     */
    private var sourceResult: SourceListResult? = null
    private var category: CategoryData? = null
    private var unlockDialog: UnlockDialog? = null


    /**
     * The resultCode is ignored, because both branches re-read the real state after the launched
     * screen closes. The scene is saved only when both PermissionPref flags are set and the
     * overlay and storage-read permissions are actually granted; if any of the four is missing,
     * nothing is written.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == permissionRequestCode) {
            val hasOverlay = PermissionChecker.hasOverlayPermission(this)
            val hasReadStorage = LiveWallpaperView.hasReadStoragePermission(this)
            if (PermissionPref.isFloatingStatus() && PermissionPref.isLockStatus() && hasOverlay && hasReadStorage) {
                toast("设置成功")
                saveChargeAnimData()
            } else {
                Log.d(TAG, "onRequestPermissionsResult: ")
                toast("部分权限未开启，设置失败")
            }

        } else if (requestCode == settingRequestCode) {
            // Returning from SettingActivity only reports whether the switch is now on. The user
            // has to tap the set button again to reach the permission flow that saves the scene.
            if (FzPref.isChargeAnimSwitch()) {
                toast("充电动画开关打开成功")
            }else{
                toast("充电动画开关打开失败")
            }
        }
    }

    /**
     * Order matters here. The pay receiver is registered before any pay dialog can open,
     * sourceResult is read from the intent before bindResultViews and the click handlers use it,
     * and payStatus is reset before it is observed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobTracker.trackEnterCharge(this)
        MobTracker.trackEnterAllDetail(this)

        binding.tvTime.text = DateUtils.getTimeText()
        binding.tvDate.text = DateUtils.getDateText() + "  " + DateUtils.getWeekText()
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so one is added; in March the field is 2 and this yields
        // 3.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val dateString = DateUtils.getDayInfo(year.toString(), month.toString(), day.toString())
        binding.tvDayInfo.text = dateString
        //底部安全距离
        val bottomMarginVal = (DisplayUtil.getRealScreenHeight() / 2400f * 660).toInt()
        Log.d(TAG, "bottomMarginVal: $bottomMarginVal")
        val layoutParams = binding.layoutBottom.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.bottomMargin = bottomMarginVal
        // Assigning layoutParams back is what makes the view request a new layout; changing the
        // margin on the object alone would not re-measure it.
        binding.layoutBottom.layoutParams = layoutParams

        registerPayReceiver()
        binding.ivBack.setOnClickListener {

            finish()
        }
        binding.btnDownload.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                MobTracker.trackUseFunc(this@ChargePicDetailActivity)
                // The use report needs wallType and cateId to be non-null whenever id is, since
                // the !! calls throw otherwise. It is sent before permission is asked, so it goes
                // out even if the user then denies.
                if (sourceResult != null) {
                    if (sourceResult?.id != null) {
                        reportWallUse(sourceResult?.wallType!!, sourceResult!!.id!!, sourceResult!!.cateId!!)
                    }
                }
                requestPermission(object : BaseActivity.PermissionCallback {
                    override fun onResult(granted: Boolean) {
                        if (granted) {

                            // If a path is cached under the oriImage key and that file still
                            // exists, the original is already downloaded and only a toast is
                            // shown. Otherwise setChargeAnim(true) runs the access checks and
                            // saves the original to the album. Nothing happens when oriImage is
                            // null.
                            sourceResult?.let {
                                if (it.oriImage != null) {
                                    val stringPref = FzPref.getStringPref(it.oriImage!!)
                                    if (File(stringPref).exists()) {
                                        this@ChargePicDetailActivity.showToast("目前已经是高清原图")
                                    }else{
                                        setChargeAnim(true)
                                    }
                                }
                            }
                        } else {
                            this@ChargePicDetailActivity.showToast("未允许文件读写权限，无法下载壁纸")
                        }
                    }
                })
            }
        })
        binding.btnSetCharge.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                MobTracker.trackEvent(this@ChargePicDetailActivity,"charge_show_click")
                MobTracker.trackUseFunc(this@ChargePicDetailActivity)
                MobTracker.trackUseFuncCount(this@ChargePicDetailActivity)
                if (sourceResult != null) {
                    if (sourceResult?.id != null) {
                        reportWallUse(sourceResult?.wallType!!, sourceResult!!.id!!, sourceResult!!.cateId!!)
                    }
                }
                // Uses the same permission gate as the download button, but setChargeAnim(false)
                // ends in openChargeAnimSetting instead of saving to the album.
                requestPermission(object : BaseActivity.PermissionCallback {
                    override fun onResult(granted: Boolean) {
                        if (granted) {
                            setChargeAnim(false)
                        } else {
                            this@ChargePicDetailActivity.showToast("未允许文件读写权限，无法设置充电动画")
                        }
                    }
                })
            }
        })
        // Each extra is read twice: once to test for null and once to cast. If "result" is
        // missing, sourceResult stays null, no views are bound, and both buttons do nothing after
        // permission is granted.
        if (intent.getSerializableExtra("category") != null) {
            category = intent.getSerializableExtra("category") as CategoryData
        }
        if (intent.getSerializableExtra("result") != null) {
            sourceResult = intent.getSerializableExtra("result") as SourceListResult
            // The detail report is sent only when the wallpaper carries an id.
            if (sourceResult!!.id != null) {
                reportData(sourceResult!!.id!!, sourceResult!!.wallType)

            }
            bindResultViews(sourceResult!!)
        }
        activeReport()
        // LiveData hands its current value to a new observer once the activity starts. Setting
        // false first means the observer sees false at once, and only a later true triggers a
        // refresh.
        getPayViewModel().payStatus.value = false
        getPayViewModel().payStatus.observe(this, Observer {
            Log.d(TAG, "payStatus: $it")
            // A true value refreshes the user and marks the wallpaper bought in memory, which lets
            // a later setChargeAnim go straight to downloadOriginal.
            if (it == true) {
                refreshUserInfo()
                sourceResult?.haveBuyWall = true


            }
        })
        showEnterDetailCpAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pay receiver so LocalBroadcastManager stops delivering to this finished
        // activity.
        unregisterPayReceiver()
    }

    /**
     * The delegated property's getter would compile to getPayViewModel(), the same JVM signature
     * as the function below, so the getter is renamed to avoid the clash.
     */
    @get:JvmName("payViewModelDelegate")
    private val payViewModel:PayStatusViewModel by viewModels()

    private fun getPayViewModel():PayStatusViewModel{
        return payViewModel
    }
    /**
     * A fire-and-forget use report: the reply is only logged, and the Disposable is passed to
     * addRequest.
     */
    private fun reportWallUse(wallType:Int,wallId: String,cateId:String) {

        val disposable = PicRepo.wpUseReport(wallType,wallId,cateId)
            .subscribe({ bean ->
                if(bean!!.errorCode==0){
                    Log.d(TAG, "上报成功: ")
                }else{
                    Log.d(TAG, "上报错误: ")
                }
            }) { throwable ->

                Log.d(TAG, "上报异常: " + throwable.message)
            }
        addRequest(disposable)
    }

    /**
     * Sends the detail-view report and sets ReportPref's detail flag only when errorCode is 0; any
     * other code or an error is only logged.
     */
    private fun reportData(id:String,wallType:Int) {

        val disposable = PicRepo.dataReportNew(id, wallType)
            .subscribe({ bean ->
                if(bean!!.errorCode==0){
                    ReportPref.setReportJtDetail(true)
                    Log.d(TAG, "上报成功: ")
                }else{
                    Log.d(TAG, "上报错误: ")
                }
            }) { throwable ->

                Log.d(TAG, "上报异常: " + throwable.message)
            }
        addRequest(disposable)
    }

    /**
     * Binds every view that depends on the wallpaper and wires up the like toggle and the tag
     * list. It runs from onCreate, and loadOriginalState is called again after a successful
     * download to swap in the local file.
     */
    private fun bindResultViews(result: SourceListResult) {
        loadOriginalState(result)
        if (result.headimgurl != null) {
            GlideHelper.with(binding.ivAvatar.context)
                .load(result.headimgurl).placeholder(R.drawable.ic_default_avatar)
                .error(R.drawable.ic_default_avatar).transform(
                    MultiTransformation(CircleCrop())
                ).into(binding.ivAvatar)
        }
        binding.tvCollectNum.text = formatCount(result.collectNum)
        binding.tvLikeNum.text = formatCount(result.useNum) + "\n人喜欢"
        binding.lottieLike.setAnimation("like.json")
//收藏动态背景设置s
        binding.layoutCollect.setOnClickListener {
            if (result.isCollect) {
                MobTracker.trackEvent(this, "dynamic_cancel_collect")
                if (result?.id != null) {
                    result.collectNum--
                    binding.tvCollectNum.text = formatCount(result.collectNum)
                    collectPic(result.wallType, result.id!!, result.cateId!!, false)
                }
                binding.lottieLike.visibility = View.INVISIBLE

                binding.tvCollect.setTextColor(resources.getColor(R.color.white))
            } else {
                MobTracker.trackEvent(this, "dynamic_collect")
                if (result?.id != null) {
                    result.collectNum++
                    binding.tvCollectNum.text = formatCount(result.collectNum)
                    collectPic(result.wallType, result.id!!, result.cateId!!, true)
                }
                binding.lottieLike.visibility = View.VISIBLE

                // Old listeners are cleared first so that each tap adds exactly one. The layout
                // stays unclickable from playAnimation until onAnimationEnd re-enables it, which
                // blocks a second toggle mid-animation.
                binding.lottieLike.removeAllAnimatorListeners()
                binding.lottieLike.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {

                    }

                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        binding.layoutCollect.isClickable = true
                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                })
                binding.lottieLike.playAnimation()
                binding.layoutCollect.isClickable = false
                binding.tvCollect.setTextColor(resources.getColor(R.color.color_FF0041))
            }
            result.isCollect = !result.isCollect
        }
//收藏动态背景设置e
//收藏默认状态设置s
        if (result.isCollect) {
            binding.tvCollect.setTextColor(resources.getColor(R.color.color_FF0041))
        } else {
            binding.tvCollect.setTextColor(resources.getColor(R.color.white))
        }
//收藏默认状态设置e
        binding.picVip.visibility =
            if (result.useAccess == 1 || !isGeneralSwitchOn) View.GONE else View.VISIBLE
        // The VIP mark above is hidden when useAccess is 1 or the general switch is off. The
        // bought badge needs both haveBuyWall and the switch on, so with the switch off neither
        // shows.
        binding.tvBought.visibility =
            if (result.haveBuyWall && isGeneralSwitchOn) View.VISIBLE else View.GONE
        if (result.title != null) {
            Log.d(TAG, "title: " + title)
            binding.tvTitle.text = result.title!!
        }
        // The guide image comes from the app-wide float pop config, which may be null. Tapping it
        // only logs the event and shows a not-ready toast.
        GlideHelper.with(this).load(FzApp.instance.getFloatPop()?.guideImage).into(binding.icShell)
        //周边商品
        binding.icShell.setDebouncedClickListener {
            MobTracker.logEvent(this, false, "peripheral_products_click")
            toast("感谢您的支持，当前功能尚未完成，敬请期待")

        }

        // The last two arguments are 10 scaled by density(), for example 30 at density 3.0,
        // truncated by toInt.
        binding.rvTags.layoutManager = FlowLayoutManager(
            1,
            (density() * 10).toInt(),
            (density() * 10).toInt()
        )
        val tagAdapter = TagAdapter()
        // Tapping a tag opens SearchActivity2 with that tag's text as the "keyword" extra.
        tagAdapter.itemClickListener = {

            startActivity(
                Intent(
                    this@ChargePicDetailActivity,
                    SearchActivity2::class.java
                ).putExtra(
                    "keyword",
                    it
                )
            )
        }
        // Keywords are comma separated, so "a,b" becomes two tags. Null keywords give no tags,
        // while an empty string gives one empty tag. The list is filled before the adapter is
        // attached, so no change notification is needed.
        tagAdapter.tags.addAll(result.keywords?.split(",")?.toMutableList().orEmpty())
        binding.rvTags.adapter = tagAdapter
    }

    /**
     * A nested (not inner) adapter for the keyword chips. It holds no activity reference and
     * reports taps only through itemClickListener, which the activity sets.
     */
    class TagAdapter : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {

        val tags = arrayListOf<String>()
        var itemClickListener: ((String) -> Unit)? = null

        class TagViewHolder(val binding: ItemTagBinding) : RecyclerView.ViewHolder(binding.root) {
        }

        override fun getItemCount(): Int {

            return tags.size
        }

        /**
         * The click lambda is set on every bind and captures this position's tag, so a recycled
         * holder never reports the tag it showed before.
         */
        override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
            val tag = tags[position]
            holder.binding.tv.text = tag
            holder.binding.tv.setDebouncedClickListener{
                itemClickListener?.invoke(tag)

            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
            val binding = ItemTagBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return TagViewHolder(binding)
        }

    }

    /**
     * Sends a like or unlike. The toast appears only for errorCode 0, but setResult(RESULT_OK) is
     * set for any non-null reply, so the caller can tell that something changed. A failed call is
     * only logged.
     */
    private fun collectPic(wallType:Int,wallId: String,cateId:String,collect: Boolean) {

        val disposable = PicRepo.collectPic(wallType,wallId,cateId,collect)
            .subscribe({ bean ->

                bean?.let {
                    if (it.errorCode == 0) {
                        if(collect){
                            toast("收藏成功")
                        }else{
                            toast("取消收藏")
                        }

                    }
                    setResult(Activity.RESULT_OK)
                }
            }) { throwable ->

                Log.d(TAG, "收藏 取消收藏失败: " + throwable.message)
            }
        addRequest(disposable)
    }



    /**
     * Does nothing when payReceiver is null.
     */
    private fun unregisterPayReceiver() {
        payReceiver?.let {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(it)

        }

    }

    /**
     * Listens in-process only, through LocalBroadcastManager. The action added here and the one
     * PayResultReceiver switches on must stay identical, or results are either not delivered or
     * ignored.
     */
    private fun registerPayReceiver() {
        payReceiver = PayResultReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.welsatec.coolfun.wechat.pay")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(payReceiver!!, intentFilter)
    }

    /**
     * Chooses the image source from the path FzPref keeps under the oriImage URL. An existing
     * local file is shown center-cropped at screen size, with the label marked as downloaded and
     * the bar hidden; otherwise detailUrl is loaded with progress. When oriImage is null nothing
     * is loaded.
     */
    private fun loadOriginalState(result: SourceListResult) {
        result.oriImage?.let {
            val stringPref = FzPref.getStringPref(it)
            val chargeAnimImage = File(stringPref)
            if (chargeAnimImage.exists()) {

                binding.tvDownload.text = "已下载"
                binding.progressBar.visibility = View.GONE
                GlideHelper.with(this)
                    .load(chargeAnimImage).apply(
                        RequestOptions()
                            .error(R.drawable.pic_list_default)
                            .placeholder(R.drawable.pic_list_default)
                            .centerCrop().override(getScreenWidth(this), getScreenHeight(this))
                    ).into(binding.ivPic)
            } else {
                binding.tvDownload.text = "下载原图"
                result.detailUrl?.let { url ->
                    binding.ivPic
                        .error(R.drawable.pic_list_default)
                        .placeholder(R.drawable.pic_list_default)
                        .centerCrop().load(url, R.drawable.pic_list_default
                        ) { success, progress, bytesRead, contentLength ->
                            if (success) {
                                // The bar stays visible, showing the latest progress value, until
                                // a success call hides it.
                                binding.progressBar.visibility = View.GONE
                            } else {
                                binding.progressBar.visibility = View.VISIBLE
                                binding.progressBar.progress = progress
                            }
                        }
                }

            }

        }

    }

    /**
     * Handles WeChat pay results. It acts only when FzApp.instance.tempCount is 1, which
     * startWechatPay sets just before sending the pay request; otherwise the broadcast is ignored.
     */
    inner class PayResultReceiver : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent
        ) {
            Log.d(TAG, "action: " + intent.toString() + ".action")
            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    if (FzApp.instance.tempCount == 1) {
                        // A missing errCode defaults to 100, which falls into the else branch like
                        // any other unknown code. Only -2 also calls reportPayStatus before its
                        // toast.
                        val errCode = intent.getIntExtra("errCode", 100)
                        when (errCode) {
                            0 -> {
                                toast("支付成功", 1)
                                MobTracker.trackPaySucc(this@ChargePicDetailActivity)
                                // When getOrderStatus completes, the wallpaper is marked bought,
                                // the badge is shown at once and RESULT_OK is set. refreshUserInfo
                                // then runs again 2000 ms later through payHandler.
                                getOrderStatus(object : BaseActivity.OrderStatusListener {
                                    override fun onComplete() {
                                        payHandler.postDelayed({
                                            Log.d(
                                                TAG,
                                                "支付成功后，延迟两个秒后，再次获取用户信息: "
                                            )
                                            refreshUserInfo()
                                        }, 2000)

                                        sourceResult?.haveBuyWall = true
                                        binding.tvBought.visibility = View.VISIBLE
                                        setResult(Activity.RESULT_OK)
                                    }
                                })


                            }
                            -1 -> {
                                toast("支付异常", 1)
                                MobTracker.trackPayFail(this@ChargePicDetailActivity)
                            }
                            -2 -> {
                                reportPayStatus()
                                toast("取消支付", 1)
                                MobTracker.trackPayFail(this@ChargePicDetailActivity)
                            }
                            else -> {
                                toast("支付异常", 1)
                                MobTracker.trackPayFail(this@ChargePicDetailActivity)
                            }
                        }
                    }


                }
            }

        }
    }

    /**
     * Decides whether the original may be downloaded. With the general switch off it always calls
     * downloadOriginal. With the switch on, privilege or an earlier purchase leads to
     * downloadOriginal; otherwise useAccess chooses: 1 shows the unlock options, and 2 or 3 show
     * VipOrBuyDialog. Any other useAccess value does nothing. Example: switch on, no privilege,
     * not bought and useAccess 3 gives the dialog.
     */
    private fun setChargeAnim(saveToAlbum: Boolean) {
        sourceResult?.let {
            if (!isGeneralSwitchOn) {
                downloadOriginal(saveToAlbum, it)
            } else {
                if (UserHolder.hasEffectivePrivilege() || it.haveBuyWall) {
                    downloadOriginal(
                        saveToAlbum,
                        it
                    )
                } else {
                    if (isGeneralSwitchOn) {
                        when (it.useAccess) {
                            1 -> {

                                showUnlockOptions(saveToAlbum, it)

                            }
                            3 -> {
                                if (UserHolder.hasEffectivePrivilege() || it.haveBuyWall) {

                                    downloadOriginal(
                                        saveToAlbum,
                                        it
                                    )
                                } else {
                                    // When the dialog's onDismiss runs, the wallpaper is marked
                                    // bought in memory and the badge is shown; the download itself
                                    // waits for the next tap.
                                    VipOrBuyDialog.newInstance(it).apply {
                                        onDismiss = {
                                            sourceResult?.haveBuyWall = true
                                            binding.tvBought.visibility = View.VISIBLE
                                        }
                                    }.show(supportFragmentManager, "vip_or_buy")
                                }
                            }
                            // Handled the same way as useAccess 3.
                            2 -> {
                                if (UserHolder.hasEffectivePrivilege() || it.haveBuyWall) {

                                    downloadOriginal(
                                        saveToAlbum,
                                        it
                                    )
                                } else {
                                    VipOrBuyDialog.newInstance(it).apply {
                                        onDismiss = {
                                            sourceResult?.haveBuyWall = true
                                            binding.tvBought.visibility = View.VISIBLE
                                        }
                                    }.show(supportFragmentManager, "vip_or_buy")
                                }

                            }

                        }

                    } else {
                        downloadOriginal(
                            saveToAlbum,
                            it
                        )
                    }
                }
            }
        }
    }

    /**
     * Offers two unlock paths. The videoClick choice calls downloadOriginal directly. The money
     * choice leads to login or the pay channel dialog, and after payment the user must tap again
     * to download.
     */
    private fun showUnlockOptions(saveToAlbum: Boolean, result: SourceListResult) {
        JlspDbHelper.showPicUnlockDialog(this, result, object : JlspDbHelper.PicUnlockListener {
            override fun moneyClick(result: SourceListResult) {
                payClickActive()
                checkLoginAndPay(result)
            }

            override fun videoClick() {
                downloadOriginal(saveToAlbum, result)
            }
        })
    }

    /**
     * A user whose userType is 0 is sent to login instead of paying. getUser() must be non-null
     * here, or the !! throws.
     */
    private fun checkLoginAndPay(result: SourceListResult) {
        if (UserHolder.getUser()!!.userType == 0) {
            //登录注册
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            showMemberPayDialog(result)
        }
    }

    /**
     * Both pay channels use the wallpaper's productId and orderTypeId; the dialog only forwards
     * which channel was picked.
     */
    private fun showMemberPayDialog(result: SourceListResult) {
        PayChannelDialog.newInstance().apply {
            wechatCallback = {
                startWechatPay(result.productId, result.orderTypeId)
            }
            alipayCallback = {
                payAlipay(
                    result.productId,
                    result.orderTypeId
                )
            }
        }.show(supportFragmentManager, "PayDialog")
    }

    /**
     * Turns the original image into a local file, then either saves it to the album or opens the
     * charge animation setup. With no network it returns silently, without a toast. If the cached
     * file already exists, setup opens directly even when saveToAlbum is true.
     */
    private fun downloadOriginal(saveToAlbum: Boolean, result: SourceListResult) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return
        }
        val stringPref = FzPref.getStringPref(result.oriImage)
        val chargeAnimImage = File(stringPref)
        if (chargeAnimImage.exists()) {
            openChargeAnimSetting()
            return
        }
        // The progress dialog is hidden at the start of the compress callback, so it closes on
        // success and failure alike.
        showProgressDialog()
        // Compresses with full-colour ARGB_8888 at quality 90. The source is the oriImage URI, so
        // oriImage must be non-null here.
        val options = Tiny.FileCompressOptions()
        options.config = Bitmap.Config.ARGB_8888
        options.quality = 90

        Log.d(TAG, "screenWidth: " + getScreenWidth(this) + " screenHeight: " + getScreenHeight(this))
        Tiny.getInstance().source(Uri.parse(result.oriImage!!)).asFile()
            .withOptions(options).compress { isSuccess, bitmap, outfile, t ->
                hideProgressDialog()
                if (isSuccess) {
                    Log.d(TAG, "outfile: $outfile")
                    // The stored path, keyed by the oriImage URL, is what loadOriginalState and
                    // the download button check later. Saving it first makes the following
                    // loadOriginalState switch the view to the local file.
                    FzPref.putStringPref(result.oriImage!!, outfile)
                    loadOriginalState(result)
                    if (saveToAlbum) {
                        // Saves the compressed bitmap into the public DCIM directory with the
                        // given name prefix. Each callback posts its toast through runOnUiThread,
                        // so the toast runs on the main thread whichever thread calls back.
                        EasyPhotos.saveBitmapToDir(
                            this, Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM
                            ).path, "cloudwp_", bitmap, true,
                            object :
                                SaveBitmapCallBack {
                                override fun onCreateDirFailed() {
                                    Log.d(TAG, "onCreateDirFailed: ")
                                    this@ChargePicDetailActivity.runOnUiThread {
                                        this@ChargePicDetailActivity.showToast("下载原图失败")
                                    }
                                }

                                override fun onIOFailed(e: IOException?) {
                                    Log.d(TAG, "onIOFailed: ")
                                    this@ChargePicDetailActivity.runOnUiThread {
                                        this@ChargePicDetailActivity.showToast("下载原图失败")
                                    }
                                }

                                override fun onSuccess(dir: File?) {
                                    Log.d(TAG, "onSuccess: " + dir?.absolutePath)
                                    this@ChargePicDetailActivity.runOnUiThread {
                                        this@ChargePicDetailActivity.showToast("下载原图成功")
                                    }
                                }
                            })
                    } else {
                        openChargeAnimSetting()
                    }

                } else {
                    this.showToast("下载原图失败")
                }
            }
    }

    /**
     * With the charge switch already on, PermissionActivity opens with serviceType 2, and its
     * result can save the scene. With the switch off, SettingActivity opens instead, and its
     * result saves nothing.
     */
    private fun openChargeAnimSetting() {
        if (FzPref.isChargeAnimSwitch()) {
            startActivityForResult(
                Intent(this@ChargePicDetailActivity, PermissionActivity::class.java).putExtra("serviceType",2),
                permissionRequestCode
            )
        } else {
            startActivityForResult(
                Intent(
                    this@ChargePicDetailActivity,
                    SettingActivity::class.java
                ), settingRequestCode
            )

        }
    }

    /**
     * Stores the whole current sourceResult as Gson JSON, including in-memory changes such as
     * haveBuyWall and the like count; nothing is stored when it is null.
     */
    private fun saveChargeAnimData() {
        val scene = sourceResult
        if (scene != null) {
            val sceneJson = Gson().toJson(scene)
            FzPref.setChargeAnimData(sceneJson)
        }
    }

    /**
     * Receives Alipay results posted from the payAlipay worker thread. The no-argument Handler
     * binds to the looper of the thread that builds it, and payHandler is built during activity
     * construction, so messages are handled on the main thread.
     */
    @SuppressLint("HandlerLeak")
    inner class AlipayHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == alipayWhat) {
                // msg.obj is the map returned by payV2. resultStatus "9000" is the only value
                // treated as success. "6001" also calls reportPayStatus before the failure toast,
                // and any other status only shows the failure toast.
                val result: MutableMap<String, String> = msg.obj as MutableMap<String, String>
                val alipayResult = AlipayResult(result)
                alipayResult.result
                val status = alipayResult.resultStatus
                if (status == "9000") {
                    Log.d(TAG, "支付宝支付成功: ")
                    // Clears the unpaid type that payAlipay set, then confirms the order. After
                    // getOrderStatus completes, the wallpaper is marked bought, RESULT_OK is set,
                    // and refreshUserInfo runs again 2000 ms later.
                    FzPref.setUnpaidType("")
                    toast("支付成功")
                    MobTracker.trackPaySucc(this@ChargePicDetailActivity)
                    getOrderStatus(object : BaseActivity.OrderStatusListener {
                        override fun onComplete() {
                            postDelayed({
                                Log.d(
                                    TAG,
                                    "支付成功后，延迟两个秒后，再次获取用户信息: "
                                )
                                refreshUserInfo()
                            }, 2000)

                            sourceResult?.haveBuyWall = true
                            binding.tvBought.visibility = View.VISIBLE
                            setResult(Activity.RESULT_OK)
                        }

                    })


                } else if (status == "6001") {
                    reportPayStatus()
                    toast("支付失败")
                    MobTracker.trackPayFail(this@ChargePicDetailActivity)
                } else {
                    toast("支付失败")
                    MobTracker.trackPayFail(this@ChargePicDetailActivity)
                }
            }
        }
    }

    /**
     * Message code shared by payAlipay and AlipayHandler; handleMessage ignores any other what
     * value.
     */
    private val alipayWhat = 1
    /**
     * Both pay paths use it to delay the second refreshUserInfo, and payAlipay uses it to bring
     * the result back from its worker thread.
     */
    private val payHandler = AlipayHandler()

    /**
     * Creates a WECHAT order on the server and hands the signed fields to the WeChat SDK. Nothing
     * happens when wxApi is null, and a missing WeChat app only shows a toast.
     */
    private fun startWechatPay(productId: Int, orderTypeId: Int) {
        val wxApi = FzApp.instance.wxApi
        if (wxApi != null) {
            if (wxApi.isWXAppInstalled) {
                val disposable =
                    PayRepo.pay(
                        productId,
                        orderTypeId,
                        FzPref.getReportInfoUnionid(),
                        "WECHAT"
                    )
                        .subscribe({ bean: PayBean? ->
                            bean?.let {
                                if (it.code == 0) {
                                    it.data?.run {
                                        // The order id, pay type, unpaid type and tempCount are
                                        // all set before sendReq, so PayResultReceiver acts on the
                                        // broadcast that follows and the order can be checked.
                                        FzPref.setAlreadyInitiatePayment(true)
                                        this@ChargePicDetailActivity.orderId = this.orderId
                                        orderPayType = "WECHAT"
                                        FzPref.setUnpaidType("WECHAT")
                                        FzApp.instance.tempCount = 1

                                        if (this.body != null) {
                                            // The body is a JSON object whose appid, partnerid,
                                            // prepayid, noncestr, timestamp, package and sign
                                            // fields are copied one to one into PayReq. getString
                                            // throws JSONException if any of them is missing.
                                            val jsonObject = JSONObject(this.body)
                                            val appid: String = jsonObject.getString("appid")
                                            val partnerid: String =
                                                jsonObject.getString("partnerid")
                                            val prepayid: String =
                                                jsonObject.getString("prepayid")
                                            val noncestr: String =
                                                jsonObject.getString("noncestr")
                                            val timestamp: String =
                                                jsonObject.getString("timestamp")
                                            val packageStr: String =
                                                jsonObject.getString("package")
                                            val sign: String = jsonObject.getString("sign")
                                            Log.d(
                                                TAG,
                                                "appid: $appid partnerid:$partnerid prepayid:$prepayid noncestr:$noncestr timestamp:$timestamp packageStr:$packageStr sign:$sign"
                                            )
                                            val payReq = PayReq()
                                            payReq.appId = appid
                                            payReq.partnerId = partnerid
                                            payReq.prepayId = prepayid
                                            payReq.nonceStr = noncestr
                                            payReq.timeStamp = timestamp
                                            payReq.packageValue = packageStr
                                            payReq.sign = sign
                                            FzApp.instance.wxApi?.sendReq(payReq)

                                        }
                                    }
                                } else {
                                    toast("微信支付异常: " + it.code)
                                }
                            }
                        }) { error: Throwable ->
                            Log.d(
                                TAG,
                                "微信支付接口调用失败: " + error.message
                            )
                        }
                addRequest(disposable)
            } else {
                toast("请先安装微信客户端")
            }
        }
    }

    /**
     * Follows the same server order flow as startWechatPay, but for ALIPAY. It does not set
     * tempCount, because the result returns through payHandler rather than the broadcast receiver.
     */
    private fun payAlipay(productId: Int, orderTypeId: Int) {
        if (!PackageUtils.isAlipayInstalled(this)) {
            toast("请先安装支付宝")
            return
        }

        val disposable = PayRepo.pay(productId, orderTypeId, FzPref.getReportInfoUnionid(), "ALIPAY")
            .subscribe({ bean ->
                bean?.let {
                    if (it.code == 0) {
                        it.data?.run {
                            FzPref.setAlreadyInitiatePayment(true)
                            this@ChargePicDetailActivity.orderId = this.orderId
                            orderPayType = "ALIPAY"
                            FzPref.setUnpaidType("ALIPAY")
                            if (this.body != null) {
                                // payV2 blocks until the Alipay flow ends, so it runs on a new
                                // thread, and the result map is sent to payHandler for handling on
                                // the main thread.
                                Thread {
                                    val payTask = PayTask(this@ChargePicDetailActivity)
                                    val result = payTask.payV2(this.body, true)
                                    val msg = Message()
                                    msg.what = alipayWhat
                                    msg.obj = result
                                    payHandler.sendMessage(msg)
                                }.start()
                            }

                        }
                    } else {
                        toast("支付宝支付异常: " + it.code)
                    }
                }
            }) { error: Throwable ->
                Log.d(
                    TAG,
                    "支付宝支付接口调用失败: " + error.message
                )
            }
        addRequest(disposable)
    }
}
