/*
 * Holds one entry of a content list received over HTTP, plus client-side fields that let the same
 * list mix in ads, special pop-up content and home banners. Every constructor parameter has a
 * default, so partial data still builds an object. The class and its nested CondomChild are
 * Serializable, so an entry can be passed whole, while @Transient fields are left out of Java
 * serialization.
 */
package com.welsatec.fz.http.bean

import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.welsatec.fz.ad.AdParam
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.nativ.NativeUnifiedADData
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList

data class SourceListResult(
        var id: String? = "",
        var cateId: String? = "",
        var category: String = "",
        // 列表类型
        var wallType: Int = WALL_TYPE_PIC,
        var thumbUrl: String? = "",
        var detailUrl: String? = "",
        var oriImage: String? = "",
        // 用于壁纸详情显示清晰图
        var picBigUrl: String? = "",
        // 避孕套图组缩略图
        var comboPicsUrl: ArrayList<CondomChild> = arrayListOf(),
        // 避孕套真机效果图
        var previewPicsUrl: ArrayList<CondomChild> = arrayListOf(),
        var coverUrl: String? = "",
        var thumbVideoUrl: String? = "",
        var videoUrl: String? = "",
        // 查看数
        var checkNum: Int = 0,
        var useNum: Int = 0,
        var collectNum: Int = 0,
        // 是否属于热门图片 1:是 0:否
        var isHot: Int = 0,
        // 是否收藏
        var isCollect: Boolean = false,
        // 是否是广告
        @Transient
        var isAd: Boolean = false,
        // 广告数据
        @Transient
        var ad: NativeUnifiedADData? = null,
        @Transient
        var drawAd : TTNativeExpressAd?=null,

        @Transient
        var adParam : AdParam ?=null,
        @Transient
        var isAdInSearch: Boolean = false,
        //native 模板广告队列 广点通
        @Transient
        var gdtAdList : CopyOnWriteArrayList<NativeExpressADView> ?=null,
        //native 模板广告队列 巨量
        @Transient
        var ttAdList : CopyOnWriteArrayList<TTNativeExpressAd> ?=null,
        var userId : Int? = 0, //作者id
        var nickname : String? = "", //作者名字
        var headimgurl: String? = "", //作者头像
        var itemType: Int = 1, // 1是壁纸   2是文章
        var productId: Int = 0, //  商品id
        var orderTypeId: Int = 0 , // 支付方式 1微信 2支付宝
        var useAccess : Int = 1, // 壁纸使用权，1永久，2限时
        var wallPrice: Double = 0.0,  // 枚币价格
        var haveBuyWall: Boolean = false, // 是否已购买 壁纸
        var paperSource: Int = 0,
        var xfJumpUrl: String = "", //信仟跳转链接
        var title: String? = null, // 名称
        var keywords: String? = null, // keywords
        var gifUrl: String? = null, // gif动图
        var mainCutPicUrl: String? = null, // 元壁纸缩略图

        var moduleType : Int = 0, //1 弹窗跳转   2 拼图  3图片模板 4 视频模板

        @Transient
        var isSpecial: Boolean = false,
        @Transient
        var specialContent: HomePop? = null,
        @Transient
        var isBanner : Boolean = false  ,//是否是首页banner广告
        @Transient
        var bannerData:ArrayList<SourceListResult> = arrayListOf(),
        

) : Serializable {

    // Child picture used in comboPicsUrl and previewPicsUrl; every field is a non-null val with no
    // default, so all values must be supplied. It has to be Serializable for those lists to
    // serialize along with the parent.
    data class CondomChild(
            val id: Int,
            val wallpaperId: Int,
            val moduleType: Int,
            val position: Int,
            val category: Int,
            val oriImage: String,
            val thumbUrl: String,
            val detailUrl: String,
    ): Serializable

    // These are const vals, inlined where they are used, so code in other modules must be
    // recompiled after a value changes.
    companion object {
        /**
         * Default for wallType on new entries; values 1 to 17 name content kinds.
         */
        const val WALL_TYPE_PIC = 1 // 图片
        const val WALL_TYPE_DYNAMIC = 2 // 动态
        const val WALL_TYPE_CHARGE = 3
        const val WALL_TYPE_WECHAT_FACE = 4 // 微信表情
        const val WALL_TYPE_QQ_FACE = 5 // QQ 表情
        const val WALL_TYPE_AVATAR = 6 // 头像
        const val WALL_TYPE_CALL_SHOW = 7 // AI 来电秀
        const val WALL_TYPE_VIDEO_TEMPLATE = 8 // 视频模板
        const val WALL_TYPE_PIC_TEMPLATE = 9 // 图片模板
        const val WALL_TYPE_CALL_SHOW_QQ = 10 // AI qq 来电秀
        const val WALL_TYPE_PUZZLE = 11 // 拼图
        const val WALL_TYPE_AVATAR_DIY = 12 // 头像 DIY
        const val WALL_TYPE_GLOBAL_FACE = 13 // 全局来电秀
        const val WALL_TYPE_CONDOM = 14 // 避孕套
        const val WALL_TYPE_GL = 15 // GL
        const val WALL_TYPE_WIDGET = 16 // widget
        const val WALL_TYPE_THEME = 17 // 主题
        /**
         * Values from 101 up mark list entries that are not content, such as ads, special items
         * and banners.
         */
        const val WALL_TYPE_AD = 101
        const val WALL_TYPE_AD_SEARCH = 102
        const val WALL_TYPE_SPE = 103 //专属
        const val WALL_TYPE_BANNER = 104 //首页banner
        const val WALL_TYPE_KS_AD = 105 // KS 广告


        const val SORT_TYPE1 = 1 // 排列类型必传   1最热   2最新   3定制
        const val SORT_TYPE2 = 2 // 2最新
        const val SORT_TYPE3 = 3  // 3定制
    }


}
