package com.welsatec.coolfun.ui.main.f_condom

import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import com.welsatec.coolfun.R
import com.welsatec.coolfun.ui.base.BaseActivity
import databinding.ActivityCondomBinding
import util.clickSet

class CondomMainActivity : BaseActivity() {
    private val _binding by lazy { ActivityCondomBinding.inflate(LayoutInflater.from(this)) }
    override fun getBinding(): ActivityCondomBinding = _binding
    /**
     * Created lazily by viewModels() and kept for this activity's lifetime, across configuration
     * changes.
     */
    private val viewModel: CondomVM by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getBinding().btnBack.clickSet { onBackPressed() }
        // The list screen is added under the tag "list" into R.id.container on the first onCreate
        // call; when state is restored, the fragment manager brings it back.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.container,
                    CondomListFragment(),
                    "list"
                )
                .commit()
        }
    }
}
