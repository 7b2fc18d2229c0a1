package com.welsatec.fz.ui.main

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.main.f_paper.TabMainBzFragment
import com.welsatec.fz.ui.pay.Accounts
import com.welsatec.push.R
import databinding.FragmentTabMainBzBinding
import org.robolectric.Shadows.shadowOf

/** The wallpaper tab in MainActivity, whose entry buttons start the screens of the skins, call show, suits, charge and AR tests. */
internal object EntryButtons {

    /** The tab, opened as its bottom button opens it. */
    fun tab(): Pair<MainActivity, FragmentTabMainBzBinding> {
        val main = Accounts.open(MainActivity::class.java)
        main.openTab("tab_bz_main")
        Device.pump(100)
        val tab = main.supportFragmentManager.findFragmentByTag("tab_bz_main") as TabMainBzFragment
        return main to FragmentTabMainBzBinding.bind(tab.requireView())
    }

    /** Presses a button of the tab; answers the screen it starts. */
    fun press(button: (FragmentTabMainBzBinding) -> View): Intent {
        val (main, tab) = tab()
        button(tab).performClick()
        return Device.waitForStarted(main)
    }

    /** The next screen started for a result that [matches], past the ones started before it. */
    fun startedForResult(activity: Activity, matches: (Intent) -> Boolean): Intent {
        var next: Intent? = null
        Device.pumpUntil { shadowOf(activity).nextStartedActivityForResult?.intent?.also { next = it }?.let(matches) == true }
        return next!!
    }

    /** The ids a list fragment shows, once it shows any. */
    fun listed(list: Fragment): List<String?> {
        val rv = list.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        Device.pumpUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        return (rv.adapter as SourceItemAdapter).items.map { it.id }
    }

    /** Taps the first row of a list fragment. */
    fun tapFirst(list: Fragment) {
        val rv = list.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        listed(list)
        Device.pump(100)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }
}
