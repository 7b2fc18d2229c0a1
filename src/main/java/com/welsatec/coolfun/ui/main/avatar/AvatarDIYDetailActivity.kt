/*
 * Shows avatar DIY templates in a horizontally paged main list with a synced thumbnail strip, and
 * lets the user save one by choosing a photo and cropping it against the template's foreground
 * image. The item passed in the intent is shown first, and further pages of the same category are
 * appended after it. Saving goes through a storage permission check, then an ad/VIP/purchase gate,
 * then download, photo picker and crop. Payments run through WeChat (result by local broadcast) or
 * Alipay (result via a Handler). On success, both paths refresh the user info and reload the
 * current item.
 */
package com.welsatec.coolfun.ui.main.avatar

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.welsatec.coolfun.FzApp
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.isAdOpen
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.config.ReportPref
import com.welsatec.coolfun.db.JlspDbHelper
import com.welsatec.coolfun.http.PayRepo
import com.welsatec.coolfun.http.api.PicRepo
import com.welsatec.coolfun.http.bean.AlipayResult
import com.welsatec.coolfun.http.bean.BaseBean
import com.welsatec.coolfun.http.bean.CategoryData
import com.welsatec.coolfun.http.bean.PayBean
import com.welsatec.coolfun.http.bean.ReportBean
import com.welsatec.coolfun.http.bean.SourceListBean
import com.welsatec.coolfun.http.bean.SourceListResult
import com.welsatec.coolfun.http.bean.UserInfoResult
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.dialog.UnlockDialog
import com.welsatec.coolfun.ui.dialog.VipOrBuyDialog
import com.welsatec.coolfun.ui.user.LoginActivity
import com.welsatec.coolfun.utils.AppUtils
import com.welsatec.coolfun.utils.NetworkUtils
import com.welsatec.coolfun.utils.formatCount
import com.welsatec.coolfun.utils.isVip
import com.welsatec.coolfun.utils.showToast
import com.welsatec.coolfun.widget.SmoothLinearLayoutManager
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.tencent.mm.opensdk.modelpay.PayReq
import databinding.ActivityAvatarDiyDetailBinding
import download.VideoDownloader
import engine.GlideEngine
import ext.onSingleClick
import glide.GlideApp
import helper.PictureHelper
import image.RoundedCorners
import org.json.JSONObject
import pay.PayDialog
import picker.PictureSelector
import transform.CircleCrop
import util.Analytics
import util.ContextUtil
import util.CropHelper
import util.DateUtil
import viewmodel.PicViewModel
import java.io.File

// 头像DIY的详情
class AvatarDIYDetailActivity : BaseActivity() {

    /**
     * Read from the intent; when non-empty it is forwarded to AvatarDIYCropSuccActivity along with
     * the file path.
     */
    private var fromType: String? = null
    /**
     * Supplies the id and wallType for list paging; while it or its id is null, loadSourceList
     * requests nothing.
     */
    private var category: CategoryData? = null
    /**
     * The item the user is looking at. Main-list scrolling, thumbnail clicks and
     * onWallpaperRefreshed reassign it; saving and post-payment refresh act on it.
     */
    private var currentResult: SourceListResult? = null
    /**
     * Holds only the seed item (from the intent or from a post-payment refresh), which is pushed
     * into both adapters before paged results are appended.
     */
    private var resultList: ArrayList<SourceListResult>? = null
    /**
     * Path of the template foreground file in DCIM, set before the photo picker opens; later used
     * as the crop overlay and passed to the success screen.
     */
    private var picFilePath: String? = null

    private var unlockDialog: UnlockDialog? = null
    private var mainAdapter: AvatarDIYPicAdapter? = null
    private var thumbLayoutManager: LinearLayoutManager? = null
    private var thumbAdapter: ThumbAdapter? = null
    private var payResultReceiver: WechatPayReceiver? = null
    /**
     * Stored by requestStoragePermission so onRequestPermissionsResult can answer the caller that
     * asked; a newer request overwrites it.
     */
    private var permissionCallback: PermissionCallback? = null

    /**
     * Request code for the photo picker, matched in onActivityResult to start the crop.
     */
    private val photoRequestCode = 101

    /**
     * Next page to request; starts at 1, increments after each page that has a result list, and is
     * reset to 1 on refresh.
     */
    private var pageNo = 1
    private val pageSize = 10
    private var sortType = 1

    private val viewModel: PicViewModel by viewModels()

    /**
     * Inflated on first access, so getBinding() returns the same binding instance every time.
     */
    private val bindingLazy = lazy { ActivityAvatarDiyDetailBinding.inflate(LayoutInflater.from(this)) }
    override fun getBinding(): ActivityAvatarDiyDetailBinding = bindingLazy.value

    private val currDateStrLazy = lazy { DateUtil.getCurrentDateStr() }
    private val pictureHelperLazy = lazy { PictureHelper(this) }

