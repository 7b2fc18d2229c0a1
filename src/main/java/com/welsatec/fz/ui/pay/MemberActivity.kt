/*
 * Hosts a fragment in a container and turns its two callbacks into activity results: the pay
 * callback cancels, and the refresh callback returns OK with the launching intent's type and path
 * sent back. onCreate reads type and path before wiring the callbacks, so both are in place before
 * the callbacks can run. The activity also shows a discount banner that is updated from
 * PushManager's message flow.
 */
package com.welsatec.fz.ui.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import binding.ActivityMemberBinding
import com.welsatec.push.DiscountDialog
import com.welsatec.push.PushManager
import com.welsatec.push.R
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.main.TabMainMemberFragment
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect

class MemberActivity:BaseActivity() {
    private val viewBinding by lazy { ActivityMemberBinding.inflate(LayoutInflater.from(this)) }
    override val binding: ActivityMemberBinding get() = viewBinding

    private var type = -1
    private var path: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        type = intent.getIntExtra("type", -1)
        path = intent.getStringExtra("path")

        // Reuses the fragment the manager restored after recreation, so its callbacks are attached
        // again and it is not added a second time; a new fragment is created only when none
        // exists.
        val fragment = supportFragmentManager.findFragmentById(R.id.container) as? TabMainMemberFragment
            ?: TabMainMemberFragment.newInstance(1)
        fragment.setPayCallback {
            Log.d(TAG, "onBack------------: ")
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        fragment.setRefreshCallback{
            Log.d(TAG, "onPaySucc--------------: ")
            var intent = Intent()
            // Extras are passed back only when present; -1 is the default meaning no type was
            // passed.
            if(type != -1){
                intent.putExtra("type", type)
            }
            if(path != null){
                intent.putExtra("path", path)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        if (!fragment.isAdded) {
        val tran = supportFragmentManager.beginTransaction()
        tran.add( R.id.container, fragment)
        tran.commitAllowingStateLoss()
        }

        initDiscountButton()
    }

    private fun initDiscountButton() {
        binding.discountButton.setOnClickListener {
            showDiscountDialog(it)
        }
        // The collection runs in lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            PushManager.messageFlow.collect {
                updateDiscountInfo(it)
            }
        }
    }

    private suspend fun updateDiscountInfo(it: String){
        // The discount fraction is scaled to tenths and rounded: 0.8 shows "8". A missing discount
        // falls back to 0.5, shown as "5".
        binding.discountRate.text = String.format("%.0f",(PushManager.discount?.discount?:0.5f)*10)+"折"
        binding.discountMessage.text = it
        // An empty message hides the button but keeps its layout space, because INVISIBLE is used
        // rather than GONE.
        binding.discountButton.visibility = if(it.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    private fun showDiscountDialog(it: View) {
        val discountDialog = DiscountDialog.newInstance()
        discountDialog.show(supportFragmentManager,"discount")
    }

    override val isDarkStatus: Boolean = false

    /**
     * Back reports RESULT_CANCELED, the same as the fragment's pay callback.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
