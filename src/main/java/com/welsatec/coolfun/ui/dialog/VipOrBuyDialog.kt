/*
 * Shows a dialog for one content item that offers either buying that item or taking the super
 * membership. The item arrives as a serializable SourceListResult in the arguments built by
 * newInstance. It drives the title and buy-button text and is handed back unchanged through
 * buyCallback. The membership path fetches products on click and passes superVipCallback a new
 * SourceListResult holding only the matching product's ids. A separate fetch on view creation
 * fills the price label.
 */
package com.welsatec.coolfun.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.PayRepo
import com.welsatec.coolfun.http.bean.SourceListResult
import databinding.DialogVipOrBuyBinding
import ext.onClick

class VipOrBuyDialog : AbsDialog() {

    private lateinit var binding: DialogVipOrBuyBinding

    var superVipCallback: ((SourceListResult) -> Unit)? = null

    var buyCallback: ((SourceListResult) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogVipOrBuyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requires creation through newInstance, so that the "source" argument is present and
        // holds a SourceListResult.
        val source = arguments?.getSerializable("source") as SourceListResult
        // The buy button is visible only when useAccess is 3, although its text is still set below
        // in every case.
        binding.btnBuy.isVisible = source.useAccess == 3
        // Several wallType values share one label pair. A wallType not listed, such as 15, leaves
        // the layout's title and buy text.
        when(source.wallType){
            1, 2 -> {
                binding.titleText.text = "会员专属壁纸"
                binding.btnBuy.text = "购买单张壁纸¥${source.wallPrice}"
            }
            3 -> {
                binding.titleText.text = "会员专属充电秀"
                binding.btnBuy.text = "购买单张充电秀¥${source.wallPrice}"
            }
            4, 5, 13 -> {
                binding.titleText.text = "会员专属皮肤"
                binding.btnBuy.text = "购买单张皮肤¥${source.wallPrice}"
            }
            6, 12 -> {
                binding.titleText.text = "会员专属头像"
                binding.btnBuy.text = "购买单张头像¥${source.wallPrice}"
            }
            7, 10 -> {
                binding.titleText.text = "会员专属来电秀"
                binding.btnBuy.text = "购买单张来电秀¥${source.wallPrice}"
            }
            8, 9, 11 -> {
                binding.titleText.text = "会员专属朋友圈模板"
                binding.btnBuy.text = "购买单张朋友圈模板¥${source.wallPrice}"
            }
            14 -> {
                binding.titleText.text = "会员专属壁纸套装"
                binding.btnBuy.text = "购买单套壁纸套装¥${source.wallPrice}"
            }
            16 -> {
                binding.titleText.text = "会员专属组件"
                binding.btnBuy.text = "购买单个组件¥${source.wallPrice}"
            }
            17 -> {
                binding.titleText.text = "会员专属主题"
                binding.btnBuy.text = "购买单个主题¥${source.wallPrice}"
            }
        }

        binding.btnClose.onClick {
            dismissAllowingStateLoss()
        }

        // Products are fetched again at click time, so the ids come from a fresh response. Nothing
        // happens if the response lacks code 0 or the request fails.
        binding.btnSuperVip.onClick {
            addDisposable(
                PayRepo.getProducts("1", FzPref.getProductsParam()).subscribe(
                    { result ->
                        if (result != null && result.code == 0) {
                            result.data?.forEach {
                                if (it.memberType == 7) {
                                    // Only productId and orderTypeId are filled in; the other
                                    // fields keep the defaults from the no-argument constructor.
                                    val sourceListResult = SourceListResult().apply{
                                        productId = it.productId
                                        orderTypeId = it.orderTypeId
                                    }
                                    superVipCallback?.let {
                                        it(sourceListResult)
                                    }
                                    dismissAllowingStateLoss()
                                }
                            }
                        }
                    },
                    { }
                )
            )
        }

        binding.btnBuy.onClick {
            buyCallback?.let {
                it(source)
            }
            dismissAllowingStateLoss()
        }

        // Only a non-null result with code 0 updates the label. Each product with memberType 7
        // overwrites it, so the last such product's price is shown.
        addDisposable(
            PayRepo.getProducts("1", FzPref.getProductsParam()).subscribe(
                { result ->
                    if (result != null && result.code == 0) {
                        result.data?.forEach {
                            if (it.memberType == 7) {
                                binding.vipPrice.text = "开通超级会员 ¥${it.price}/年"
                            }
                        }
                    }
                },
                { e -> }
            )
        )
    }

    companion object{
        /**
         * Stores the item under the "source" key that onViewCreated reads back.
         */
        fun newInstance(source: SourceListResult) : VipOrBuyDialog {
            val arguments = Bundle().apply {
                putSerializable("source", source)
            }
            return VipOrBuyDialog().apply {
                setArguments(arguments)
            }
        }
    }
}
