/*
 * Shows a back button and hosts CallingOuterFragment in fragmentContainer.
 */
package com.welsatec.coolfun.ui.main.f_call

import android.os.Bundle
import android.view.LayoutInflater
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ui.base.BaseActivity
import extensions.setOnClick
import databinding.ActivityCallingMainBinding

class CallingMainActivity : BaseActivity() {

    override val binding: ActivityCallingMainBinding by lazy {
        ActivityCallingMainBinding.inflate(LayoutInflater.from(this))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.btnBack.setOnClick {
            onBackPressed()
        }

        // Adds the fragment only on a fresh start. After recreation, the fragment manager restores
        // the existing "calling_main" fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = CallingOuterFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, fragment, "calling_main")
                .commit()
        }
    }
}
