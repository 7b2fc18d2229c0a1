/*
 * Hosts the condom list screen: it inflates its layout, sends the back button to back navigation
 * and, on first creation, adds a CondomListFragment to the container tagged "list".
 */
package com.welsatec.fz.ui.main.f_condom

import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import ui.binding.CondomMainBinding
import com.welsatec.push.R
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.setDebouncedClickListener

class CondomMainActivity : BaseActivity() {
    override val binding: CondomMainBinding by lazy { CondomMainBinding.inflate(LayoutInflater.from(this)) }
    private val viewModel: CondomVM by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.btnBack.setDebouncedClickListener {
            onBackPressed()
        }

        // A restored activity already has its fragment back from the fragment manager, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = CondomListFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment, "list")
                .commit()
        }
    }
}
