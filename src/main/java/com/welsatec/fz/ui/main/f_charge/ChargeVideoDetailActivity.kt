/*
 * Shows one charging-animation video item on a detail screen and lets the user collect it, tap its
 * tags to search, download it, or set it as the charging animation. onCreate reads a
 * SourceListResult from the intent, binds its metadata, and builds a looping CustomVideoView that
 * plays a downloaded copy when one exists and otherwise streams through the proxy cache. Both
 * action buttons ask for permission and then call checkChargeAnim, which gates access by
 * isGeneralSwitchOn, useAccess, privilege and haveBuyWall before playOrDownload fetches the file.
 * Paid unlocks use WeChat Pay, whose result comes back as a local broadcast, or Alipay, whose
 * blocking call runs on a worker thread and posts to AlipayHandler; both end in getOrderStatus and
 * a callback that marks the item bought.
 */
package com.welsatec.fz.ui.main.f_charge

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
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
import com.welsatec.fz.http.bean.HomePop
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.dialog.DownloadDialog
import com.welsatec.fz.ui.dialog.PayChannelDialog
import com.welsatec.fz.ui.dialog.UnlockDialog
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.ui.permission.PermissionActivity
import com.welsatec.fz.ui.search.SearchActivity2
import com.welsatec.fz.ui.setting.SettingActivity
import com.welsatec.fz.ui.user.LoginActivity
import com.welsatec.fz.utils.DateUtils
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.NetworkUtils
import com.welsatec.fz.utils.PackageUtils
import com.welsatec.fz.utils.PermissionChecker
import com.welsatec.fz.utils.PreventDoubleClickListener
import com.welsatec.fz.utils.download.DownloadManager
import com.welsatec.fz.utils.formatCount
import com.welsatec.fz.utils.getScreenHeight
import com.welsatec.fz.utils.density
import com.welsatec.fz.utils.showToast
import com.welsatec.fz.utils.wallpaper.LiveWallpaperView
import com.welsatec.fz.widget.FlowLayoutManager
import com.welsatec.fz.widget.video.CustomVideoView
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import databinding.ChargeVideoDetailBinding
import ui.binding.ItemTagBinding
import java.io.File
import java.util.Calendar
import org.json.JSONObject
import viewmodel.PayStatusViewModel

class ChargeVideoDetailActivity : BaseActivity() {

    /**
     * onCreate resets payStatus to false and then observes it; a true value refreshes user info
     * and sets haveBuyWall on the current item.
     */
    private val viewModel: PayStatusViewModel by viewModels()

    /**
     * The binding is inflated only on the first read of binding, and every later read returns that
     * same instance, so all view references come from one inflation.
     */
    private val bindingLazy = lazy { ChargeVideoDetailBinding.inflate(LayoutInflater.from(this)) }
    override val binding get() = bindingLazy.value

    /**
     * Only initVideoView creates the video view, so it stays null when the intent has no "result"
     * extra; every use of it here is null-tolerant.
     */
    private var videoView: CustomVideoView? = null
    private var category: CategoryData? = null
    /**
     * Holds the item read from the intent. Purchase and collect handlers then change it in place
     * (haveBuyWall, collectNum, isCollect), and saveChargeAnimData serializes this same object.
     */
    private var sourceResult: SourceListResult? = null
    private var unlockDialog: UnlockDialog? = null
    /**
     * Each download that needs the network replaces this dialog, and the download progress
     * callback reaches it through this field.
     */
    private var downloadDialog: DownloadDialog? = null
    /**
     * Registered in onCreate and unregistered in onDestroy, so WeChat result broadcasts are
     * handled only while this activity exists.
     */
    private var payReceiver: PayResultReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        MobTracker.trackEnterCharge(this)
        MobTracker.trackEnterAllDetail(this)

        binding.tvWeek.text = DateUtils.getWeekText()
        binding.tvTime.text = DateUtils.getDateText() + "  " + DateUtils.getTimeText()
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so in March get returns 2 and getDayInfo receives "3";
        // year, month and day are all passed as strings.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val lunarDate = DateUtils.getDayInfo(year.toString(), month.toString(), day.toString())
        binding.tvDate.text = lunarDate

        // Scales a 660 px margin laid out for a 2400 px tall screen. A 2400 px screen keeps 660,
        // and an 1800 px screen gives a factor of 0.75 and a margin of 495; toInt truncates any
        // fraction.
        val fullScreenHeight = getScreenHeight(this)
        val densityFactor = fullScreenHeight / 2400f
        val bottomMarginVal = (660 * densityFactor).toInt()

