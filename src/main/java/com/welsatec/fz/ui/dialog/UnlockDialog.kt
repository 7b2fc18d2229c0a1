/*
 * Shows a non-cancelable unlock dialog for one SourceListResult passed in through the arguments
 * bundle, offering either a rewarded video or a VIP purchase. At view creation it reads the stored
 * unlock count for that item to fill the count labels, and it starts a product request whose
 * memberType 7 entry supplies the price text and the cached vipProduct. The video button
 * alternates between two ad codes through an FzPref flag and reports back through videoCallback
 * and dismissCallback. The VIP button requests products again and passes the cached product ids to
 * purchaseCallback.
 */
package com.welsatec.fz.ui.dialog

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import com.welsatec.push.R
import com.welsatec.fz.ad.isAdVersionSwitchOn
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.ad.toAdConfig
import com.welsatec.ad.raw.RewardVideoWrapper
import com.welsatec.fz.ad.toAdInfo
import com.welsatec.fz.ad.xqyDetailFunSwitch
import com.welsatec.fz.config.FzPref
import com.welsatec.storage.db.PictureDbHelper
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.bean.ProductsBean
import com.welsatec.fz.http.bean.ProductsResult
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseDialog
import com.welsatec.fz.ui.base.setGone
import com.welsatec.fz.ui.base.setVisible
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.PreventDoubleClickListener
import com.umeng.analytics.MobclickAgent
import ui.binding.DialogUnlockBinding

/**
 * Hosts supply videoCallback, purchaseCallback and dismissCallback after creation, and may call
 * refreshVideoCount to update the labels.
 */
