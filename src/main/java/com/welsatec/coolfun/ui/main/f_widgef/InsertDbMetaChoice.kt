/*
 * Acts on a two-option choice by index. Index 0 opens WidgetMetaManageActivity, and index 1 opens
 * WebActivity with a fixed url extra. Either way the editing activity then finishes, and any other
 * index does nothing.
 */
package com.welsatec.coolfun.ui.main.f_widgef

import android.content.Context
import android.content.Intent
import com.welsatec.coolfun.ui.web.WebActivity

internal class InsertDbMetaChoice(private val context: Context, private val activity: WidgetMetaEditActivity) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        when (index) {
            0 -> {
                context.startActivity(
                    Intent(
                        activity,
                        WidgetMetaManageActivity::class.java
                    )
                )
                // finish runs only after the next screen has been started, so the editor leaves
                // the back stack.
                activity.finish()
            }

            1 -> {
                context.startActivity(
                    Intent(
                        activity,
                        WebActivity::class.java
                    ).putExtra(
                        "url",
                        "https://www.bilibili.com/video/BV1oa411j791/"
                    )
                )
                activity.finish()
            }
        }
    }
}