        Log.d(TAG, "bottomMarginVal: $bottomMarginVal")
        // The params have to be assigned back to clGuide so that the new bottom margin is applied
        // in the next layout pass.
        val params = binding.clGuide.layoutParams as ConstraintLayout.LayoutParams
        params.bottomMargin = bottomMarginVal
        binding.clGuide.layoutParams = params

        // The receiver is registered before any payment can start, so the broadcast that follows a
        // WeChat payment started here is not missed.
        registerPayReceiver()

        binding.ivBack.setOnClickListener {
            finish()
        }
        // Download button. The usage report is sent before the permission prompt, so it goes out
        // even when the user then denies permission.
        binding.ivWallpaper.setOnClickListener(object : PreventDoubleClickListener(){
            override fun onPreventDoubleClick(v: View?) {
                MobTracker.trackUseFunc(this@ChargeVideoDetailActivity)
                sourceResult?.let { result ->
                    result.id?.let {
                        reportWallUse(result.wallType, it, result.cateId!!)
                    }
                }
                requestPermission(object : BaseActivity.PermissionCallback {
                    override fun onResult(granted: Boolean) {
                        if (granted) {
                            sourceResult?.let { result ->
                                result.videoUrl?.let {
                                    Log.d(TAG, "onPreventDoubleClick: ")
                                    // A file that already exists under the movies directory only
                                    // produces a toast saying this is already the HD video.
                                    // Otherwise checkChargeAnim(true) runs the access check in
                                    // download mode.
                                    val fileTemp = DownloadManager.getInstance().getFile(it, Environment.DIRECTORY_MOVIES)
                                    if (fileTemp.exists()) {
                                        this@ChargeVideoDetailActivity.showToast("目前已经是高清视频")
                                    } else {
                                        checkChargeAnim(true)
                                    }
                                }
                            }

                        } else {
                            this@ChargeVideoDetailActivity.showToast("未允许文件读写权限，无法下载壁纸")
                        }
                    }
                })
            }
        })

        // Set-as-animation button. It does not check the local file here because playOrDownload,
        // called with isDownload false, opens the setup screens directly when the file already
        // exists.
        binding.tvAnim.setOnClickListener(object : PreventDoubleClickListener(){
            override fun onPreventDoubleClick(v: View?) {
                MobTracker.trackEvent(this@ChargeVideoDetailActivity, "charge_show_click")
                MobTracker.trackUseFunc(this@ChargeVideoDetailActivity)
                MobTracker.trackUseFuncCount(this@ChargeVideoDetailActivity)

                sourceResult?.let { result ->
                    result.id?.let {
                        reportWallUse(result.wallType, it, result.cateId!!)
                    }
                }
                requestPermission(object : BaseActivity.PermissionCallback {
                    override fun onResult(granted: Boolean) {
                        if (granted) {
                            checkChargeAnim(false)
                        } else {
                            this@ChargeVideoDetailActivity.showToast("未允许文件读写权限，无法设置充电动画")
                        }
                    }
                })
            }
        })

        // A missing extra leaves category null; the extra is read once to test it and again to
        // cast it.
        if (intent.getSerializableExtra("category") != null) {
            category = intent.getSerializableExtra("category") as CategoryData
        }
        // Without a "result" extra nothing is bound and no video view is built. Both buttons then
        // do nothing after permission, because sourceResult stays null.
        if (intent.getSerializableExtra("result") != null) {
            sourceResult = intent.getSerializableExtra("result") as SourceListResult
            sourceResult?.run {
                id?.let {
                    reportDataNew(it, wallType)
                }
            }
            bindData(sourceResult!!)
            initVideoView(sourceResult!!)
        }

        activeReport()

        // Writing false before observing means the first value the observer receives does nothing.
        // Only a later true marks the item bought.
        viewModel.payStatus.value = false
        viewModel.payStatus.observe(this) { isMember: Boolean ->
            Log.d(TAG, "payStatus: $isMember")
            if (isMember) {
                refreshUserInfo()
                sourceResult?.haveBuyWall = true
            }
        }

        // 显示详情页 CP 广告
        showEnterDetailCpAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterPayReceiver()
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused only if it is running; onResume starts it again.
        if (videoView?.isPlaying == true) {
            Log.d(TAG, "onPause isPlaying: ${videoView?.isPlaying}")
            videoView?.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        // The restart needs an available network even when the video plays from a downloaded file.
        if (videoView != null && NetworkUtils.isNetworkAvailable(this)) {
            videoView?.start()
        }

    }

