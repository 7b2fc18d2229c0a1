/*
 * Runs a screen where the user picks one photo or video, fills in a keyword, a category and a
 * contact, accepts the upload agreement and sends the file through PicRepo.uploadWallpaper. The
 * photo and video category lists are cached as JSON in FzPref; a load method parses the cache and,
 * when the cache is empty, fetches from PicRepo, writes the result back and parses again. Each
 * pick from EasyPhotos comes back through onActivityResult into onPhotoSelected, which sets
 * mediaType and clears the chosen category when the media kind changes. The upload button checks
 * its inputs in a fixed order, shows a progress dialog and, on success, stores the file path so
 * the same path cannot be sent twice. Closing by either the back icon or the back key asks for
 * confirmation while any input is present.
 */
package com.welsatec.fz.ui.user

import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welsatec.push.R
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.GlideHelper
import com.welsatec.fz.http.PicRepo
import com.welsatec.fz.http.bean.CategoryBean
import com.welsatec.fz.http.bean.CategoryData
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.dialog.ConfirmDialog
import com.welsatec.fz.ui.dialog.InputContactDialog
import com.welsatec.fz.ui.dialog.SplashConfirmDialog
import com.welsatec.fz.ui.dialog.UploadProgressDialog
import com.welsatec.fz.ui.web.WebActivity
import com.welsatec.fz.utils.PackageUtils
import com.welsatec.fz.utils.PreventDoubleClickListener
import com.welsatec.fz.utils.showToast
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import databinding.ActivityUploadPicBinding
import image.loader.GlideImageLoader
import java.io.File

/**
 * Field state is shared between the click listeners, the network callbacks and onActivityResult,
 * all of which run on the main thread except where runOnUiThread is used.
 */
