/*
 * Hosts TabMainFaceFragment in R.id.container under the tag "face". The layout binding is inflated
 * lazily on the first getBinding call.
 */
package com.welsatec.coolfun.ui.main.face

import android.os.Bundle

import com.welsatec.coolfun.R
import com.welsatec.coolfun.ui.base.BaseActivity
import com.welsatec.coolfun.ui.main.TabMainFaceFragment

import v5.ActivityFaceMainBinding

class FaceMainActivity : BaseActivity() {
    private val lazyBinding by lazy {
        ActivityFaceMainBinding.inflate(layoutInflater)
    }

    override fun getBinding(): ActivityFaceMainBinding {
        return lazyBinding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, TabMainFaceFragment(), "face").commit()
        }
    }
}