    /**
     * When the general switch is off, every item goes straight to playOrDownload. When it is on, a
     * useAccess 1 item passes for privileged users or buyers and otherwise shows an unlock dialog.
     * A useAccess 2 or 3 item also needs privilege or a purchase and otherwise shows
     * VipOrBuyDialog. Any other useAccess value does nothing. isDownload chooses between saving
     * the file and setting the animation.
     */
    private fun checkChargeAnim(isDownload: Boolean) {
        val c = sourceResult ?: return
        if (!isGeneralSwitchOn) {
            playOrDownload(isDownload, c)
            return
        }
        when (c.useAccess) {
            1 -> {
                if (!isGeneralSwitchOn) {
                    playOrDownload(isDownload, c)
                } else {
                    if (UserHolder.hasEffectivePrivilege() || c.haveBuyWall) {
                        playOrDownload(isDownload, c)
                    } else {
                        // 非会员且未购买：显示解锁弹窗
                        JlspDbHelper.showVideoUnlockDialog(this, c, object : JlspDbHelper.VideoUnlockListener {
                            // The pay option calls payClickActive and then either sends the user
                            // to login or opens the payment channel choice.
                            override fun moneyClick(result: SourceListResult) {
                                payClickActive()
                                showPayOrLogin(result)
                            }

                            // The video option unlocks without payment and goes on to
                            // playOrDownload just as an allowed user would.
                            override fun videoClick() {
                                playOrDownload(isDownload, c)
                            }
                        })
                    }
                }
            }
            2, 3 -> {
                if (UserHolder.hasEffectivePrivilege() || c.haveBuyWall) {
                    playOrDownload(isDownload, c)
                } else {
                    // 展示会员&购买解锁弹窗
                    val dialog = VipOrBuyDialog.newInstance(c)
                    // Any dismissal of the dialog flags the item as bought and shows the bought
                    // badge, so a later tap on this screen skips the dialog.
                    dialog.onDismiss = {
                        sourceResult?.haveBuyWall = true
                        binding.tvBought.visibility = View.VISIBLE
                    }
                    dialog.show(supportFragmentManager, "vip_or_buy")
                }
            }
        }
    }

