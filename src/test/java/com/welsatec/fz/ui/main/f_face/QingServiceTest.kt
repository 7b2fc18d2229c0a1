package com.welsatec.fz.ui.main.f_face

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.view.children
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.ui.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

/**
 * The accessibility engine: QingService, connected, gets the events of WeChat and QQ screens that
 * the test builds, and shows the skin overlay and the call-show popups as FzPref says.
 */
@RunWith(RobolectricTestRunner::class)
class QingServiceTest {

    private lateinit var service: QingService

    @Before
    fun setUp() {
        Device.prepare()
        ShadowSettings.setCanDrawOverlays(true)
        // each skin at its own transparency, so the overlay's images tell which skin they are
        QingService.setWechatSkinPath("/sdcard/wechat.jpg")
        QingService.setQqSkinPath("/sdcard/qq.jpg")
        QingService.setGlobalSkinPath("/sdcard/global.jpg")
        QingService.setWechatCallShowPath("/sdcard/wechat-call.jpg")
        QingService.setQqCallShowPath("/sdcard/qq-call.jpg")
        FzPref.setWechatFaceAlpha(0.4f)
        FzPref.setQqFaceAlpha(0.6f)
        FzPref.setGlobalFaceAlpha(0.8f)
        service = Robolectric.buildService(QingService::class.java).create().get()
        // the system connects the service once the user has turned it on
        QingService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        Device.pump(100)
    }

    @After
    fun tearDown() {
        service.onInterrupt()
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
    }

    /** A node of the screen: its text or description and its children. */
    private fun node(text: String? = null, description: String? = null, vararg children: AccessibilityNodeInfo) =
        AccessibilityNodeInfo.obtain().apply {
            this.text = text
            contentDescription = description
            children.forEach { shadowOf(this).addChild(it) }
        }

    /** The app [pkg] shows its window [cls] (whose content is [screen]). */
    private fun opens(pkg: String, cls: String = "$pkg.ui.MainUI", screen: AccessibilityNodeInfo? = null) {
        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
        event.packageName = pkg
        event.className = cls
        screen?.let { (Shadow.extract<Any>(event) as ShadowAccessibilityRecord).setSourceNode(it) }
        service.onAccessibilityEvent(event)
        Device.pump(100)
    }

    /** The transparencies of the overlay's visible skins. */
    private fun shownSkins(): Set<Float> {
        val overlay = ShadowDialog.getShownDialogs().filterIsInstance<ImageOverlayDialog>().single()
        return overlay.contentView.children.filter { it.visibility == View.VISIBLE }.map { it.alpha }.toSet()
    }

    private fun popup() = ShadowDialog.getShownDialogs().filterIsInstance<CalleePopup>().single()

    @Test
    fun overlayShowsTheSkinOfTheChatAppOnScreenAndTheGlobalSkinEverywhere() {
        FzPref.setWefaceSwitch(true)
        FzPref.setWefaceSwitchQq(true)
        FzPref.setGlobalFaceSwitch(true)
        assertEquals(setOf(0.8f), shownSkins())
        opens("com.tencent.mm")
        assertEquals(setOf(0.4f, 0.8f), shownSkins())
        opens("com.tencent.mobileqq")
        assertEquals(setOf(0.6f, 0.4f, 0.8f), shownSkins()) // QQ shows its own; the WeChat image stays until another app
        opens("com.android.launcher")
        assertEquals(setOf(0.8f), shownSkins())
        // the transparency chosen on the preview screen applies on the next window
        FzPref.setWechatFaceAlpha(0.3f)
        opens("com.tencent.mm")
        assertEquals(setOf(0.3f, 0.8f), shownSkins())
    }

    @Test
    fun aSkinSwitchedOffStaysHidden() {
        FzPref.setWefaceSwitch(false)
        FzPref.setWefaceSwitchQq(true)
        FzPref.setGlobalFaceSwitch(false)
        opens("com.tencent.mm")
        assertEquals(emptySet<Float>(), shownSkins())
        opens("com.tencent.mobileqq")
        assertEquals(setOf(0.6f), shownSkins())
    }

    @Test
    fun incomingWechatCallShowsTheCallShowAndSlidingAnswersIt() {
        FzPref.setWechatCallingSwitch(true)
        val answer = node(description = "接听")
        opens("com.tencent.mm", "com.tencent.mm.plugin.voip.ui.VideoActivity",
            node(null, null, node("张三"), node("邀请你语音通话"), node(description = "挂断"), answer))
        val popup = popup()
        assertEquals("张三来电", popup.binding.tvName.text.toString())
        val slide = popup.binding.slideView
        val t = SystemClock.uptimeMillis()
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, 10f, 0))
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10_000f, 10f, 0))
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10_000f, 10f, 0))
        assertEquals(listOf(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(answer).performedActions)
        Device.pump(1000)
        assertFalse(popup.isShowing)
    }

    @Test
    fun incomingQqVideoCallCanBeRejectedFromTheCallShow() {
        FzPref.setQqCallingSwitch(true)
        val reject = node(description = "拒绝语音通话")
        opens("com.tencent.mobileqq", "com.tencent.av.ui.VideoInviteActivity",
            node(null, null, node("李四"), node("邀请你视频通话"), reject, node(description = "接听语音通话")))
        val popup = popup()
        assertEquals("李四来电", popup.binding.tvName.text.toString())
        popup.binding.btnReject.performClick()
        assertEquals(listOf(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(reject).performedActions)
    }

    @Test
    fun callScreensWithoutTextOrWithTheSwitchOffOrOutgoing() {
        // a call screen drawn without text nodes gets the plain call show
        FzPref.setWechatCallingSwitch(true)
        opens("com.tencent.mm", "com.tencent.mm.plugin.voip.ui.VideoActivity", node(null, null, node(description = "接听")))
        val plain = ShadowDialog.getShownDialogs().filterIsInstance<CalleePopupFlutter>().single()
        assertEquals(0.25f, plain.binding.pic.alpha)
        // an outgoing QQ call (no invitation) and a call while the QQ switch is off show nothing
        opens("com.tencent.mobileqq", "com.tencent.av.ui.VideoInviteActivity", node(null, null, node("王五"), node("正在呼叫")))
        FzPref.setQqCallingSwitch(false)
        opens("com.tencent.mobileqq", "com.tencent.av.ui.VideoInviteActivity", node(null, null, node("王五"), node("邀请你语音通话")))
        assertTrue(ShadowDialog.getShownDialogs().none { it is CalleePopup })
    }
}