class UnlockDialog : BaseDialog() {
    companion object {
        /**
         * A null source is stored as-is, and onViewCreated then skips all count and title setup.
         */
        fun newInstance(source: SourceListResult? = null): UnlockDialog {
            return UnlockDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("source", source)
                }
            }
        }
    }

    private val TAG = "UnlockDialog"

    private lateinit var binding: DialogUnlockBinding
    private var vipProduct: ProductsResult? = null
    private var source: SourceListResult? = null
    /**
     * Invoked on every video-button click, before the ad config is requested.
     */
    var videoCallback: (() -> Unit)? = null
    /**
     * Assigned on each video click just before toAdConfig reads it, so it is never read
     * uninitialised.
     */
    private lateinit var jlspVideoCode: String

    /**
     * Built on first access in onViewCreated, when hostContext is available.
     */
    private val pictureHelper by lazy {
        PictureDbHelper(hostContext)
    }

    /**
     * Receives a fresh SourceListResult that carries only the cached product's productId and
     * orderTypeId.
     */
    var purchaseCallback: ((SourceListResult) -> Unit)? = null

    /**
     * Invoked when the rewarded video closes; this dialog does not dismiss itself on that path.
     */
    var dismissCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title feature must be requested before the content view is attached.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps do not close the dialog; only the close button and the
        // purchase path dismiss it.
        isCancelable = false
        binding = DialogUnlockBinding.inflate(inflater, container, false)
        return binding.root
    }

    private var progressDialog: ProgressDialog? = null

    /**
     * Each call creates and shows a new ProgressDialog under the "progress" tag, replacing the
     * stored reference.
     */
    private fun showProgress() {
        if (progressDialog != null) {
            progressDialog = null
        }
        progressDialog = ProgressDialog()
        progressDialog!!.show(childFragmentManager, "progress")
    }

    private fun dismissProgress() {
        if (progressDialog != null) {
            progressDialog!!.dismissAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MobclickAgent.onEvent(hostContext, "unlock_dialog_show")

        // The video button shows only when both ad switches are on and xqyDetailFunSwitch equals
        // 1.
        if (isGeneralSwitchOn && isAdVersionSwitchOn && xqyDetailFunSwitch == 1) {
            binding.videoUnlock.setVisible()
        }else{
            binding.videoUnlock.setGone()
        }

        arguments?.also {
            val source = it.getSerializable("source")
            source?.let {
                this.source = source as SourceListResult
                // source.id!! throws if the item has no id; a null result means nothing is stored
                // yet for this item.
                val videoUnlockDao = pictureHelper.getPicture(source.id!!)
                // Remaining = total minus the stored count; with a total of 5 and a stored count
                // of 2, both labels show 3.
                var totalCount = FzPref.getJlspTotalCount()
                if (null == videoUnlockDao) {
                    binding.tvVideoCount.setGone()
                } else {
                    totalCount = FzPref.getJlspTotalCount() - videoUnlockDao.count
                    binding.tvVideoCount.setVisible()
                    binding.tvVideoCount.text = "再看${totalCount}次即可免费解锁"
                }
                // This tests the configured total, not the remaining count, so a total of 1 never
                // shows a number in parentheses.
                if (FzPref.getJlspTotalCount() == 1) {
                    binding.tvVideoUnlock.text = "看视频免费获取"
                } else {
                    binding.tvVideoUnlock.text = "看视频免费获取(${totalCount})"
                }

                // 按类型显示会员专属标签
                when(this.source?.wallType){
                    1,2 -> binding.tvVipTitle.text = "会员专属壁纸"
                    3 -> binding.tvVipTitle.text = "会员专属充电秀"
                    4,5,13 ->  binding.tvVipTitle.text ="会员专属皮肤"
                    6,12 -> binding.tvVipTitle.text = "会员专属头像"
                    7,10 -> binding.tvVipTitle.text =  "会员专属来电秀"
                    8,9,11 ->  binding.tvVipTitle.text ="会员专属朋友圈模板"
                }
            }
        }
        // Tracks by wallType (8 has no case), fires the hosts' callback, picks an ad code, then
        // loads and shows the rewarded video.
        binding.videoUnlock.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(view: View?) {
                when (source?.wallType) {
                    1 -> MobTracker.trackJtPicVideo(hostContext)
                    2 -> MobTracker.trackDtPicVideo(hostContext)
                    3 -> MobTracker.trackChargeVideo(hostContext)
                    4 -> MobTracker.trackWechatFaceVideo(hostContext)
                    5 -> MobTracker.trackQqFaceVideo(hostContext)
                    6 -> MobTracker.trackAvatarVideo(hostContext)
                    7 -> MobTracker.trackWechatCallVideo(hostContext)
                    9 -> MobTracker.trackNinePicVideo(hostContext)
                    10 -> MobTracker.trackQqCallVideo(hostContext)
                    11 -> MobTracker.trackTemplateVideo(hostContext)
                    12 -> MobTracker.trackDiyAvatarVideo(hostContext)
                    13 -> MobTracker.trackGlobalFaceVideo(hostContext)
                }
                MobclickAgent.onEvent(hostContext, "unlock_dialog_video")
                if (null != videoCallback) {
                    videoCallback?.invoke()
                }

                // Flipping the flag after each pick makes successive clicks alternate between the
                // two codes, and the flag persists in FzPref.
                if (FzPref.isUseJlspOne()) {
                    jlspVideoCode = "xk_unlock_dt_jlsp_code"
                    Log.d(TAG, "使用dd_unlock_dt_jlsp_code加载: ")
                    FzPref.setUseJlspOne(false)
                } else {
                    jlspVideoCode = "xk_unlock_dt_jlsp_code01"
                    Log.d(TAG, "使用dd_unlock_dt_jlsp_code01加载: ")
                    FzPref.setUseJlspOne(true)
                }

                // A null config or a null toAdInfo result skips the ad silently, and no progress
                // is shown.
                jlspVideoCode.toAdConfig {
                    it?.let {
                        val adInfo = it.toAdInfo()
                        adInfo?.let {
                            // The progress indicator stays up until the ad is exposed or fails to
                            // load.
                            showProgress()
                            val rewardVideo = RewardVideoWrapper(adInfo)
                            rewardVideo.exposeCallback = {
                                dismissProgress()
                            }

                            rewardVideo.errorCallback = {
                                Toast.makeText(hostContext, "激励视频加载失败", Toast.LENGTH_SHORT).show()
                                dismissProgress()
                            }

                            rewardVideo.closeCallback = {
                                if (null != dismissCallback) {
                                    dismissCallback?.invoke()
                                }
                            }
                            rewardVideo.loadAndShowAd(hostActivity)
                        }
                    }

                }


            }
        })
        binding.vipUnlock.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(view: View?) {
                MobclickAgent.onEvent(hostContext, "unlock_dialog_money")
                // Products are requested again on each click, independently of loadProducts.
                val products = PayRepo.getProducts("1", FzPref.getReportInfoUnionid())
                val disposable = products
                    .subscribe({ productsBean ->
                        if (productsBean != null && productsBean.code == 0) {
                            productsBean.data?.apply {
                                forEach {
                                    // For each memberType 7 entry, the purchase uses vipProduct
                                    // cached by onVipProductsLoaded, not the entry itself; if that
                                    // is still null, the dialog is dismissed without calling
                                    // purchaseCallback.
                                    if (it.memberType == 7) {
                                        val source = SourceListResult()
                                        vipProduct?.also {
                                            source.productId = vipProduct!!.productId
                                            source.orderTypeId = vipProduct!!.orderTypeId
                                            if (purchaseCallback != null) {
                                                purchaseCallback?.invoke(source)
                                            }
                                        }
                                        this@UnlockDialog.dismissAllowingStateLoss()
                                    }
                                }
                            }
                        }
                    }, { throwable ->

                    })
                // Handing the subscription to addDisposable ties it to BaseDialog's disposable
                // handling.
                addDisposable(disposable)
            }

        })
        binding.btnClose.setOnClickListener(::onCloseClicked)
        // Runs once per view creation and fills vipProduct and the price label when the request
        // succeeds.
        loadProducts()
    }

    private fun onCloseClicked(view: View) {
        MobclickAgent.onEvent(hostContext, "unlock_dialog_close")
        dismissAllowingStateLoss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the dialog exists, so the window attributes set here override its defaults.
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                window.decorView.setPadding(0, 0, 0, 0)
                val display = Resources.getSystem().displayMetrics
                val params = window.attributes
                params.gravity = Gravity.CENTER
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = params
                window.setWindowAnimations(R.style.splash_dialog_style)
                // Width is the full system display width in pixels, and height wraps the content.
                window.setLayout(display.widthPixels, window.attributes.height)
                // The transparent background leaves only the inflated layout visible.
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    private fun loadProducts() {
        val disposable = PayRepo.getProducts("1", FzPref.getReportInfoUnionid())
            .subscribe(::onVipProductsLoaded, ::onProductsLoadFailed)
        addDisposable(disposable)
    }

    /**
     * If several entries have memberType 7, the last one wins both the cache and the price label.
     */
    private fun onVipProductsLoaded(productsBean: ProductsBean?) {
        if (productsBean != null && productsBean.code == 0) {
            productsBean.data?.forEach {
                if (it.memberType == 7) {
                    vipProduct = it
                    binding.tvVipPrice.text = "开通超级会员" + it.price + "/年"
                }
            }
        }
    }

    private fun onProductsLoadFailed(throwable: Throwable) {

    }

    /**
     * Reads binding, so it may only be called after onCreateView; with a total of 5 and
     * viewedCount 4, both labels show 1.
     */
    fun refreshVideoCount(viewedCount: Int) {
        val count = FzPref.getJlspTotalCount() - viewedCount
        binding.tvVideoCount.setVisible()
        binding.tvVideoUnlock.text = "看视频免费获取(${count})"
        binding.tvVideoCount.text = "再看${count}次即可免费解锁"
    }
}