    /**
     * DownloadManager maps videoUrl to a file under the movies directory, and the existence of
     * that file decides the path. When the file exists, download mode only shows a toast and set
     * mode opens the setup screens. When it is missing, a DownloadDialog tracks a new download.
     */
    private fun playOrDownload(isDownload: Boolean, c: SourceListResult) {
        val fileTemp = DownloadManager.getInstance().getFile(c.videoUrl, Environment.DIRECTORY_MOVIES)
        Log.d(TAG, "path: " + fileTemp.absolutePath + " isExist: " + fileTemp.exists())
        if (fileTemp.exists()) {
            if (isDownload) {
                this.showToast("目前已经是高清视频")
            } else {
                openChargeSettingOrPermission()
            }
        } else {
            Log.d(TAG, "videoUrl: ${c.videoUrl}")
            downloadDialog = DownloadDialog()
            downloadDialog!!.show(supportFragmentManager, "download")
            // Every callback runs inside runOnUiThread because it touches dialogs, views and
            // contentResolver. Status -1 closes the dialog and nothing else happens. Status 1 with
            // a File is treated as completion, and any other status only updates the progress.
            DownloadManager.getInstance().download(c.videoUrl, Environment.DIRECTORY_MOVIES, true, false) { status, file, progress, _, _ ->
                runOnUiThread {
                    downloadDialog?.updateProgress(progress)
                    // dismissAllowingStateLoss is used because a callback can arrive after
                    // onSaveInstanceState, when a plain dismiss would throw.
                    if (status == -1) downloadDialog?.dismissAllowingStateLoss()
                    // 下载完成时回传本地文件
                    if (status == 1 && file is File) {
                        Log.d(TAG, "file length: ${file.length()}")
                        downloadDialog?.dismissAllowingStateLoss()
                        Log.d(TAG, "file absolutePath: ${file.absolutePath}")
                        // Reloading switches the player from the streamed thumbnail video to the
                        // new local file and changes the tvDown label to say it is downloaded.
                        loadVideo(c)
                        if (isDownload) {
                            toast("已下载到${file.absolutePath}", Toast.LENGTH_LONG)
                            // The inserted row carries the file path in DATA, which lists the
                            // video in MediaStore for gallery apps; the returned Uri is not kept.
                            val contentValues = ContentValues()
                            contentValues.put(MediaStore.Video.Media.DATA, file.absolutePath)
                            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)

                        } else {
                            openChargeSettingOrPermission()
                        }
                    }
                }

            }

        }
    }

    private fun unregisterPayReceiver() {
        // The null check lets this run even if registerPayReceiver never did.
        if (payReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver!!)
        }
    }

    /**
     * Asks PayRepo for a WECHAT order for productId and orderTypeId, then builds a PayReq from the
     * order body and passes it to the WeChat API. A null wxApi does nothing. A non-zero code shows
     * that code in a toast, a null data or body stops silently, and request errors are only
     * logged.
     */
    private fun startWechatPay(productId: Int, orderTypeId: Int) {
        val iWXApi = FzApp.instance.wxApi
        if (iWXApi != null) {
            if (iWXApi.isWXAppInstalled) {
                // 微信支付
                val disposable = PayRepo.pay(productId, orderTypeId, FzPref.getReportInfoUnionid(), "WECHAT")
                    .subscribe({ result ->
                        if (result != null) {
                            if (result.code == 0) {
                                val data = result.data
                                if (data != null) {
                                    // This state is set before the request goes out. tempCount = 1
                                    // matters most here, because PayResultReceiver ignores result
                                    // broadcasts unless it is 1.
                                    FzPref.setAlreadyInitiatePayment(true)
                                    orderId = data.orderId
                                    orderPayType = "WECHAT"
                                    FzPref.setUnpaidType("WECHAT")
                                    FzApp.instance.tempCount = 1
                                    val body: String = data.body ?: return@subscribe
                                    // The body must be a JSON object with all seven keys; org.json
                                    // getString throws JSONException if any of them is absent.
                                    val wechatObj = JSONObject(body)
                                    val appid = wechatObj.getString("appid")
                                    val partnerid = wechatObj.getString("partnerid")
                                    val prepayid = wechatObj.getString("prepayid")
                                    val noncestr = wechatObj.getString("noncestr")
                                    val timestamp = wechatObj.getString("timestamp")
                                    val packageStr = wechatObj.getString("package")
                                    val sign = wechatObj.getString("sign")
                                    Log.d(TAG, "appid: " + appid + " partnerid:" + partnerid + " prepayid:" + prepayid + " noncestr:" + noncestr + " timestamp:" + timestamp + " packageStr:" + packageStr + " sign:" + sign)
                                    val req = PayReq()
                                    req.appId = appid
                                    req.partnerId = partnerid
                                    req.prepayId = prepayid
                                    req.nonceStr = noncestr
                                    req.timeStamp = timestamp
                                    req.packageValue = packageStr
                                    req.sign = sign
                                    // 发起支付请求
                                    FzApp.instance.wxApi?.sendReq(req)
                                }
                            } else {
                                toast("微信支付异常: " + result.code)
                            }
                        }
                    }, { throwable ->
                        Log.d(TAG, "微信支付接口调用失败: " + throwable.message)
                    })
                addRequest(disposable)
            } else {
                toast("请先安装微信客户端")
            }
        }
    }

    /**
     * Checks that Alipay is installed before requesting an ALIPAY order. Unlike the WeChat path it
     * never sets tempCount, because its result comes back through alipayHandler and not through
     * the broadcast.
     */
    private fun startAlipayFromCallback(productId: Int, orderTypeId: Int) {
        if (!PackageUtils.isAlipayInstalled(this)) {
            toast("请先安装支付宝")
            return
        }
        // 支付宝支付
        val disposable = PayRepo.pay(productId, orderTypeId, FzPref.getReportInfoUnionid(), "ALIPAY")
            .subscribe({ result ->
                if (result != null) {
                    if (result.code == 0) {
                        val data = result.data
                        if (data != null) {
                            FzPref.setAlreadyInitiatePayment(true)
                            orderId = data.orderId
                            orderPayType = "ALIPAY"
                            FzPref.setUnpaidType("ALIPAY")
                            val payInfo: String = data.body ?: return@subscribe
                            // payV2 blocks until the Alipay flow ends, so it runs on a new thread.
                            // The result map goes into a Message with what = alipayWhat, and
                            // alipayHandler receives it on the main thread.
                            Thread(Runnable {
                                val alipay = PayTask(this@ChargeVideoDetailActivity)
                                val result: Map<String?, String?> = alipay.payV2(payInfo, true)
                                val message = Message()
                                message.what = alipayWhat
                                message.obj = result
                                alipayHandler.sendMessage(message)
                            }).start()
                        }
                    } else {
                        toast("支付宝支付异常: " + result.code)
                    }
                }
            }, { throwable ->
                Log.d(TAG, "支付宝支付接口调用失败: " + throwable.message)
            })
        addRequest(disposable)
    }

    private fun showPayOrLogin(result: SourceListResult) {
        // Requires that a user object exists. userType 0 opens LoginActivity instead of paying;
        // any other type opens the channel dialog.
        val userInfo = UserHolder.getUser()!!
        if (userInfo.userType == 0) {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        } else {
            showMemberPayDialog(result)
        }
    }

    private fun showMemberPayDialog(result: SourceListResult) {
        // Both callbacks pass the item's productId and orderTypeId, so the chosen channel only
        // decides which payment method is started.
        PayChannelDialog.newInstance().apply {
            wechatCallback = {
                startWechatPay(result.productId, result.orderTypeId)
            }
            alipayCallback = {
                startAlipayFromCallback(result.productId, result.orderTypeId)
            }
        }.show(supportFragmentManager, "PayDialog")
    }

    /**
     * With the charge animation switch on, this opens PermissionActivity with serviceType 2 under
     * settingRequestCode (667). Otherwise it opens SettingActivity under chargeSettingRequestCode
     * (668). onActivityResult branches on these two codes.
     */
    private fun openChargeSettingOrPermission() {
        if (FzPref.isChargeAnimSwitch()) {
            startActivityForResult(Intent(this, PermissionActivity::class.java).putExtra("serviceType", 2), settingRequestCode)
        } else {
            startActivityForResult(Intent(this, SettingActivity::class.java), chargeSettingRequestCode)
        }
    }

    /**
     * Reports one use of the item; the result is only logged and changes nothing on screen.
     */
    private fun reportWallUse(type: Int, picId: String, flowCardId: String) {
        val disposable = PicRepo.wpUseReport(type, picId, flowCardId).subscribe({ result ->
            if (result.errorCode == 0) {
                Log.d(TAG, "上报成功: ")
            } else {
                Log.d(TAG, "上报错误: ")
            }
        }, { throwable -> Log.d(TAG, "上报异常: " + throwable.message) })
        addRequest(disposable)
    }

    private fun collectWallpaper(type: Int, flowId: String, cateId: String, isCollect: Boolean) {
        // isCollect true adds the item to the collection and false removes it. A toast appears
        // only on errorCode 0, and failures are logged.
        val disposable = PicRepo.collectPic(type, flowId, cateId, isCollect).subscribe({ result ->
            if (result != null && result.errorCode == 0) {
                if (isCollect) {
                    toast("收藏成功")
                } else {
                    toast("取消收藏")
                }
            }
        }) { throwable -> Log.d(TAG, "收藏 取消收藏失败: " + throwable.message) }
        addRequest(disposable)
    }

    /**
     * Fills the cover, avatar, counts, collect toggle, badges, title, guide image and tag list
     * from one item. It also installs the collect click handler, which edits that same item
     * object.
     */
    private fun bindData(result: SourceListResult) {
        result.coverUrl?.let {
            GlideHelper.with(binding.ivCover.context).load(it).into(binding.ivCover)
        }
        result.headimgurl?.let {
            GlideHelper.with(binding.ivAvatar.context).load(it)
                .placeholder(R.drawable.ic_default_avatar)
                .error(R.drawable.ic_default_avatar).transform(MultiTransformation(CircleCrop())).into(binding.ivAvatar)
        }

        // collectNum and useNum are both passed through formatCount; the like label appends a
        // second line saying how many people like it.
        binding.numText.text = formatCount(result.collectNum)
        binding.likeNum.text =  formatCount(result.useNum) + "\n人喜欢"
        binding.lotLike.setAnimation("like.json")
        // The handler reads result.isCollect before flipping it at the end, so each branch acts on
        // the state before the tap. For example, a collected item with collectNum 10 shows 9 after
        // a tap and sends isCollect false.
        binding.flLike.setOnClickListener {
            if (result.isCollect) {
                MobTracker.trackEvent(this, "dynamic_cancel_collect")
                result.id?.let { picId ->
                    // 已收藏状态 点击取消收藏
                    result.collectNum = result.collectNum - 1
                    binding.numText.text = formatCount(result.collectNum)
                    collectWallpaper(result.wallType, picId, result.cateId!!, false)
                }
                binding.lotLike.visibility = View.INVISIBLE
                binding.tvLike.setTextColor(resources.getColor(R.color.white))
            } else {
                MobTracker.trackEvent(this, "dynamic_collect")
                result.id?.let { picId ->
                    // 未收藏状态 点击收藏
                    result.collectNum = result.collectNum + 1
                    binding.numText.text = formatCount(result.collectNum)
                    collectWallpaper(result.wallType, picId, result.cateId!!, true)
                }
                binding.lotLike.visibility = View.VISIBLE
                // Listeners are cleared first so that repeated collect taps do not stack listeners
                // on the same animation view.
                binding.lotLike.removeAllAnimatorListeners()
                binding.lotLike.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        binding.flLike.isClickable = true
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })

                binding.lotLike.playAnimation()
                // The like area cannot be clicked while the animation plays; onAnimationEnd makes
                // it clickable again.
                binding.flLike.isClickable = false
                binding.tvLike.setTextColor(resources.getColor(R.color.color_FF0041))
            }
            result.isCollect = !result.isCollect
        }
        // Sets the initial label colour from the stored state, matching the colours the click
        // handler uses.
        if (result.isCollect) {
            binding.tvLike.setTextColor(resources.getColor(R.color.color_FF0041))
        } else {
            binding.tvLike.setTextColor(resources.getColor(R.color.white))
        }

        // With the switch on, useAccess 2 shows the VIP badge and useAccess 1 hides it. With the
        // switch off, both badges are always hidden.
        binding.picVip.visibility = if (result.useAccess != 1 && isGeneralSwitchOn) View.VISIBLE else View.GONE
        binding.tvBought.visibility = if (result.haveBuyWall && isGeneralSwitchOn) View.VISIBLE else View.GONE

        result.title?.let {
            Log.d(TAG, "title: " + title)
            binding.tvContent.text = it
        }

        val appInstance = FzApp.instance
        // The guide image comes from the app's float pop data; tapping it only logs an event and
        // shows a coming-soon toast.
        val homePop: HomePop? = appInstance.getFloatPop()
        GlideHelper.with(this).load(homePop?.guideImage).into(binding.icShell)
        binding.icShell.setDebouncedClickListener {
            MobTracker.logEvent(this, false, "peripheral_products_click")
            toast("感谢您的支持，当前功能尚未完成，敬请期待")
        }

        // Both pixel arguments are 10 × density, so they come to 30 at a density of 3.0.
        binding.gridTags.layoutManager = FlowLayoutManager(1, (density() * 10).toInt(), (density() * 10).toInt())
        val tagAdapter = TagAdapter()
        tagAdapter.onTagClick = {
            // 跳转搜索页面
            startActivity(Intent(this, SearchActivity2::class.java).putExtra("keyword", it))
        }
        // "cute,cat" gives two tags and a null keywords field gives none. The list is filled
        // before the adapter is attached, so no notify call is needed.
        tagAdapter.tags.addAll(result.keywords?.split(",") ?: arrayListOf())

        binding.gridTags.adapter = tagAdapter
    }

    /**
     * A list adapter over tags. The activity fills tags and sets onTagClick before attaching it,
     * and a click on an item passes that item's text to open SearchActivity2 as the keyword.
     */
    class TagAdapter : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {

        val tags = arrayListOf<String>()
        var onTagClick: ((String) -> Unit)? = null

        class TagViewHolder(val binding: ItemTagBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
            val binding = ItemTagBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return TagViewHolder(binding)
        }

        override fun getItemCount(): Int {
            return tags.size
        }

        override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
            val tagName = tags[position]
            // The click listener is set again on every bind and captures this position's tagName,
            // so a recycled holder reports its current text.
            holder.binding.tv.text = tagName
            holder.binding.tv.setDebouncedClickListener {
                onTagClick?.invoke(tagName)
            }
        }

    }

    /**
     * The view is built in code, full width with wrap-content height and centered in videoParent,
     * and loadVideo then sets its source.
     */
    private fun initVideoView(result: SourceListResult) {
        videoView = CustomVideoView(this)
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        videoView?.layoutParams = layoutParams
        binding.videoParent.addView(videoView)
        loadVideo(result)
    }

    /**
     * A downloaded file is played by path. Otherwise the thumbnail video is streamed through the
     * proxy cache, with the loading layout shown until the stream is cached or prepared. The
     * listeners below loop playback and reveal the video by hiding the cover.
     */
    private fun loadVideo(result: SourceListResult) {
        try {
            val fileTemp = DownloadManager.getInstance().getFile(result.videoUrl, Environment.DIRECTORY_MOVIES)
            Log.d(TAG, "exists: " + fileTemp.exists())
            if (fileTemp.exists()) {
                binding.tvDown.text = "已下载"
                Log.d(TAG, "加载本地视频文件: " + fileTemp.absolutePath)
                videoView?.setVideoURI(Uri.parse(fileTemp.absolutePath))
            } else {
                binding.tvDown.text = "下载原图"
                Log.d(TAG, "加载网络视频文件: " + result.thumbVideoUrl)
                // When getProxyCache returns null, no video path is set and the loading layout is
                // left as it is.
                val proxyCache = FzApp.instance.getProxyCache(this)
                proxyCache?.let {
                    it.getProxyUrl(result.thumbVideoUrl)?.let {
                        videoView?.setVideoPath(it)
                    }

                    if (it.isCached(result.thumbVideoUrl)) {
                        binding.loadingLayout.visibility = View.GONE
                        binding.lotLoading.cancelAnimation()
                    } else {
                        binding.loadingLayout.visibility = View.VISIBLE
                        binding.lotLoading.playAnimation()
                    }
                }
            }
            // Holds the player handed to the info listener in a one-slot array.
            val arrayOfNulls = arrayOfNulls<MediaPlayer>(1)
            videoView?.setOnPreparedListener {
                binding.loadingLayout.visibility = View.GONE
                binding.lotLoading.cancelAnimation()
            }
            // Sets the volume to 0.3 on both channels and hides the cover at once (zero duration).
            // It also passes the reported video size to the view and lays it out again. Returning
            // false leaves the info event unconsumed.
            videoView?.setOnInfoListener { mp, what, extra ->
                mp.setVolume(0.3f, 0.3f)

                arrayOfNulls[0] = mp
                binding.ivCover.animate()?.alpha(0f)?.setDuration(0)?.start()
                if (mp.videoWidth > 0 && mp.videoHeight > 0) {
                    videoView?.setVideoSize(mp.videoWidth, mp.videoHeight)
                    videoView?.requestLayout()
                }
                false
            }
            // Restarting on completion makes the video loop.
            videoView?.setOnCompletionListener {
                videoView!!.start()
            }
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener, and the loop stops after stopPlayback.
            videoView?.setOnErrorListener { mp, what, extra ->
                videoView!!.stopPlayback()
                true
            }

            videoView?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun registerPayReceiver() {
        payReceiver = PayResultReceiver()
        val intentFilter = IntentFilter()
        // The action must match the one the WeChat result broadcast is sent with;
        // LocalBroadcastManager delivers only within this app's process.
        intentFilter.addAction("com.welsatec.coolfun.wechat.pay")
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver!!, intentFilter)
    }

    /**
     * Pairs the Message sent by the Alipay worker thread with the check in handleMessage.
     */
    private val alipayWhat = 1

    /**
     * Built while the activity is constructed on the main thread, so the no-argument Handler binds
     * to the main looper. It also runs the delayed user-info refresh after both kinds of payment.
     */
    private val alipayHandler = AlipayHandler()

    /**
     * resultStatus "9000" clears the unpaid type, shows success and calls getOrderStatus with
     * AlipayPayCallback. "6001" calls reportPayStatus before the failure toast. Any other status
     * only shows the failure toast and tracks the failure.
     */
    @SuppressLint("HandlerLeak")
    inner class AlipayHandler : Handler() {
        override fun handleMessage(message: Message) {
            super.handleMessage(message)
            if (message.what == alipayWhat) {
                val result = message.obj as Map<String, String>
                val payResult = AlipayResult(result)
                val resultInfo = payResult.result
                val resultStatus = payResult.resultStatus
                if (resultStatus == "9000") {
                    Log.d(TAG, "支付宝支付成功: ")
                    FzPref.setUnpaidType("")
                    toast("支付成功")
                    MobTracker.trackPaySucc(this@ChargeVideoDetailActivity)
                    getOrderStatus(AlipayPayCallback())
                } else if (resultStatus == "6001") {
                    reportPayStatus()
                    toast("支付失败")
                    MobTracker.trackPayFail(this@ChargeVideoDetailActivity)
                } else {
                    toast("支付失败")
                    MobTracker.trackPayFail(this@ChargeVideoDetailActivity)
                }
            }
        }
    }

    /**
     * Runs after getOrderStatus completes. It refreshes user info 2000 ms later on alipayHandler,
     * marks the item bought right away and sets RESULT_OK for the caller.
     */
    inner class AlipayPayCallback : BaseActivity.OrderStatusListener {
        override fun onComplete() {
            alipayHandler.postDelayed({
                Log.d(TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                refreshUserInfo()
            }, 2000)

            sourceResult?.haveBuyWall = true
            binding.tvBought.visibility = View.VISIBLE
            setResult(Activity.RESULT_OK)
        }
    }

    /**
     * Acts only when tempCount is 1, which startWechatPay sets. A missing errCode defaults to 100
     * and falls into the else branch.
     */
    inner class PayResultReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "action: $intent.action")
            when(intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    if (FzApp.instance.tempCount == 1) {
                        val code = intent.getIntExtra("errCode", 100)
                        when(code) {
                            BaseResp.ErrCode.ERR_OK -> {
                                toast("支付成功", Toast.LENGTH_LONG)

                                MobTracker.trackPaySucc(this@ChargeVideoDetailActivity)

                                getOrderStatus(WechatPayCallback())
                            }
                            // A user cancel also calls reportPayStatus, as Alipay's "6001" branch
                            // does; the other error branches only show a toast and track the
                            // failure.
                            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                                reportPayStatus()
                                toast("取消支付", Toast.LENGTH_LONG)
                                MobTracker.trackPayFail(this@ChargeVideoDetailActivity)

                            }
                            BaseResp.ErrCode.ERR_COMM -> {
                                toast("支付异常", Toast.LENGTH_LONG)

                                MobTracker.trackPayFail(this@ChargeVideoDetailActivity)
                            }
                            else -> {
                                toast("支付异常", Toast.LENGTH_LONG)

                                MobTracker.trackPayFail(this@ChargeVideoDetailActivity)
                            }
                        }
                    }
                }
            }
        }
        /**
         * Does the same as AlipayPayCallback after a WeChat order check: a delayed refresh on
         * alipayHandler, the bought flag and badge, and RESULT_OK.
         */
        inner class WechatPayCallback : BaseActivity.OrderStatusListener {
            override fun onComplete() {
                alipayHandler.postDelayed({
                    Log.d(TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                    refreshUserInfo()
                }, 2000)

                sourceResult?.haveBuyWall = true
                binding.tvBought.visibility = View.VISIBLE
                this@ChargeVideoDetailActivity.setResult(Activity.RESULT_OK)
            }
        }
    }

    /**
     * Reports that this detail screen was opened for the item; success sets the ReportPref detail
     * flag, and every other outcome is only logged.
     */
    private fun reportDataNew(flowCardId: String, type: Int) {
        val disposable = PicRepo.dataReportNew(flowCardId, type).subscribe({ result ->
            if (result.errorCode == 0) {
                ReportPref.setReportJtDetail(true)
                Log.d(TAG, "上报成功: ")
            } else {
                Log.d(TAG, "上报错误: ")
            }
        }, { throwable -> Log.d(TAG, "上报异常: " + throwable.message) })
        addRequest(disposable)
    }

    /**
     * Stores the whole item as Gson JSON in FzPref. It is called only after the setup check
     * passes, and a null sourceResult saves nothing.
     */
    private fun saveChargeAnimData() {
        sourceResult?.let {
            val gson = Gson()
            val value = gson.toJson(it)
            FzPref.setChargeAnimData(value)
        }
    }

    /**
     * These request codes link openChargeSettingOrPermission to the branches in onActivityResult.
     */
    private val settingRequestCode = 667
    private val permissionRequestCode = 666
    private val chargeSettingRequestCode = 668

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Success needs all four checks: the floating and lock flags in PermissionPref, overlay
        // permission and an active live wallpaper. If any is false, a failure toast is shown and
        // nothing is saved.
        if (requestCode == settingRequestCode) {
            val hasOverlayPermission = PermissionChecker.hasOverlayPermission(this)
            val isLiveWallpaperActive = LiveWallpaperView.isKeepAlive(this)
            val setSuccess = PermissionPref.isFloatingStatus() && PermissionPref.isLockStatus() && hasOverlayPermission && isLiveWallpaperActive
            if (setSuccess) {
                toast("设置成功")
                saveChargeAnimData()
            } else {
                Log.d(TAG, "onRequestPermissionsResult: ")
                toast("部分权限未开启，设置失败")
            }
        } else if (requestCode == chargeSettingRequestCode) {
            // resultCode is ignored; the outcome is read from the charge animation switch after
            // SettingActivity returns.
            if (FzPref.isChargeAnimSwitch()) {
                toast("充电动画开关打开成功")
            } else {
                toast("充电动画开关打开失败")
            }
        }
    }
}
