/*
 * Serves as a container for the puzzle screen, supplying an inflated view binding to the base
 * class and adding the tab fragment into the container view on first creation.
 */
package com.welsatec.fz.ui.main.f_template

import android.os.Bundle
import com.welsatec.push.R
import com.welsatec.fz.ui.base.BaseActivity
import ui.binding.ActivityPuzzleMainBinding

/**
 * 拼图Activity
 * 此Activity仅作为容器，布局使用fragment的
 */
class PuzzleMainActivity : BaseActivity() {

    /**
     * Lazy, so binding always returns the same inflated instance.
     */
    private val bindingLazy by lazy { ActivityPuzzleMainBinding.inflate(layoutInflater) }
    override val binding: ActivityPuzzleMainBinding
        get() = bindingLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores the existing one and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, TabMainPuzzleFragment(), "face")
                .commit()
        }
    }
}
