/*
 * Edits one stored widget record (title, date, background, text and border colors) with a live
 * preview, then saves it and redraws the home-screen widgets linked to it, or inserts it as a new
 * record. The record comes from the intent by widget id or meta id, or is set later by image-load
 * callbacks for a wallpaper or a CondomChild, so a coroutine polls until `meta` exists before
 * wiring the controls. The date picker and the color lists write straight into the shared `meta`
 * and call `renderPreview`. Submitting updates a known record, or inserts a new one, gated by
 * `checkAccess` when a wallpaper was passed. The WeChat and Alipay payment paths report back
 * through a local broadcast receiver and a message handler.
 */
package com.welsatec.coolfun.ui.main.f_widgef

import android.app.DatePickerDialog
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.isAdOpen
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.db.JlspDbHelper
import com.welsatec.coolfun.http.PayRepo
import com.welsatec.coolfun.http.UserRepo
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.http.bean.UserInfoResult
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.user.LoginActivity
import com.welsatec.coolfun.utils.AppUtils
import com.welsatec.coolfun.utils.isMember
import com.tencent.mm.opensdk.modelpay.PayReq
import stats.Analytics
import dialog.MemberPayDialog
import imageloader.ImageLoader
import viewmodel.ThemeViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import widgets.SuccessDialog
import widgets.WidgetRefresher
import decoration.SpaceItemDecoration
import databinding.ActivityWidgetMetaEditBinding
import databinding.ItemBorderColorBinding
import databinding.ItemCircleColorBinding
import databinding.ItemRoundRectColorBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class WidgetMetaEditActivity : BaseActivity() {

    /**
     * Inflated on first access, which is the `setContentView` call at the start of `onCreate`.
     */
    override val binding by lazy { ActivityWidgetMetaEditBinding.inflate(layoutInflater) }
    /**
     * Store behind every meta lookup, count, update and insert on this screen; created on first
     * use.
     */
    private val db by lazy { MetaHelper(this) }
    private val viewModel: ThemeViewModel by viewModels()
    /**
     * Record being edited. It stays null until an intent extra or an image callback sets it, and
     * the helpers that unwrap it with `!!` may only run after that.
     */
    private var meta: Meta? = null
    /**
     * Set only when the intent carries a "paper"; when it is non-null, submitting goes through
     * `checkAccess` instead of inserting directly.
     */
    private var sourceListResult: SourceListResult? = null
    /**
     * Kept so that `onDestroy` unregisters the same instance that was registered.
     */
    private var payReceiver: PayResultReceiver? = null
    /**
     * `what` value stamped on the Alipay result message sent from the payment worker thread.
     */
    private val payMsgWhat = 1
    /**
     * Receives the Alipay result posted from the background thread started in `startAlipayPay`.
     */
    private val alipayHandler =AlipayResultHandler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setTitle("Widget Meta Edit")

        // `getIntExtra` returns the default 0 when the extra is absent, so 0 means "not given".
        // Extras are read in order: widgetId, metaId, paper, condomChild.
        intent.getIntExtra("widgetId", 0).also {
            if (it != 0) meta = db.getMetaByWidgetId(it)!!
        }

        // When both ids are present, the record loaded by metaId replaces the one loaded by
        // widgetId.
        intent.getIntExtra("metaId", 0).also {
            if (it != 0) meta = db.getMetaById(it)!!
        }

        // Wallpaper path: `meta` is not built here, so the editor below waits until the image
        // callback provides it.
        val paper = intent.getSerializableExtra("paper") as SourceListResult?
        paper?.let { p ->
            sourceListResult = p
            // `toInt` throws if the id string is not numeric.
            val id  = p.id!!.toInt()
            val url = p.comboPicsUrl
            // The `return` inside this inline `let` leaves `onCreate` entirely. The pay receiver,
            // back button, editor wiring, reports and ad below are then all skipped.
            if(url.isNullOrEmpty()){
                toast("出了点问题")
                return
            }
            // The progress dialog stays up while the first combo picture's `oriImage` loads;
            // `PaperImageCallback` gets the source, this activity and the numeric id.
            showProgressDialog()
            ImageLoader.load(FzApp.instance, url.first().oriImage ,
                PaperImageCallback(p, this, id )
            )

            // Fire-and-forget usage report; its result is only logged.
            reportWallUse(p.wallType, p.id!!, p.cateId!!)

            // Cleared before observing so that only a later `true` triggers the refresh below.
            viewModel.payStatus.value = false
            viewModel.payStatus.observe(this){
                Log.d(getTAG(), "payStatus: $it")
                if(it){
                    refreshUserInfo()
                    // Marks the wallpaper as bought, so the next `checkAccess` takes the free
                    // branch without asking for payment again.
                    sourceListResult?.haveBuyWall = true
                }
            }
        }

        // Same load-then-wait flow as the paper path, but no report or pay observer.
        // `sourceListResult` stays null unless a paper was also passed, so submit inserts
        // directly.
        val condomChild = intent.getSerializableExtra("condomChild") as SourceListResult.CondomChild?
        condomChild?.let{
            val id  = it.id
            if(it.oriImage.isNullOrEmpty()){
                toast("出了点问题")
                return
            }
            // As above, an empty `oriImage` ends `onCreate` early, before any of the setup below.
            showProgressDialog()
            ImageLoader.load(FzApp.instance, it.oriImage ,
                CondomImageCallback(it, this, id )
            )
        }

        registerPayReceiver()
        binding.btnBack.setOnClickListener {
            onBackPressed()
        }

        // Runs on the main thread in `lifecycleScope`, so the 100 ms polling stops when the
        // activity is destroyed.
        lifecycleScope.launch {
            // the meta comes from the intent or from an image callback, so wait until it is set
            while (meta == null) {
                delay(100)
            }
            val meta = meta!!
            // Types 1 and 2 show the title, date and all three color lists; every other type hides
            // them and keeps only the preview and submit.
            val isDouble = meta.type == 1 || meta.type == 2

            // First preview render, drawn as soon as the record exists.
            renderPreview()

            val visibility = if(isDouble) View.VISIBLE else View.GONE
            binding.tvTitle1.visibility = visibility
            binding.etTitle.visibility = visibility
            binding.btnTime.visibility = visibility
            binding.divider1.visibility = visibility
            binding.tvTitle3.visibility = visibility
            binding.rv1.visibility = visibility
            binding.tvTitle4.visibility = visibility
            binding.rv2.visibility = visibility
            binding.tvTitle5.visibility = visibility
            binding.rv3.visibility = visibility

            // Text is set before the watcher is attached, so loading the saved title does not go
            // through `MetaTextWatcher`. The cursor is placed at the end.
            binding.etTitle.apply {
                setText(meta.title)
                setSelection(text.length)
                addTextChangedListener(
                    MetaTextWatcher(meta, this@WidgetMetaEditActivity)
                )
            }

            // Shows the stored date before any pick.
            updateDateText()
            binding.btnTime.setOnClickListener {
                // `Calendar` months and `DatePickerDialog` months are both zero-based, so the
                // values pass between them unchanged.
                val cal = Calendar.getInstance()
                cal.timeInMillis = meta.time
                val year = cal.get(Calendar.YEAR)
                val month = cal.get(Calendar.MONTH)
                val day = cal.get(Calendar.DAY_OF_MONTH)
                Log.i("DatePickerDialog","meta记录: $year, $month, $day")
                val datePickerDialog = DatePickerDialog(this@WidgetMetaEditActivity, { view, year, month, dayOfMonth ->
                    Log.i("DatePickerDialog","picker选择: $year, $month, $dayOfMonth")
                    val pickedCal = Calendar.getInstance()
                    // Hour, minute and second are zeroed in the local time zone. The millisecond
                    // field keeps the value taken from the current time, because the six-argument
                    // `set` does not touch it.
                    pickedCal.set(year, month, dayOfMonth, 0, 0, 0)
                    meta.time = pickedCal.timeInMillis
                    updateDateText()
                    renderPreview()
                }, year, month, day)
                datePickerDialog.show()
            }


             // Background choices. The 4C alpha prefix makes these fills partly see-through, and
             // the first entry is fully transparent.
             binding.rv1.layoutManager = LinearLayoutManager(this@WidgetMetaEditActivity, LinearLayoutManager.HORIZONTAL, false)
            binding.rv1.addItemDecoration( SpaceItemDecoration( 12f))
            binding.rv1.adapter = RoundRectColorAdapter().apply {
                data.addAll(arrayOf("#00000000", "#4CD3B3FC", "#4CFFFFFF", "#4CFC9999", "#4C7FE4DE", "#4C72DE97", "#4C72DE97", "#4CFF7999", "#4C72C7D2", "#4C25414C", "#4C797EFF", "#4CFFEC40", "#4CBCB0E0", "#4CFDEBDD", "#4CFB760C"))
                // Exact string match, so a stored color with different letter case, or one not in
                // the list, gives -1 and no item shows a check. "#4C72DE97" appears twice, and
                // `indexOf` picks the first.
                selectedIndex = data.indexOf( meta.bgColor)
                onColorSelected = {
                    meta.bgColor = it
                    renderPreview()
                }
            }

            // Text colors; every entry has FF alpha, so all are opaque.
            binding.rv2.layoutManager = LinearLayoutManager(  this@WidgetMetaEditActivity, LinearLayoutManager.HORIZONTAL, false)
            binding.rv2.addItemDecoration( SpaceItemDecoration(12f))
            binding.rv2.adapter = CircleColorAdapter().apply {
                data.addAll(arrayOf("#FFDDDDDD", "#FF000000", "#FFFF2B2B", "#FFFF981F", "#FFFFF73D", "#FF21C931", "#FF44F9E3", "#FF3038F9", "#FFF5D6EE", "#FFC7B4EF", "#FFFFEBAE", "#FFBF584F", "#FFDFAB81", "#FFF0EDE2", "#FF505668"))
                selectedIndex = data.indexOf( meta.textColor)
                onColorSelected = {
                    meta.textColor = it
                    renderPreview()
                }
            }

            // Border colors; the transparent first entry is drawn by the adapter as the `option_0`
            // image.
            binding.rv3.layoutManager = LinearLayoutManager(  this@WidgetMetaEditActivity, LinearLayoutManager.HORIZONTAL, false)
            binding.rv3.addItemDecoration( SpaceItemDecoration(12f))
            binding.rv3.adapter = BorderColorAdapter().apply {
                data.addAll(arrayOf("#00000000", "#FFEDEDED", "#FF000000", "#FF8ED4D0", "#FFE88181", "#FF039A24", "#FFAEB5F9", "#FFFBAAF3", "#FFFBAAAA", "#FFFFC555", "#FFFFE0DC", "#FFA4ADFF", "#FFAAD9FB", "#FFA5CCA9", "#FFD2B5CF"))
                selectedIndex = data.indexOf( meta.strokeColor)
                onColorSelected = {
                    meta.strokeColor = it
                    renderPreview()
                }
            }

            binding.btnSubmit.setOnClickListener {
                // A record already stored under this id is updated in place, and its widgets are
                // redrawn.
                if ( db.countById(meta.id) > 0 ) {
                    updateWidgetsAndFinish()
                }
                else {
                    // A non-wallpaper record is saved without any access check; a wallpaper goes
                    // through `checkAccess` with the free, locked and unlock handlers.
                    if(sourceListResult == null )
                        insertDBMeta()
                    else checkAccess(sourceListResult,
                        SubmitFreeAction(this@WidgetMetaEditActivity),
                        SubmitLockedAction(this@WidgetMetaEditActivity),
                        SubmitUnlockAction(this@WidgetMetaEditActivity)
                    )
                }
            }
        }

        // Reached only when neither early `return` above fired.
        activeReport( )
        showEnterDetailCpAd()
    }

    /**
     * The type picks which widget class fills the photo, mask and stroke views; the style picks
     * the layout renderer for the nested view. An unmatched type or style leaves that part of the
     * preview as it was.
     */
    private fun renderPreview() {
        val meta = meta!!
        when (meta.type) {
            1,2 -> AnniversaryWidget.fillPhotoViews(meta, binding.picFull, binding.mask, binding.stroke)
            3,4 -> ClockWidget.fillPhotoViews(meta, binding.picFull, binding.mask, binding.stroke)
        }
        when(meta.style){
            257 -> AnniversaryWidget.renderStyle11(meta, binding.nest)
            258 -> AnniversaryWidget.renderStyle12(meta, binding.nest)
            259 -> AnniversaryWidget.renderStyle13(meta, binding.nest)
            513 -> AnniversaryWidget.renderCountdownStyle21(meta, binding.nest)
            514 -> AnniversaryWidget.renderCountdownStyle22(meta, binding.nest)
            515 -> AnniversaryWidget.renderCountdownStyle23(meta, binding.nest)
            769 -> ClockWidget.renderStyle11(meta, binding.nest)
            770 -> ClockWidget.renderStyle12(meta, binding.nest)
            771 -> ClockWidget.renderStyle13(meta, binding.nest)

            1025 -> ClockWidget.renderCountdownStyle21(meta, binding.nest)
            1026 -> ClockWidget.renderCountdownStyle22(meta, binding.nest)
            1027 -> ClockWidget.renderCountdownStyle23(meta, binding.nest)

            else -> {

            }
        }
    }

    private fun updateDateText() {
        val meta = meta!!
        // Formats in the device's default time zone with zero padding, e.g. month 3, day 5 prints
        // as "-03-05".
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val date = Date( meta.time)
        val dateStr = sdf.format(date)
        binding.tvDate.text = dateStr
    }

    /**
     * The record is written before redrawing, and each widget found under the record's `metaKey`
     * is redrawn with the edited `meta`. With no linked widgets, only the write, the toast and
     * `finish` happen.
     */
    private fun updateWidgetsAndFinish() {
        val meta = meta!!
        db.updateMeta(meta)

        val widgetIds = mutableListOf<Int>().apply {
            addAll(db.getWidgetsByMetaKey( meta.metaKey).map { it.appWidgetId })
        }

        widgetIds.forEach {
            val ctx = this
            val widgetManager = AppWidgetManager.getInstance(this)
            WidgetRefresher.updateAppWidget(ctx, widgetManager, it, meta)
        }

        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * Checks run in order: ads off, member, already bought, then `useAccess`. A null result, or a
     * `useAccess` other than 1, 2 or 3, calls no handler at all.
     */
    private fun checkAccess(result: SourceListResult?
                            , onFree: (SourceListResult) -> Unit
                            , onLocked: (SourceListResult) -> Unit
                            , onUnlockOption: ((SourceListResult) -> Unit)? = null) {
        result ?: return
        when {
            !isAdOpen() -> onFree(result)
            isMember() -> onFree(result)
            result.haveBuyWall -> onFree(result)
            else -> {
                when (result.useAccess) {
                    1 -> {
                        // A value of 1 uses the unlock handler when one is given and otherwise
                        // falls back to free.
                        if (onUnlockOption != null) onUnlockOption(result)
                        else onFree(result)
                    }

                    2, 3 -> onLocked(result)
                }
            }
        }
    }

    /**
     * Money leads to the login/payment path; video saves the same way submit does, without
     * checking access again.
     */
    private fun showUnlockDialog(result: SourceListResult) {
        JlspDbHelper.showPicUnlockDialog(this, result, object : JlspDbHelper.PicUnlockListener{
            override fun moneyClick(sourceListResult : SourceListResult) {
                // Reports the click before the login check, so it is counted even when the user is
                // sent to log in.
                payClickActive()
                checkLoginThenShowPay( sourceListResult )
            }

            override fun videoClick() {
                val meta = meta!!
                if (db.countById(meta.id) > 0) {
                    updateWidgetsAndFinish()
                } else {
                    insertDBMeta()
                }
            }
        })
    }

    /**
     * Stores the user info as a JSON string in preferences, where `checkLoginThenShowPay` parses
     * it again. A null result or a failed request leaves the stored value unchanged.
     */
    private fun loadUserInfo() {
        val disposable = UserRepo.getUserInfo()
            .subscribe({ result ->
                result ?: return@subscribe
                val json = result.result
                json ?: return@subscribe
                val userInfo = Gson().toJson(json)
                FzPref.userInfo = userInfo
            }, {
            })
        addRequest(disposable)
    }

    private fun reportWallUse(wallType: Int, wallId: String, cateId: String) {
        val disposable = PicRepo.wpUseReport(wallType, wallId, cateId)
            .subscribe({ code ->
                val errCode = code.errorCode
                if (errCode == 0) Log.d(getTAG(), "上报成功: ")
                else Log.d(getTAG(), "上报错误: ")
            }, { error ->
                Log.d(getTAG(), "上报异常: ${error.message}")
            })
        addRequest(disposable)
    }

    /**
     * The row is inserted before the success dialog appears; the dialog's callback receives both
     * the dialog and this activity.
     */
    private fun insertDBMeta() {
        val meta = meta!!

        db.insertMeta(meta)

        val b = SuccessDialog().apply {
            setCallback(InsertDbMetaCallback(this, this@WidgetMetaEditActivity))
        }

        b.show(supportFragmentManager, "succ")
    }

    /**
     * Parses the stored user info on every call; `userType` 0 opens the login screen instead of
     * the payment dialog.
     */
    private fun checkLoginThenShowPay( result : SourceListResult ) {
        val userInfo = FzPref.userInfo
        val userm = Gson().fromJson(userInfo, UserInfoResult::class.java)
        if (userm.userType == 0) {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        } else {
            showMemberPayDialog( result )
        }
    }

    /**
     * Both payment buttons use the wallpaper's own `productId` and `orderTypeId`.
     */
    private fun showMemberPayDialog( source : SourceListResult) {
        val payDialog = MemberPayDialog.newInstance()
        payDialog.setOnWechatPay {
            startWechatPay(source.productId,source.orderTypeId)
        }
        payDialog.setOnAliPay{
            startAlipayPay( source.productId, source.orderTypeId)
        }

        payDialog.show(supportFragmentManager,"PayDialog")
    }

    /**
     * Bails out silently when no WeChat API object exists, and with a toast when WeChat is not
     * installed. Otherwise it asks the server for an order and hands the signed fields to WeChat.
     */
    private fun startWechatPay(productId: Int, orderTypeId: Int) {
        val wxApi = FzApp.instance.wxApi
        wxApi ?: return
        if(!wxApi.isWXAppInstalled){
            toast("请先安装微信客户端")
            return
        }
        val disposable = PayRepo.pay(
            productId, orderTypeId, FzPref.payExtra,
            "WECHAT")
            .subscribe({ bean ->
                bean ?: return@subscribe
                if(bean.code == 0){
                    bean.data?.let {
                        // This state is set before `sendReq`. `PayResultReceiver` acts only when
                        // `wxPayFrom` is 1, so setting it first lets the later result broadcast
                        // reach this screen.
                        FzPref.paying = true
                        orderId = it.orderId
                        orderPayType = "WECHAT"
                        FzPref.payType = "WECHAT"
                        FzApp.instance.wxPayFrom = 1
                        val signInfo = it.body ?: return@subscribe
                        // The order body is a JSON object; `getString` throws if any of the seven
                        // keys is missing.
                        val json = JSONObject(signInfo)
                        val appid = json.getString("appid")
                        val partnerid = json.getString("partnerid")
                        val prepayid = json.getString("prepayid")
                        val noncestr = json.getString("noncestr")
                        val timestamp = json.getString("timestamp")
                        val packageStr = json.getString("package")
                        val sign = json.getString("sign")

                        Log.d(getTAG(), "appid: $appid partnerid:$partnerid prepayid:$prepayid noncestr:$noncestr timestamp:$timestamp packageStr:$packageStr")
                        val payReq = PayReq().apply {
                            this.appId = appid
                            this.partnerId = partnerid
                            this.prepayId = prepayid
                            this.nonceStr = noncestr
                            this.timeStamp = timestamp
                            this.packageValue = packageStr
                            this.sign = sign
                        }

                        FzApp.instance.wxApi?.sendReq(payReq)
                    }
                }else{
                    toast("微信支付异常: ${bean.code}")
                }
            }, { error ->
                Log.d(getTAG(), "微信支付接口调用失败: ${error.message}")
            })
        addRequest(disposable)
    }

    /**
     * Same server order call as WeChat, but with the "ALIPAY" channel; no install check is done
     * here beyond `AppUtils`.
     */
    private fun startAlipayPay(productId: Int, orderTypeId: Int) {
        if(!AppUtils.isAliPayInstalled(this)){
            toast("请先安装支付宝")
            return
        }

        val disposable = PayRepo.pay(
            productId, orderTypeId, FzPref.payExtra,
            "ALIPAY")
            .subscribe({ bean ->
                bean ?: return@subscribe
                if(bean.code == 0){
                    bean.data?.let {
                        FzPref.paying = true
                        orderId = it.orderId
                        orderPayType = "ALIPAY"
                        FzPref.payType = "ALIPAY"
                        val orderInfo = it.body ?: return@subscribe
                        // `payV2` blocks until the Alipay flow ends, so it runs on its own thread.
                        // The result map goes back to `alipayHandler`, tagged with `payMsgWhat`;
                        // the second argument asks the SDK to show its loading view.
                        val thread = Thread {
                            val alipay = PayTask(this)
                            val result = alipay.payV2(orderInfo, true)
                            val msg = Message()
                            msg.what = payMsgWhat
                            msg.obj = result
                            alipayHandler.sendMessage(msg)
                        }
                        thread.start()
                    }
                }else{
                    toast("支付宝支付异常: ${bean.code}")
                }
            }, { error ->
                Log.d(getTAG(), "支付宝支付接口调用失败: ${error.message}")
            })
        addRequest(disposable)
    }

    /**
     * Local broadcasts stay inside this app's process; this is the same action that
     * `PayResultReceiver` matches.
     */
    private fun registerPayReceiver() {
        payReceiver = PayResultReceiver()
        val intentFilter = IntentFilter().apply {
            addAction("com.welsatec.coolfun.wechat.pay")
        }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(payReceiver!!, intentFilter)
    }

    /**
     * Safe to call when registration never happened, because of the null check.
     */
    private fun unregisterPayReceiver() {
        payReceiver?.let{
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterPayReceiver()
    }

    /**
     * Handles the WeChat result broadcast. A missing `errCode` falls back to 100 and takes the
     * generic failure branch.
     */
    inner class PayResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(getTAG(), "action: ${intent.action}")
            intent.action ?: return
            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    val payStatus = FzApp.instance.wxPayFrom
                    // Ignores results for payments that were not started by this screen's
                    // `startWechatPay`.
                    if(payStatus != 1) return
                    val result = intent.getIntExtra("errCode", 100)
                    when (result) {
                        0 -> {
                            toast("支付成功", Toast.LENGTH_LONG)
                            Analytics.reportPaySuccess(this@WidgetMetaEditActivity)
                            // Success is confirmed by querying the order status;
                            // `PayResultCallback` receives the outcome.
                            getOrderStatus( PayResultCallback(this@WidgetMetaEditActivity))
                        }
                        -2 -> {
                            // Only a cancel reports the pay status back; -1 and unknown codes just
                            // toast and log a failure.
                            reportPayStatus()
                            toast("取消支付", Toast.LENGTH_LONG)
                            Analytics.reportPayFail(this@WidgetMetaEditActivity)
                        }
                        -1 ->{
                            toast("支付异常", Toast.LENGTH_LONG)
                            Analytics.reportPayFail(this@WidgetMetaEditActivity)
                        }
                        else ->{
                            toast("支付异常", Toast.LENGTH_LONG)
                            Analytics.reportPayFail(this@WidgetMetaEditActivity)
                        }
                    }
                }
            }
        }
    }

    /**
     * Border swatches: a 34 dp square ring on a transparent bitmap. At density 3 the bitmap is 102
     * px; the outer edge spans 0 to 102 with a 15 px corner radius, and the hole spans 12 to 90
     * with a 6 px radius, leaving a 12 px ring.
     */
    class BorderColorAdapter() : RecyclerView.Adapter<BorderColorAdapter.BorderColorViewHolder>() {
        val data = ArrayList<String>()
        /**
         * Replaced by the activity with the stored color's index; -1 means nothing is checked.
         */
        var selectedIndex = 0
        var onColorSelected : ((String) -> Unit)? = null

        override fun getItemCount() = data.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BorderColorViewHolder {
            val binding = ItemBorderColorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return BorderColorViewHolder(binding)
        }

        override fun onBindViewHolder(holder: BorderColorViewHolder, position: Int) {
            // `parseColor` throws `IllegalArgumentException` for a malformed entry.
            val colorBorderInt = Color.parseColor(data[position])

            // Uses the system display density rather than the activity's resources.
            val metrics = Resources.getSystem().displayMetrics
            val displayDensity = metrics.density

            // A fully transparent color has nothing to draw, so a ready-made image stands in for
            // it.
            if (colorBorderInt == Color.TRANSPARENT) {
                holder.binding.ivColor.setImageResource(R.drawable.option_0)
            } else{
                val bitmap = Bitmap.createBitmap(
                    (34 * displayDensity).toInt(),
                    (34 * displayDensity).toInt(),
                    Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                val paintBase = Paint().apply {
                    color = colorBorderInt
                    style = Paint.Style.FILL
                }
                val path = Path()
                path.addRoundRect( 0f * displayDensity, 0f * displayDensity,
                    (canvas.width - 0f * displayDensity) , (canvas.height - 0f * displayDensity),
                    5f * displayDensity, 5f * displayDensity, Path.Direction.CW)

                // the inner rect runs the other way, so only the border ring gets filled
                path.addRoundRect( 4f * displayDensity, 4f * displayDensity,
                    (canvas.width - 4f * displayDensity) , (canvas.height - 4f * displayDensity),
                    2f * displayDensity, 2f * displayDensity, Path.Direction.CCW)
                canvas.drawPath(path, paintBase)

                holder.binding.ivColor.setImageBitmap(bitmap)
            }

            holder.binding.ivCheck.visibility = if (position == selectedIndex) View.VISIBLE else View.GONE
            // `position` is captured at bind time. The old and new indices are both rebound so
            // that the check mark moves, then the callback receives the color string.
            holder.binding.ivColor.setOnClickListener {
                val last = selectedIndex
                selectedIndex = position
                notifyItemChanged(last)
                notifyItemChanged(selectedIndex)
                onColorSelected?.invoke(data[position])
            }
        }

        class BorderColorViewHolder(val binding: ItemBorderColorBinding) :
            RecyclerView.ViewHolder(binding.root)
    }

    /**
     * Background swatches: a filled 34 dp square with 5 dp corners. At density 2 that is a 68 px
     * bitmap with a 10 px corner radius; transparent entries use the `option_0` image.
     */
    class RoundRectColorAdapter() : RecyclerView.Adapter<RoundRectColorAdapter.RoundRectColorViewHolder>() {
        val data = ArrayList<String>()
        var selectedIndex = 0
        var onColorSelected : ((String) -> Unit)? = null

        override fun getItemCount() = data.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoundRectColorViewHolder {
            val binding = ItemRoundRectColorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return RoundRectColorViewHolder(binding)
        }

        override fun onBindViewHolder(holder: RoundRectColorViewHolder, position: Int) {
            val colorInt = Color.parseColor(data[position])
            val metrics = Resources.getSystem().displayMetrics
            val displayDensity = metrics.density

            if (colorInt == Color.TRANSPARENT) {
                holder.binding.ivColor.setImageResource(R.drawable.option_0)
            } else {
                val bitmap = Bitmap.createBitmap(
                    (34 * displayDensity).toInt(),
                    (34 * displayDensity).toInt(),
                    Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                val paint = Paint().apply {
                    color = colorInt
                    style = Paint.Style.FILL
                }

                val path = Path()
                path.addRoundRect( 0f * displayDensity, 0f * displayDensity,
                    (canvas.width - 0f * displayDensity) , (canvas.height - 0f * displayDensity),
                    5f * displayDensity, 5f * displayDensity, Path.Direction.CW)
                canvas.drawPath(path, paint)

                holder.binding.ivColor.setImageBitmap(bitmap)
            }

            // Same selection rule as the border list: only the index equal to `selectedIndex`
            // shows the check.
            holder.binding.ivCheck.visibility = if (position == selectedIndex) View.VISIBLE else View.GONE
            holder.binding.ivColor.setOnClickListener {
                val last = selectedIndex
                selectedIndex = position
                notifyItemChanged(last)
                notifyItemChanged(selectedIndex)
                onColorSelected?.invoke(data[position])
            }
        }

        class RoundRectColorViewHolder(val binding: ItemRoundRectColorBinding ) :
            RecyclerView.ViewHolder(binding.root)
    }

    /**
     * Text color swatches: always a filled circle, with no transparent special case.
     */
    class CircleColorAdapter() : RecyclerView.Adapter<CircleColorAdapter.CircleColorViewHolder>() {
        val data = ArrayList<String>()
        var selectedIndex = 0
        var onColorSelected : ((String) -> Unit)? = null

        override fun getItemCount() = data.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CircleColorViewHolder {
            val binding = ItemCircleColorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return CircleColorViewHolder(binding)
        }

        override fun onBindViewHolder(holder: CircleColorViewHolder, position: Int) {
            val colorInt = Color.parseColor(data[position])

            val metrics = Resources.getSystem().displayMetrics
            val displayDensity = metrics.density
            val bitmap = Bitmap.createBitmap(
                (34 * displayDensity).toInt(),
                (34 * displayDensity).toInt(),
                Bitmap.Config.ARGB_8888)

            val canvas = Canvas(bitmap)
            val paint = Paint().apply {
                color = colorInt
                style = Paint.Style.FILL
            }

            val path = Path()
            // Center and radius are both 17 dp, half of the 34 dp bitmap, so the circle touches
            // all four edges; at density 2 the center is at 34 px and the radius is 34 px.
            path.addCircle( 17f * displayDensity,  17f * displayDensity,  17f * displayDensity, Path.Direction.CW)
            canvas.drawPath(path, paint)

            holder.binding.ivColor.setImageBitmap(bitmap)

            holder.binding.ivCheck.visibility = if (position == selectedIndex) View.VISIBLE else View.GONE
            // Moves the check from the old index to the tapped one, then passes the color string
            // to the activity.
            holder.binding.ivColor.setOnClickListener {
                val last = selectedIndex
                selectedIndex = position
                notifyItemChanged(last)
                notifyItemChanged(selectedIndex)
                onColorSelected?.invoke(data[position])
            }
        }

        class CircleColorViewHolder(val binding: ItemCircleColorBinding) :
            RecyclerView.ViewHolder(binding.root)
    }
}
