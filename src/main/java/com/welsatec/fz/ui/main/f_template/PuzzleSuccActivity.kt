/*
 * Result screen shown after a puzzle is made, started with fromType and picFilePath extras. The
 * back button closes only this screen. The go-on button also closes every PuzzleDetailActivity
 * through FzApp. The other button opens the EasyPhotos album. The chosen photos' URIs are passed
 * with picFilePath as the background to GestureImageActivity. Both launches return through
 * onActivityResult, where the request code picks the branch, and an OK result from
 * GestureImageActivity shows a saved toast.
 */
package com.welsatec.fz.ui.main.f_template

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import com.welsatec.push.FzApp
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.huantansheng.easyphotos.models.album.entity.Photo
import ui.binding.ActivityPuzzleSuccBinding
import image.loader.GlideImageLoader
import com.huantansheng.easyphotos.EasyPhotos

class PuzzleSuccActivity : BaseActivity() {

    private val bindingLazy by lazy { ActivityPuzzleSuccBinding.inflate(LayoutInflater.from(this)) }
    /**
     * The two request codes must differ, because onActivityResult uses them to tell the album
     * result from the GestureImageActivity result.
     */
    private val easyPhotosRequestCode = 1001
    private val saveRequestCode = 1002
    private var fromType: String? = null
    /**
     * Null when the launching intent has no such extra. In that case the album button does
     * nothing.
     */
    private var picFilePath: String? = null

    override val binding: ActivityPuzzleSuccBinding
        get() = bindingLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are read once, and either may be null.
        fromType = intent.getStringExtra("fromType")
        picFilePath = intent.getStringExtra("picFilePath")
        binding.backBtn.setOnClickListener {
            finish()
        }
        // Both branches do the same thing: close PuzzleDetailActivity instances, then this screen.
        binding.goOnBtn.setOnClickListener {
            if (TextUtils.isEmpty(fromType)) {
                FzApp.instance.finishActivitiesOf(PuzzleDetailActivity::class.java)
                finish()
            } else {
                FzApp.instance.finishActivitiesOf(PuzzleDetailActivity::class.java)
                finish()
            }
        }
        // 从相册选择图片
        binding.tvGoOn.setDebouncedClickListener {
            // The picked photos are placed over picFilePath, so the picker is not opened without
            // it.
            if (picFilePath == null) return@setDebouncedClickListener
            val builder = EasyPhotos
                .createAlbum(this@PuzzleSuccActivity, false, false, GlideImageLoader.getInstance())
            // The album allows at most four photos, with the puzzle menu on, the clean menu off
            // and GIFs excluded.
            builder.setCount(4).setPuzzleMenu(true)
                .setCleanMenu(false).setGif(false).start(easyPhotosRequestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            easyPhotosRequestCode -> {
                if (data == null) return
                // The picker returns its selection under this key. A missing extra ends handling.
                val resultPhotos = data.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                    ?: return
                val uriList: ArrayList<Uri> = ArrayList()
                // An empty selection opens nothing.
                if (resultPhotos.size > 0) {
                    // Only each photo's uri is forwarded. Other Photo fields are dropped.
                    for (photo in resultPhotos) {
                        uriList.add(photo.uri)
                    }
                    val bgPicPath = picFilePath ?: return
                    val intent = Intent(this, GestureImageActivity::class.java)
                        .putExtra("bgPicPath", bgPicPath)
                        .putParcelableArrayListExtra("uriList", uriList)
                    // saveRequestCode sends this launch's result to the saveRequestCode branch
                    // below.
                    startActivityForResult(intent, saveRequestCode)
                }
            }
            // Reached only when GestureImageActivity returns RESULT_OK.
            saveRequestCode -> {
                toast("保存成功")
            }
        }
    }
}
