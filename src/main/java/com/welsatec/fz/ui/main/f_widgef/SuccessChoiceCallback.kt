/*
 * Handles the choice from the success dialog. Choice 0 opens the widget manage screen and choice 1
 * opens a web page in WebActivity; both then finish the edit activity.
 */
package com.welsatec.fz.ui.main.f_widgef

import android.content.Intent
import com.welsatec.fz.ui.web.WebActivity

/**
 * 设置成功弹窗的回调
 */
class SuccessChoiceCallback(
    private val dialog: SuccessDialog,
    private val activity: WidgetMetaEditActivity
) : (Int) -> Unit {
    override fun invoke(choice: Int) {
        // Any other value starts nothing and leaves the activity open.
        when (choice) {
            0 -> {
                dialog.startActivity(
                    Intent(activity, WidgetMetaManageActivity::class.java)
                )
                activity.finish()
            }

            1 -> {
                dialog.startActivity(
                    Intent(activity, WebActivity::class.java)
                        .putExtra("url", "https://www.bilibili.com/video/BV1oa411j791/")
                )
                activity.finish()
            }
        }
    }
}
