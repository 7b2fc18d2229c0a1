/*
 * Checks CategoryDialog, ExchangeDialog, TipDialog and UpgradeDialog, each shown by open on a bare
 * FragmentActivity and then driven through its view binding. setUp builds a fresh host for every
 * test, so no dialog from an earlier test is still attached. Category lists are written to FzPref
 * as Gson JSON before the category dialog opens, because its wheel is built from them. The other
 * dialogs get their data through newInstance, properties or callbacks set before showing.
 */
package com.welsatec.fz.ui.dialog

import android.content.ClipboardManager
import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.ExchangeCodeResult
import com.welsatec.fz.ui.Device
import com.welsatec.fz.ui.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ui.binding.DialogCategoriesBinding
import ui.binding.DialogExchangeBinding
import ui.binding.TipDialogBinding
import ui.binding.UpgradeDialogBinding

/** The dialogs that no screen opens yet, each hosted by a plain activity. */
@RunWith(RobolectricTestRunner::class)
class LeftoverDialogsTest {
    private lateinit var host: FragmentActivity

    @Before
    fun setUp() {
        Device.prepare()
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    private fun <T : DialogFragment> open(dialog: T): T {
        // Every dialog uses tag "dialog". show commits asynchronously, so the pump lets the
        // transaction run before callers use requireView.
        dialog.show(host.supportFragmentManager, "dialog")
        Device.pump(200)
        return dialog
    }

    /**
     * Each CategoryData takes its index as id and wallType 2: categories("a", "b") stores ids "0"
     * and "1".
     */
    private fun categories(vararg names: String) =
        Gson().toJson(names.mapIndexed { i, name -> CategoryData("$i", 2, name) })

    @Test
    fun categoryDialogAnswersTheCategoryTurnedToTheMiddle() {
        // Four stored video categories, of which the wheel shows three.
        FzPref.setVideoCategories(categories("全部", "风景", "动漫", "萌宠"))
        var picked: CategoryData? = null
        val dialog = open(CategoryDialog.newInstance(0).apply { onSelectedCallback = { picked = it } })
        val binding = DialogCategoriesBinding.bind(dialog.requireView())
        // the first stored entry stays out of the wheel
        assertEquals(3, binding.wheelView.adapter!!.itemCount)

        // The test takes 40 dp, converted to pixels by density, as one wheel step. The step moves
        // the middle from the wheel's first entry to its second, which is stored index 2.
        binding.wheelView.scrollBy(0, (40 * host.resources.displayMetrics.density).toInt())
        Device.pump(100)
        // Confirming answers the middle entry through onSelectedCallback and dismisses the dialog.
        binding.confirmButton.performClick()
        Device.pump(100)
        assertEquals("动漫", picked!!.category)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun categoryDialogWithTooFewPictureCategoriesClosesWithoutAnswer() {
        // Type 1 reads the picture list, which has a single entry. Leaving its first entry out
        // gives zero rows, even though the video list has two.
        FzPref.setCategories(categories("全部"))
        FzPref.setVideoCategories(categories("全部", "风景"))
        var picked: CategoryData? = null
        val dialog = open(CategoryDialog.newInstance(1).apply { onSelectedCallback = { picked = it } })
        val binding = DialogCategoriesBinding.bind(dialog.requireView())
        assertEquals(0, binding.wheelView.adapter!!.itemCount)

        // Confirming on an empty wheel closes the dialog without calling onSelectedCallback.
        binding.confirmButton.performClick()
        Device.pump(100)
        assertNull(picked)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun exchangeDialogCopiesTheCodeOpensTheCourseAndCloses() {
        val code = ExchangeCodeResult("FZ-8848", "http://course.example/redeem", "2026-12-31")
        val dialog = open(ExchangeDialog.newInstance("月度会员", code))
        val binding = DialogExchangeBinding.bind(dialog.requireView())
        assertEquals("月度会员", binding.goodsNameText.text.toString())
        assertEquals("有效期：请在2026-12-31前兑换", binding.expiryText.text.toString())

        // The copy button puts the code in the clipboard's first item and shows a toast.
        binding.copyButton.performClick()
        val clipboard = host.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("FZ-8848", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())

        // The course link starts WebActivity with the link under "url" and leaves the dialog open.
        // Only the close button dismisses it.
        binding.courseLinkButton.performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("http://course.example/redeem", started.getStringExtra("url"))
        assertTrue(dialog.isAdded)

        binding.closeButton.performClick()
        Device.pump(100)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun tipDialogShowsItsTextAndEitherButtonCloses() {
        // Each button gets a fresh dialog, because a close removes the previous one.
        for (button in listOf(TipDialogBinding::btnPrimary, TipDialogBinding::btnSecondary)) {
            val dialog = open(TipDialog.newInstance("壁纸设置成功"))
            val binding = TipDialogBinding.bind(dialog.requireView())
            assertEquals("壁纸设置成功", binding.tvTip.text.toString())
            // button is a property reference, so get(binding) yields that button's view.
            button.get(binding).performClick()
            Device.pump(100)
            assertFalse(dialog.isAdded)
        }
    }

    @Test
    fun upgradeDialogAnswersTapsShowsCappedProgressAndReportsDismiss() {
        var taps = 0
        var dismissed = false
        val dialog = open(UpgradeDialog().apply {
            onUpgradeClick = { taps++ }
            dismissCallback = { dismissed = true }
        })
        val binding = UpgradeDialogBinding.bind(dialog.requireView())
        binding.btnUpgrade.performClick()
        assertEquals(1, taps)

        // A pump lets each progress update land. A value above 100 is capped: 130 shows as 100.
        dialog.updateProgress(40)
        Device.pump(50)
        assertEquals(40, binding.progressBar.progress)
        dialog.updateProgress(130)
        Device.pump(50)
        assertEquals(100, binding.progressBar.progress)

        // Dismissing the dialog calls dismissCallback.
        dialog.dismiss()
        Device.pump(100)
        assertTrue(dismissed)
    }
}
