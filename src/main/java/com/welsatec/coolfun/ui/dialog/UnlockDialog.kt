/*
 * Shows a non-cancelable, screen-wide dialog that offers two ways to unlock one content item:
 * watching reward video ads or buying a membership. The item comes in through create as a
 * serialized argument, and onViewCreated reads it back. It compares the stored watch count with
 * FzPref.unlockVideoCount to show how many views remain, and picks a label from the item's
 * wallType. The video button switches between two ad codes kept in FzPref, then loads and shows a
 * reward ad behind a progress dialog. The pay button passes the ids of the vipProduct filled in by
 * loadProducts on to moneyCallback.
 */
package com.welsatec.coolfun.ui.dialog

import android.content.res.Resources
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
import base.DiscountDialogFragment
import base.hide
import base.show
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ad.adMode
import com.welsatec.coolfun.ad.isAdEnabled
import com.welsatec.coolfun.ad.isRewardReady
import com.welsatec.coolfun.ad.loadRewardAd
import com.welsatec.coolfun.ad.toAdHolder
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.PayRepo
import com.welsatec.coolfun.http.bean.ProductsResult
import com.welsatec.coolfun.http.bean.SourceListResult
import com.umeng.analytics.MobclickAgent
import databinding.UnlockDialogBinding
import loading.ProgressDialogFragment
import reward.RewardAdController
import storage.WidgetMetaStore
import util.Analytics
import util.SafeClickListener

/**
 * Callers set the three callback fields after create and before showing the dialog; each is
 * optional and is simply skipped when null.
 */
class UnlockDialog : DiscountDialogFragment() {

    private lateinit var binding: UnlockDialogBinding
    private var source: SourceListResult? = null
    /**
     * Built lazily on first use in onViewCreated, where it looks up the per-item watch record by
     * id.
     */
    private val pictureHelper by lazy { WidgetMetaStore(mContext) }
    var successCallback: (() -> Unit)? = null
    var moneyCallback: ((SourceListResult) -> Unit)? = null
    var failureCallback: (() -> Unit)? = null
    private val tag = "UnlockDialog"

    private var progressDialog: ProgressDialogFragment? = null

