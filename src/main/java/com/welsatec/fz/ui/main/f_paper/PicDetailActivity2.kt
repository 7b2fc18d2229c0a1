package com.welsatec.fz.ui.main.f_paper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welsatec.push.R
import com.welsatec.fz.ad.AdParam
import com.welsatec.fz.ad.reportAdClick
import com.welsatec.fz.ad.reportAdExposure
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.databinding.ActivityPicDetailBinding
import com.welsatec.fz.http.bean.AlipayResult
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.search.SearchActivity2
import com.welsatec.fz.utils.MobTracker
import java.io.File

open class PicDetailActivity2 : BaseActivity(R.layout.activity_pic_detail) {

    val binding: ActivityPicDetailBinding by lazy {
        // Binds to the first child of the content frame, so the first access must come after the
        // base class has set R.layout.activity_pic_detail as content.
        ActivityPicDetailBinding.bind(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
    }
    private val payHandler = PayResultHandler(this)

    // 支付宝支付结果消息的 what 值
    private val alipayMessageWhat = 1
    private var position: Int = 0
    private var adParam: AdParam? = null

    // 缓存的广告列表
    private val drawAds = mutableListOf<TTNativeExpressAd>()

    // 当前显示的广告索引
    private var adIndex = 0

    // 当前选中的数据项
    private var selectedResult: SourceListResult? = null

    private var adapter: PicDetailAdapter? = null

    override fun init(savedInstanceState: Bundle?) {
        // 初始化 RecyclerView
        setupRecyclerView()
    }

    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerView() {
        val manager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.fRecyclerView.layoutManager = manager
        val adapter = PicDetailAdapter(mutableListOf())
        this.adapter = adapter

        val pagerSnapHelper = PagerSnapHelper()

        // 防止重复绑定 SnapHelper
        if (binding.fRecyclerView.onFlingListener == null) {
            // attachToRecyclerView throws if the RecyclerView already has an OnFlingListener, so
            // it is only called when none is set.
            pagerSnapHelper.attachToRecyclerView(binding.fRecyclerView)
        }

        binding.fRecyclerView.adapter = adapter

        // 设置滚动监听器，用于更新 position 和 UI 状态
        binding.fRecyclerView.addOnScrollListener(
            PagerScrollListener(pagerSnapHelper, manager, this)
        )
    }

    /**
     * 刷新资源列表
     */
    private fun refreshSourceList(clean: Boolean) {
        Log.d(this.TAG, "refreshSourceList: $clean")
    }

    /**
     * 支付结果处理Handler
     */
    @SuppressLint("HandlerLeak")
    class PayResultHandler(private val activity: PicDetailActivity2) : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                // Messages with any other what value are ignored.
                activity.alipayMessageWhat -> {
                    @Suppress("UNCHECKED_CAST")
                    val result = AlipayResult(msg.obj as Map<String, String>)
                    result.result
                    val resultStatus = result.resultStatus

                    when (resultStatus) {
                        "9000" -> { // 支付成功
                            Log.d(activity.TAG, "支付宝支付成功: ")
                            // The pending unpaid type is cleared before the order status is
                            // queried.
                            FzPref.unpaidType = ""
                            activity.toast("支付成功")
                            MobTracker.trackPaySucc(activity)
                            // The callback keeps this handler so it can post the delayed second
                            // user refresh.
                            activity.getOrderStatus(PaySuccessCallback(activity, this))
                        }
                        "6001" -> { // 支付取消
                            // Only the cancel result reports pay status; other failures just toast
                            // and track.
                            activity.reportPayStatus()
                            activity.toast("支付失败")
                            MobTracker.trackPayFail(activity)
                        }
                        else -> { // 支付失败
                            activity.toast("支付失败")
                            MobTracker.trackPayFail(activity)
                        }
                    }
                }
            }
        }

        private class PaySuccessCallback(
            private val activity: PicDetailActivity2,
            private val handler: PayResultHandler
        ) : BaseActivity.OrderStatusListener {
            override fun onComplete() {
                activity.refreshUserInfo()
                // User info is fetched again 2000 ms later on this handler's thread, after the
                // immediate refresh.
                handler.postDelayed({
                    Log.d(activity.TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                    activity.refreshUserInfo()
                }, 2000)
                // Marks the selected item as bought, redraws every page, and reports RESULT_OK to
                // the caller.
                activity.selectedResult?.haveBuyWall = true
                activity.adapter?.notifyDataSetChanged()
                activity.setResult(Activity.RESULT_OK)
            }
        }
    }

    /**
     * 支付成功监听器
     */
    class PaySuccessListener(private val activity: PicDetailActivity2) : BaseActivity.OrderStatusListener {
        /**
         * Does the same work as PaySuccessCallback, using the activity's payHandler for the
         * delayed refresh.
         */
        override fun onComplete() {
            activity.refreshUserInfo()
            activity.payHandler.postDelayed({
                Log.d(activity.TAG, "支付成功后，延迟两个秒后，再次获取用户信息: ")
                activity.refreshUserInfo()
            }, 2000)
            activity.selectedResult?.haveBuyWall = true
            activity.adapter?.notifyDataSetChanged()
            activity.setResult(Activity.RESULT_OK)
        }
    }

    /**
     * PicDetailAdapter 内部类
     * 负责管理 Pager 列表的显示
     */
    inner class PicDetailAdapter(
        data: MutableList<SourceListResult>
    ) : BaseQuickAdapter<SourceListResult, BaseViewHolder>(
        R.layout.item_smooth,
        data
    ) {

        // 屏幕宽度
        val screenWidth by lazy {
            // Resources.getSystem() reports the whole display width in pixels, independent of this
            // activity's window.
            Resources.getSystem().displayMetrics.widthPixels
        }

        override fun convert(holder: BaseViewHolder, item: SourceListResult) {
            if (item.isAd) {
                // Ad items only get a listener on the ad at adIndex; with no ad cached there,
                // nothing is set. Returning here skips the tag and peripheral setup.
                drawAds.getOrNull(adIndex)?.setExpressInteractionListener(AdInteractionListener())
                return
            }

            // 设置标签数据，点击标签跳转搜索
            val tagAdapter = TagAdapter(item.tags)
            tagAdapter.setItemClickListener { keyword ->
                startActivity(
                    Intent(holder.itemView.context, SearchActivity2::class.java)
                        .putExtra("keyword", keyword)
                )
            }
            holder.getView<RecyclerView>(R.id.f_ad).adapter = tagAdapter

            // 周边商品入口
            holder.getView<View>(R.id.rv_peripheral).setOnClickListener {
                MobTracker.logEvent(context, false, "peripheral_products_click")
                toast("感谢您的支持，当前功能尚未完成，敬请期待")
            }
        }

        /**
         * 广告交互监听器
         */
        private inner class AdInteractionListener : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onRenderSuccess(view: View?, width: Float, height: Float) {}

            override fun onRenderFail(view: View?, message: String?, code: Int) {}

            override fun onAdShow(view: View?, type: Int) {
                Log.d(TAG, "onAdShow: ")
                adParam?.reportAdExposure()
            }

            override fun onAdClicked(view: View?, type: Int) {
                Log.d(TAG, "onAdClicked: ")
                adParam?.reportAdClick()
            }
        }

        /**
         * 标签适配器
         */
        inner class TagAdapter(
            private val tags: List<String>
        ) : RecyclerView.Adapter<BaseViewHolder>() {

            /**
             * Stays null until setItemClickListener is called; taps before that do nothing.
             */
            private var itemClickListener: ((String) -> Unit)? = null

            fun setItemClickListener(listener: (String) -> Unit) {
                this.itemClickListener = listener
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
                BaseViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_tag_list, parent, false)
                )

            override fun getItemCount(): Int = tags.size

            @SuppressLint("SetTextI18n")
            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                val item = tags[position]
                // A tag "cat" is shown as "#cat", while clicks pass the raw "cat" as the search
                // keyword.
                holder.setText(R.id.f_paper_detail, "#${item}")
                holder.itemView.setOnClickListener {
                    itemClickListener?.invoke(item)
                }
            }
        }
    }

    /**
     * 分页滚动监听器
     * 停止滚动时更新当前位置和底部按钮状态
     */
    class PagerScrollListener(
        private val helper: PagerSnapHelper,
        private val manager: LinearLayoutManager,
        private val mActivity: PicDetailActivity2
    ) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // findSnapView returns null when the layout has no children, and then position and
                // the bottom bar keep their previous state.
                helper.findSnapView(manager)?.let { snapView ->
                    mActivity.position = manager.getPosition(snapView)
                    mActivity.adapter?.data?.let { list ->
                        val localFile = File(FzPref.getStringPref(list[mActivity.position].oriImage))
                        when (list[mActivity.position].wallType) {
                            // These wallType values share the view-original action; 6 uses the
                            // download label; other values change no label.
                            1, 2, 3, 4, 5, 7, 13 -> {
                                if (localFile.exists()) {
                                    mActivity.binding.tvAction.text = "查看原图成功"
                                    mActivity.binding.ivAction.setBackgroundResource(R.drawable.ic_original_pic_func)
                                } else {
                                    mActivity.binding.tvAction.text = "查看原图"
                                    mActivity.binding.ivAction.setBackgroundResource(R.drawable.ic_thumb_pic_func)
                                }
                            }
                            6 -> {
                                if (localFile.exists()) {
                                    mActivity.binding.tvDownloaded.text = "已下载到本地"
                                } else {
                                    mActivity.binding.tvAction.text = "下载到本地"
                                }
                            }
                            else -> { }
                        }
                        // Ad pages hide the whole bottom area; non-ad pages show llBottom plus the
                        // control matching their wallType.
                        if (list[mActivity.position].isAd) {
                            mActivity.binding.llBottom.visibility = View.GONE
                            mActivity.binding.llAction.visibility = View.GONE
                            mActivity.binding.tvDownloaded.visibility = View.GONE
                        } else {
                            mActivity.binding.llBottom.visibility = View.VISIBLE
                            when (list[mActivity.position].wallType) {
                                1, 2, 3, 4, 5, 7, 13 -> {
                                    mActivity.binding.llAction.visibility = View.VISIBLE
                                }
                                6 -> {
                                    mActivity.binding.tvDownloaded.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 广告加载监听器
     * 缓存加载到的广告后刷新资源列表
     */
    class AdLoadListener(
        private val mActivity: PicDetailActivity2,
        private val isRefresh: Boolean
    ) : TTAdNative.NativeExpressAdListener {
        override fun onError(code: Int, message: String?) {
            Log.d(mActivity.TAG, "onError code: $code message: $message")
        }

        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
            // A null or empty result leaves the previous ad cache and adIndex untouched; a
            // non-empty one replaces the whole cache and restarts at index 0.
            ads?.takeIf { it.isNotEmpty() }?.let { loadedAds ->
                mActivity.drawAds.clear()
                mActivity.adIndex = 0

                // 添加新广告到缓存
                mActivity.drawAds.addAll(loadedAds)
                Log.d(mActivity.TAG, "cachedAds size: ${mActivity.drawAds.size}")

                // 刷新资源列表
                mActivity.refreshSourceList(isRefresh)
            }
        }
    }

    /**
     * 广告加载监听器，只缓存加载到的广告
     */
    class DrawAdLoadListener(
        private val mActivity: PicDetailActivity2
    ) : TTAdNative.NativeExpressAdListener {
        override fun onError(code: Int, message: String?) {
            Log.d(mActivity.TAG, "onError code: $code message: $message")
        }

        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
            ads?.takeIf { it.isNotEmpty() }?.let { loadedAds ->
                mActivity.drawAds.clear()
                mActivity.adIndex = 0

                // Same cache replacement as AdLoadListener, but the resource list is not
                // refreshed.
                mActivity.drawAds.addAll(loadedAds)
                Log.d(mActivity.TAG, "cachedAds size: ${mActivity.drawAds.size}")
            }
        }
    }
}
