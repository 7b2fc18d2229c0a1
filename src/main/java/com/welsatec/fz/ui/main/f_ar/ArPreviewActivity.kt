/*
 * Shows a live camera preview behind a grid of sample icons and lets the user set the camera
 * wallpaper. The preview opens in onResume through a coroutine after a 100 ms delay and closes in
 * onPause, which also cancels that coroutine if it has not run yet. Applying first checks the
 * general switch and the user's privilege, then, once permission is granted, opens the system live
 * wallpaper chooser for ARWallpaperService with request code 1099; an OK result shows a toast. The
 * check icon mirrors ARWallpaperService.running, re-read for about a second after each resume, and
 * tapping it clears the wallpaper or starts the apply flow.
 */
package com.welsatec.fz.ui.main.f_ar

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welsatec.push.R
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.config.UserHolder
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.dialog.VipOrBuyDialog
import com.welsatec.fz.utils.MobTracker

import ui.binding.ActivityArPreviewBinding
import ui.binding.ItemArIconBinding

import java.io.IOException
import java.util.ArrayList

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ArPreviewActivity : BaseActivity() {

    override val binding: ActivityArPreviewBinding by lazy { ActivityArPreviewBinding.inflate(LayoutInflater.from(this)) }

    private val iconAdapter = IconAdapter()
    private var camera: Camera? = null
    private var previewJob: Job? = null

    /**
     * 调起照相机特效动态壁纸
     */
    private fun applyArService() {
        // With the general switch on, a user without effective privilege gets the VIP dialog
        // instead of the chooser.
        if (isGeneralSwitchOn && !UserHolder.hasEffectivePrivilege()) {
            showVipDialog()
            return
        }
        // The chooser is launched only when requestPermission1 passes true to the callback.
        requestPermission1 {
            if (it) {
                val intent2 = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                intent2.putExtra(
                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    ComponentName(this, ARWallpaperService::class.java)
                )
                // 1099 is the code onActivityResult matches to show the success toast.
                startActivityForResult(intent2, 1099)
            }
        }
    }

    private fun showVipDialog() {
        VipOrBuyDialog.newInstance(null).show(supportFragmentManager, "vipor")
    }

    private fun startPreview() {
        // Keeping the job lets stopPreview cancel it while it is still in the delay, so no camera
        // is opened after pause.
        previewJob = lifecycleScope.launch {
            //等待100毫秒再打开照相机
            delay(100)
            camera = Camera.open()
            camera?.setDisplayOrientation(90)
            try {
                camera?.setPreviewDisplay(binding.surfaceView.holder)
                camera?.startPreview()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun stopPreview() {
        // If the job is still waiting, cancelling it stops Camera.open from running; if it already
        // ran, the camera is released below.
        previewJob?.cancel()
        previewJob = null
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    private fun setCheckImage(flag: Boolean) {
        binding.ivCheck.setImageResource(if (flag) R.drawable.check_open else R.drawable.check_close)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1099 && resultCode == RESULT_OK) {
            toast("设置成功")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.btnBack.setDebouncedClickListener {
            onBackPressed()
        }
        iconAdapter.apply {
            data.add(Icon(R.drawable.aricon_1, "天气"))
            data.add(Icon(R.drawable.aricon_2, "计算器"))
            data.add(Icon(R.drawable.aricon_3, "文件管理"))
            data.add(Icon(R.drawable.aricon_4, "录音机"))
            data.add(Icon(R.drawable.aricon_5, "查找设备"))
            data.add(Icon(R.drawable.aricon_6, "镜子"))
            data.add(Icon(R.drawable.aricon_7, "指南针"))
            data.add(Icon(R.drawable.aricon_8, "日历"))
            data.add(Icon(R.drawable.aricon_9, "时钟"))
            data.add(Icon(R.drawable.aricon_10, "电子邮件"))
            data.add(Icon(R.drawable.aricon_11, "炫酷美化大全"))
        }
        binding.recyclerView.apply {
            // Five columns, so the 11 icons fill two rows of five plus one icon on a third row.
            layoutManager = GridLayoutManager(this@ArPreviewActivity, 5)
            adapter = iconAdapter
        }
        binding.btnOk.setDebouncedClickListener {
            MobTracker.logEvent(this, false, "ar_preview_apply")
            applyArService()
        }
        binding.ivCheck.setOnClickListener {
            if (ARWallpaperService.running) {
                val wallpaperManager = WallpaperManager.getInstance(this)
                // Clearing resets the wallpaper to the system default; the icon is set unchecked
                // at once instead of waiting for running to change.
                wallpaperManager.clear()
                setCheckImage(false)
            } else {
                applyArService()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        stopPreview()
    }

    override fun onResume() {
        super.onResume()
        // Reads running six times in all, once at once and then five times 200 ms apart, about one
        // second, so the icon picks up a change in running that lands shortly after resuming.
        lifecycleScope.launch {
            setCheckImage(ARWallpaperService.running)
            //重复校验5次壁纸服务状态
            repeat(5) {
                delay(200)
                setCheckImage(ARWallpaperService.running)
            }
        }
        startPreview()
    }

    /**
     * icon is a drawable resource id shown above its title.
     */
    data class Icon(val icon: Int, val title: String)

    class IconAdapter : RecyclerView.Adapter<IconAdapter.IconViewHolder>() {

        /**
         * Items are added in onCreate before the adapter is attached, so no change notification is
         * sent.
         */
        var data = ArrayList<Icon>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
            return IconViewHolder(
                ItemArIconBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
            val icon = data[position]
            holder.vb.ivIcon.setImageResource(icon.icon)
            holder.vb.tvTitle.text = icon.title
        }

        class IconViewHolder(val vb: ItemArIconBinding) :
            RecyclerView.ViewHolder(vb.root)
    }
}
