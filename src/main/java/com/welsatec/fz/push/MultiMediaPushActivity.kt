/*
 * Shows a wallpaper announced by a push message and lets the user download it or apply it. The
 * extra in the launching intent decides between a still picture and a video. onCreate may first
 * show a splash ad dialog and only then call initPush, which picks loadPicture or loadVideo. Each
 * loader fills the shared URL fields and SourceListResult, then binds the same three buttons
 * (llOriginal, llHomelock, llDesktop). Those buttons lead through privilege checks and unlock
 * dialogs to savePicture2/updateWallpaper for pictures, or
 * unlockFunc/updateVideoWallpaper/startWallPaper for videos. Results from MemberActivity and the
 * live wallpaper picker come back through onActivityResult.
 */
package com.welsatec.fz.push

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.welsatec.push.FzApp
import com.welsatec.push.R
import com.welsatec.fz.ad.xqyDetailFunSwitch
import com.welsatec.fz.ad.isAdVersionSwitchOn
import com.welsatec.fz.ad.isGeneralSwitchOn
import com.welsatec.fz.adui.SplashAllDialog
import com.welsatec.fz.config.AppConstants
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.GlideHelper
import com.welsatec.fz.config.UserHolder
import com.welsatec.storage.db.JlspDbHelper
import com.welsatec.storage.db.VideoDb
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.push.bean.MiPushExtra
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.dialog.DownloadDialog
import com.welsatec.fz.ui.dialog.UnlockDialog
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.pay.MemberActivity
import com.welsatec.fz.utils.ContextUtils
import com.welsatec.fz.utils.DateUtils
import com.welsatec.fz.utils.NetworkUtils
import com.welsatec.fz.utils.PreventDoubleClickListener
import com.welsatec.fz.utils.download.DownloadManager
import com.welsatec.fz.utils.getScreenHeight
import com.welsatec.fz.utils.getScreenWidth
import com.welsatec.fz.utils.showToast
import com.welsatec.fz.utils.wallpaper.VideoWallpaperService
import com.welsatec.fz.utils.wallpaper.WallpaperSetter
import com.welsatec.fz.widget.video.CustomVideoView
import com.zxy.tiny.Tiny

import ui.binding.ActivityMultiMediaPushBinding

import com.huantansheng.easyphotos.EasyPhotos

import com.huantansheng.easyphotos.utils.bitmap.SaveBitmapCallBack

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.io.File
import java.io.IOException

/**
 * 推送的详情页面
 */
class MultiMediaPushActivity : BaseActivity() {
    /**
     * Request code for the MemberActivity launch in openPicture. onActivityResult matches it to
     * read back the "path" and "type" extras and apply the wallpaper once membership succeeds.
     */
    private val REQUEST_OPEN_VIP_CODE = 998
    /**
     * Set from the push extra in loadPicture. The extra's values may be null, so both fields are
     * nullable even though they start empty.
     */
    private var categoryId: String? = ""
    private var picId: String? = ""

    private val currDateStr: String = DateUtils.getYearMonthDay()

    /**
     * Hold the picture URLs copied from the push extra. Each stays empty when the matching extra
     * field is null, because it is assigned only inside a null-checked let.
     */
    private var currThumbUrl = ""
    private var currDetailUrl = ""
    private var currOriImage = ""

    /**
     * Video-side copies of the push extra, set in loadVideo and passed into videoSourceListResult.
     * Any of them may be null.
     */
    private var vCategoryId: String? = ""
    private var vPicId: String? = ""
    private var vThumbUrl: String? = ""
    private var vCoverUrl: String? = ""
    private var vThumbVideoUrl: String? = ""
    private var vVideoUrl: String? = ""

    /**
     * The intent's "from" extra, read in initPush. When it is non-empty, both the back icon and
     * the system back action start MainActivity as this screen closes.
     */
    private var from: String? = ""
    /**
     * Computed in loadPicture and loadVideo from isGeneralSwitchOn and xqyDetailFunSwitch == 1.
     * When true, updateWallpaper and updateVideoWallpaper require UserHolder privilege or an
     * unlock before applying.
     */
    private var showFuncAd = false
    private var showDynamicFuncAd = false

    /**
     * Dismissed in onActivityResult after a successful membership result. The safe call makes that
     * a no-op while it is null.
     */
    private var unlockDialog: UnlockDialog? = null

    private val videoHelper by lazy { VideoDb(this) }
    /**
     * Created fresh in each loadVideo call and stays null in picture mode, so onPause and onResume
     * do nothing for pictures.
     */
    private var videoView: CustomVideoView? = null

