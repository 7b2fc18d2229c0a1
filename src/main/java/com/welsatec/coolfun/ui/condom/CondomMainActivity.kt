/*
 * Hosts the condom screen by inflating its bound layout, making the back button do the normal back
 * action and placing a CondomListFragment tagged "list" into R.id.container.
 */
package com.welsatec.coolfun.ui.condom

import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ui.base.BaseActivity
import databinding.ActivityCondomBinding
import util.onClick

class CondomMainActivity : BaseActivity() {
    override val binding by lazy { ActivityCondomBinding.inflate(LayoutInflater.from(this)) }
    private val viewModel by viewModels<CondomVM>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.btnBack.onClick {
            onBackPressed()
        }

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container,CondomListFragment(), "list")
                .commit()
        }
    }
}
