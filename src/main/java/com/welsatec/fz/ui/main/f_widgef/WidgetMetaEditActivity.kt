/*
 * Lets the user edit the look of one home-screen widget record (`Meta`): title, date, mask, text
 * and border colors. It shows a live preview, then either updates the stored row and redraws every
 * widget bound to it, or inserts a new row. The `meta` object is loaded from
 * `WidgetDatabaseHelper` by an id extra, or is assigned later through the companion's `setMetaOf`.
 * Editor setup waits in a coroutine until `meta` is set. Every editor control mutates that same
 * object and then calls `updateWidgetPreview`. When the record comes from a paid source, saving
 * first goes through `dispatchByAccess`, which may start an Alipay or WeChat order whose result
 * returns through `payHandler` or the local `PayResultReceiver`.
 */
package com.welsatec.fz.ui.main.f_widgef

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
import com.welsatec.push.FzApp
import com.welsatec.push.R
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.storage.db.JlspDbHelper
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.BaseBean
import com.welsatec.fz.http.bean.PayBean
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.dialog.PayChannelDialog
import com.welsatec.fz.ui.user.LoginActivity
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.PackageUtils
import com.welsatec.fz.utils.download.DownloadUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import databinding.ActivityWidgetMetaEditBinding
import databinding.ItemBorderColorBinding
import databinding.ItemCircleColorBinding
import databinding.ItemColorBinding
import decoration.SpaceItemDecoration
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import viewmodel.PayStatusViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class WidgetMetaEditActivity : BaseActivity() {
    /**
     * Inflated lazily on first access, which is the `setContentView(binding.root)` call in
     * `onCreate`, so every later view lookup uses this same layout instance.
     */
    override val binding: ActivityWidgetMetaEditBinding by lazy {
        ActivityWidgetMetaEditBinding.inflate(layoutInflater)
    }
    private val db: WidgetDatabaseHelper by lazy { WidgetDatabaseHelper(this) }
    /**
     * The record being edited. Preview, date text and both save paths read it with `!!`, so they
     * must only run after it has been assigned.
     */
    private var meta: Meta? = null
    /**
     * Set only from the "paper" extra. While it is null, the save button inserts the record
     * without any access or payment check.
     */
    private var source: SourceListResult? = null
    /**
     * Kept so `onDestroy` can unregister the exact instance registered in `onCreate`.
     */
    private var receiver: PayResultReceiver? = null
    private val viewModel: PayStatusViewModel by viewModels()
    /**
     * `what` tag of the Message that carries the Alipay result map from the worker thread to
     * `payHandler`.
     */
    private val payWhat = 1
    private val payHandler = AlipayResultHandler(this)

    /**
     * Bridges for the callback classes of this package (AlipayResultHandler, PaySuccessCallback,
     * MetaTextWatcher, PaperPicCallback, ...), which cannot reach the private members.
     */
    companion object {
        fun getPayWhatOf(activity: WidgetMetaEditActivity): Int = activity.payWhat

        fun getSourceOf(activity: WidgetMetaEditActivity): SourceListResult? = activity.source

        fun getHandlerOf(activity: WidgetMetaEditActivity): AlipayResultHandler = activity.payHandler

        // Assigning here releases the coroutine in `onCreate` that polls `meta` every 100 ms
        // before wiring the editor.
        fun setMetaOf(activity: WidgetMetaEditActivity, meta: Meta) {
            activity.meta = meta
        }

        fun callUpdateWidgetPreview(activity: WidgetMetaEditActivity) = activity.updateWidgetPreview()

        // Routes to `insertDBMeta`, so callers always insert a new row and never update an
        // existing one.
        fun callSaveMeta(activity: WidgetMetaEditActivity) = activity.insertDBMeta()

        fun callShowSourceOptions(activity: WidgetMetaEditActivity, source: SourceListResult) =
            activity.showSourceOptions(source)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setTitle("Widget Meta Edit")

        // A missing extra yields 0, which is treated as absent. A found id whose row lookup
        // returns null throws at the `!!`.
        val widgetId = intent.getIntExtra("widgetId", 0)
        if (widgetId != 0) {
            meta = db.findMetaByWidgetId(widgetId)!!
        }
        // Checked after `widgetId`, so when both extras are present the record loaded by `metaId`
        // wins.
        val metaId = intent.getIntExtra("metaId", 0)
        if (metaId != 0) {
            meta = db.findMetaById(metaId)!!
        }
        // Source path: remember the source for payment gating, download the first combo picture's
        // original image and hand it to `PaperPicCallback` together with this activity and the
        // numeric id.
        val paper = intent.getSerializableExtra("paper") as SourceListResult?
        if (paper != null) {
            this.source = paper
            // `id` is a String here (it is passed as one to `reportWallUse`), so a non-numeric id
            // throws `NumberFormatException` from `toInt`.
            val paperId = paper.id!!.toInt()
            val images = paper.comboPicsUrl
            // A null or empty picture list returns from `onCreate` early. The receiver, back
            // button, editor coroutine and reports are then never set up.
            if (images.isNullOrEmpty()) {
                toast("出了点问题")
                return
            }
            showProgressDialog()
            DownloadUtils.download(
                FzApp.instance, (images[0]).oriImage,
                PaperPicCallback(paper, this, paperId)
            )

            reportWallUse(paper.wallType, paper.id!!, paper.cateId!!)
            // Resetting to false before observing makes the observer's first delivery false, so
            // only a later true, posted after a purchase, triggers the refresh.
            viewModel.payStatus.value = false
            viewModel.payStatus.observe(this) { payStatus ->
                Log.d(TAG, "payStatus: ${payStatus}")
                // Marking the source as bought makes the next `dispatchByAccess` call take the
                // free path through the `haveBuyWall` check.
                if (payStatus == true) {
                    refreshUserInfo()
                    source?.haveBuyWall = true
                }
            }
        }
        // Second entry path: a single image downloaded through `CondomChildPicCallback`. It leaves
        // `source` untouched, so unless a paper extra also arrived, saving skips the access check.
        val condomChild = intent.getSerializableExtra("condomChild") as SourceListResult.CondomChild?
        if (condomChild != null) {
            val paperId = condomChild.id
            val url = condomChild.oriImage
            if (url.isNullOrEmpty()) {
                toast("出了点问题")
                return
            }

            showProgressDialog()
            DownloadUtils.download(
                FzApp.instance, condomChild.oriImage,
                CondomChildPicCallback(condomChild, this, paperId)
            )
        }

        registerPayReceiver()

        binding.ivBack.setOnClickListener {
            onBackPressed()
        }

        // Runs on the main thread in `lifecycleScope`, so the polling stops when the activity is
        // destroyed. If `meta` is never assigned, the editor below is never wired.
        lifecycleScope.launch {
            while (meta == null) {
                delay(100L)
            }
            val m = meta!!
            // Majors 1 and 2 show the title, date and three color rows. Every other major hides
            // them and keeps only the preview.
            val isText = m.major == 1 || m.major == 2

            updateWidgetPreview()

            val textVisibility = if (isText) View.VISIBLE else View.GONE
            binding.tvTitle1.visibility = textVisibility
            binding.etTitle.visibility = textVisibility
            binding.btnTime.visibility = textVisibility
            binding.divider1.visibility = textVisibility
            binding.tvTitle3.visibility = textVisibility
            binding.rv1.visibility = textVisibility
            binding.tvTitle4.visibility = textVisibility
            binding.rv2.visibility = textVisibility
            binding.tvTitle5.visibility = textVisibility
            binding.rv3.visibility = textVisibility

            binding.etTitle.setText(m.title)
            // Puts the cursor after the loaded title instead of at position 0.
            binding.etTitle.setSelection(binding.etTitle.getText().length)
            // The watcher is given the same `Meta` instance, so typed text lands in the object
            // that the save paths later write.
            binding.etTitle.addTextChangedListener(MetaTextWatcher(m, this@WidgetMetaEditActivity))
            updateDateText()

            // The picker is seeded from the stored millis. `Calendar.MONTH` and `DatePickerDialog`
            // both count months from 0, so `mon` passes through unchanged; for example, a March
            // date gives `mon` = 2.
            binding.btnTime.setOnClickListener {
                val cal = Calendar.getInstance()
                cal.timeInMillis = m.timeMillis
                val y = cal.get(Calendar.YEAR)
                val mon = cal.get(Calendar.MONTH)
                val x = cal.get(Calendar.DAY_OF_MONTH)
                Log.i("DatePickerDialog", "meta记录: $y, $mon, $x")
                DatePickerDialog(this@WidgetMetaEditActivity, { _, year, month, day ->
                    Log.i("DatePickerDialog", "picker选择: $year, $month, $day")
                    val cal = Calendar.getInstance()
                    // The chosen day is stored with hour, minute and second set to 0 in the
                    // default time zone. The date label and preview are then redrawn from it.
                    cal.set(year, month, day, 0, 0, 0)
                    m.timeMillis = cal.timeInMillis
                    updateDateText()
                    updateWidgetPreview()
                }, y, mon, x).show()
            }

            // Mask colors are ARGB hex strings; all but the first share alpha 0x4C. The first
            // entry, `#00000000`, parses to 0 and is drawn with the `option_0` image instead of a
            // swatch.
            binding.rv1.layoutManager = LinearLayoutManager(this@WidgetMetaEditActivity, LinearLayoutManager.HORIZONTAL, false)
            binding.rv1.addItemDecoration(SpaceItemDecoration(12f))
            binding.rv1.adapter = ColorAdapter().apply {
                colors.addAll(listOf(
                    "#00000000", "#4CD3B3FC", "#4CFFFFFF", "#4CFC9999", "#4C7FE4DE",
                    "#4C72DE97", "#4C72DE97", "#4CFF7999", "#4C72C7D2", "#4C25414C",
                    "#4C797EFF", "#4CFFEC40", "#4CBCB0E0", "#4CFDEBDD", "#4CFB760C",
                ))
                // Selection matches by exact string. A stored color not written the same way as a
                // list entry gives -1, and no swatch shows the check mark.
                selected = colors.indexOf(m.maskColor)
                // Stores the picked string on `meta` and redraws the preview. Nothing is written
                // to the database until save.
                listener = {
                    m.maskColor = it
                    updateWidgetPreview()
                }
            }

            binding.rv2.layoutManager = LinearLayoutManager(this@WidgetMetaEditActivity, LinearLayoutManager.HORIZONTAL, false)
            binding.rv2.addItemDecoration(SpaceItemDecoration(12f))
            binding.rv2.adapter = CircleColorAdapter().apply {
                colors.addAll(listOf(
                    "#FFDDDDDD", "#FF000000", "#FFFF2B2B", "#FFFF981F", "#FFFFF73D",
                    "#FF21C931", "#FF44F9E3", "#FF3038F9", "#FFF5D6EE", "#FFC7B4EF",
                    "#FFFFEBAE", "#FFBF584F", "#FFDFAB81", "#FFF0EDE2", "#FF505668",
                ))
                // Same selection rule as the mask row, applied to the opaque text colors.
                selected = colors.indexOf(m.textColor)
                listener = {
                    m.textColor = it
                    updateWidgetPreview()
                }
            }

            binding.rv3.layoutManager = LinearLayoutManager(this@WidgetMetaEditActivity, LinearLayoutManager.HORIZONTAL, false)
            binding.rv3.addItemDecoration(SpaceItemDecoration(12f))
            binding.rv3.adapter = BorderColorAdapter().apply {
                colors.addAll(listOf(
                    "#00000000", "#FFEDEDED", "#FF000000", "#FF8ED4D0", "#FFE88181",
                    "#FF039A24", "#FFAEB5F9", "#FFFBAAF3", "#FFFBAAAA", "#FFFFC555",
                    "#FFFFE0DC", "#FFA4ADFF", "#FFAAD9FB", "#FFA5CCA9", "#FFD2B5CF",
                ))
                // Border row. Its first entry is also fully transparent and shows the `option_0`
                // image.
                selected = colors.indexOf(m.strokeColor)
                listener = {
                    m.strokeColor = it
                    updateWidgetPreview()
                }
            }

            // A positive row id for `m.group` means this record already exists, so it is updated
            // and its widgets are redrawn. Otherwise a new row is inserted, behind the access
            // check when `source` is known.
            binding.btnSave.setOnClickListener {
                if (db.getMetaIdByPaperId(m.group) > 0) {
                    saveAndUpdateWidgets()
                } else {
                    if (source == null) {
                        insertDBMeta()
                    } else {
                        // Free access inserts, paid access starts the member or payment flow, and
                        // `useAccess` 1 runs the last lambda. That lambda updates or inserts
                        // depending on whether a row for the group exists.
                        dispatchByAccess(source, { insertDBMeta() }, { checkMemberAndPay(it) }) {
                            if (db.getMetaIdByPaperId(m.group) > 0) {
                                saveAndUpdateWidgets()
                            } else {
                                insertDBMeta()
                            }
                        }
                    }
                }
            }
        }

        // Reached only when neither download path returned early.
        activeReport()
        showEnterDetailCpAd()
    }

    /**
     * The subscription is handed to `addRequest`. Both outcomes are only logged, so a failed
     * report never affects editing.
     */
    private fun reportWallUse(wallType: Int, id: String, cateId: String) {
        val disposable = PicRepo.wpUseReport(wallType, id, cateId)
            .subscribe({
                onReportSuccess(it)
            }
            ) {
                onReportError(it)
            }
        addRequest(disposable)
    }

    private fun onReportError(error: Throwable) {
        Log.d(TAG, "上报异常: ${error.message}")
    }

    private fun onReportSuccess(bean: BaseBean) {
        // `errorCode` 0 is treated as success. Any other value only logs.
        if (bean.errorCode == 0) {
            Log.d(TAG, "上报成功: ")
        } else {
            Log.d(TAG, "上报错误: ")
        }
    }

    /**
     * Uses `LocalBroadcastManager`, so only in-process senders using this exact action string
     * reach `PayResultReceiver`.
     */
    private fun registerPayReceiver() {
        receiver = PayResultReceiver()
        val intentFilter = IntentFilter().apply {
            addAction("com.welsatec.coolfun.wechat.pay")
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiver!!,
            intentFilter
        )
    }

    /**
     * Guards against `onDestroy` running when `onCreate` returned before `registerPayReceiver`.
     */
    private fun unregisterPayReceiver(){
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterPayReceiver()
    }

    /**
     * Requires a current user (`!!`). `userType` 0 opens the login screen without showing any
     * payment dialog; other types get the channel choice.
     */
    private fun checkMemberAndPay(bean: SourceListResult) {
        val user = UserHolder.getUser()!!

        //用户未登录
        if (user.userType == 0) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            showMemberPayDialog(bean)
        }
    }

    /**
     * Each channel callback captures the source's `productId` and `orderTypeId`, so the created
     * order matches the item being unlocked.
     */
    private fun showMemberPayDialog(bean: SourceListResult){
        val dialog = PayChannelDialog.newInstance()
        dialog.wechatCallback = {
            startWechatPay(bean.productId, bean.orderTypeId)
        }
        dialog.alipayCallback = {
            startAlipayPay(bean.productId, bean.orderTypeId)
        }
        dialog.show(supportFragmentManager, "PayDialog")
    }

    /**
     * Aborts with a toast when the Alipay app is missing. Otherwise it asks `PayRepo` to create an
     * "ALIPAY" order for this product and passes the response to `onAlipayResult`.
     */
    private fun startAlipayPay(productId: Int, orderTypeId: Int) {
        if (!PackageUtils.isAlipayInstalled(this)) {
            toast("请先安装支付宝")
            return
        }

        val disposable = PayRepo.pay(productId, orderTypeId, FzPref.getReportInfoUnionid(), "ALIPAY")
            .subscribe({
                onAlipayResult(it)
            }
            ) {
                onAlipayError(it)
            }
        addRequest(disposable)
    }

    private fun onAlipayError(error: Throwable) {
        Log.d(TAG, "支付宝支付接口调用失败: ${error.message}")
    }

    /**
     * A null bean is ignored. Code 0 with data records the pending order and unpaid channel, and a
     * non-zero code shows a toast with that code. Null data or body stops silently.
     */
    private fun onAlipayResult(bean: PayBean?) {
        bean?.let {
            if (bean.code == 0) {
                bean.data?.let { data ->
                    FzPref.setAlreadyInitiatePayment(true)
                    orderId = data.orderId
                    orderPayType = "ALIPAY"
                    FzPref.setUnpaidType("ALIPAY")

                    data.body?.let { body ->
                        val payRunnable = Runnable {
                            run {
                                val aliPayUtil: PayTask = PayTask(this)
                                val payResult: Map<String, String> = aliPayUtil.payV2(body, true)
                                val message = Message()
                                message.what = payWhat
                                message.obj = payResult
                                payHandler.sendMessage(message)
                            }
                        }
                        Thread(payRunnable).start()
                    }
                }
            } else {
                toast("支付宝支付异常: ${bean!!.code}")
            }
        }
    }

    /**
     * Does nothing when the app has no WeChat API instance, and toasts when the client is missing.
     * Otherwise it creates a "WECHAT" order through the same `PayRepo` call as Alipay.
     */
    private fun startWechatPay(productId: Int, orderTypeId: Int) {
        val wxApi = FzApp.instance.wxApi
        if (wxApi != null) {

            //判断是否安装微信客户端，true已安装，false未安装
            if (wxApi!!.isWXAppInstalled) {
                val disposable = PayRepo.pay(productId, orderTypeId, FzPref.getReportInfoUnionid(), "WECHAT")
                    .subscribe({
                        onWechatResult(it)
                    }
                    ) {
                        onWechatError(it)
                    }
                addRequest(disposable)
            } else {
                toast("请先安装微信客户端")
            }
        }
    }

    private fun onWechatError(error: Throwable) {
        Log.d(TAG, "微信支付接口调用失败: ${error.message}")
    }

    /**
     * A successful response records the order and builds a `PayReq` from the JSON body. The
     * payment outcome arrives later as a local broadcast handled by `PayResultReceiver`.
     */
    private fun onWechatResult(bean: PayBean?) {
        bean?.let {
            if (bean.code == 0) {
                bean.data?.let { data ->
                    FzPref.setAlreadyInitiatePayment(true)
                    orderId = data.orderId
                    orderPayType = "WECHAT"
                    FzPref.setUnpaidType("WECHAT")

                    // Setting 1 arms `PayResultReceiver`, which ignores every broadcast while
                    // `tempCount` is anything other than 1.
                    FzApp.instance.tempCount = 1

                    data.body?.let { body: String ->
                        val json = JSONObject(body)
                        val appId = json.getString("appid")
                        val parterId = json.getString("partnerid")
                        val prepayId = json.getString("prepayid")
                        val nonceStr = json.getString("noncestr")
                        val timestamp = json.getString("timestamp")
                        val packageStr = json.getString("package")
                        val sign = json.getString("sign")

                        Log.d(
                            TAG,
                            "appid: $appId partnerid:$parterId prepayid:$prepayId noncestr:$nonceStr timestamp:$timestamp packageStr:$packageStr sign:$sign"
                        )
                        val req = PayReq()
                        req.appId = appId //这些参数从服务端获取
                        req.partnerId = parterId //商家id
                        req.prepayId = prepayId //预支付交易会话ID
                        req.nonceStr = nonceStr //随机字符串
                        req.timeStamp = timestamp //时间戳
                        req.packageValue = packageStr
                        req.sign = sign //签名
                        FzApp.instance.wxApi?.sendReq(req)
                    }
                }
            } else {
                toast("微信支付异常: ${bean!!.code}")
            }
        }
    }

    /**
     * Checks run in order: a null bean does nothing; the general switch off, an effective
     * privilege, or a bought item each mean free. Only then does `useAccess` choose. 1 runs
     * `onUnlock`, or `onFree` when `onUnlock` is null; 2 and 3 run `onPay`; any other value does
     * nothing.
     */
    private fun dispatchByAccess(
        bean: SourceListResult?,
        onFree: (SourceListResult) -> Unit,
        onPay: (SourceListResult) -> Unit,
        onUnlock: ((SourceListResult) -> Unit)? = null
    ) {
        if (bean == null) {
            return
        }
        if (!isGeneralSwitchOn) {
            onFree(bean)
            return
        }
        if (UserHolder.hasEffectivePrivilege()) {
            onFree(bean)
            return
        }
        if (bean.haveBuyWall) {
            onFree(bean)
            return
        }
        when (bean.useAccess) {
            // `invoke` returns non-null `Unit` whenever `onUnlock` exists, so the elvis branch
            // runs only when no unlock lambda was passed.
            1 -> onUnlock?.invoke(bean) ?: onFree(bean)
            2, 3 -> onPay(bean)
        }
    }

    /**
     * Always inserts, even if a row for the same group exists. The success dialog's choice handler
     * receives the dialog and this activity.
     */
    private fun insertDBMeta() {
        val m = meta!!

        db.insertMeta(m)
        val dialog = SuccessDialog()
        dialog.choiceListener = SuccessChoiceCallback(dialog, this)
        dialog.show(supportFragmentManager, "succ")
    }

    /**
     * Writes the edited record, then re-renders every placed widget linked to `m.id` with the new
     * values, and closes the screen.
     */
    private fun saveAndUpdateWidgets() {
        val m = this.meta!!
        db.updateMeta(m)

        val widgetList = db.getWidgetsByMetaId(m.id)
        // All widgets are rendered from the same `Meta` instance. An empty list just skips
        // straight to the toast.
        widgetList.map { it.appWidgetId }.forEach {
            WidgetUpdater.updateWidget(
                this,
                AppWidgetManager.getInstance(this),
                it,
                m
            )
        }

        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
        finish()
    }


    private fun updateDateText() {
        val m = meta!!
        // Formats in the default locale and time zone. For example, midnight of the third day of
        // the fifth month of a year *Y* prints as "*Y*-05-03".
        val format = SimpleDateFormat("yyyy-MM-dd").format(Date(m.timeMillis))
        binding.tvTime.setText(format)
    }

    /**
     * Draws in two passes: background layers chosen by `major`, then content chosen by `code` into
     * `binding.nest`. A `major` outside 1–4, or a `code` outside the twelve listed, leaves that
     * part untouched.
     */
    private fun updateWidgetPreview() {
        val m = meta!!
        when(m.major) {
            1, 2 -> {
                val bindingImageView = AnniversaryWidget
                bindingImageView.renderToImageViews(m, binding.picFull, binding.mask, binding.stroke)
            }
            3, 4 -> {
                ClockWidget.bindImages(m, binding.picFull, binding.mask, binding.stroke)
            }
        }
        // 按样式代码填充预览内容
        when (m.code) {
            257 -> AnniversaryWidget.addElapsedCard(m, binding.nest)
            258 -> AnniversaryWidget.addDateCard(m, binding.nest)
            259 -> AnniversaryWidget.addFaintElapsedCard(m, binding.nest)
            513 -> AnniversaryWidget.addCountdownTimeCard(m, binding.nest)
            514 -> AnniversaryWidget.addCountdownCard(m, binding.nest)
            515 -> AnniversaryWidget.addFaintCountdownCard(m, binding.nest)
            769 -> ClockWidget.inflateStyle1(m, binding.nest)
            770 -> ClockWidget.inflateStyle2(m, binding.nest)
            771 -> ClockWidget.inflateStyle3(m, binding.nest)
            1025 -> ClockWidget.inflateStyle4(m, binding.nest)
            1026 -> ClockWidget.inflateStyle5(m, binding.nest)
            1027 -> ClockWidget.inflateStyle6(m, binding.nest)
        }
    }

    /**
     * Receives WeChat payment outcomes broadcast locally. A missing `errCode` extra defaults to
     * 100 and falls into the `else` branch.
     */
    inner class PayResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "action: ${intent}.action")
            when (intent.action) {
                //支付通知
                "com.welsatec.coolfun.wechat.pay" -> {
                    val errCode = intent.getIntExtra("errCode", 100)
                    // Broadcasts are dropped unless `onWechatResult` set `tempCount` to 1 for an
                    // order started here.
                    if (FzApp.instance.tempCount != 1) {
                        return
                    }
                    when (errCode) {
                        0 ->                     //支付成功
                        {
                            toast("支付成功", 1)
                            MobTracker.trackPaySucc(this@WidgetMetaEditActivity)
                            // Code 0 asks the server for the order status. `PaySuccessCallback`
                            // gets this activity to continue after confirmation.
                            getOrderStatus(PaySuccessCallback(this@WidgetMetaEditActivity))
                        }
                        -1 -> {
                            toast("支付异常", 1)
                            MobTracker.trackPayFail(this@WidgetMetaEditActivity)
                        }
                        -2 -> {
                            // Only code -2 reports the status to the server before the toast and
                            // the failure tracking.
                            reportPayStatus()
                            toast("取消支付", 1)
                            MobTracker.trackPayFail(this@WidgetMetaEditActivity)
                        }
                        else -> {
                            toast("支付异常", 1)
                            MobTracker.trackPayFail(this@WidgetMetaEditActivity)
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlock dialog for a source. The money choice logs the click, then runs the login-or-pay
     * flow. The video choice saves like the save button: update when a row for the group exists,
     * insert otherwise.
     */
    private fun showSourceOptions(bean: SourceListResult) {
        JlspDbHelper.showPicUnlockDialog(
            this@WidgetMetaEditActivity,
            bean,
            object : JlspDbHelper.PicUnlockListener {
                override fun moneyClick(bean: SourceListResult) {
                    payClickActive()
                    checkMemberAndPay(bean)
                }

                override fun videoClick() {
                    if (db.getMetaIdByPaperId(meta!!.group) > 0) {
                        saveAndUpdateWidgets()
                    } else {
                        insertDBMeta()
                    }
                }

            })
    }

    /**
     * Mask swatches drawn as 34 dp rounded squares. Only a color parsing to exactly 0 shows the
     * `option_0` image, so any other alpha still gets a bitmap.
     */
    class ColorAdapter : RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {

        class ColorViewHolder(val binding: ItemColorBinding)
            : RecyclerView.ViewHolder(binding.root)

        val colors = ArrayList<String>()
        var selected = 0
        var listener: ((String) -> Unit)? = null

        override fun onBindViewHolder(holder: ColorViewHolder, i: Int) {
            val color = colors[i]
            val colorInt = Color.parseColor(color)
            // Density comes from the system resources rather than the view's context, so all three
            // adapters size their bitmaps the same way.
            val scale = Resources.getSystem().displayMetrics.density
            if (colorInt == 0) {
                holder.binding.ivColor.setImageResource(R.drawable.option_0)
            } else {
                // With density 3.0 this gives a 102 px square with 15 px corner radius, filling
                // the whole bitmap.
                val intSize = (34 * scale).toInt()
                val bitmap = Bitmap.createBitmap(intSize, intSize, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                val paint = Paint()
                paint.color = colorInt
                paint.style = Paint.Style.FILL

                val path = Path()
                path.addRoundRect(
                    0 * scale, 0 * scale,
                    canvas.width - 0 * scale,
                    canvas.height - 0 * scale,
                    5 * scale,
                    5 * scale,
                    Path.Direction.CW
                )

                canvas.drawPath(path, paint)

                holder.binding.ivColor.setImageBitmap(bitmap)
            }

            holder.binding.ivCheck.visibility = if (i == selected) View.VISIBLE else View.GONE

            // Rebinds both the previous and the new position so the old check mark disappears and
            // the new one appears, then reports the picked string.
            holder.binding.ivColor.setOnClickListener {
                val lastSelected = selected
                selected = i
                notifyItemChanged(lastSelected)
                notifyItemChanged(selected)
                listener?.invoke(colors[selected])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): ColorViewHolder {
            return ColorViewHolder(ItemColorBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun getItemCount(): Int = colors.size
    }

    /**
     * Text color swatches drawn as circles: radius 17 dp centered in a 34 dp bitmap. There is no
     * transparent special case, so every entry gets a bitmap.
     */
    class CircleColorAdapter : RecyclerView.Adapter<CircleColorAdapter.CircleColorViewHolder>() {

        class CircleColorViewHolder(val binding: ItemCircleColorBinding)
            : RecyclerView.ViewHolder(binding.root)

        val colors = ArrayList<String>()
        var selected = 0
        var listener: ((String) -> Unit)? = null

        override fun onBindViewHolder(holder: CircleColorViewHolder, i: Int) {
            val color = colors[i]
            val colorInt = Color.parseColor(color)
            val scale = Resources.getSystem().displayMetrics.density
            val intSize = (34 * scale).toInt()
            val bitmap = Bitmap.createBitmap(intSize, intSize, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            paint.color = colorInt
            paint.style = Paint.Style.FILL

            val p = Path().apply {
                addCircle(17 * scale, 17 * scale, 17 * scale, Path.Direction.CW)
            }

            canvas.drawPath(p, paint)

            holder.binding.ivColor.setImageBitmap(bitmap)

            holder.binding.ivCheck.visibility = if (i == selected) View.VISIBLE else View.GONE

            holder.binding.ivColor.setOnClickListener {
                val lastSelected = selected
                selected = i
                notifyItemChanged(lastSelected)
                notifyItemChanged(selected)
                listener?.invoke(colors[selected])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): CircleColorViewHolder {
            return CircleColorViewHolder(ItemCircleColorBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun getItemCount(): Int = colors.size
    }

    /**
     * Border swatches drawn as a frame rather than a filled square, with the same `option_0` image
     * for a color parsing to 0.
     */
    class BorderColorAdapter : RecyclerView.Adapter<BorderColorAdapter.BorderColorViewHolder>() {

        class BorderColorViewHolder(val binding: ItemBorderColorBinding)
            : RecyclerView.ViewHolder(binding.root)

        val colors = ArrayList<String>()
        var selected = 0
        var listener: ((String) -> Unit)? = null

        override fun onBindViewHolder(holder: BorderColorViewHolder, i: Int) {
            val color = colors[i]
            val colorInt = Color.parseColor(color)
            if (colorInt == 0) {
                holder.binding.ivColor.setImageResource(R.drawable.option_0)
            } else {
                val scale = Resources.getSystem().displayMetrics.density
                val intSize = (34 * scale).toInt()
                val bitmap = Bitmap.createBitmap(intSize, intSize, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                val paint = Paint()
                paint.color = colorInt
                paint.style = Paint.Style.FILL

                val path = Path()
                path.addRoundRect(
                    0 * scale, 0 * scale,
                    canvas.width - 0 * scale,
                    canvas.height - 0 * scale,
                    5 * scale,
                    5 * scale,
                    Path.Direction.CW
                )

                // The inner rounded rectangle, inset 4 dp, is wound the opposite way. Under the
                // default winding fill the inside then cancels to a hole. With density 2.0 the 68
                // px bitmap keeps only an 8 px-wide border.
                path.addRoundRect(
                    4 * scale, 4 * scale,
                    canvas.width - 4 * scale,
                    canvas.height - 4 * scale,
                    2 * scale,
                    2 * scale,
                    Path.Direction.CCW
                )

                canvas.drawPath(path, paint)

                holder.binding.ivColor.setImageBitmap(bitmap)
            }

            holder.binding.ivCheck.visibility = if (i == selected) View.VISIBLE else View.GONE

            holder.binding.ivColor.setOnClickListener {
                val lastSelected = selected
                selected = i
                notifyItemChanged(lastSelected)
                notifyItemChanged(selected)
                listener?.invoke(colors[selected])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): BorderColorViewHolder {
            return BorderColorViewHolder(ItemBorderColorBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun getItemCount(): Int = colors.size
    }
}
