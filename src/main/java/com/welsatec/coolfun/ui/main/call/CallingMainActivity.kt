/*
 * Hosts the calling screen: a back button, plus a container into which CallingOuterFragment is
 * added under the tag "calling_main" in onCreate.
 */
package com.welsatec.coolfun.ui.main.call

import android.os.Bundle
import android.view.LayoutInflater
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ui.base.BaseActivity
import databinding.ActivityCallingMainBinding
import ext.clickWith

class CallingMainActivity : BaseActivity() {

    /**
     * Lazy, so the layout is inflated on first access, when the activity can serve as a Context,
     * rather than during construction.
     */
    private val bindingLazy = lazy {
        ActivityCallingMainBinding.inflate(LayoutInflater.from(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.btnBack.clickWith {
            onBackPressed()
        }
        supportFragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, CallingOuterFragment(), "calling_main")
            .commit()
    }

    override fun getBinding(): ActivityCallingMainBinding {
        return bindingLazy.value
    }
}
