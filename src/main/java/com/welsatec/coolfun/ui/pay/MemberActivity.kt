/*
 * Hosts the member fragment and turns its back and pay-success callbacks into an activity result.
 * The type and path extras are read in onCreate and echoed back in the OK result. Type is omitted
 * when it is the -1 default, and path is omitted when absent. A coroutine tied to the activity
 * lifecycle collects the discount flow to update the discount label, the tip text and the button
 * visibility.
 */
package com.welsatec.coolfun.ui.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.welsatec.coolfun.DiscountDialog
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.main.TabMainMemberFragment
import databinding.MemberBinding
import discount.DiscountRepository
import kotlinx.coroutines.launch

/**
 * 会员页面
 */
class MemberActivity : BaseActivity() {

    private val bindingLazy = lazy { MemberBinding.inflate(LayoutInflater.from(this)) }
    override val binding by bindingLazy

    private var type: Int = -1
    private var path: String? = ""

    override fun onBackPressed() {
        super.onBackPressed()
        // 点击返回键的时候
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun isDarkStatus() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        type = intent.getIntExtra("type", -1)
        path = intent.getStringExtra("path")

        (supportFragmentManager.findFragmentById(R.id.container) as? TabMainMemberFragment
            ?: TabMainMemberFragment.newInstance(1)).also {
            it.setOnBackListener {
                Log.d(TAG, "onBack------------: ")
                // 点击返回键
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            it.setOnPaySuccessListener {
                Log.d(TAG, "onPaySucc--------------: ")
                // 支付成功
                val data = Intent()
                type.takeIf { it != -1 }?.also { data.putExtra("type", type) }
                path?.also { data.putExtra("path", path) }
                setResult(Activity.RESULT_OK, data)
                finish()
            }
            if (!it.isAdded) supportFragmentManager.beginTransaction().add(R.id.container, it).commitAllowingStateLoss()
        }
        // 初始化折扣
        initDiscountButton()
    }

    private fun initDiscountButton() {
        binding.btnDiscount.setOnClickListener(this::onDiscountClick)
        lifecycleScope.launch {
            DiscountRepository.flow().collect {
                // The label comes from the latest discount, defaulting to 0.5, times ten with no
                // decimals; for 0.5 this reads 5.
                binding.tvDiscount.text = "${String.format("%.0f", (DiscountRepository.latestDiscount()?.discount ?: 0.5f) * 10)}折"
                binding.tvDiscountTip.text = it
                // An empty tip hides the button but keeps its space.
                binding.btnDiscount.visibility =
                    if (it.isEmpty()) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    private fun onDiscountClick(v: View) {
        val dialog = DiscountDialog.newInstance()
        dialog.show(supportFragmentManager, "discount")
    }
}
