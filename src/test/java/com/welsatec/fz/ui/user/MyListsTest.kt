/*
 * Checks the collection, used and bought lists of a logged-in user. Each test logs a WeChat user
 * in through StandIn with its own code, records data through PicRepo or PayRepo, hosts the
 * fragment in a bare FragmentActivity, and reads ids from its SourceItemAdapter. The separate
 * codes keep the records of one test apart from those of the others. ids waits until the adapter
 * is non-empty, so it only suits lists that are expected to hold items; the empty-list test waits
 * on the placeholder container instead.
 */
package com.welsatec.fz.ui.user

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.welsatec.fz.http.PayRepo
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.StandIn
import com.welsatec.fz.http.answer
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.main.SourceItemAdapter
import com.welsatec.push.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** My collections, used and bought lists, each loaded from the stand-in server for its user. */
@RunWith(RobolectricTestRunner::class)
class MyListsTest {

    @Before
    fun setUp() = Device.prepare()

    @Test
    fun collectionsShowWhatTheUserCollected() {
        StandIn.wechatUser("lists-collector")
        // Recorded before the fragment is hosted, so its first load already sees the collected
        // item.
        PicRepo.collectPic(1, "1003", "11", true).answer()
        val collections = host(CollectionFragment())

        // the first title and page are the static wallpapers
        assertEquals(listOf("1003"), idsOfShownPage(collections))
    }

    @Test
    fun usedListOfTheSecondTitleShowsTheUsedVideo() {
        StandIn.wechatUser("lists-user")
        PicRepo.wpUseReport(2, "2001", "21").answer()
        val used = host(UsedFragment())
        // Switches the pager to its second page, and idsOfShownPage then reads the page that is
        // resumed.
        used.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 1

        assertEquals(listOf("2001"), idsOfShownPage(used))
    }

    @Test
    fun boughtListShowsThePaidItemOnly() {
        StandIn.wechatUser("lists-buyer")
        // Two orders are placed but only the first is marked paid, so the list must hold that one
        // item and not the unpaid one.
        StandIn.server.markPaid(PayRepo.pay(505, 1, "union-lists-buyer", "ALIPAY").answer().data!!.orderId!!)
        PayRepo.pay(511, 1, "union-lists-buyer", "ALIPAY").answer() // left unpaid
        val bought = host(SourceListFragment.newInstance("boughtList", 1))

        assertEquals(listOf("1005"), ids(bought))
    }

    @Test
    fun anEmptyListShowsThePlaceholder() {
        StandIn.wechatUser("lists-newcomer")
        val list = host(SourceListFragment.newInstance("collectList", 17))
        val empty = list.requireView().findViewById<FrameLayout>(R.id.f_empty)
        // Waits until a placeholder view has been added into f_empty, since the list stays empty
        // and ids would wait forever.
        Device.pumpUntil { empty.childCount > 0 }

        assertEquals(0, adapter(list).itemCount)
    }

    /** Hosts the screen. */
    private fun <T : Fragment> host(fragment: T): T {
        // commitNow attaches the fragment synchronously, so requireView works as soon as host
        // returns.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun adapter(list: Fragment) =
        list.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as SourceItemAdapter

    private fun ids(list: Fragment): List<String?> {
        Device.pumpUntil { adapter(list).items.isNotEmpty() }
        return adapter(list).items.map { it.id }
    }

    /** The ids on the page that the pager shows (the only one resumed). */
    private fun idsOfShownPage(pager: Fragment): List<String?> {
        var page: Fragment? = null
        // page is assigned inside the lambda, so the wait and the result share the resumed child
        // fragment the wait found.
        Device.pumpUntil { page = pager.childFragmentManager.fragments.firstOrNull { it.isResumed }; page != null }
        return ids(page!!)
    }
}