    /**
     * Both adapters are created before the intent extras are applied, because the seed item is
     * pushed into them right away; with null adapters the safe calls would silently show nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getBinding().ivBack.setOnClickListener { onBackClick(it) }
        getBinding().ivBack.setOnClickListener { onCloseClick(it) }
        Analytics.reportEnterPage(this)
        Analytics.reportPageView(this)
        registerPayReceiver()
        initMainRv()
        initThumbRv()
        if (intent.getSerializableExtra("category") != null) {
            category = intent.getSerializableExtra("category") as CategoryData
        }
        // 第一个壁纸
        if (intent.getSerializableExtra("result") != null) {
            // The intent item becomes the first page entry and gets a data report; paging only
            // starts when this extra is present.
            currentResult = intent.getSerializableExtra("result") as SourceListResult
            currentResult?.id?.let {
                reportDataNew(it, currentResult!!.wallType)
            }
            // Each adapter gets o1(null) then o1 with the one-item list. loadSourceList(false)
            // then appends page 1 after it, without the duplicate of this item.
            resultList = ArrayList()
            resultList?.add(currentResult!!)
            mainAdapter?.o1(null)
            mainAdapter?.o1(resultList)
            thumbAdapter?.o1(null)
            thumbAdapter?.o1(resultList)
            loadSourceList(false)
        }
        if (intent.getStringExtra("fromType") != null) {
            fromType = intent.getStringExtra("fromType")
        }
        // Save flow: report the clicks, make sure storage permission is granted, then report use
        // and run the unlock/VIP gate in cropPic for the current item.
        getBinding().tvSave.onSingleClick {
            Analytics.reportSaveClick(this)
            Analytics.reportClick(this, false, "avatar_diy_click")
            requestStoragePermission(object : PermissionCallback {
                override fun onResult(reqPermission: Boolean) {
                    if (reqPermission) {
                        currentResult?.let {
                            reportWpUse(it.wallType, it.id!!, it.cateId!!)
                            cropPic(it)
                        }
                    }
                }
            })
        }
        activeReport()

        // Set to false before observing, so the first value the observer gets does nothing; only a
        // later true triggers the refresh.
        getViewModel().payStatus.value = false
        getViewModel().payStatus.observe(this, { payStatusChanged(it) })

        showEnterDetailCpAd()
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onCloseClick(v: View) {
        finish()
    }

    /**
     * A true status refreshes the user info and reloads the current item so its bought/locked
     * state is updated; false or null is only logged.
     */
    private fun payStatusChanged(payStatus: Boolean?) {
        Log.d(TAG, "payStatus: $payStatus")
        if (payStatus == true) {
            refreshUserInfo()
            currentResult?.let {
                refreshSource(it)
            }
        }
    }

    private fun getCurrDateStr() = currDateStrLazy.value

    private fun getViewModel() = viewModel

    private fun getPictureHelper() = pictureHelperLazy.value

    /**
     * Binds one full-size template page: image with rounded top corners, author avatar, title,
     * like count, collect toggle and VIP/bought badges.
     */
    inner class AvatarDIYPicAdapter(layoutResId: Int) :
        BaseQuickAdapter<SourceListResult, BaseViewHolder>(
            layoutResId,
            null
        ) {
        /**
         * Called on each collect toggle with the item's wallType, id, cateId and the new state;
         * the activity wires it to collect().
         */
        private var collectListener: ((
            wallType: Int,
            sourceId: String,
            cateId: String,
            collect: Boolean
        ) -> Unit)? = null


        /**
         * Images load only while ContextUtil.isValid accepts the item context; the text, icon and
         * badge state are set in every case.
         */
        override fun convert(helper: BaseViewHolder, item: SourceListResult) {
            val ivMain = helper.getView<ImageView>(R.id.iv)
            val tvTitle = helper.getView<TextView>(R.id.tvTitle)
            val ivAvatar = helper.getView<ImageView>(R.id.ivAvatar)
            val tvUsedCount = helper.getView<TextView>(R.id.tv_used_count)
            val btnCollect = helper.getView<ImageView>(R.id.btnCollect)
            val picVip = helper.getView<ImageView>(R.id.pic_vip)
            // 已购
            val tvBought = helper.getView<TextView>(R.id.tv_bought)
            if (ContextUtil.isValid(helper.itemView.context)) {
                item.oriImage?.let {
                    // The corner radius is 10 × screen density, e.g. 30 px at density 3.0.
                    GlideApp
                        .with(helper.itemView.context)
                        .load(it)
                        .J0(
                            RoundedCorners(
                                helper.itemView.context,
                                Resources.getSystem().displayMetrics.density * 10,
                                true,
                                true,
                                false,
                                false
                            )
                        )
                        .into(ivMain)
                }
                Glide
                    .with(helper.itemView.context)
                    .load(item.headimgurl)
                    .J0(CircleCrop())
                    .into(ivAvatar)
            }
            tvTitle.text = item.title
            tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (item.isCollect) {
                btnCollect.setImageResource(R.drawable.ic_collect_1)
            } else {
                btnCollect.setImageResource(R.drawable.ic_collect_0)
            }
            tvUsedCount.text = "${formatCount(item.useNum)}人喜欢"
            // Optimistic toggle: the item, its count and the icon change before the server
            // answers. The collect error path undoes the item change through revertCollect.
            btnCollect.onSingleClick {
                if (item.isCollect) {
                    // 取消收藏
                    Analytics.reportEvent(helper.itemView.context, "dynamic_cancel_collect")
                    // If the id is null, the count and listener are skipped, but the icon and
                    // isCollect below still flip.
                    item.id?.let {
                        item.collectNum -= 1
                        collectListener?.invoke(item.wallType, it, item.cateId!!, false)
                    }
                    btnCollect.setImageResource(R.drawable.ic_collect_0)
                } else {
                    // 点击收藏
                    Analytics.reportEvent(helper.itemView.context, "dynamic_collect")
                    item.id?.let {
                        item.collectNum += 1
                        collectListener?.invoke(item.wallType, it, item.cateId!!, true)
                    }
                    btnCollect.setImageResource(R.drawable.ic_collect_1)
                }
                // Flipped after the branch, so the branch above tests the state before the tap.
                item.isCollect = !item.isCollect
            }
            // The VIP badge shows for any useAccess other than 1, and only while ads are enabled.
            picVip.visibility =
                if (item.useAccess != 1 && isAdOpen()) View.VISIBLE else View.GONE
            // The bought badge needs both haveBuyWall and ads enabled; either one false hides it.
            tvBought.visibility =
                if (!item.haveBuyWall || !isAdOpen()) View.GONE else View.VISIBLE
        }

        fun getCollectListener(): ((
            wallType: Int,
            sourceId: String,
            cateId: String,
            collect: Boolean
        ) -> Unit)? {
            return collectListener
        }

        fun setCollectListener(collectListener: ((
            wallType: Int,
            sourceId: String,
            cateId: String,
            collect: Boolean
        ) -> Unit)?) {
            this.collectListener = collectListener
        }
    }

