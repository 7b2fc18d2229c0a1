package com.welsatec.fz.ui.main

import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.welsatec.push.FzApp
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.main.f_avatar.AvatarDIYDetailActivity
import com.welsatec.fz.ui.main.f_charge.ChargePicDetailActivity
import com.welsatec.fz.ui.main.f_charge.ChargeVideoDetailActivity
import com.welsatec.fz.ui.main.f_condom.CondomContentActivity
import com.welsatec.fz.ui.main.f_condom.CondomListFragment
import com.welsatec.fz.ui.main.f_paper.DynamicDetailActivity
import com.welsatec.fz.ui.main.f_paper.PicDetailActivity2
import com.welsatec.fz.ui.main.f_template.PuzzleDetailActivity
import com.welsatec.fz.ui.main.f_template.TemplateDetailActivity
import com.welsatec.fz.ui.main.f_theme.ThemeContentActivity
import com.welsatec.fz.ui.main.f_widgef.WidgetDatabaseHelper
import com.welsatec.fz.ui.main.f_widgef.WidgetMetaEditActivity

import kotlinx.coroutines.launch

/**
 * Returns a callback taking (wallType, wallId, categoryId, isCollect). A toast appears only on
 * success, and a failed request shows nothing.
 */
fun createCollectHandler(life: LifecycleOwner): (Int, String, String, Boolean) -> Unit {
    return { wallType, wallId, categoryId, isCollect ->
        val nonNullWallId = wallId
        val nonNullCategoryId = categoryId
        life.lifecycleScope.launch {
            PicRepo.collectPic(wallType, nonNullWallId, nonNullCategoryId, isCollect)
                .subscribe({ result ->
                    if (result != null) {
                        // Only errorCode 0 counts as success. A null result or any other code
                        // shows no message.
                        if (result.errorCode == 0) {
                            // isCollect picks the message: true confirms the add, false confirms
                            // the removal.
                            if (isCollect) {
                                Toast.makeText(FzApp.context, "收藏成功", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(FzApp.context, "取消收藏", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }, {})
        }
        Unit
    }
}

/**
 * Returns a click handler that routes on wallType. Most targets get the item as "result" plus a
 * CategoryData built from it as "category". Types not listed, such as 8 or 15, open nothing.
 */
fun createItemClickHandler(context: Context): (SourceListResult) -> Unit {
    return { result ->
        val resultObject = CategoryData(result.cateId, result.wallType, result.category)
        when (result.wallType) {
            1, 4, 5, 6, 7, 10, 13 -> {
                context.startActivity(
                    Intent(context, PicDetailActivity2::class.java)
                        .apply {
                            putExtra("category", resultObject)
                            putExtra("result", result)
                        }
                )
            }
            2 -> {
                context.startActivity(
                    Intent(context, DynamicDetailActivity::class.java)
                        .apply {
                            putExtra("result", result)
                            putExtra("category", resultObject)
                        }
                )
            }
            // The two checks are independent. An item with both oriImage and videoUrl opens the
            // picture screen and then the video screen. An item with neither opens nothing.
            3 -> {
                if (result.oriImage.isNullOrEmpty().not()) {
                    context.startActivity(
                        Intent(context, ChargePicDetailActivity::class.java)
                            .apply {
                                putExtra("category", resultObject)
                                putExtra("result", result)
                            }
                    )
                }
                if (result.videoUrl.isNullOrEmpty().not()) {
                    context.startActivity(
                        Intent(context, ChargeVideoDetailActivity::class.java)
                            .apply {
                                putExtra("category", resultObject)
                                putExtra("result", result)
                            }
                    )
                }
            }
            9 -> {
                context.startActivity(
                    Intent(context, TemplateDetailActivity::class.java)
                        .apply {
                            putExtra("result", result)
                            putExtra("category", resultObject)
                        }
                )
            }
            11 -> {
                context.startActivity(
                    Intent(context, PuzzleDetailActivity::class.java)
                        .apply {
                            putExtra("result", result)
                            putExtra("category", resultObject)
                        }
                )
            }
            12 -> {
                context.startActivity(
                    Intent(context, AvatarDIYDetailActivity::class.java)
                        .apply {
                            putExtra("result", result)
                            putExtra("category", resultObject)
                        }
                )
            }
            // Type 14 carries the item through CondomListFragment.resultFlow instead of intent
            // extras.
            14 -> {
                val intent = Intent(context, CondomContentActivity::class.java)
                // Set before startActivity so the value is already in place when the activity is
                // launched.
                CondomListFragment.resultFlow.value = result
                context.startActivity(intent)
            }
            16 -> {
                val editExist = { metaId: Int ->
                    val intent = Intent(context, WidgetMetaEditActivity::class.java)
                    intent.putExtra("metaId", metaId)
                    context.startActivity(intent)
                }
                val editTemp = {
                    val intent = Intent(context, WidgetMetaEditActivity::class.java)
                    intent.putExtra("paper", result)
                    context.startActivity(intent)
                }
                // Edit the saved widget for this paper if there is one, else start from the template
                val dbHelper = WidgetDatabaseHelper(context)
                // result.id must be non-null here, or !! throws.
                val metaId = dbHelper.getMetaIdByPaperId(result.id!!.toInt())
                // A metaId above 0 means a saved widget exists. Zero or a negative value falls
                // back to the template.
                if (metaId > 0) {
                    // Any positive id from getMetaIdByPaperId must resolve to a row, or !! throws.
                    val meta = dbHelper.findMetaById(metaId)!!
                    editExist(meta.id)
                } else {
                    editTemp()
                }
            }
            17 -> {
                context.startActivity(
                    Intent(context, ThemeContentActivity::class.java)
                        .apply {
                            putExtra("result", result)
                            putExtra("category", resultObject)
                        }
                )
            }
            else -> null
        }
        Unit
    }
}