    /**
     * Inflated on first access with this activity's LayoutInflater. Every view reference in this
     * class goes through it.
     */
    override val binding: ActivityMultiMediaPushBinding by lazy {
        ActivityMultiMediaPushBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Built only by loadPicture. openPicture and the picture unlock dialog dereference it with !!,
     * so those paths assume loadPicture has run first.
     */
    private var picSourceListResult: SourceListResult? = null

    /**
     * Wires the back icon first, so it works while the splash dialog is still up, and then starts
     * the push content either now or after the ad.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.ivBack.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                if (!TextUtils.isEmpty(from)) {
                    startActivity(Intent(this@MultiMediaPushActivity, MainActivity::class.java))
                }
                finish()
            }
        })
        // With both ad switches on, the content waits for the splash dialog: initPush runs only
        // inside its completion callback. Otherwise it runs at once.
        if (isGeneralSwitchOn && isAdVersionSwitchOn) {
            val dialog = SplashAllDialog.newInstance(
                "xk_kp_splash_code1",
                "xk_kp_xxl_code1",
                "xk_kp_splash_code2",
                "xk_kp_xxl_code2",
                false,
                "开屏广告"
            )
            // Dismisses before loading so the picture or video layout is revealed as the ad
            // closes. dismissAllowingStateLoss does not throw if the state was already saved.
            dialog.setOnCompleted {
                dialog.dismissAllowingStateLoss()
                initPush()
            }
            dialog.show(supportFragmentManager, "splashAll")
        } else {
            initPush()
        }
    }

    /**
     * Without a "miPushExtra" serializable extra nothing is loaded and "from" is not read, so both
     * layouts keep their XML visibility and back never opens MainActivity.
     */
    private fun initPush() {
        if (intent.getSerializableExtra("miPushExtra") != null) {
            val miPushExtra = intent.getSerializableExtra("miPushExtra") as MiPushExtra
            from = intent.getStringExtra("from")

            // A null media type, or any value other than "picture" or "video", renders nothing.
            // The comparison is exact and case-sensitive.
            val mediaTypeStr = miPushExtra.mediaType
            mediaTypeStr?.let {
                Log.d(TAG, "mediaTypeStr: $mediaTypeStr")
                if (mediaTypeStr == "picture") {
                    // 渲染图片桌面布局
                    loadPicture(miPushExtra)
                } else if (mediaTypeStr == "video") {
                    // 渲染动态桌面布局
                    loadVideo(miPushExtra)
                }
            }
        }
    }

    /**
     * Sets up picture mode. It shows the local original if one exists, otherwise streams the
     * detail image with progress, then binds the three action buttons to the oriImage URL.
     */
    private fun loadPicture(miPushExtra: MiPushExtra) {
        showFuncAd = isGeneralSwitchOn && xqyDetailFunSwitch == 1

        binding.picLayout.visibility = View.VISIBLE
        binding.videoLayout.visibility = View.GONE

        // The 1 marks this as a picture resource (loadVideo passes 2). The result is what the
        // unlock dialog receives in the llOriginal handler and in openPicture.
        picSourceListResult = SourceListResult(
            miPushExtra.picId,
            miPushExtra.categoryId,
            "",
            1,
            miPushExtra.thumbUrl,
            miPushExtra.detailUrl,
            miPushExtra.oriImage
        )

        categoryId = miPushExtra.categoryId
        picId = miPushExtra.picId

        Log.d(TAG, "thumbUrl: ${miPushExtra.thumbUrl}")
        miPushExtra.thumbUrl?.let {
            currThumbUrl = it
        }

        // The wallpaper image is loaded only when both detailUrl and oriImage are non-null. If
        // either is missing, ivWallpaper keeps its XML content and the progress bar is not
        // touched.
        miPushExtra.detailUrl?.let {
            Log.d(TAG, "showFuncAd: ${showFuncAd} detailUrl: $it")
            currDetailUrl = it

            miPushExtra.oriImage?.let { oriImage ->
                currOriImage = oriImage

                // Looks for the original in the Pictures directory of DownloadManager, keyed by
                // the oriImage URL. Note that the click handlers below check a different place:
                // the path stored in FzPref by savePicture2.
                val file = DownloadManager.getInstance().getFile(
                    oriImage, Environment.DIRECTORY_PICTURES
                )
                if (file.exists()) {
                    binding.tvFunc.text = "已下载"
                    binding.ivOriginalFunc.setBackgroundResource(R.drawable.ic_original_pic_func)
                    binding.progressBar.visibility = View.GONE
                    // Decodes the local file at exactly screen width × screen height with
                    // centerCrop. For example, a 1080×2400 screen gets a 1080×2400 bitmap whatever
                    // the source size.
                    GlideHelper.with(this).load(file).apply(
                        RequestOptions().error(R.drawable.pic_list_default)
                            .placeholder(R.drawable.pic_list_default).centerCrop()
                            .override(getScreenWidth(this), getScreenHeight(this))
                    ).into(binding.ivWallpaper)
                } else {
                    binding.tvFunc.text = "下载原图"
                    binding.ivOriginalFunc.setBackgroundResource(R.drawable.ic_thumb_pic_func)
                    binding.progressBar.visibility = View.VISIBLE

                    // Streams detailUrl (the outer let's it), not the original. The callback
                    // drives progressBar with percentage until isComplete hides it.
                    binding.ivWallpaper.placeholder(R.drawable.pic_list_default)
                        .error(R.drawable.pic_list_default).centerCrop()
                        .load(it, R.drawable.pic_list_default) { isComplete, percentage, _, _ ->
                            if (isComplete) {
                                binding.progressBar.visibility = View.GONE
                            } else {
                                binding.progressBar.visibility = View.VISIBLE
                                binding.progressBar.setProgress(percentage)
                            }
                        }
                }
            }
        }

        // The "original" button looks up the compressed file path that savePicture2 stored in
        // FzPref under the oriImage URL. If that file is present it only shows a toast. Otherwise:
        // with the general switch off, or with privilege, it saves straight to the gallery.
        // Without privilege it shows the unlock dialog, whose paid branch opens MemberActivity
        // with no result expected and whose video branch saves to the gallery.
        binding.llOriginal.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                miPushExtra.oriImage?.let {
                    val oriPicPath = FzPref.getStringPref(it)
                    val file = File(oriPicPath)
                    Log.d(TAG, "exists: ${file.exists()}")
                    if (file.exists()) {
                        showToast("目前已经是高清原图")
                    } else {
                        if (isGeneralSwitchOn) {
                            if (UserHolder.hasEffectivePrivilege()) {
                                savePicture2(this@MultiMediaPushActivity, it, WALLPAPER_FLAG_DOWNLOAD)
                            } else {
                                JlspDbHelper.showPicUnlockDialog(
                                    this@MultiMediaPushActivity,
                                    picSourceListResult!!,
                                    object : JlspDbHelper.PicUnlockListener {
                                        override fun moneyClick(sourceListResult: SourceListResult) {
                                            payClickActive()
                                            val intent =
                                                Intent(this@MultiMediaPushActivity, MemberActivity::class.java)
                                            startActivity(intent)
                                        }

                                        override fun videoClick() {
                                            savePicture2(
                                                this@MultiMediaPushActivity,
                                                it,
                                                WALLPAPER_FLAG_DOWNLOAD
                                            )
                                        }
                                    })
                            }
                        } else {
                            savePicture2(this@MultiMediaPushActivity, it, WALLPAPER_FLAG_DOWNLOAD)
                        }
                    }
                }
            }
        })

        // Lock-screen button. It reuses the saved compressed file when present. Otherwise
        // savePicture2 with WALLPAPER_FLAG_LOCK compresses the original first and then calls
        // updateWallpaper itself.
        binding.llHomelock.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                miPushExtra.oriImage?.let {
                    val oriPicPath = FzPref.getStringPref(it)
                    val file = File(oriPicPath)
                    Log.d(TAG, "exists: ${file.exists()}")
                    if (file.exists()) {
                        updateWallpaper(it, file, WALLPAPER_FLAG_LOCK)
                    } else {
                        savePicture2(this@MultiMediaPushActivity, it, WALLPAPER_FLAG_LOCK)
                    }
                }
            }
        })

        // Same flow as the lock-screen button, but with WALLPAPER_FLAG_SYSTEM for the home screen.
        binding.llDesktop.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                miPushExtra.oriImage?.let {
                    val oriPicPath = FzPref.getStringPref(it)
                    val file = File(oriPicPath)
                    Log.d(TAG, "exists: ${file.exists()}")
                    if (file.exists()) {
                        updateWallpaper(it, file, WALLPAPER_FLAG_SYSTEM)
                    } else {
                        savePicture2(this@MultiMediaPushActivity, it, WALLPAPER_FLAG_SYSTEM)
                    }
                }
            }
        })
    }

    /**
     * Built only by loadVideo and dereferenced with !! in openVideo and the video unlock dialog.
     */
    private var videoSourceListResult: SourceListResult? = null
    /**
     * Sets up video mode: it shows the cover, creates the player view, starts playback, and binds
     * the three buttons to unlockFunc. Calling it again replaces the earlier player view, because
     * flVideo is cleared first.
     */
    private fun loadVideo(miPushExtra: MiPushExtra) {
        vCategoryId = miPushExtra.categoryId
        vPicId = miPushExtra.picId
        vThumbUrl = miPushExtra.thumbUrl
        vCoverUrl = miPushExtra.coverUrl
        vThumbVideoUrl = miPushExtra.thumbVideoUrl
        vVideoUrl = miPushExtra.videoUrl

        videoSourceListResult = SourceListResult(
            vPicId,
            vCategoryId,
            "",
            2,
            coverUrl = vCoverUrl,
            thumbVideoUrl = vThumbVideoUrl,
            videoUrl = vVideoUrl
        )

        showDynamicFuncAd = isGeneralSwitchOn && xqyDetailFunSwitch == 1

        binding.picLayout.visibility = View.GONE
        binding.videoLayout.visibility = View.VISIBLE

        Log.d(
            TAG,
            "showDynamicFuncAd: $showDynamicFuncAd coverUrl: ${miPushExtra.coverUrl} thumbVideoUrl: ${miPushExtra.thumbVideoUrl} videoUrl: ${miPushExtra.videoUrl}"
        )

        // Loads the cover as a raw bitmap into ivCover so something shows before the video
        // renders. The info listener in playVideo later hides it by setting its alpha to 0.
        // onLoadCleared is empty, so the bitmap stays set.
        GlideHelper.with(this)
            .asBitmap()
            .load(miPushExtra.coverUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    Log.d(TAG, "onResourceReady: ")
                    binding.ivCover.setImageBitmap(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })

        // 清除VideoView
        binding.flVideo.removeAllViews()

        // 创建 VideoView
        videoView = CustomVideoView(this)
        // Full width, wrap-content height, centered in flVideo. setVideoSize in the info listener
        // later gives the view the real aspect ratio.
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
        videoView?.layoutParams = layoutParams
        binding.flVideo.addView(videoView)

        // Playback starts only when both the full video URL and the preview URL are present. If
        // either is null the view stays empty and only the cover shows.
        miPushExtra.videoUrl?.let { videoUrl ->
            miPushExtra.thumbVideoUrl?.let { thumbVideoUrl ->
                playVideo(videoUrl, thumbVideoUrl)
            }
        }

        // Download-only path: unlockFunc(true, …) downloads the full video or reports that it
        // already exists. The privilege gating matches the picture button, and the paid branch
        // again starts MemberActivity without a result.
        binding.llOriginal.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                miPushExtra.videoUrl?.let { videoUrl ->
                    miPushExtra.thumbVideoUrl?.let { thumbVideoUrl ->
                        val oriFile = DownloadManager.getInstance().getFile(
                            videoUrl, Environment.DIRECTORY_MOVIES
                        )
                        Log.d(TAG, "path: ${oriFile.absolutePath} isExist: ${oriFile.exists()}")
                        if (oriFile.exists()) {
                            showToast("目前已经是高清视频")
                        } else {
                            if (isGeneralSwitchOn) {
                                if (UserHolder.hasEffectivePrivilege()) {
                                    unlockFunc(true, miPushExtra.picId, videoUrl, thumbVideoUrl)
                                } else {
                                    JlspDbHelper.showVideoUnlockDialog(
                                        this@MultiMediaPushActivity,
                                        videoSourceListResult!!,
                                        object : JlspDbHelper.VideoUnlockListener {
                                            override fun moneyClick(sourceListResult: SourceListResult) {
                                                payClickActive()
                                                val intent =
                                                    Intent(
                                                        this@MultiMediaPushActivity,
                                                        MemberActivity::class.java
                                                    )
                                                startActivity(intent)
                                            }

                                            override fun videoClick() {
                                                unlockFunc(
                                                    true,
                                                    miPushExtra.picId,
                                                    videoUrl,
                                                    thumbVideoUrl
                                                )
                                            }
                                        })
                                }
                            } else {
                                unlockFunc(true, miPushExtra.picId, videoUrl, thumbVideoUrl)
                            }
                        }
                    }
                }
            }

        })

        // The lock-screen and home-screen buttons both call unlockFunc(false, …). For video there
        // is no lock/home distinction: both end in the live wallpaper flow through
        // updateVideoWallpaper.
        binding.llHomelock.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                miPushExtra.videoUrl?.let { videoUrl ->
                    miPushExtra.thumbVideoUrl?.let { thumbVideoUrl ->
                        unlockFunc(false, miPushExtra.picId, videoUrl, thumbVideoUrl)
                    }
                }
            }
        })

        binding.llDesktop.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                miPushExtra.videoUrl?.let { videoUrl ->
                    miPushExtra.thumbVideoUrl?.let { thumbVideoUrl ->
                        unlockFunc(false, miPushExtra.picId, videoUrl, thumbVideoUrl)
                    }
                }
            }
        })
    }

    /**
     * Unlock dialog for a picture that is already saved. The paid branch passes the file path and
     * wallpaper type to MemberActivity for a result, so onActivityResult can apply that exact
     * file. The video branch applies it immediately.
     */
    private fun openPicture(file: File, type: Int) {
        JlspDbHelper.showPicUnlockDialog(
            this,
            picSourceListResult!!,
            object : JlspDbHelper.PicUnlockListener {
                override fun moneyClick(sourceListResult: SourceListResult) {
                    payClickActive()
                    val intent = Intent(this@MultiMediaPushActivity, MemberActivity::class.java)
                    intent.putExtra("path", file.absolutePath)
                    intent.putExtra("type", type)
                    startActivityForResult(intent, REQUEST_OPEN_VIP_CODE)
                }

                override fun videoClick() {
                    WallpaperSetter.setWallpaper(
                        this@MultiMediaPushActivity,
                        file.absolutePath,
                        type,
                        object : WallpaperSetter.WallpaperCallback {
                            override fun succListener() {
                                showToast("设置成功")
                            }

                            override fun failListener() {
                                showToast("设置失败")
                            }
                        })
                }
            })
    }

    /**
     * Video unlock dialog. Its paid branch uses plain startActivity, so no REQUEST_OPEN_VIP_CODE
     * result arrives for it. Its video branch goes straight to startWallPaper.
     */
    private fun openVideo() {
        JlspDbHelper.showVideoUnlockDialog(
            this,
            videoSourceListResult!!,
            object : JlspDbHelper.VideoUnlockListener {
                override fun moneyClick(sourceListResult: SourceListResult) {
                    payClickActive()
                    val intent = Intent(this@MultiMediaPushActivity, MemberActivity::class.java)
                    startActivity(intent)
                }

                override fun videoClick() {
                    startWallPaper(this@MultiMediaPushActivity)
                }
            })
    }

    /**
     * Callers pass the full video URL first and the preview URL second. A downloaded full video in
     * the Movies directory is preferred. Otherwise the preview URL is streamed through the app's
     * proxy cache, with the loading animation shown until the player prepares.
     */
    private fun playVideo(videoPath: String, networkVideo: String) {
        try {
            val file = DownloadManager.getInstance()
                .getFile(videoPath, Environment.DIRECTORY_MOVIES)
            Log.d(TAG, "exists: ${file.exists()}")

            // The local file is given as a bare absolute path, with no file scheme, parsed into a
            // Uri.
            if (file.exists()) {
                binding.tvFunc.text = "已下载"
                binding.ivOriginalFunc.setBackgroundResource(R.drawable.ic_original_pic_func)
                Log.d(TAG, "加载本地视频文件: ${file.absolutePath}")
                videoView?.setVideoURI(Uri.parse(file.absolutePath))
            } else {
                binding.tvFunc.text = "下载原图"
                binding.ivOriginalFunc.setBackgroundResource(R.drawable.ic_thumb_pic_func)

                Log.d(TAG, "加载网络视频文件: $networkVideo")
                // If getProxyCache returns null, no source is set and the loading views are left
                // as they were, so only the cover remains.
                val proxy = FzApp.instance.getProxyCache(this)
                val proxyUrl = proxy?.getProxyUrl(networkVideo)
                proxyUrl?.let {
                    videoView?.setVideoPath(it)
                }

                // A fully cached stream hides the loading views at once. An uncached one shows
                // them until the prepared listener below hides them.
                proxy?.let {
                    if (it.isCached(networkVideo)) {
                        binding.imvPush.visibility = View.GONE
                        binding.loadingView.cancelAnimation()
                    } else {
                        binding.imvPush.visibility = View.VISIBLE
                        binding.loadingView.playAnimation()
                    }
                }
            }

            val mediaPlayerArr: Array<MediaPlayer?> = arrayOfNulls(1)
            videoView?.setOnPreparedListener {
                binding.imvPush.visibility = View.GONE
                binding.loadingView.cancelAnimation()
            }
            videoView?.setPlayPauseListener(object : CustomVideoView.VideoStateListener {
                override fun onPlay() {
                    // 点击播放按钮那一刻的状态变化
                }

                override fun onPause() {
                    // 点击暂停按钮那一刻的状态变化
                }
            })

            // The first info event lowers volume to 30% on both channels and hides the cover
            // instantly (duration 0). When the stream reports real dimensions, for example
            // 720×1280, it resizes the view to match. Returning false tells MediaPlayer the event
            // was not consumed.
            videoView?.setOnInfoListener { mp, what, extra ->
                mp.setVolume(0.3f, 0.3f) // 设置播放器音量
                // 视频信息回调，这里处理渲染信息
                mediaPlayerArr[0] = mp

                // 隐藏封面
                binding.ivCover.animate()
                    ?.alpha(0f) // 设置透明度为0
                    ?.setDuration(0) // 立即生效
                    ?.start()

                if (mp.videoWidth > 0 && mp.videoHeight > 0) {
                    // 设置大小
                    videoView?.setVideoSize(mp.videoWidth, mp.videoHeight)
                    // 请求重新布局
                    videoView?.requestLayout()
                }
                false
            }

            // Restarting from the completion callback makes the clip loop without end.
            videoView?.setOnCompletionListener {
                // 播放完成后循环播放
                videoView!!.start()
            }

            // Returning true marks the error as handled. Under the MediaPlayer contract, the
            // completion listener is therefore not invoked, so a failing source is not restarted
            // by the loop above.
            videoView?.setOnErrorListener { mp, what, extra ->
                // 播放出错时处理
                videoView!!.stopPlayback() // 停止播放
                true // 消费错误
            }

            // 开始播放
            videoView?.start()
        } catch (e: java.lang.Exception) {
            // Any exception during setup is only printed. The activity stays open showing the
            // cover.
            e.printStackTrace()
        }
    }

    /**
     * Compresses the image at url into a local file with Tiny (ARGB_8888, quality 90) and records
     * the result under the url as key in FzPref. That key is what the picture buttons check later.
     * The result is then either copied to the gallery or applied as wallpaper, depending on type.
     * Nothing happens if the context is no longer valid, and the progress dialog is hidden on both
     * success and failure.
     */
    private fun savePicture2(context: Context, url: String, type: Int) {
        if (ContextUtils.isContextValid(context)) {
            showProgressDialog()
            val options = Tiny.FileCompressOptions()
            options.config = Bitmap.Config.ARGB_8888
            options.quality = 90
            Log.d(TAG, "screenWidth: ${getScreenWidth(context)} screenHeight: ${getScreenHeight(context)}")
            Tiny.getInstance().source(Uri.parse(url)) // 保存为文件
                .asFile()
                .withOptions(options)
                .compress { isSuccess, bitmap, outfile, t ->
                    hideProgressDialog()
                    if (isSuccess) {
                        Log.d(TAG, "outfile: $outfile")
                        // Maps the original URL to the compressed file's path. This is why a
                        // second tap on the lock or home button skips compression and goes
                        // straight to updateWallpaper.
                        FzPref.putStringPref(url, outfile)

                        binding.tvFunc.text = "已下载"
                        binding.ivOriginalFunc.setBackgroundResource(R.drawable.ic_original_pic_func)
                        // The download flag copies the bitmap into DCIM with the "cloudwp_"
                        // prefix. The gallery save callbacks show the success or failure toast.
                        // The lock and system flags apply the saved file as wallpaper instead.
                        if (type == WALLPAPER_FLAG_DOWNLOAD) {
                            // 保存到图库
                            EasyPhotos
                                .saveBitmapToDir(
                                    this@MultiMediaPushActivity,
                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path,
                                    "cloudwp_",
                                    bitmap,
                                    true,
                                    object : SaveBitmapCallBack {
                                        override fun onCreateDirFailed() {
                                            Log.d(TAG, "onCreateDirFailed: ")
                                            showToast("下载原图失败")
                                        }

                                        override fun onIOFailed(e: IOException?) {
                                            Log.d(TAG, "onIOFailed: ")
                                            showToast("下载原图失败")
                                        }

                                        override fun onSuccess(file: File?) {
                                            Log.d(TAG, "onSuccess: ${file?.absolutePath}")
                                            showToast("下载原图成功")
                                        }
                                    }
                                )
                        } else {
                            // WALLPAPER_FLAG_LOCK or WALLPAPER_FLAG_SYSTEM: applies the freshly
                            // compressed file, subject to the showFuncAd gating in
                            // updateWallpaper.
                            updateWallpaper(url, File(outfile), type)
                        }
                    } else {
                        // Covers any compression failure, whether a bad URL or an I/O error. No
                        // FzPref entry is written, so the next tap retries.
                        showToast("下载原图失败")
                    }
                }
        }
    }

    // 设置动态壁纸
    private fun setDynamicWallpaper() {
        // Clears the current wallpaper, then opens the system live wallpaper picker preselected on
        // VideoWallpaperService. The setup flag on FzApp is set just before launch, and only when
        // some activity can handle the intent. The result returns under
        // REQUEST_SET_LIVE_WALLPAPER.
        clearWallpaper()
        val intent = Intent()
        intent.apply {
            action = WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER
        }
        if (intent.resolveActivity(packageManager) != null) {
            FzApp.instance.setEnterWallpaperSetup(true)

            val componentName = ComponentName(
                this@MultiMediaPushActivity, VideoWallpaperService::class.java
            )
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName)
            startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER)
        } else {
            showToast("设置异常")
        }
    }

    /**
     * If FzPref reports the live wallpaper flag as set, it always goes through the picker and then
     * resets both the live and static flags. Otherwise, when VideoWallpaperService is already the
     * active wallpaper, it sends the AppConstants broadcast with the video parameter instead of
     * reopening the picker, and shows the success toast without waiting for any reply. Any other
     * current wallpaper goes to the picker.
     */
    private fun startWallPaper(context: Context) {
        if (FzPref.isLiveWallpaperSet()) {
            setDynamicWallpaper()
            FzPref.setStaticWallpaper(false)
            FzPref.setLiveWallpaper(false)
        } else {
            val wallpaperManager = WallpaperManager.getInstance(context)
            val wallpaperInfo = wallpaperManager.getWallpaperInfo()
            if (wallpaperInfo != null && VideoWallpaperService::class.java.name == wallpaperInfo.getServiceName()) {
                Log.d(TAG, "当前壁纸服务已经在运行: ")
                val intent = Intent()
                intent.action = AppConstants.getActionKey()
                intent.putExtra(AppConstants.getVideoParamKey(), AppConstants.getVideoRequestCode())
                context.sendBroadcast(intent)
                showToast("设置成功")
            } else {
                setDynamicWallpaper()
            }
        }
    }

    /**
     * Waits 100 ms in lifecycleScope, so the toast is dropped if the activity is destroyed first.
     * Only the lock and system flags produce a toast; WALLPAPER_FLAG_DOWNLOAD shows nothing.
     */
    private fun toastWallpaperTip(type: Int) {
        lifecycleScope.launch {
            delay(100)
            when (type) {
                WALLPAPER_FLAG_LOCK -> {
                    Log.d(TAG, "锁屏壁纸设置成功: ")
                    showToast("设置成功")
                }
                WALLPAPER_FLAG_SYSTEM -> {
                    Log.d(TAG, "桌面壁纸设置成功: ")
                    showToast("设置成功")
                }
            }
        }
    }

    /**
     * hasDownload=true means download only (the original button). false means apply as live
     * wallpaper (the lock-screen and home-screen buttons). An existing file in Movies is used
     * directly. Otherwise a DownloadDialog tracks the download, with every UI step posted through
     * runOnUiThread. Code -1 closes the dialog. Code 1 with a File finishes: the player switches
     * to the local file, then either the wallpaper flow runs or the video is registered in
     * MediaStore.
     */
    private fun unlockFunc(
        hasDownload: Boolean, picId: String?, videoUrl: String, thumbVideoUrl: String
    ) {
        val file = DownloadManager.getInstance().getFile(
            videoUrl, Environment.DIRECTORY_MOVIES
        )
        Log.d(TAG, "path: ${file.absolutePath} isExist: ${file.exists()}")
        if (file.exists()) {
            if (!hasDownload) {
                updateVideoWallpaper(file)
            } else {
                showToast("目前已经是高清视频")
            }
        } else {
            Log.d(TAG, "videoUrl: $videoUrl")
            val dialog = DownloadDialog()
            dialog.show(supportFragmentManager, "download")
            DownloadManager.getInstance()
                .download(videoUrl, Environment.DIRECTORY_MOVIES, true, false) { code, data, prog, _, _ ->
                    runOnUiThread { dialog.updateProgress(prog) }
                    if (code == -1) runOnUiThread { dialog.dismissAllowingStateLoss() }

                    // 1 表示下载完成
                    if (code == 1 && data is File) runOnUiThread {
                        Log.d(TAG, "file length: ${data.length()}")
                        dialog.dismissAllowingStateLoss()
                        Log.d(TAG, "file absolutePath: ${data.absolutePath}")

                        // playVideo checks the same Movies file that was just written, so it now
                        // switches the label and the player source to the downloaded copy.
                        playVideo(videoUrl, thumbVideoUrl)

                        if (!hasDownload) {
                            updateVideoWallpaper(data)
                        } else {
                            toast("已下载到" + data.absolutePath, Toast.LENGTH_LONG)
                            // 刷新相册
                            val contentValues = ContentValues()
                            contentValues.put(MediaStore.Video.Media.DATA, data.absolutePath)
                            this@MultiMediaPushActivity.contentResolver.insert(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues
                            )
                        }
                    }
                }
        }
    }

    /**
     * Saves the video path in FzPref before any gating, so the path is stored even when the unlock
     * dialog is shown and then dismissed. With showDynamicFuncAd on and no privilege, openVideo
     * shows the unlock dialog. Every other case goes straight to startWallPaper.
     */
    private fun updateVideoWallpaper(file: File) {
        val path = file.absolutePath
        FzPref.setVideoWpUrl(path)

        if (showDynamicFuncAd) {
            if (UserHolder.hasEffectivePrivilege()) {
                startWallPaper(this@MultiMediaPushActivity)
            } else {
                // 打开动态壁纸会员中心
                openVideo()
            }
        } else {
            startWallPaper(this@MultiMediaPushActivity)
        }
    }

    /**
     * Applies a still image through WallpaperSetter with the given flag. Only the combination of
     * showFuncAd on and no privilege diverts to openPicture. The other two branches set the
     * wallpaper directly, with the same toasts.
     */
    private fun updateWallpaper(url: String, file: File, type: Int) {
        if (showFuncAd) {
            // 显示会员功能，付费设置壁纸
            if (UserHolder.hasEffectivePrivilege()) {
                // 已经是会员
                // 设置壁纸
                WallpaperSetter.setWallpaper(
                    this,
                    file.absolutePath,
                    type,
                    object : WallpaperSetter.WallpaperCallback {
                        override fun succListener() {
                            showToast("设置成功")
                        }

                        override fun failListener() {
                            showToast("设置失败")
                        }
                    }
                )
            } else {
                openPicture(file, type)
            }
        } else {
            WallpaperSetter.setWallpaper(this, file.absolutePath, type,
                object : WallpaperSetter.WallpaperCallback {
                    override fun succListener() {
                        showToast("设置成功")
                    }

                    override fun failListener() {
                        showToast("设置失败")
                    }
                })
        }
    }

    /**
     * REQUEST_SET_LIVE_WALLPAPER only toasts on RESULT_OK. REQUEST_OPEN_VIP_CODE with RESULT_OK
     * applies the wallpaper that the returned extras describe.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "requestCode: $requestCode resultCode: $resultCode")
        if (requestCode == REQUEST_SET_LIVE_WALLPAPER) {
            if (resultCode == RESULT_OK) {
                showToast("设置成功")
            }
        } else if (requestCode == REQUEST_OPEN_VIP_CODE) {
            if (resultCode == RESULT_OK) {
                unlockDialog?.dismissAllowingStateLoss()
                data?.let {
                    val type = data.getIntExtra("type", -1)
                    val path = data.getStringExtra("path")
                    Log.d(TAG, "type: $type path: $path")
                    // An empty or missing path means the membership was bought for the video flow,
                    // so the live wallpaper is started. Otherwise the path and type that
                    // openPicture passed out are applied. A missing type reads as -1.
                    if (TextUtils.isEmpty(path)) {
                        // 解锁动态壁纸
                        startWallPaper(this@MultiMediaPushActivity)
                    } else {
                        // 解锁图片壁纸
                        // 设置壁纸
                        WallpaperSetter.setWallpaper(
                            this@MultiMediaPushActivity,
                            path,
                            type,
                            object : WallpaperSetter.WallpaperCallback {
                                override fun succListener() {
                                    showToast("设置成功")
                                }

                                override fun failListener() {
                                    showToast("设置失败")
                                }
                            })
                    }
                }
            } else {
                Log.d(TAG, "会员开通失败: ")
            }
        }
    }

    /**
     * super finishes the activity first. The MainActivity launch after it still runs, matching the
     * back icon's behaviour when "from" is set.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (!TextUtils.isEmpty(from)) {
            startActivity(Intent(this@MultiMediaPushActivity, MainActivity::class.java))
        }
    }

    /**
     * Pauses only a view that is actually playing, so the player position is kept for onResume.
     */
    override fun onPause() {
        super.onPause()
        // 检查视频是否正在播放，如果是则暂停播放
        videoView?.let {
            if (it.isPlaying) {
                it.pause()
            }
        }
    }

    /**
     * Resumes only when the network is available, so a locally stored video also stays paused
     * while offline.
     */
    override fun onResume() {
        super.onResume()
        // 检查网络是否可用，如果可用则重新开始播放
        if (videoView != null && NetworkUtils.isNetworkAvailable(this)) {
            videoView?.let {
                // 继续播放视频
                it.start()
            }
        }
    }

    /**
     * Request code for the live wallpaper picker launched in setDynamicWallpaper.
     */
    private val REQUEST_SET_LIVE_WALLPAPER = 667
    /**
     * Wallpaper targets passed as the type to WallpaperSetter and savePicture2. 0 means save to
     * the gallery only, 1 the lock screen, and 2 the home screen. They are plain instance
     * properties, not constants.
     */
    val WALLPAPER_FLAG_DOWNLOAD = 0
    val WALLPAPER_FLAG_LOCK = 1
    val WALLPAPER_FLAG_SYSTEM = 2
}