    /**
     * Assigned on every video click just before loadRewardAd reads it, so it is always set when
     * read there.
     */
    private lateinit var jlspVideoCode: String
    /**
     * Stays null until the loadProducts response contains a memberType 7 product; while null, the
     * pay path never calls moneyCallback.
     */
    private var vipProduct: ProductsResult? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Window sizing happens here because the dialog's window exists by this point; without a
        // dialog or window nothing is changed.
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        window.decorView.setPadding(0, 0, 0, 0)
        val metrics = Resources.getSystem().displayMetrics
        val params = window.attributes
        params.gravity = Gravity.CENTER
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
        window.setWindowAnimations(R.style.splash_dialog_style)
        // Replaces MATCH_PARENT with the full system display width in pixels and keeps the
        // WRAP_CONTENT height set above.
        window.setLayout(metrics.widthPixels, window.attributes.height)
        window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.let {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        // Back presses and outside touches can't dismiss the dialog; it closes only through
        // dismissAllowingStateLoss calls in this class or the host.
        isCancelable = false
        binding = UnlockDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MobclickAgent.onEvent(mContext, "unlock_dialog_show")

        val adEnabled = isAdEnabled()
        // The video option appears only when ads are enabled, a reward ad reports ready, and
        // adMode is 1; in every other case it is hidden.
        if (adEnabled && isRewardReady() && adMode() == 1) {
            binding.videoUnlock.show()
        } else {
            binding.videoUnlock.hide()
        }

        arguments?.let {
            // A missing "source" key leaves source null, which skips all item-specific labels
            // below; a value of another Serializable type would throw ClassCastException at this
            // cast.
            it.getSerializable("source")?.let { serialized ->
                source = serialized as SourceListResult
            }
        }
        source?.let {
            // The !! throws if the item has no id.
            val id = it.id!!
            val findRecord = pictureHelper.findRecord(id)
            val cn: Int
            // With no record, the full required count is used and the counter text stays hidden;
            // e.g. unlockVideoCount 3 and watchCount 1 gives cn 2.
            if (findRecord == null) {
                cn = FzPref.unlockVideoCount
                binding.tvVideoCount.hide()
            } else {
                cn = (FzPref.unlockVideoCount - findRecord.watchCount)
                binding.tvVideoCount.show()
                binding.tvVideoCount.text = "再看${cn}次即可免费解锁"
            }

            // When only one view is required, the button label leaves out the count.
            if (FzPref.unlockVideoCount == 1) {
                binding.tvVideoText.text = "看视频免费获取"
            } else {
                binding.tvVideoText.text = "看视频免费获取($cn)"
            }
            // A wallType not listed here keeps whatever text the layout gives tvVipType.
            when (it.wallType) {
                7, 10 -> binding.tvVipType.text = "会员专属来电秀"
                4, 5, 13 -> binding.tvVipType.text = "会员专属皮肤"
                3 -> binding.tvVipType.text = "会员专属充电秀"
                6, 12 -> binding.tvVipType.text = "会员专属头像"
                9, 11, 8 -> binding.tvVipType.text = "会员专属朋友圈模板"
                1, 2 -> binding.tvVipType.text = "会员专属壁纸"
            }
        }
        binding.videoUnlock.setOnClickListener(object : SafeClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                val wallType = source?.wallType
                val context = mContext
                // Only these wallTypes send a per-type event; type 8 gets a label above but no
                // event here.
                when (wallType) {
                    4 -> {
                        Analytics.unlockSkinType4(context)
                    }

                    5 -> {
                        Analytics.unlockSkinType5(context)
                    }

                    13 -> {
                        Analytics.unlockSkinType13(context)
                    }

                    6 -> {
                        Analytics.unlockAvatarType6(context)
                    }

                    12 -> {
                        Analytics.unlockAvatarType12(context)
                    }

                    7 -> {
                        Analytics.unlockCallShowType7(context)
                    }

                    10 -> {
                        Analytics.unlockCallShowType10(context)
                    }

                    3 -> {
                        Analytics.unlockChargeShowType3(context)
                    }

                    1 -> {
                        Analytics.unlockWallpaperType1(context)
                    }

                    2 -> {
                        Analytics.unlockWallpaperType2(context)
                    }

                    9 -> {
                        Analytics.unlockMomentsType9(context)
                    }

                    11 -> {
                        Analytics.unlockMomentsType11(context)
                    }
                }
                MobclickAgent.onEvent(context, "unlock_dialog_video")
                // successCallback runs at click time, before any ad has loaded or been watched.
                successCallback?.invoke()

                // Alternate between the two reward video ad codes on each click
                if (FzPref.useFirstUnlockCode) {
                    jlspVideoCode = "xk_unlock_dt_jlsp_code"
                    Log.d(tag, "使用dd_unlock_dt_jlsp_code加载: ")
                    FzPref.useFirstUnlockCode = false

                } else {
                    jlspVideoCode = "xk_unlock_dt_jlsp_code01"
                    Log.d(tag, "使用dd_unlock_dt_jlsp_code01加载: ")
                    FzPref.useFirstUnlockCode = true
                }
                // If the result is null or can't be turned into an ad holder, nothing is shown and
                // no progress dialog appears.
                jlspVideoCode.loadRewardAd { result ->
                    result?.let {
                        val adData = it.toAdHolder()?: return@let
                        // The progress dialog stays up until the controller reports either loaded
                        // or failed.
                        showProgress()
                        RewardAdController(adData).apply {
                            onLoaded { dismissProgress() }
                            onFailed {
                                Toast.makeText(mContext, "激励视频加载失败", Toast.LENGTH_SHORT).show()
                                dismissProgress()
                            }
                            // Closing the ad is reported through failureCallback.
                            onClosed { failureCallback?.invoke() }
                        }.show(mActivity)
                    }
                }
            }
        })
        binding.btnMoney.setOnClickListener(object : SafeClickListener() {

            override fun onPreventDoubleClick(v: View?) {
                MobclickAgent.onEvent(mContext, "unlock_dialog_money")
                // Requests the product list again rather than reusing the loadProducts result; the
                // empty error handler ignores network failures, so the dialog stays open.
                val subscribe = PayRepo.getProducts("1", FzPref.productsChannel)
                    .subscribe({
                        if (it?.code == 0) {
                            it.data?.forEach { product ->
                                if (product.memberType == 7) {
                                    val result = SourceListResult()
                                    vipProduct?.let { vipProduct ->
                                        result.productId = vipProduct.productId
                                        result.orderTypeId = vipProduct.orderTypeId
                                        moneyCallback?.invoke(result)
                                    }
                                    dismissAllowingStateLoss()
                                }
                            }
                        }
                    }, {
                    })
                addDisposable(subscribe)
            }
        })
        // Closing doesn't call any of the callbacks.
        binding.btnClose.setOnClickListener {
            MobclickAgent.onEvent(mContext, "unlock_dialog_close")
            dismissAllowingStateLoss()
        }

        loadProducts()
    }

    /**
     * Runs once from onViewCreated: if several memberType 7 products arrive, the last one wins
     * both the price label and vipProduct, and a failed request leaves the layout's default price
     * text.
     */
    private fun loadProducts() {
        val subscribe = PayRepo.getProducts("1", FzPref.productsChannel)
            .subscribe({
                if (it?.code == 0) {
                    it.data?.forEach { product ->
                        if (product.memberType == 7) {
                            vipProduct = product
                            binding.tvPrice.text = "开通超级会员${product.price}/年"
                        }
                    }
                }
            }, {
            })
        addDisposable(subscribe)
    }

    private fun showProgress() {
        if (progressDialog != null) {
            progressDialog = null
        }
        // Shown through childFragmentManager, so the progress dialog is nested under this dialog's
        // fragment.
        progressDialog = ProgressDialogFragment().also { it.show(childFragmentManager, "progress") }
    }

    private fun dismissProgress() {
        // Does nothing if no progress dialog was ever shown.
        progressDialog?.dismissAllowingStateLoss()
    }

    /**
     * cn is the number of views already watched; e.g. unlockVideoCount 3 and cn 2 shows 1
     * remaining, and binding must already be inflated or this throws.
     */
    fun updateVideoCount(cn: Int) {
        val cn1 = (FzPref.unlockVideoCount - cn)
        binding.tvVideoCount.show()
        binding.tvVideoText.text = "看视频免费获取($cn1)"
        binding.tvVideoCount.text = "再看${cn1}次即可免费解锁"
    }

    companion object {
        /**
         * A null source is still stored under "source", which leads onViewCreated to skip the
         * item-specific setup.
         */
        fun create(source: SourceListResult? = null): UnlockDialog {
            val fragment = UnlockDialog()
            val bundle = Bundle().apply {
                putSerializable("source", source)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