class UploadPicActivity : BaseActivity() {
    private var protocolChecked = false
    private var photoSelected = false
    /**
     * The same code is passed to both album launches and checked in onActivityResult, whose
     * parameter of the same name shadows this field, so the check there must use this.requestCode.
     */
    private val requestCode = 101
    /**
     * Chosen by onPhotoSelected from the media type; it picks which category list the picker shows
     * and is sent as the media type of the upload.
     */
    private var mediaType = "1" // 1 photo 2 video
    /**
     * Holds the previous mediaType so onPhotoSelected can tell when a new pick switches between
     * photo and video.
     */
    private var lastMediaType = "1" // 上一次类型
    override val binding: ActivityUploadPicBinding by lazy {
        ActivityUploadPicBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Both lists stay null until a cached list with at least two entries is parsed; the first
     * cached entry is then dropped.
     */
    private var photoCategories: ArrayList<CategoryData>? = null
    private var videoCategories: ArrayList<CategoryData>? = null
    private var categoryPicker: OptionPicker? = null
    private var selectedCategory: CategoryData? = null
    private var selectedFile: File? = null
    private var uploadingDialog: UploadProgressDialog? = null

    /**
     * The TypeToken subclasses keep the generic list type at runtime so Gson can build an
     * ArrayList of CategoryData; the two are built the same way.
     */
    class PhotoCategoryListToken :
        TypeToken<ArrayList<CategoryData>>()

    class VideoCategoryListToken :
        TypeToken<ArrayList<CategoryData>>()

    /**
     * A null bean or null result is ignored. Otherwise the result is written to the cache, and
     * reloadPhotoCategories reads it on a second pass instead of fetching again.
     */
    private fun onPhotoCategoriesFetched(bean: CategoryBean?) {
        val category = bean?.result ?: return
        val json = Gson().toJson(category)
        Log.d(TAG, "categories: ${json}")
        FzPref.setCategories(json)
        reloadPhotoCategories()
    }

    /**
     * This either fills videoCategories from the cache or starts a fetch, never both. A non-empty
     * cache with zero or one entry leaves the list null and starts no fetch.
     */
    private fun loadVideoCategories() {
        val categoryList = Gson().fromJson<ArrayList<CategoryData>>(
            FzPref.getVideoCategories(),
            VideoCategoryListToken().type
        )
        if (FzPref.getVideoCategories().isNotEmpty()) {
            if (categoryList != null && categoryList.size > 0 && categoryList.size > 1) {
                videoCategories = arrayListOf<CategoryData>().apply {
                    this.addAll(categoryList)
                }
                // The picker never shows the first cached entry; a cache of three entries gives a
                // picker list of two.
                videoCategories?.removeAt(0)
            }
        } else {
            // Only an empty cache reaches here; the subscription is passed to addRequest and its
            // result comes back through onVideoCategoriesFetched.
            addRequest(
                PicRepo.getNewCategories(2).subscribe(
                    ::onVideoCategoriesFetched,
                    ::onVideoCategoriesError
                )
            )
        }
    }

    /**
     * Gson writes a list as at least "[]", so the cache is not empty after this write, and the
     * call below parses it instead of fetching again.
     */
    private fun onVideoCategoriesFetched(bean: CategoryBean?) {
        val category = bean?.result ?: return
        val json = Gson().toJson(category)
        FzPref.setVideoCategories(json)
        loadVideoCategories()
    }

    /**
     * Errors are ignored here, so videoCategories stays null and the category button will try the
     * fetch again with its own error toast.
     */
    private fun onVideoCategoriesError(throwable: Throwable) {

    }

    /**
     * This works like loadVideoCategories, but uses the photo cache and category type 1, and its
     * fetch result goes to onPhotoCategoriesFetched.
     */
    private fun reloadPhotoCategories() {
        val categoryList = Gson().fromJson<ArrayList<CategoryData>>(
            FzPref.getCategories(),
            PhotoCategoryListToken().type
        )
        if (FzPref.getCategories().isNotEmpty()) {
            if (categoryList != null && categoryList.size > 0 && categoryList.size > 1) {
                photoCategories = arrayListOf<CategoryData>().apply {
                    this.addAll(categoryList)
                }
                photoCategories?.removeAt(0)
            }
        } else {
            addRequest(
                PicRepo.getNewCategories(1).subscribe(
                    ::onPhotoCategoriesFetched,
                    ::onPhotoCategoriesError
                )
            )
        }
    }

    /**
     * Fetch errors are ignored here, as in the video case; the category button fetches again if
     * photoCategories is still null.
     */
    private fun onPhotoCategoriesError(throwable: Throwable) {

    }

    /**
     * The screen counts as having input when a photo is selected or the keyword, category or
     * contact text is non-blank after trimming; only then does leaving need confirmation.
     */
    private fun onCloseClicked(view: View?) {
        if (photoSelected || binding.etKeyword.text.toString().trim().isNotEmpty() ||
            binding.tvCategory.text.toString().trim().isNotEmpty() ||
            binding.tvContact.text.toString().trim().isNotEmpty()
        ) {
            SplashConfirmDialog.create().apply {
                onConfirm = {
                    finish()
                }
            }.show(supportFragmentManager, "ExitTipDialog")
        } else {
            finish()
        }
    }

    /**
     * The stored flag and the icon are set to the new state before protocolChecked flips, so
     * FzPref, the icon and the field all agree after each click.
     */
    private fun onProtocolClicked(view: View?) {
        if (protocolChecked) {
            FzPref.setUploadAgreeCheck(false)
            binding.ivProtocolCheck.setBackgroundResource(R.drawable.ic_protocol_unselected)
        } else {
            FzPref.setUploadAgreeCheck(true)
            binding.ivProtocolCheck.setBackgroundResource(R.drawable.ic_protocol_selected)
        }
        protocolChecked = !protocolChecked
    }

    /**
     * The label has a plain lead-in followed by the agreement title. The title range gets both the
     * click span and the color span.
     */
    private fun setupProtocolText() {
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(SpannableString("已阅读并同意"))
        val spannableString =
            SpannableString("《用户上传素材服务协议》")
        spannableStringBuilder.append(spannableString)
        // 6 is the length of the leading text, so the spans cover the protocol title
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Tapping the title opens WebActivity with the agreement page passed in the "url"
                // extra.
                val startIntent = Intent(this@UploadPicActivity, WebActivity::class.java)
                startIntent.putExtra(
                    "url",
                    "http://admin.example/statics/app/member_upload_protocol.html"
                )
                startActivity(startIntent)
            }

            // Overriding the draw state turns off the underline that ClickableSpan draws by
            // default, while the color span below still sets the color.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, 6, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(Color.parseColor("#51E1D0")),
            6,
            spannableStringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.tvProtocol.text = spannableStringBuilder
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
        binding.tvProtocol.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * This is called from onCreate with the "photo" extra, which may be absent, and from
     * onActivityResult, so a null photo is a normal case and changes nothing.
     */
    private fun onPhotoSelected(photo: Photo?) {
        photo ?: return
        photoSelected = true
        Log.d(TAG, "photo type: ${photo.type}")
        val type = photo.type
        // The type is matched as a MIME string, so "video/mp4" gives "2" and "image/jpeg" gives
        // "1".
        mediaType = if (type.contains("video")) {
            "2"
        } else {
            "1"
        }
        // Photo and video use different category lists, so a switch drops the chosen category and
        // hides its label, and the user must pick again.
        if (mediaType != lastMediaType) {
            selectedCategory = null
            if (binding.tvCategory.text.toString().trim().isNotEmpty()) {
                binding.tvCategory.visibility = View.GONE
                binding.tvCategory.text = ""
            }
        }
        lastMediaType = mediaType
        // The corner radius is 10 dp in pixels, so at density 3.0 the radius is 30 px.
        GlideHelper.with(this)
            .load(photo.uri).transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCorners(
                        (10 *
                                Resources.getSystem().displayMetrics.density).toInt()
                    )
                )
            )
            .into(binding.ivPreview)
        // selectedFile is what the upload sends and what the same-path check compares against
        // FzPref.
        selectedFile = File(photo.path)
        Log.d(TAG, "selectedFile: ${selectedFile?.exists()}")
    }

    /**
     * Only a RESULT_OK result with a non-null photo list is used; a cancelled pick leaves the
     * current selection as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == RESULT_OK) {
            // 101 is the code passed with start when the picker is opened, so only that picker's
            // result is handled.
            if (requestCode == this.requestCode) {
                if (intent != null) {
                    val photoList: ArrayList<Photo>? =
                        intent.getParcelableArrayListExtra("keyOfEasyPhotosResult")
                    if (photoList != null) {
                        Log.d(TAG, "onActivityResult: ${photoList.size}")
                        // The album may return several items, but only the first is used.
                        val photo = photoList[0]
                        onPhotoSelected(photo)
                        Log.d(
                            TAG, "onActivityResult: [图片名称]："
                                    + photo.name + " [宽]："
                                    + photo.width + " [高]："
                                    + photo.height + " [文件大小,单位bytes]："
                                    + photo.size + " [日期，时间戳，毫秒]："
                                    + photo.time + " [图片地址]："
                                    + photo.path + " [图片类型]："
                                    + photo.type + " [是否选择原图]："
                                    + photo.selectedOriginal + " [视频时长]："
                                    + photo.duration
                        )
                    }
                }
            }
        }
    }

    /**
     * Both category loads start before any UI setup, so the cache or a fetch is usually ready
     * before the category button is tapped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupProtocolText()
        loadVideoCategories()
        reloadPhotoCategories()
        val photo = intent.getParcelableExtra<Photo>("photo")
        onPhotoSelected(photo)
        binding.ivBack.setOnClickListener {
            onCloseClicked(it)
        }
        binding.ivPreview.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                // The album offers videos but not GIFs and limits each file to 20L * 1024 * 1024 =
                // 20,971,520 bytes. Its result arrives in onActivityResult under requestCode.
                EasyPhotos.createAlbum(this@UploadPicActivity, false, true, GlideImageLoader.getInstance())
                    .setFileProviderAuthority(PackageUtils.getPackageName(this@UploadPicActivity) + ".fileProvider")
                    .setVideo(true)
                    .setUseWidth(true)
                    .setGif(false)
                    .setCleanMenu(false)
                    .setMaxFileSize(20L * 1024 * 1024)
                    .start(requestCode)
            }
        })

        // The agreement checkbox starts from the value saved by onProtocolClicked, so an earlier
        // acceptance carries over.
        if (FzPref.isUploadAgreeCheck()) {
            protocolChecked = true
            binding.ivProtocolCheck.setBackgroundResource(R.drawable.ic_protocol_selected)
        } else {
            protocolChecked = false
            binding.ivProtocolCheck.setBackgroundResource(R.drawable.ic_protocol_unselected)
        }
        binding.ivProtocolCheck.setOnClickListener {
            onProtocolClicked(it)
        }

        binding.etKeyword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The counter shows the current keyword length, for example "12" for 12 characters,
            // and is blank when the field is empty.
            override fun afterTextChanged(text: Editable?) {
                text ?: return
                if (text.isNotEmpty()) {
                    binding.tvKeywordCount.text = "${text.length}"
                } else {
                    binding.tvKeywordCount.text = ""
                }
            }

        })

        binding.btnSelectCategory.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                // A new picker is built on each tap. Its listener casts the picked item to
                // CategoryData, which holds because only CategoryData lists are passed to setData.
                categoryPicker = OptionPicker(this@UploadPicActivity).apply {
                    this.setOnOptionPickedListener { index, item ->
                        selectedCategory = item as CategoryData
                        val categoryData = item
                        Log.d(TAG, "categoryData: ${categoryData.category}")
                        binding.tvCategory.visibility = View.VISIBLE
                        binding.tvCategory.text = categoryData.category
                    }
                    this.getOkView()?.setTextSize(16f)
                    this.getOkView()?.setTextColor(Color.parseColor("#51E1D0"))
                }
                // mediaType decides which list is used. A null list means the cache was empty or
                // too short, so the list is fetched here before the picker is shown.
                if (mediaType == "1") {
                    if (photoCategories != null) {
                        photoCategories?.let {
                            categoryPicker?.setData(it)
                        }
                        categoryPicker?.show()
                    } else {
                        // After the fetch, reloadPhotoCategories parses the fresh cache. If the
                        // list is still null, for example because only one entry came back, the
                        // picker is not shown and no toast appears.
                        PicRepo.getNewCategories(1).subscribe({
                            val category = it?.result ?: return@subscribe
                            val json = Gson().toJson(category)
                            Log.d(TAG, "categories: ${json}")
                            FzPref.setCategories(json)
                            reloadPhotoCategories()
                            if (photoCategories != null) {
                                photoCategories?.let {
                                    categoryPicker?.setData(it)
                                }
                                categoryPicker?.show()
                            }
                        }, {
                            this@UploadPicActivity.showToast("获取分类失败")
                        }).let {
                            addRequest(it)
                        }
                    }
                } else {
                    if (videoCategories != null) {
                        videoCategories?.let {
                            categoryPicker?.setData(it)
                        }
                        categoryPicker?.show()
                    } else {
                        // This path mirrors the photo path for type 2, including no picker when
                        // loadVideoCategories leaves the list null.
                        PicRepo.getNewCategories(2).subscribe({
                            val category = it?.result ?: return@subscribe
                            val json = Gson().toJson(category)
                            FzPref.setVideoCategories(json)
                            loadVideoCategories()
                            videoCategories?.let {
                                categoryPicker?.setData(it)
                                categoryPicker?.show()
                            }
                        }, {
                            this@UploadPicActivity.showToast("获取分类失败")
                        }).let {
                            addRequest(it)
                        }
                    }

                }

            }
        })
        // The contact text is only set from the dialog's confirm callback; the upload check then
        // reads it back from tvContact.
        binding.btnContact.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                InputContactDialog().apply {
                    onConfirm = {
                        binding.tvContact.text = it
                    }
                }.show(supportFragmentManager, "InputContactDialog")
            }
        })

        // The checks run in this order and the first failure stops with a toast: agreement, same
        // path as the last successful upload, keyword, category, contact.
        binding.btnUpload.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                if (!protocolChecked) {
                    toast("请先阅读并同意服务条款")
                    return
                }

                // An empty stored path skips this check. After /a/b.jpg uploads successfully,
                // picking /a/b.jpg again is refused, while a different path passes.
                if (FzPref.getUploadFilePath().isNotEmpty() && selectedFile?.absolutePath == FzPref.getUploadFilePath()) {
                    toast("请勿上传相同文件名内容")
                    return
                }

                val text = binding.etKeyword.text.toString().trim()
                if (text.isEmpty()) {
                    toast("请先填写关键字")
                    return
                }

                if (selectedCategory == null) {
                    toast("请先选择壁纸分类")
                    return
                }

                val contact = binding.tvContact.text.toString().trim()
                if (contact.isEmpty()) {
                    toast("请先填写联系方式")
                    return
                }

                // If the category has no id, the click returns without a toast.
                val cid = selectedCategory?.id ?: return
                val file = selectedFile
                // A missing file also ends the click without a toast or a dialog.
                if (file != null && file.exists()) {
                    uploadingDialog = UploadProgressDialog()
                    uploadingDialog?.show(supportFragmentManager, "UploadingTipDialog")
                    addRequest(
                        PicRepo.uploadWallpaper(
                            text, mediaType, cid, contact, file
                        ) { total, current ->
                            Log.d(TAG, "totalBytesCount: $total currentBytesCount: $current")
                            // The progress callback may run off the main thread, so dialog updates
                            // are posted to the UI thread. With 512 of 2048 bytes sent, p is (512f
                            // / 2048 * 100).toInt() = 25; when current equals total, the dialog is
                            // dismissed.
                            runOnUiThread {
                                if (total == current) {
                                    uploadingDialog?.dismissAllowingStateLoss()
                                } else {
                                    val p = (current.toFloat() / total * 100).toInt()
                                    Log.d(TAG, "progress: $p")
                                    uploadingDialog?.setProgress(p)
                                }
                            }
                        }
                            .subscribe({ bean ->
                                Log.d(TAG, "isMainThread: ${Looper.getMainLooper() == Looper.myLooper()}")
                                // errorCode 0 counts as success. The path is saved for the
                                // same-path check, and the result dialog offers to pick another
                                // file through the same album options or to leave the screen.
                                if (bean.errorCode == 0) {
                                    FzPref.setUploadFilePath(file.absolutePath)
                                    Log.d(TAG, "上传成功: ")
                                    val dialog = ConfirmDialog().apply {
                                        confirmAction = {
                                            EasyPhotos.createAlbum(this@UploadPicActivity,
                                                false,
                                                true,
                                                GlideImageLoader.getInstance())
                                                .setFileProviderAuthority(PackageUtils.getPackageName(this@UploadPicActivity) + ".fileProvider")
                                                .setVideo(true)
                                                .setUseWidth(true)
                                                .setGif(false)
                                                .setCleanMenu(false)
                                                .setMaxFileSize(20L * 1024 * 1024)
                                                .start(requestCode)
                                        }
                                        cancelAction = {
                                            finish()
                                        }
                                    }
                                    dialog.show(supportFragmentManager, "UploadSuccDialog")
                                    // On success this returns before the dismiss below, so the
                                    // progress dialog here is only closed by the progress callback
                                    // at total == current.
                                    return@subscribe
                                } else {
                                    // Any non-zero errorCode shows the server's errorMsg as a
                                    // toast and then closes the progress dialog.
                                    this@UploadPicActivity.showToast(bean.errorMsg)
                                }
                                uploadingDialog?.dismissAllowingStateLoss()
                            }, {
                                // A network or stream error shows a generic failure toast and
                                // closes the progress dialog; the stored upload path is not
                                // changed.
                                this@UploadPicActivity.showToast("上传失败")
                                Log.d(TAG, "上传文件: ${it.message}")
                                uploadingDialog?.dismissAllowingStateLoss()
                            })
                    )
                }
            }
        })
    }

    /**
     * This uses the same input check as onCloseClicked. With input present, it shows the
     * confirmation and returns false without calling super, so this key press does not reach the
     * default back handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (photoSelected
                || binding.etKeyword.text.toString().trim().isNotEmpty() ||
                binding.tvCategory.text.toString().trim().isNotEmpty() ||
                binding.tvContact.text.toString().trim().isNotEmpty()
            ) {
                SplashConfirmDialog.create().apply {
                    onConfirm = {
                        finish()
                    }
                }.show(supportFragmentManager, "ExitTipDialog")
                return false
            } else {
                // With no input, the activity finishes and the key event still goes on to
                // super.onKeyDown below.
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
