/*
 * Adds a TabMainFaceFragment to the container only on a fresh start, so a recreated activity keeps
 * the fragment its fragment manager restores instead of stacking a second one.
 */
package com.welsatec.fz.ui.main.f_face

import android.os.Bundle
import com.welsatec.push.R
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.main.f_paper.TabMainFaceFragment
import ui.binding.ActivityPuzzleMainBinding

class FaceMainActivity : BaseActivity() {

    override val binding by lazy { ActivityPuzzleMainBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.container, TabMainFaceFragment(), "face")
            .commit()

    }


}
