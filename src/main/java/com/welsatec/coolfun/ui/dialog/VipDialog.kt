/*
 * Shows a membership offer dialog. The close button dismisses it, and the super VIP button runs
 * superVipCallback and then dismisses. Once the view exists, the dialog requests the product list
 * and writes the matching product's yearly price into the price label.
 */
package com.welsatec.coolfun.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welsatec.coolfun.config.FzPref
import com.welsatec.coolfun.http.PayRepo
import databinding.DialogVipBinding
import ext.onClick

class VipDialog : AbsDialog() {
    private lateinit var binding: DialogVipBinding

    var superVipCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogVipBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnClose.onClick {
            dismissAllowingStateLoss()
        }

        binding.btnSuperVip.onClick {
            superVipCallback?.invoke()
            dismissAllowingStateLoss()
        }

        // The subscription is handed to addDisposable. Only a non-null result with code 0 is used.
        // The error handler does nothing, so on failure the label keeps its layout text.
        addDisposable(
            PayRepo.getProducts("1", FzPref.getProductsParam()).subscribe(
                { result ->
                    if (result != null && result.code == 0) {
                        result.data?.forEach {
                            // Every product with memberType 7 overwrites the label, so the last
                            // such product's price is the one shown.
                            if (it.memberType == 7) {
                                binding.vipPrice.text = "开通会员¥${it.price}/年"
                            }
                        }
                    }
                },
                { throwable -> }
            )
        )
    }

}