    /**
     * Thumbnail strip in the same order as the main list; the item at collectIndex gets the
     * selected border.
     */
    inner class ThumbAdapter(layoutResId: Int) :
        BaseQuickAdapter<SourceListResult, BaseViewHolder>(
            layoutResId,
            null
        ) {

        /**
         * Adapter position of the highlighted thumbnail; selectThumb changes it and refreshes the
         * old and new rows.
         */
        var collectIndex = 0

        override fun convert(helper: BaseViewHolder, item: SourceListResult) {
            val ivBorder = helper.getView<ImageView>(R.id.iv_border)
            val ivThumb = helper.getView<ImageView>(R.id.iv_thumb)
            val ivVip = helper.getView<ImageView>(R.id.pic_vip)
            val tvBought = helper.getView<TextView>(R.id.tv_bought)
            item.oriImage?.let {
                GlideApp.with(helper.itemView.context).load(it).into(ivThumb)
            }
            // Non-selected rows get image resource 0, which clears the border left by a recycled
            // selected row.
            if (collectIndex == helper.adapterPosition) {
                ivBorder.setImageResource(R.drawable.template_thmub_selected)
            } else {
                ivBorder.setImageResource(0)
            }
            ivVip.visibility =
                if (item.useAccess != 1 && isAdOpen()) View.VISIBLE else View.GONE
            tvBought.visibility =
                if (!item.haveBuyWall || !isAdOpen()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Horizontal pager: PagerSnapHelper settles on one page per swipe, and the scroll listener
     * then syncs currentResult and the thumbnail with that page.
     */
    private fun initMainRv() {
        val mainLayoutManager = SmoothLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        getBinding().rvMain.layoutManager = mainLayoutManager
        getBinding().rvMain.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 当不滑动时
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    //对于这个LinearLayoutManager，我们可以获取当前 第一个完全显示的item的位置 或者最后一个完全显示的item的位置，然后把相应位置的菜单 高亮显示
                    val layoutManager = getBinding().rvMain.layoutManager as LinearLayoutManager
                    // Returns -1 when no item is fully visible, e.g. mid-layout; that case is
                    // skipped, so nothing changes until a page is fully shown.
                    val position = layoutManager.findFirstCompletelyVisibleItemPosition()
                    Log.d(TAG, "onScrollStateChanged: $position")
                    if (position >= 0) {
                        currentResult = mainAdapter?.data?.get(position)
                        selectThumb(position)
                    }
                }
            }
        })
        mainAdapter = AvatarDIYPicAdapter(R.layout.item_avatar_diy_detail_pic)
        //对recyclerview进行配置
        val linearSnapHelper = PagerSnapHelper()
        linearSnapHelper.attachToRecyclerView(getBinding().rvMain)
        getBinding().rvMain.adapter = mainAdapter
        // Forwards each toggle from the adapter to the collect request.
        mainAdapter?.setCollectListener { wallType, sourceId, cateId, collect ->
            collect(wallType, sourceId, cateId, collect)
        }
    }

    /**
     * Tapping a thumbnail selects it and jumps the main list to the same index; tapping the one
     * already selected does nothing.
     */
    private fun initThumbRv() {
        thumbLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        getBinding().rvThumb.layoutManager = thumbLayoutManager
        thumbAdapter = ThumbAdapter(R.layout.item_avatar_diy_thumb_pic)
        getBinding().rvThumb.adapter = thumbAdapter
        thumbAdapter?.setOnItemClickListener { _, _, position ->
            if (thumbAdapter!!.collectIndex != position) {
                currentResult = thumbAdapter?.data?.get(position)
                selectThumb(position)
                scrollMainTo(position)
            }
        }
    }

    /**
     * Without a network it shows a toast and returns before pageNo changes, so the next call asks
     * for the same page. With reset, paging restarts at 1.
     */
    private fun loadSourceList(reset: Boolean) {
        if (!NetworkUtils.isConnected(this)) {
            toast("网络异常，请检查设置后重试")
            return
        }
        category?.id?.let {
            if (reset) {
                pageNo = 1
            }
            addRequest(
                PicRepo.getSourceList(
                    it,
                    category!!.wallType,
                    pageNo,
                    pageSize,
                    sortType
                ).D5({
                    // On success the page goes to onSourceListLoaded; on failure onSourceListError
                    // only logs.
                    onSourceListLoaded(reset, it)
                },
                {
                    onSourceListError(it)
                })
            )
        }
    }

    /**
     * Drops the seed item from the page so it is not shown twice, then replaces (reset) or appends
     * the list. Example: seed id "a" and a page of 10 that contains "a" gives 9 appended items
     * after the seed.
     */
    private fun onSourceListLoaded(reset: Boolean, bean: SourceListBean?) {
        if (bean != null) {
            Log.d(TAG, "totalPages: ${bean.totalPages} totalSize: ${bean.totalSize}")
            bean.result?.let {
                val size = it.size
                if (size > 0) {
                    // Removing through the iterator is what allows deleting while looping; every
                    // entry with a matching id is removed.
                    currentResult?.id?.let { currId ->
                        val iterator = it.iterator()
                        while (iterator.hasNext()) {
                            val item = iterator.next()
                            if (item.id == currId) {
                                iterator.remove()
                            }
                        }
                    }
                }
                // The reset path first calls o1(null), then o1 with the page, in both adapters;
                // the non-reset path calls u only when the page originally had items.
                if (reset) {
                    mainAdapter?.o1(null)
                    mainAdapter?.o1(it)
                    thumbAdapter?.o1(null)
                    thumbAdapter?.o1(it)
                } else {
                    if (size > 0) {
                        mainAdapter?.u(it)
                        thumbAdapter?.u(it)
                    }
                }
                // Advances even when the page was empty or only held the seed item, so the next
                // call asks for the following page.
                pageNo++
            }
        }
    }

    private fun onSourceListError(e: Throwable) {
        Log.d(TAG, "load: ")
    }

    /**
     * Sends the data report for the item shown on entry; errorCode 0 sets the ReportPref flag,
     * everything else is only logged.
     */
    private fun reportDataNew(sourceId: String, wallType: Int) {
        addRequest(
            PicRepo.dataReportNew(sourceId, wallType).D5(
                { onDataReported(it) },
                { onDataReportError(it) }
            )
        )
    }

    private fun onDataReported(data: ReportBean) {
        if (data.errorCode == 0) {
            ReportPref.setDataReported(true)
            Log.d(TAG, "上报成功: ")
        } else {
            Log.d(TAG, "上报错误: ")
        }
    }

    private fun onDataReportError(e: Throwable) {
        Log.d(TAG, "上报异常: ${e.message}")
    }

    /**
     * Reports that a template is being used; called from the save button once permission is
     * granted, before the unlock gate runs.
     */
    private fun reportWpUse(wallType: Int, id: String, cateId: String) {
        addRequest(
            PicRepo.wpUseReport(wallType, id, cateId).D5(
                { onWpUseReported(it) },
                { onWpUseReportError(it) }
            )
        )
    }

    private fun onWpUseReported(data: BaseBean) {
        if (data.errorCode == 0) {
            Log.d(TAG, "上报成功: ")
        } else {
            Log.d(TAG, "上报错误: ")
        }
    }

    private fun onWpUseReportError(e: Throwable) {
        Log.d(TAG, "上报异常: ${e.message}")
    }

    /**
     * Sends the collect/uncollect request. A thrown error reverts the optimistic toggle; a
     * response with a non-zero errorCode does not, and just shows no toast.
     */
    private fun collect(wallType: Int, id: String, cateId: String, collect: Boolean) {
        addRequest(
            PicRepo.collectPic(wallType, id, cateId, collect).D5(
                { onCollectResult(collect, it) },
                {
                    onCollectError(it)
                    revertCollect(id, collect)
                }
            )
        )
    }

    /**
     * Only errorCode 0 shows the toast and sets RESULT_OK, so the caller can tell that collection
     * state changed.
     */
    private fun onCollectResult(collect: Boolean, bean: BaseBean?) {
        if (bean != null && bean.errorCode == 0) {
            if (collect) {
                toast("收藏成功")
            } else {
                toast("取消收藏")
            }
            setResult(Activity.RESULT_OK)
        }
    }

    private fun onCollectError(e: Throwable) {

    }

    /**
     * Undoes the toggle on the main adapter's item with that id and redraws it. Example: count 5,
     * user collects → 6, request throws → isCollect false, count back to 5. Does nothing if the
     * item is gone from the list.
     */
    private fun revertCollect(id: String, collect: Boolean) {
        val data = mainAdapter?.data ?: return
        val index = data.indexOfFirst { it.id == id }
        if (index < 0) return
        val item = data[index]
        item.isCollect = !collect
        item.collectNum += if (collect) -1 else 1
        mainAdapter?.notifyItemChanged(index)
    }


    /**
     * The what value used to mark Alipay result messages posted from the payment thread.
     */
    private val alipayMsgWhat = 1
    /**
     * Built during activity construction on the main thread, so its messages and delayed runnables
     * run on the main looper. The WeChat path also uses it for its delayed refresh.
     */
    private val alipayHandler = AlipayHandler()

    /**
     * Turns the raw Alipay result map from the worker thread into UI feedback on the main thread.
     */
    @SuppressLint("HandlerLeak")
    inner class AlipayHandler : android.os.Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Messages with any other what value are ignored.
            if (msg.what == alipayMsgWhat) {
                @Suppress("UNCHECKED_CAST") val payResult =
                    AlipayResult(msg.obj as Map<String, String>)
                val resultCode = payResult.result
                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (resultStatus == "9000") {
                    // On success the stored pay type is cleared, then the order status is checked
                    // before user info and the current item are refreshed.
                    Log.d(TAG, "支付宝支付成功: ")
                    FzPref.setPayType("")
                    toast("支付成功")
                    Analytics.reportPaySuccess(this@AvatarDIYDetailActivity)
                    val activity =
                        this@AvatarDIYDetailActivity
                    // getOrderStatus calls onSuccess; the user info is read right away and again
                    // after 2000 ms, and the activity result becomes RESULT_OK.
                    activity.getOrderStatus(object : BaseActivity.PayResultListener {
                        override fun onSuccess() {
                            activity.refreshUserInfo()
                            this@AlipayHandler.postDelayed({
                                Log.d(TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                                activity.refreshUserInfo()
                            }, 2000)
                            currentResult?.let {
                                refreshSource(it)
                            }
                            activity.setResult(Activity.RESULT_OK)
                        }

                    })
                } else if (resultStatus == "6001") {
                    // Only the 6001 status also calls reportPayStatus; every non-9000 status shows
                    // the failure toast and reports a failed payment.
                    reportPayStatus()
                    toast("支付失败")
                    Analytics.reportPayFail(this@AvatarDIYDetailActivity)
                } else {
                    toast("支付失败")
                    Analytics.reportPayFail(this@AvatarDIYDetailActivity)
                }
            }
        }
    }

    /**
     * Puts the item at the left edge of the main list without animation (offset 0).
     */
    private fun scrollMainTo(position: Int) {
        val panManager = getBinding().rvMain.layoutManager as LinearLayoutManager
        panManager.scrollToPositionWithOffset(position, 0)
    }

    /**
     * Returns early when the index is unchanged. Otherwise both old and new rows are redrawn so
     * the border moves, and the strip scrolls so the selected thumbnail sits at its left edge.
     */
    private fun selectThumb(position: Int) {
        thumbAdapter?.run {
            if (collectIndex == position) {
                return
            }
            val preIndex = collectIndex
            collectIndex = position
            notifyItemChanged(preIndex)
            notifyItemChanged(position)
            thumbLayoutManager?.scrollToPositionWithOffset(position, 0)
        }
    }

    /**
     * Asks the server for this one id again (page 1, size 5) to pick up its new purchase state;
     * nothing is sent when the id is null.
     */
    private fun refreshSource(result: SourceListResult) {
        // 查询壁纸列表，查看是否已经购买成功，已购成功的添加已购标志，取消锁定标志
        Log.d(TAG, "支付成功的壁纸id: ${result.id}")
        result.id?.let {
            addRequest(
                PicRepo.getWallpaperByIds(it, 1, 5).D5(
                    { onWallpaperRefreshed(it) },
                    { onWallpaperRefreshError(it) })
            )
        }
    }

    /**
     * Rebuilds the lists around the refreshed item: it becomes the only seed entry, pageNo goes
     * back to 1, and page 1 is reloaded and appended after it.
     */
    private fun onWallpaperRefreshed(bean: SourceListBean?) {
        if (bean != null && bean.errorCode == 0) {
            bean.result?.run {
                // Only the first returned record is used as the new current item.
                currentResult = get(0)
                Log.d(TAG, "refresh: ${currentResult?.haveBuyWall}")
                resultList?.clear()
                resultList?.add(currentResult!!)
                mainAdapter?.o1(null)
                mainAdapter?.o1(resultList)
                thumbAdapter?.o1(null)
                thumbAdapter?.o1(resultList)
                pageNo = 1
                loadSourceList(false)
            }
        }
    }

    private fun onWallpaperRefreshError(e: Throwable) {
        Log.d(TAG, "getWallpaperList: ${e.message}")
    }

    /**
     * Reads the stored user info JSON. A userType of 0 opens LoginActivity and stops; any other
     * value opens the payment dialog.
     */
    private fun checkLoginAndPay(result: SourceListResult) {
        val userBean = Gson().fromJson(FzPref.getUserInfo(), UserInfoResult::class.java)
        if (userBean.userType == 0) {
            val intent = Intent(this@AvatarDIYDetailActivity, LoginActivity::class.java)
            startActivity(intent)
            return
        }
        showMemberPayDialog(result)
    }

    /**
     * Both buttons pay for the same item's productId and orderTypeId; only the channel differs.
     */
    private fun showMemberPayDialog(result: SourceListResult) {
        val payDialog = PayDialog.newInstance()
        payDialog.setOnWechatPayClick {
            // 微信支付
            payWechat(result.productId, result.orderTypeId)
        }
        payDialog.setOnAlipayClick {
            // 支付宝支付
            payAlipay(result.productId, result.orderTypeId)
        }
        payDialog.show(supportFragmentManager, "PayDialog")
    }

    /**
     * Returns silently when the WeChat API object is null, and shows a toast if the WeChat app is
     * missing; only then is an order requested.
     */
    private fun payWechat(productId: Int, orderTypeId: Int) {
        val wxapi = FzApp.getInstance().getWxApi()
        if (wxapi == null) {
            return
        }
        if (wxapi.isWXAppInstalled) {
            addRequest(
                PayRepo.pay(productId, orderTypeId, FzPref.getPayChannel(), "WECHAT").D5(
                    {
                        onWechatPayResult(it)
                    },
                    {
                        onWechatPayError(it)
                    }
                )
            )
        } else {
            toast("请先安装微信客户端")
        }
    }

    /**
     * Only code 0 with data starts a payment; any other code shows a toast with it, and a null
     * response does nothing.
     */
    private fun onWechatPayResult(result: PayBean?) {
        if (result != null) {
            if (result.code == 0) {
                result.data?.run {
                    val pref = FzPref
                    // The order id, order type and pay type are stored before launching WeChat, so
                    // they are available once the result broadcast arrives.
                    pref.setPayLaunched(true)
                    setOrderId(orderId)
                    setOrderPayType("WECHAT")
                    pref.setPayType("WECHAT")
                    // Pay-from 1 tells WechatPayReceiver that this screen started the payment;
                    // broadcasts with any other value are ignored there.
                    FzApp.getInstance().setPayFrom(1)
                    body?.let { bodyStr ->
                        val bodyJSON = JSONObject(bodyStr)
                        // Each field is read with org.json getString, which throws if that key is
                        // missing, so the PayReq is only sent when all seven are present.
                        val appid = bodyJSON.getString("appid")
                        val partnerid = bodyJSON.getString("partnerid")
                        val prepayid = bodyJSON.getString("prepayid")
                        val noncestr = bodyJSON.getString("noncestr")
                        val timestamp = bodyJSON.getString("timestamp")
                        val packageStr = bodyJSON.getString("package")
                        val sign = bodyJSON.getString("sign")
                        Log.d(
                            TAG,
                            "appid: $appid partnerid:$partnerid prepayid:$prepayid noncestr:$noncestr timestamp:$timestamp packageStr:$packageStr sign:$sign"
                        )
                        // Copies the server-signed parameters into the WeChat pay request and
                        // hands it to the app API; the result returns later by local broadcast.
                        val request = PayReq()
                        request.appId = appid
                        request.partnerId = partnerid
                        request.prepayId = prepayid
                        request.nonceStr = noncestr
                        request.timeStamp = timestamp
                        request.packageValue = packageStr
                        request.sign = sign
                        val api = FzApp.getInstance().getWxApi()
                        api?.sendReq(request)
                    }
                }
            } else {
                toast("微信支付异常: ${result.code}")
            }
        }
    }

    private fun onWechatPayError(e: Throwable) {
        Log.d(TAG, "微信支付接口调用失败: ${e.message}")
    }

    /**
     * Requests an Alipay order only when the Alipay app is installed; otherwise it shows a toast
     * and sends nothing.
     */
    private fun payAlipay(productId: Int, orderTypeId: Int) {
        if (!AppUtils.isAlipayInstalled(this@AvatarDIYDetailActivity)) {
            toast("请先安装支付宝")
            return
        }
        addRequest(
            PayRepo.pay(productId, orderTypeId, FzPref.getPayChannel(), "ALIPAY").D5(
                {
                    onAlipayPayResponse(it)
                },
                {
                    onAlipayError(it)
                }
            )
        )
    }

    /**
     * Code 0 stores the order id and pay types, then runs payV2 with the order string from the
     * body. Unlike WeChat, pay-from is not set here.
     */
    private fun onAlipayPayResponse(result: PayBean?) {
        if (result != null) {
            if (result.code == 0) {
                result.data?.let {
                    val pref = FzPref
                    pref.setPayLaunched(true)
                    setOrderId(it.orderId)
                    setOrderPayType("ALIPAY")
                    pref.setPayType("ALIPAY")
                    it.body?.let { alipayOrderInfo ->
                        val payRunnable = Runnable {
                            // Runs on the new thread started below; the result map goes back to
                            // the main thread as a message to alipayHandler, not handled here
                            // directly.
                            val alipay = PayTask(this@AvatarDIYDetailActivity)
                            val result = alipay.payV2(alipayOrderInfo, true)
                            val msg = Message()
                            msg.what = alipayMsgWhat
                            msg.obj = result
                            alipayHandler.sendMessage(msg)
                        }
                        // A separate thread keeps the blocking payV2 call off the main thread.
                        val payThread = Thread(payRunnable)
                        payThread.start()
                    }
                }
            } else {
                toast("支付宝支付异常: ${result.code}")
            }
        }
    }

    private fun onAlipayError(e: Throwable) {
        Log.d(TAG, "支付宝支付接口调用失败: ${e.message}")
    }

    /**
     * The shared unlock dialog either starts payment for the item (money) or goes straight to
     * saving (video).
     */
    private fun showUnlockDialog(b: SourceListResult) {
        JlspDbHelper.showUnlockDialog(
            this,
            b,
            object : JlspDbHelper.UnlockListener {
                override fun moneyClick(result: SourceListResult) {
                    payClickActive()
                    checkLoginAndPay(result)
                }

                override fun videoClick() {
                    saveAndCrop(b)
                }
            }
        )
    }

    /**
     * The gate applies only when ads are on, the user is not VIP and the item was not bought;
     * otherwise it saves directly. useAccess 1 shows the unlock dialog, 2 or 3 shows the
     * VIP-or-buy dialog, and any other value does nothing.
     */
    private fun cropPic(result: SourceListResult) {
        if (isAdOpen() && !isVip() && !result.haveBuyWall) {
            if (isAdOpen()) {
                when (result.useAccess) {
                    1 -> showUnlockDialog(result)
                    // Both dialog buttons lead to the same login check and payment for the
                    // selected source.
                    2, 3 -> {
                        if (!isVip() && !result.haveBuyWall) {
                            val dialog = VipOrBuyDialog.newInstance(result)
                            dialog.setOnVipClick { source ->
                                payClickActive()
                                checkLoginAndPay(source)
                            }
                            dialog.setOnBuyClick { source ->
                                payClickActive()
                                checkLoginAndPay(source)
                            }
                            dialog.show(supportFragmentManager, "vip_or_buy")
                        } else {
                            saveAndCrop(result)
                        }
                    }
                }
            } else {
                saveAndCrop(result)
            }
        } else {
            saveAndCrop(result)
        }
    }

    /**
     * Download callback from VideoDownloader. Only state 1 with a File result continues; other
     * states are ignored here.
     */
    private fun onPicDownloaded(
        state: Int,
        resource: Any?,
        customTotal: Int,
        downloadLen: Long,
        totalLen: Long
    ) {
        // Loading is dismissed via runOnUiThread, then the path is saved and the photo picker is
        // opened with request code 101.
        if (state == 1 && resource is File) {
            //下载成功后会返回一个File对象
            runOnUiThread {
                onDownloadUiDone()
            }
            picFilePath = resource.absolutePath
            Log.d(TAG, "absolutePath: " + resource.absoluteFile.absolutePath)
            PictureSelector.create(this, false, false, GlideEngine.getInstance())
                .setMultiSelect(true)
                .setCompress(false)
                .setCrop(false)
                .start(photoRequestCode)
        }
    }

    private fun onDownloadUiDone() {
        dismissLoading()
    }

    /**
     * Gets the template foreground into DCIM, then opens the photo picker. The picked photo is
     * cropped against this file in onActivityResult.
     */
    private fun saveAndCrop(result: SourceListResult) {
        // Without a foreground URL there is nothing to crop against, so it shows a toast and
        // stops.
        if (TextUtils.isEmpty(result.mainCutPicUrl)) {
            toast("缺少模板裁剪前景图")
            return
        }
        // The local file path comes from the URL and the DCIM directory; if the file is already
        // there, the download is skipped.
        val file = VideoDownloader.getInstance()
            .getFile(
                result.mainCutPicUrl,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path
            )
        Log.d(TAG, "isExist: ${file.exists()}")
        if (file.exists()) {
            picFilePath = file.absolutePath
            PictureSelector.create(this, false, false, GlideEngine.getInstance())
                .setMultiSelect(true)
                .setCompress(false)
                .setCrop(false)
                .start(photoRequestCode)
            return
        }
        // Shows loading until onPicDownloaded dismisses it on a successful download.
        showLoading(false)
        VideoDownloader.getInstance()
            .download(
                result.mainCutPicUrl,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path,
                true,
                { state: Int, resource: Any?, customTotal: Int, downloadLen: Long, totalLen: Long ->
                    onPicDownloaded(
                        state,
                        resource,
                        customTotal,
                        downloadLen,
                        totalLen
                    )
                }
            )
    }

    private val permissionRequestCode = 666

    /**
     * Stores the callback first, then either answers it right away when write permission is
     * already granted or asks the system. The answer then arrives in onRequestPermissionsResult.
     */
    private fun requestStoragePermission(v: PermissionCallback) {
        //判断是否给到权限
        Log.d(
            TAG,
            "requestPermission: ${
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
            }"
        )
        permissionCallback = v
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            //申请权限
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                permissionRequestCode
            )
        } else {
            v.onResult(true)
        }
    }

    /**
     * Only request code 666 is handled. Success needs the first entry to be the write permission
     * and to be granted; anything else, including empty arrays, reports false and shows a toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            permissionRequestCode -> {
                // 请求被中断时两个数组可能为空
                if (permissions.isNotEmpty() && grantResults.isNotEmpty() &&
                    permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    Log.d(TAG, "读写权限获取成功: ")
                    permissionCallback?.onResult(true)
                } else {
                    Log.d(TAG, "读写权限获取失败: ")
                    showToast(this, "文件权限获取失败")
                    permissionCallback?.onResult(false)
                }
            }
        }
    }

    /**
     * Handles the photo picker result (start crop) and two crop result codes (69 opens the success
     * screen, 96 shows a failure toast). Nothing happens unless resultCode is RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult requestCode: $requestCode resultCode: $resultCode")
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                photoRequestCode -> {
                    if (data != null) {
                        val photos: List<Photo>? =
                            data.getParcelableArrayListExtra("keyOfEasyPhotosResult")
                        if (photos != null) {
                            // Only the first picked photo is used, even though the picker allows
                            // multiple selections.
                            val photo = photos[0]
                            Log.d(TAG, "picFilePath: $picFilePath")
                            picFilePath?.let {
                                // Crops the picked photo's uri with the template file path;
                                // skipped if no template path was recorded.
                                CropHelper.startCrop(it, false, false, photo.uri, this)
                            }
                            Log.d(
                                TAG,
                                "onActivityResult: " +
                                        "[图片名称]：" + photo.name +
                                        " [宽]：" + photo.width +
                                        " [高]：" + photo.height +
                                        " [文件大小,单位bytes]：" + photo.size +
                                        " [日期，时间戳，毫秒]：" + photo.time +
                                        " [图片地址]：" + photo.path +
                                        " [图片类型]：" + photo.type +
                                        " [是否选择原图]：" + photo.selectedOriginal +
                                        " [视频时长]：" + photo.duration
                            )
                        }
                    }
                }
                69 -> {
                    toast("保存成功")
                    // The success screen always gets picFilePath, the template file path; fromType
                    // is added only when it is non-empty.
                    if (TextUtils.isEmpty(fromType)) {
                        startActivity(
                            Intent(
                                this,
                                AvatarDIYCropSuccActivity::class.java
                            ).putExtra(
                                "picFilePath",
                                picFilePath
                            )
                        )
                    } else {
                        startActivity(
                            Intent(
                                this,
                                AvatarDIYCropSuccActivity::class.java
                            ).
                            putExtra("fromType", fromType).
                            putExtra(
                                "picFilePath",
                                picFilePath
                            )
                        )
                    }
                }
                96 -> {
                    toast("保存失败")
                }
            }
        }
    }

    /**
     * Pairs with registerPayReceiver in onCreate so the local receiver does not outlive the
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterPayReceiver()
    }

    /**
     * One-shot answer for the storage permission request; true means granted.
     */
    interface PermissionCallback {
        fun onResult(reqPermission: Boolean)
    }

    /**
     * Listens on LocalBroadcastManager for the WeChat pay result action, which only reaches
     * receivers in this app process.
     */
    private fun registerPayReceiver() {
        payResultReceiver = WechatPayReceiver()
        val filter = IntentFilter()
        filter.addAction("com.welsatec.coolfun.wechat.pay")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(payResultReceiver!!, filter)
    }

    private fun unregisterPayReceiver() {
        payResultReceiver?.let {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(it)
        }
    }

    /**
     * Turns the WeChat pay result broadcast into UI feedback. It mirrors the Alipay success path:
     * order status check, two user info refreshes 2000 ms apart, current item reload and
     * RESULT_OK.
     */
    inner class WechatPayReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            //这里处理接收的数据
            Log.d(TAG, "action: $intent.action")
            when (intent.action) {
                "com.welsatec.coolfun.wechat.pay" -> {
                    // Acts only when onWechatPayResult on this screen set pay-from to 1;
                    // broadcasts meant for other screens are ignored.
                    if (FzApp.getInstance().getPayFrom() == 1) {
                        // A missing errCode defaults to 100 and takes the else branch. 0 is
                        // success, -2 shows the cancel toast and also calls reportPayStatus, and
                        // -1 and everything else show the error toast.
                        when (intent.getIntExtra("errCode", 100)) {
                            0 -> {
                                toast("支付成功", 1)
                                Analytics.reportPaySuccess(this@AvatarDIYDetailActivity)
                                val activity =
                                    this@AvatarDIYDetailActivity
                                activity.getOrderStatus(object : BaseActivity.PayResultListener {
                                    override fun onSuccess() {
                                        activity.refreshUserInfo()
                                        // The delayed second refresh is posted on alipayHandler
                                        // because it is already bound to the main looper.
                                        alipayHandler.postDelayed({
                                            Log.d(TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                                            activity.refreshUserInfo()
                                        }, 2000)
                                        // currentResult is read when the order status succeeds, so
                                        // if the user scrolled during payment, the item shown at
                                        // that moment is the one refreshed.
                                        val result = currentResult
                                        if (result != null) {
                                            refreshSource(result)
                                        }
                                        activity.setResult(Activity.RESULT_OK)
                                    }
                                })
                            }
                            -1 -> {
                                toast("支付异常", 1)
                                Analytics.reportPayFail(this@AvatarDIYDetailActivity)
                            }
                            -2 -> {
                                reportPayStatus()
                                toast("取消支付", 1)
                                Analytics.reportPayFail(this@AvatarDIYDetailActivity)
                            }
                            else -> {
                                toast("支付异常", 1)
                                Analytics.reportPayFail(this@AvatarDIYDetailActivity)
                            }
                        }
                    }
                }
            }

        }
    }

}
