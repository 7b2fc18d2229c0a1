package com.welsatec.fz.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welsatec.fz.ui.dialog.WallpaperGuideDialog
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.push.R
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ui.binding.PrivacyPolicyDialogBinding
import java.io.File
import kotlin.system.exitProcess

/**
 * The host's part of the README start command: with the stand-in server running in-process
 * (fz.server points the app at it), the app starts from its launcher as on a first start, the
 * user agrees to the privacy dialog, the splash goes on to MainActivity, whose first-start guide
 * the user skips to the first tab (the face tab's lists). Each screen reached is saved as a PNG
 * under target/screens, drawn where Robolectric's native graphics exist (see main).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppHost {

    @Test
    fun startAsAUser() {
        Device.prepare()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shoot(splash.window.decorView, "1-splash")

        val privacy = Device.waitForPrivacyDialog(splash)
        shoot(privacy.dialog!!.window!!.decorView, "2-privacy")
        PrivacyPolicyDialogBinding.bind(privacy.requireView()).positiveButton.performClick()

        val main = Robolectric.buildActivity(MainActivity::class.java, Device.waitForStarted(splash)).setup().get()
        val guide = main.supportFragmentManager.findFragmentByTag("WPGuideDialog") as WallpaperGuideDialog
        val pages = guide.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        Device.pumpUntil { pages.findViewHolderForAdapterPosition(0) != null }
        val skip = pages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_jump)
        Device.pump(1000)
        shoot(guide.dialog!!.window!!.decorView, "3-guide")
        skip.performClick()

        Device.pumpUntil {
            val face = main.supportFragmentManager.findFragmentByTag("tab_face_main")
            (face?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) > 0
        }
        Device.pump(1000)
        shoot(main.window.decorView, "4-main")
    }

    private fun shoot(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.absolutePath}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Robolectric's native graphics runtime ships for Linux x86_64, macOS and Windows x86_64 only;
            // elsewhere (Linux on Arm) the start runs with its default graphics, whose screens are blank.
            val os = System.getProperty("os.name").lowercase()
            if (os.startsWith("mac") || System.getProperty("os.arch") in setOf("amd64", "x86_64")) {
                System.setProperty("robolectric.graphicsMode", "NATIVE")
            }
            val result = JUnitCore.runClasses(AppHost::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
