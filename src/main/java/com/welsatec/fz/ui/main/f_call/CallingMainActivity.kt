/*
 * Full-screen host for the call-screen tabs: it inflates its layout lazily, exposes it to
 * BaseActivity through binding, wires the back button and places CallingOuterFragment in
 * fragmentContainer.
 */
package com.welsatec.fz.ui.main.f_call

import android.os.Bundle
import android.view.LayoutInflater
import com.welsatec.push.R
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.setDebouncedClickListener
import binding.CallingMainActivityBinding

/**
 * 来电秀界面
 *
 */
class CallingMainActivity : BaseActivity() {

    private val viewBinding : CallingMainActivityBinding by lazy { CallingMainActivityBinding.inflate(LayoutInflater.from(this))}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.btnBack.setDebouncedClickListener {
            onBackPressed()
        }

        val outerFragment = CallingOuterFragment()
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, outerFragment, "calling_main")
            .commit()
    }

    override val binding: CallingMainActivityBinding
        get() = viewBinding
}
