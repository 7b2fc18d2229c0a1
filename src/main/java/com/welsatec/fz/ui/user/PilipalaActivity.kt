/*
 * Shows a list of app entries fetched from the common config service and lets the user open or
 * obtain each one. initList loads the entries into AppListAdapter. Tapping an entry either
 * launches the app named by its remark, or downloads the APK at its configFields URL through
 * downloadApk. A finished download goes to installApk, which may send the user to the
 * install-permission settings screen. onActivityResult then retries the install with the apkFile
 * kept from the download.
 */
package com.welsatec.fz.ui.user

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welsatec.push.R
import com.welsatec.fz.config.GlideHelper
import com.welsatec.fz.http.CommonRepo
import com.welsatec.fz.http.bean.ConfigBean
import com.welsatec.fz.http.bean.ConfigResult
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.dialog.DownloadDialog
import com.welsatec.fz.utils.ContextUtils
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.PackageUtils
import com.welsatec.fz.utils.UriPathUtils
import com.welsatec.fz.utils.download.DownloadManager
import com.welsatec.fz.utils.wallpaper.WallpaperHelper
import com.welsatec.push.AppContextHolder
import java.io.File
import ui.binding.PilipalaBinding

class PilipalaActivity : BaseActivity() {

    /**
     * Lazy, so inflation happens once on first access and every later read returns the same view
     * tree.
     */
    override val binding: PilipalaBinding by lazy{PilipalaBinding.inflate(LayoutInflater.from(this))}

    /**
     * Ties the settings request made in openInstallSettings to the check in onActivityResult, so
     * both must use this same value.
     */
    private val requestCodeInstall = 999

    private var downloadDialog: DownloadDialog? = null
    /**
     * Last downloaded APK, kept so an install interrupted by the permission screen can be retried
     * from onActivityResult.
     */
    private var apkFile: File? = null

    private fun downloadApk(apkUrl: String) {
        Log.d(TAG, "apkUrl: $apkUrl")
        downloadDialog = DownloadDialog()
        downloadDialog?.show(supportFragmentManager,"download")
        // The callback reports a status, a percentage for the dialog and the byte counts, and it
        // is moved onto the UI thread because it touches the dialog and starts the install. On
        // status 1 the dialog closes and the result is installed. On -1 the dialog only closes.
        // Any other status just updates the progress.
        DownloadManager.getInstance().download(apkUrl,this, Environment.DIRECTORY_DOWNLOADS) { status: Int, obj: Any?, progress: Int, currentDownProgress: Long, totalProgress: Long ->
            this@PilipalaActivity.runOnUiThread {
                downloadDialog?.updateProgress(progress)
                Log.d(TAG, "downloadApk currentDownProgress: $currentDownProgress totalProgress: $totalProgress status: $status")
                if (status == 1) {
                    downloadDialog?.dismissAllowingStateLoss()
                    if (obj is File) {
                        this@PilipalaActivity.apkFile = obj
                        Log.d(TAG, "downloadApk: " + obj.absolutePath)
                        installApk(obj)
                    }else if(obj is Uri){
                        // A Uri result is turned into a filesystem path so the same File-based
                        // install serves both result kinds.
                        val path = UriPathUtils.getPath(this,obj)
                        Log.d(TAG, "filePath: $path")
                        val file = File(path)
                        this@PilipalaActivity.apkFile = file
                        this@PilipalaActivity.installApk(file)
                    }
                } else if (status == -1) downloadDialog?.dismissAllowingStateLoss()
            }
        }
    }



    private fun initList() {
        val recycler = binding.recyclerView
        recycler.layoutManager = LinearLayoutManager(this)
        val appListAdapter = AppListAdapter(R.layout.item_app_list)
        recycler.adapter = appListAdapter
        // remark is read as a package name and configFields as the download URL. An entry without
        // remark does nothing on tap, and one without a URL does nothing when its app is not
        // installed.
        appListAdapter.setOnItemClickListener { adapter, view, position ->
            val configResult = adapter.data[position] as ConfigResult
            val packageName = configResult.remark
            if (packageName != null) {
                if (AppContextHolder.isAppInstalled(this@PilipalaActivity,packageName)) {
                    MobTracker.trackEvent(view.context, "member_start_app")
                    AppContextHolder.launchApp(this@PilipalaActivity, packageName)
                } else {
                    val configFields = configResult.configFields
                    if (configFields != null) {
                        MobTracker.trackEvent(view.context, "member_download_apk")
                        downloadApk(configFields)
                    }
                }
            }
        }

        //获取公共配置
        val configObservable = CommonRepo.getCommonConfigs("197", "8")
            .subscribe ({ configBean: ConfigBean? ->
                if (configBean != null) {
                    val result = configBean.result
                    // An empty or missing result leaves whatever list is already shown.
                    if (result != null && result.size > 0) {
                        appListAdapter.setList(null)
                        appListAdapter.setList(result)
                    }
                }
            },{
                Log.d(TAG, "获取公共配置失败: ${it.message}")
            })
        addRequest(configObservable)
    }

    private fun installApk(file: File) {
        // The lambda is the fallback WallpaperHelper is given for when installing needs
        // permission, and it opens the settings screen for this package.
        WallpaperHelper.installApk(this, file) {
            //去 设置允许安装
            openInstallSettings()
        }
    }

    private fun openInstallSettings() {
        val packageUri = Uri.parse("package:${PackageUtils.getPackageName(this)}")
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri)
        startActivityForResult(intent, requestCodeInstall)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult requestCode: $requestCode resultCode: $resultCode")
        // Retries the saved APK when the settings screen returns OK or, on Android 8.0 and later,
        // when install permission is now granted. The canRequestPackageInstalls check lets a
        // return that is not RESULT_OK still proceed.
        if (requestCode == requestCodeInstall && (resultCode == Activity.RESULT_OK ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.canRequestPackageInstalls()))) {
            apkFile?.let {
                installApk(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.back.setOnClickListener {
            finish()
        }
        initList()
    }

    /**
     * Binds only the picture of each entry into R.id.iv through Glide. It skips binding when the
     * holder's context is no longer usable or the entry has no picture.
     */
    class AppListAdapter(layoutId: Int) : BaseQuickAdapter<ConfigResult, BaseViewHolder>(layoutId, null) {
        override fun convert(holder: BaseViewHolder, item: ConfigResult) {
            if(ContextUtils.isContextValid(holder.itemView.context)){
                val url = item.picture
                if(url!=null){
                    Log.d("AppListAdapter", "url: $url")
                    GlideHelper.with(holder.itemView.context)
                        .load(url).into(holder.getView<ImageView>(R.id.iv));
                }
            }
        }
    }
}
