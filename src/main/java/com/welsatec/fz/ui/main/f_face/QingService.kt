/*
 * Shows image layers and incoming-call popups above other apps from inside an accessibility
 * service, driven by the events the system delivers. The companion keeps process-wide slots for
 * these layers. Assigning a slot tells the running instance's dialog to drop the matching layer.
 * onAccessibilityEvent sends click events to showFaceForPackage and ordinary window changes to
 * showFaceOrHide. On the two chat call screens it instead fills nodeList from the window tree,
 * works out the call role and the peer name, and shows a CalleePopup whose callbacks later click
 * nodes found in that list. onServiceConnected must run first: it sets instance, reads the device
 * brand and model, and starts a loop that picks currentFace from faceList by the number of days
 * since updateFaceList.
 */
package com.welsatec.fz.ui.main.f_face

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.welsatec.fz.config.FzPref
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import device.DeviceIdProvider

/**
 * The service process owns one live instance. It is published through the companion's instance
 * field so that static setters can reach its dialog.
 */
class QingService : AccessibilityService() {

    /**
     * The state here outlives any single service connection. While instance is null (before
     * onServiceConnected or after onInterrupt), the setters below only store the value and touch
     * no dialog.
     */
    companion object FaceState {
        const val LOG_TAG = "Qing"
        /**
         * Each assignment, including the rotation loop's, makes the dialog drop its bottom layer,
         * so a later refreshBottomImage can redraw from the new value.
         */
        var currentFace: String? = null
            set(value) {
                field = value
                instance?.faceDialog?.removeBottomImage()
            }

        /**
         * Each assignment makes the dialog drop its middle layer. That layer is redrawn by
         * refreshMiddleImage on mobileqq events.
         */
        var selectedFace: String? = null
            set(value) {
                field = value
                instance?.faceDialog?.removeMiddleImage()
            }

        /**
         * These two slots have no setter side effect, so changing them never touches the dialog.
         */
        var wechatKeyword: String? = null
        var qqKeyword: String? = null
        /**
         * Each assignment makes the dialog drop its top layer. That layer is redrawn by
         * showFaceGlobal, which runs after almost every event.
         */
        var popupTitle: String? = null
            set(value) {
                field = value
                instance?.faceDialog?.removeTopImage()
            }

        var instance: QingService? = null

        /**
         * Below API 23 it returns true without any check. From API 23 it asks Settings whether
         * this app may draw over other apps. Every dialog and popup creation in the service is
         * gated on this result.
         */
        fun canDrawOverlay(context: Context): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Settings.canDrawOverlays(context)
            } else {
                true
            }
        }

        /**
         * Only updateFaceList can replace the list, so faceList and faceDate always change
         * together.
         */
        var faceList: List<String>? = null
            private set

        /**
         * This is day zero for the rotation loop. It stays null until the first updateFaceList,
         * and until then the loop does nothing.
         */
        private var faceDate: Date? = null

        /**
         * A null list clears currentFace. A non-empty list starts on its first item. An empty list
         * makes get(0) throw, so callers must pass either null or at least one item. The call also
         * turns the auto-switch preference on, so the rotation loop starts using the new list.
         */
        fun updateFaceList(list: List<String>?) {
            faceList = list
            QingService.currentFace = faceList?.get(0)
            faceDate = Date(System.currentTimeMillis())
            FzPref.setOpenAutoSwitchWp(true)
        }

        /** Skin and call-show paths of the detail and theme screens: the slots above. */
        fun setImagePath(path: String?) { currentFace = path }
        /**
         * setImagePath and setWechatSkinPath both write currentFace (bottom layer). The QQ path
         * writes selectedFace (middle layer), the global path writes popupTitle (top layer), and
         * the two call-show paths write the keyword slots, which have no dialog side effect.
         */
        fun setWechatSkinPath(path: String?) { currentFace = path }
        fun setQqSkinPath(path: String?) { selectedFace = path }
        fun setGlobalSkinPath(path: String?) { popupTitle = path }
        fun setWechatCallShowPath(path: String?) { wechatKeyword = path }
        fun setQqCallShowPath(path: String?) { qqKeyword = path }
    }

    /**
     * Holds a flat pre-order snapshot of the last tree walked by dumpNodeTree. Role detection and
     * every click helper search it, so it must be cleared and refilled for the current call screen
     * before those run.
     */
    private val nodeList = ArrayList<AccessibilityNodeInfo>()

    /**
     * Created lazily by showFaceDialog on the first event that needs it. It is reset to null by
     * onInterrupt, so the next event builds a new one.
     */
    private var faceDialog: ImageOverlayDialog? = null
    /**
     * Holds at most one call popup. Each show method that writes this field first dismisses the
     * previous popup.
     */
    private var popup: CalleePopup? = null

    /**
     * Each role is 0 when no invite node was found (treated as the caller side), 1 for an invite
     * whose text lacks the video literal, and 2 when the text contains it. The popup callbacks
     * read the role when the user acts, not when the popup is built.
     */
    private var qqRole: Int = 0
    private var wechatRole: Int = 0

    /**
     * Reset to empty before each search, because the collectors return at once when the name is
     * already set.
     */
    private var wechatPeerName: String = ""
    private var qqPeerName: String = ""

    // 计算两个日期相差的天数
    private fun daysBetween(date1: Date, date2: Date): Int {
        val cal1 = Calendar.getInstance()
        cal1.time = date1
        val cal2 = Calendar.getInstance()
        cal2.time = date2
        val day1 = cal1[Calendar.DAY_OF_YEAR]
        val day2 = cal2[Calendar.DAY_OF_YEAR]
        val year1 = cal1[Calendar.YEAR]
        val year2 = cal2[Calendar.YEAR]
        Log.i("daycount", date1.toString())
        Log.i("daycount", date2.toString())
        return if (year1 != year2) { // 不同年
            var timeDistance = 0
            for (i in year1 until year2) {
                // Uses the Gregorian leap rule: 2024 and 2000 count 366 days, while 1900 counts
                // 365.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) { // 闰年
                    timeDistance += 366
                } else {
                    timeDistance += 365
                }
            }
            timeDistance + (day2 - day1)
        } else { // 同一年
            day2 - day1
        }
    }

    /**
     * Handles click events. The work is queued on the main thread because the dialog and popup are
     * UI windows. For mobileqq and mm it removes any call popup, creates the dialog if it is
     * missing and overlays are allowed, and then redraws the middle or bottom layer respectively.
     * Any other package changes nothing.
     */
    private fun showFaceForPackage(packageName: String) {
        GlobalScope.launch(Dispatchers.Main) {
            when (packageName) {
                "com.tencent.mobileqq" -> {
                    DevLogger.logVerbose(LOG_TAG, "        【QQ】")
                    popup?.dismiss()
                    if (faceDialog == null) {
                        if (canDrawOverlay(applicationContext)) {
                            showFaceDialog()
                        }
                    }
                    faceDialog?.refreshMiddleImage()
                }
                "com.tencent.mm" -> {
                    DevLogger.logVerbose(LOG_TAG, "        【微信】")
                    popup?.dismiss()
                    if (faceDialog == null) {
                        if (canDrawOverlay(applicationContext)) {
                            showFaceDialog()
                        }
                    }
                    faceDialog?.refreshBottomImage()
                }
            }
        }
    }

    /**
     * Called at the end of almost every event and on connect. It creates the dialog on first use
     * and redraws the top layer. If overlay permission is missing, faceDialog stays null and the
     * refresh is skipped.
     */
    private fun showFaceGlobal() {
        GlobalScope.launch(Dispatchers.Main) {
            if (faceDialog == null) {
                if (canDrawOverlay(applicationContext)) {
                    showFaceDialog()
                }
            }
            faceDialog?.refreshTopImage()
        }
    }

    /**
     * Clicks the first node in nodeList, in tree order, whose content description equals the
     * literal. If no node matches, nothing happens. The list comes from the last dump, so the
     * click targets the screen that was current when the popup was built.
     */
    private fun clickAcceptVoiceCall(info: AccessibilityNodeInfo) {
        nodeList
            .firstOrNull {
                it.contentDescription == "接听语音通话"
            }
            ?.apply {
                performAction(AccessibilityNodeInfo.ACTION_CLICK)
            }
    }

    /**
     * Handles ordinary window changes. It first computes a brand-specific rule for packages to
     * leave alone. Some of these packages match only when the event had no source node. Example:
     * with brand "OPPO", a com.android.systemui event with a null source returns early and leaves
     * all layers. The same package with a source falls through to the else branch and hides the
     * bottom and middle layers.
     */
    private fun showFaceOrHide(packageName: String, rootNode: AccessibilityNodeInfo? = null) {
        GlobalScope.launch(Dispatchers.Main) {
            // phoneBrand is set in onServiceConnected. A null brand falls to the else branch,
            // which never skips.
            val isHideWhenCall = when (phoneBrand?.uppercase()) {
                "VIVO" -> {
                    packageName == "com.vivo.upslide" || packageName == "com.vivo.secime.service" || packageName == "com.bbk.facewake"
                }
                "HUAWEI" -> {
                    packageName == "com.huawei.android.launcher" && rootNode == null ||
                            packageName == "com.huawei.intelligent" && rootNode == null ||
                            packageName == "android"
                }
                "HONOR" -> {
                    packageName == "com.huawei.android.launcher" && rootNode == null ||
                            packageName == "android"
                }
                "OPPO" -> {
                    packageName == "com.oppo.launcher" && rootNode == null ||
                            packageName == "com.android.systemui" && rootNode == null ||
                            packageName == "com.google.android.marvin.talkback" ||
                            packageName == "com.coloros.securitykeyboard"
                }
                "REDMI" -> {
                    packageName == "com.miui.personalassistant" && rootNode == null
                }
                else -> {
                    false
                }
            }
            if (phoneModel == "HLK-AL00") {
            }

            // Any package whose name contains "input", or that the brand rule matched, returns
            // here and keeps the layers exactly as they were.
            if (packageName.contains("input") ||
                isHideWhenCall
            ) return@launch
            when (packageName) {
                "com.tencent.mobileqq" -> {
                    DevLogger.logVerbose(LOG_TAG, "        【QQ】")
                    popup?.dismiss()
                    if (faceDialog == null) {
                        if (canDrawOverlay(applicationContext)) {
                            showFaceDialog()
                        }
                    }
                    faceDialog?.refreshMiddleImage()
                }
                "com.tencent.mm" -> {
                    DevLogger.logVerbose(LOG_TAG, "        【微信】")
                    popup?.dismiss()
                    if (faceDialog == null) {
                        if (canDrawOverlay(applicationContext)) {
                            showFaceDialog()
                        }
                    }
                    faceDialog?.refreshBottomImage()
                }
                "com.welsatec.cloudwpfun" -> {

                }
                else -> {
                    // Any other app hides the two app-specific layers but keeps the top layer that
                    // showFaceGlobal manages.
                    DevLogger.logVerbose(LOG_TAG, "        【其它页面】($packageName)")
                    faceDialog?.hideBottomAndMiddle()
                }
            }
        }
    }

    /**
     * Clicks the first node in nodeList whose content description equals this literal; if none
     * matches, it does nothing.
     */
    private fun clickAnswer(info: AccessibilityNodeInfo) {
        nodeList
            .firstOrNull {
                it.contentDescription == "接听"
            }
            ?.apply {
                performAction(AccessibilityNodeInfo.ACTION_CLICK)
            }
    }

    /**
     * Matches the same literal as clickAcceptVoiceCall. It is reached when qqRole is 2.
     */
    private fun clickAcceptVoiceCallAlt(info: AccessibilityNodeInfo) {
        nodeList
            .firstOrNull {
                it.contentDescription == "接听语音通话"
            }
            ?.apply {
                performAction(AccessibilityNodeInfo.ACTION_CLICK)
            }
    }

    /**
     * Depth-first search for the first leaf (a node with no children) that has non-empty text.
     * Because the early return is checked on every call, the whole recursion stops once a name is
     * found. Example: for a root with children [container → leaf "", leaf "A"] and then leaf "B",
     * the result is "A".
     */
    private fun collectQqPeerName(node: AccessibilityNodeInfo, level: Int) {
        if (qqPeerName.isNotEmpty()) return
        if (node.childCount == 0) {
            if (!node.getText().isNullOrEmpty()) {
                qqPeerName = node.getText().toString()
            }
        } else {
            val count = node.childCount
            for (i in 0 until count) {
                collectQqPeerName(node.getChild(i), level + 1)
            }
        }
    }

    /**
     * Same search as collectQqPeerName, writing wechatPeerName instead.
     */
    private fun collectWechatPeerName(node: AccessibilityNodeInfo, level: Int) {
        if (wechatPeerName.isNotEmpty()) return
        if (node.childCount == 0) {
            if (!node.getText().isNullOrEmpty()) {
                wechatPeerName = node.getText().toString()
            }
        } else {
            val count = node.childCount
            for (i in 0 until count) {
                collectWechatPeerName(node.getChild(i), level + 1)
            }
        }
    }

    /**
     * Matches the same literal as clickAnswer. It is reached when wechatRole is 2.
     */
    private fun clickAnswerAlt(info: AccessibilityNodeInfo) {
        nodeList
            .firstOrNull {
                it.contentDescription == "接听"
            }
            ?.apply {
                performAction(AccessibilityNodeInfo.ACTION_CLICK)
            }
    }

    /**
     * Must run after dumpNodeTree has filled nodeList. It takes the first node whose text contains
     * the invite literal and sets the role to 2 if that same text also contains the video literal,
     * otherwise 1. If no node matches, the role is 0.
     */
    private fun detectQqCallRole(info: AccessibilityNodeInfo) {
        val node = nodeList
            .firstOrNull {
                it.text?.contains("邀请你") == true
            }
        qqRole = if (node == null) {
            0
        } else {
            if (node.text?.contains("视频") == true) 2 else 1
        }
    }

    private fun detectWechatCallRole(info: AccessibilityNodeInfo) {
        val node = nodeList
            .firstOrNull {
                it.text?.contains("邀请你") == true
            }
        wechatRole = if (node == null) {
            0
        } else {
            if (node.text?.contains("视频") == true) 2 else 1
        }
    }

    /**
     * Returns true when no node in nodeList has non-empty text, which includes an empty list. The
     * caller uses this to pick the Flutter popup.
     */
    private fun hasNoTextNode(): Boolean {
        return !nodeList
            .any {
                it
                    .text
                    .isNullOrEmpty()
                    .not()
            }
    }

    /**
     * Logs only the root's class name and text, not its children.
     */
    private fun logRootNode(node: AccessibilityNodeInfo?) {
        val content = if (node == null) {
            "    rootNode: null"
        } else {
            "    rootNode: [ClassName: ${node.className}] [Text: ${node.text}]}]"
        }
        DevLogger.logDebug(LOG_TAG, content)
    }

    /**
     * Pre-order walk that logs each node and appends it to nodeList. It never clears the list, so
     * callers clear it first. level is the depth and index is the position among siblings. A null
     * node ends that branch.
     */
    private fun dumpNodeTree(node: AccessibilityNodeInfo?, level: Int = 0, index: Int = 0) {
        if (node == null) return
        val text = node.text
        val content = node.contentDescription
        val className = node.className
        val childCount = node.childCount
        DevLogger.logInfo(
            LOG_TAG,
            "node: [childCount: $childCount] [text: $text] [contentDescription: $content] [className: $className] ($level:$index) [viewIdResourceName: ${node.viewIdResourceName}]"
        )
        nodeList.add(node)
        if (childCount == 0) {
            if (!text.isNullOrEmpty()) {
            }
        } else {
            val count = node.childCount
            for (i in 0 until count) {
                dumpNodeTree(node.getChild(i), level + 1, i)
            }
        }
    }

    /**
     * Replaces any current popup. The window type must be set before show(): API 26 and above use
     * the application-overlay type, and older versions use the system-alert type. callerType is 10
     * on this path and 7 on the mm paths.
     */
    private fun showQqCallPopup(
        info: AccessibilityNodeInfo,
        name: String = ""
    ) {
        popup?.dismiss()
        popup = CalleePopup(applicationContext)
        popup?.name = name
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            popup?.window?.setType(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            )
        } else {
            popup?.window?.setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            )
        }
        popup?.callerType = 10

        // Both callbacks read qqRole when the user acts. A role other than 1 or 2 clicks nothing.
        popup?.slideCallback = {
            when (qqRole) {
                1 -> {
                    clickAcceptVoiceCall(info)
                }
                2 -> {
                    clickAcceptVoiceCallAlt(info)
                }
            }
        }
        popup?.rejectCallback = {
            when (qqRole) {
                1 -> {
                    clickRejectVoiceCall(info)
                }
                2 -> {
                    clickRejectVoiceCallAlt(info)
                }
            }
        }
        if (canDrawOverlay(applicationContext)) {
            popup?.show()
        }
    }

    /**
     * Same steps as showQqCallPopup, with callerType 7. The callbacks dispatch on wechatRole to
     * the answer and hang-up helpers.
     */
    private fun showWechatCallPopup(info: AccessibilityNodeInfo, name: String = "") {
        popup?.dismiss()
        popup = CalleePopup(applicationContext)
        popup?.name = name
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            popup?.window?.setType(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            )
        } else {
            popup?.window?.setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            )
        }
        popup?.callerType = 7

        popup?.slideCallback = {
            when (wechatRole) {
                1 -> {
                    clickAnswer(info)
                }
                2 -> {
                    clickAnswerAlt(info)
                }
            }
        }
        popup?.rejectCallback = {
            when (wechatRole) {
                1 -> {
                    clickHangUpOrReject(info)
                }
                2 -> {
                    clickHangUpOrRejectAlt(info)
                }
            }
        }
        if (canDrawOverlay(applicationContext)) {
            popup?.show()
        }
    }

    /**
     * The popup is kept in a local variable, not the popup field. Dismiss calls elsewhere,
     * including onInterrupt, therefore do not reach it. It has no accept or reject callbacks.
     */
    private fun showFlutterPopup() {
        val popup = CalleePopupFlutter(applicationContext)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            popup.window?.setType(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            )
        } else {
            popup.window?.setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            )
        }
        popup.callerType = 7
        if (canDrawOverlay(applicationContext)) {
            popup.show()
        }
    }

    /**
     * Used when a QQ call screen arrives without a source node. It shows a fixed name and sets no
     * callbacks, so the user cannot answer or reject from it.
     */
    private fun showQqFriendPopup() {
        popup?.dismiss()
        popup = CalleePopup(applicationContext)
        popup?.name = "有好友"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            popup?.window?.setType(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            )
        } else {
            popup?.window?.setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            )
        }
        popup?.callerType = 10
        if (canDrawOverlay(applicationContext)) {
            popup?.show()
        }
    }

    /**
     * The mm counterpart of showQqFriendPopup, with callerType 7.
     */
    private fun showWechatFriendPopup() {
        popup?.dismiss()
        popup = CalleePopup(applicationContext)
        popup?.name = "有好友"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            popup?.window?.setType(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            )
        } else {
            popup?.window?.setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            )
        }
        popup?.callerType = 7
        if (canDrawOverlay(applicationContext)) {
            popup?.show()
        }
    }

    /**
     * Clicks the first node whose content description equals the reject literal, or does nothing
     * if there is none.
     */
    private fun clickRejectVoiceCall(info: AccessibilityNodeInfo) {
        nodeList
            .firstOrNull {
                it.contentDescription == "拒绝语音通话"
            }
            ?.apply {
                performAction(AccessibilityNodeInfo.ACTION_CLICK)
            }
    }

    /**
     * Clicks the first node, in tree order, whose content description equals either of the two
     * literals.
     */
    private fun clickHangUpOrReject(info: AccessibilityNodeInfo) {
        nodeList
            .firstOrNull {
                it.contentDescription == "挂断" || it.contentDescription == "拒绝"
            }
            ?.apply {
                performAction(AccessibilityNodeInfo.ACTION_CLICK)
            }
    }

    private fun clickRejectVoiceCallAlt(info: AccessibilityNodeInfo) {
        nodeList
            .firstOrNull {
                it.contentDescription == "拒绝语音通话"
            }
            ?.apply {
                performAction(AccessibilityNodeInfo.ACTION_CLICK)
            }
    }

    private fun clickHangUpOrRejectAlt(info: AccessibilityNodeInfo) {
        nodeList
            .firstOrNull {
                it.contentDescription == "挂断" || it.contentDescription == "拒绝"
            }
            ?.apply {
                performAction(AccessibilityNodeInfo.ACTION_CLICK)
            }
    }

    /**
     * From API 31, the dialog is built on the service context with the accessibility-overlay type,
     * which an accessibility service may add without overlay permission. Older versions use the
     * application context with the overlay or system-alert type. Callers still check
     * canDrawOverlay first.
     */
    private fun showFaceDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            faceDialog = ImageOverlayDialog(this)
            faceDialog?.window?.setType(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY)
            faceDialog?.show()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            faceDialog = ImageOverlayDialog(applicationContext)
            faceDialog?.window?.setType(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            )
            faceDialog?.show()
        } else {
            faceDialog = ImageOverlayDialog(applicationContext)
            faceDialog?.window?.setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT

            )
            faceDialog?.show()
        }
    }

    /**
     * A null event only refreshes the top layer. Call screens from the two chat packages return
     * early after their own handling. Every other path ends with showFaceGlobal.
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event == null) {
            showFaceGlobal()
            return
        }
        when (event.eventType) {
            AccessibilityEvent.TYPE_VIEW_CLICKED,
            AccessibilityEvent.TYPE_VIEW_LONG_CLICKED -> {
                DevLogger.logWarn(LOG_TAG, "EVENT ---> ${AccessibilityEvent.eventTypeToString(event.eventType)}")
                val packageName = event.packageName?.toString()
                // A null package name turns into the string "null", which matches no branch in
                // showFaceForPackage.
                showFaceForPackage(packageName.toString())
            }
            AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED -> {
                DevLogger.logDebug(LOG_TAG, "EVENT ---> ${AccessibilityEvent.eventTypeToString(event.eventType)} (${event.packageName})")
                // On the call-screen paths the method returns before source?.recycle(), so the
                // node stays usable inside the coroutines launched below.
                val source = event.source
                logRootNode(source)
                when (event.packageName) {
                    "com.tencent.mm" -> {
                        if (event.className == "com.tencent.mm.plugin.voip.ui.VideoActivity") {
                            // 微信：音视频通话时
                            DevLogger.logVerbose(LOG_TAG, "        【微信】（音视频页面）")
                            // The layers are hidden before the preference check, so they disappear
                            // even when call handling is switched off.
                            faceDialog?.hideBottomAndMiddle()
                            if (!FzPref.isWechatCallingSwitch()) {
                                return
                            }
                            // The block is queued on the main thread and runs after this event
                            // callback returns.
                            GlobalScope.launch(Dispatchers.Main) {
                                if (source == null) {
                                    DevLogger.logError(LOG_TAG, "    node 为空！")
                                    showWechatFriendPopup()
                                    return@launch
                                }
                                // Clearing before the dump means role detection and any later
                                // popup click see only this call screen's nodes.
                                nodeList.clear()
                                dumpNodeTree(source)
                                // When the tree has no text at all, the role and name cannot be
                                // read, so the Flutter popup is shown instead.
                                if (hasNoTextNode()) {
                                    DevLogger.logError(LOG_TAG, "    当前微信使用了 Flutter")
                                    showFlutterPopup()
                                    return@launch
                                }
                                detectWechatCallRole(source)
                                if (wechatRole == 0) {
                                    DevLogger.logError(LOG_TAG, "我是主叫，不用显示皮肤！")
                                    return@launch
                                }
                                // Must be reset, because the collector returns immediately while
                                // the field holds the name from an earlier call.
                                wechatPeerName = ""
                                collectWechatPeerName(source, 0)
                                if (wechatPeerName.isNullOrEmpty()) {
                                    // 找不到对方昵称
                                    DevLogger.logError(LOG_TAG, "查找对方昵称失败！")
                                    return@launch
                                }
                                showWechatCallPopup(source, wechatPeerName)
                            }
                            // The return skips showFaceOrHide and the final refresh, so the
                            // dialog's bottom and middle layers stay hidden for the call screen.
                            showFaceGlobal()
                            return
                        }
                    }
                    "com.tencent.mobileqq" -> {
                        // Same flow as the mm branch, except there is no Flutter check. A tree
                        // with no text leaves qqRole at 0 and shows nothing.
                        if (event.className == "com.tencent.av.ui.VideoInviteActivity") {
                            // QQ：音视频通话时
                            DevLogger.logVerbose(LOG_TAG, "        【QQ】（音视频页面）")
                            faceDialog?.hideBottomAndMiddle()
                            if (!FzPref.isQqCallingSwitch()) {
                                return
                            }
                            GlobalScope.launch(Dispatchers.Main) {
                                if (source == null) {
                                    DevLogger.logError(LOG_TAG, "    node 为空！")
                                    showQqFriendPopup()
                                    return@launch
                                }
                                nodeList.clear()
                                dumpNodeTree(source)
                                detectQqCallRole(source)
                                // 主叫
                                if (qqRole == 0) {
                                    DevLogger.logError(LOG_TAG, "我是主叫，不用显示皮肤！")
                                    return@launch
                                }
                                qqPeerName = ""
                                collectQqPeerName(source, 0)
                                if (qqPeerName.isNullOrEmpty()) {
                                    // 找不到对方昵称
                                    DevLogger.logError(LOG_TAG, "查找对方昵称失败！")
                                    return@launch
                                }
                                showQqCallPopup(source, qqPeerName)
                            }
                            showFaceGlobal()
                            return
                        }
                    }
                    else -> {}
                }
                val packageName = event.packageName?.toString()
                // Reached for every window change that is not one of the two call screens,
                // including mm and mobileqq screens with other class names.
                showFaceOrHide(packageName.toString(), source)
                // showFaceOrHide only compares rootNode with null, so recycling it right after the
                // launch does not change which branch runs.
                source?.recycle()
            }
            // These event types change no layer here, but they still reach the final
            // showFaceGlobal.
            AccessibilityEvent.TYPE_VIEW_FOCUSED,
            AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED,
            AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
            AccessibilityEvent.TYPE_VIEW_SCROLLED,
            AccessibilityEvent.TYPE_WINDOWS_CHANGED -> {
                // 这些事件不处理
            }
            else -> {
                DevLogger.logVerbose(LOG_TAG, "EVENT ---> ${AccessibilityEvent.eventTypeToString(event.eventType)}")
            }
        }
        // Redraws the top layer after every event that did not return early.
        showFaceGlobal()
    }

    /**
     * Clearing instance stops the companion setters from reaching a dismissed dialog. Nulling
     * faceDialog makes the next event build a new one. rotationJob is left running, so rotation
     * continues to write currentFace.
     */
    override fun onInterrupt() {
        DevLogger.logDebug(LOG_TAG, "onInterrupt()")
        instance = null
        faceDialog?.dismiss()
        faceDialog = null
        popup?.dismiss()
        popup = null
    }

    /**
     * Set in onServiceConnected and read by showFaceOrHide's brand rules. phoneModel is only
     * logged and compared.
     */
    private var phoneBrand: String? = null
    private var phoneModel: String? = null
    private var rotationJob: Job? = null

    /**
     * Cancels the rotation loop, which would otherwise keep running on the main thread after the
     * service is destroyed.
     */
    override fun onDestroy() {
        rotationJob?.cancel()
        super.onDestroy()
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        // Must be set before anything else so the companion setters can reach this instance's
        // dialog.
        instance = this
        phoneBrand = DeviceIdProvider.getBrand()
        phoneModel = DeviceIdProvider.getModel()
        DevLogger.logVerbose(LOG_TAG, "当前手机品牌：$phoneBrand")
        DevLogger.logVerbose(LOG_TAG, "当前手机型号：$phoneModel")
        showFaceGlobal()

        // 每 30 秒按相差天数轮换 faceList 中的当前项
        rotationJob = GlobalScope.launch(Dispatchers.Main) {
            delay(30_000L) // 延迟 30 秒
            while (true) {
                faceList?.apply {
                    // All three conditions must hold: a non-empty list, a start date, and the
                    // auto-switch preference, which updateFaceList turns on.
                    if (this.isNotEmpty() && faceDate != null && FzPref.isOpenAutoSwitchWp()) {
                        val dayDistance = daysBetween(faceDate!!, Date(System.currentTimeMillis()))
                        DevLogger.logInfo(LOG_TAG, "相差天数: $dayDistance")
                        if (dayDistance >= 0) {
                            val index = dayDistance % this.size
                            val wp = this[index]
                            // Comparing first means the currentFace setter, which drops the bottom
                            // layer, fires only when the day actually changes the item, not on
                            // every tick.
                            if (wp != currentFace)
                                currentFace = wp
                        }
                    }
                }
                delay(30_000L) // 延迟 30 秒
            }
        }
    }
}
