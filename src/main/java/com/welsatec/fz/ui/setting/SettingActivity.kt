/*
 * Builds the settings screen: onCreate reads the current user, the VIP record and the FzPref flags
 * into the views once, then wires up the controls. Toggle switches write their state straight back
 * to FzPref. Link rows open WebActivity with a document URL, and the logout row runs
 * UserRepo.logout behind a LogoutDialog. The AR wallpaper icon mirrors ARWallpaperService.running.
 * Tapping it either clears the wallpaper or asks for permission and opens the system live
 * wallpaper chooser, and onResume re-reads the flag so the icon catches up afterwards.
 */
package com.welsatec.fz.ui.setting

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.welsatec.push.R
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.config.UserHolder
import com.welsatec.storage.db.VipDb
import com.welsatec.fz.http.UserRepo
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.base.setGone
import com.welsatec.fz.ui.base.setVisible
import com.welsatec.fz.ui.main.f_ar.ARWallpaperService
import com.welsatec.fz.ui.web.WebActivity
import com.welsatec.fz.utils.ClipboardUtils
import com.welsatec.fz.utils.DateUtils
import com.welsatec.fz.utils.MobTracker
import com.welsatec.fz.utils.PreventDoubleClickListener
import com.welsatec.fz.utils.density
import databinding.ActivitySettingBinding
import java.util.Calendar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SettingActivity : BaseActivity() {
    /**
     * Counts avatar taps toward opening MysteriousActivity. It only goes up and is never reset, so
     * taps one to five raise it from 0 to 5, and the sixth tap and every tap after it open the
     * screen.
     */
    private var clickCount = 0
    
    override val binding: ActivitySettingBinding by lazy {
        ActivitySettingBinding.inflate(LayoutInflater.from(this))
    }
    
    /**
     * Captured once when the activity is constructed, so the current date used for the VIP day
     * count stays fixed while the screen is open.
     */
    private val yearMonthDay = DateUtils.getYearMonthDay()
    
    /**
     * Lazy, so the database helper is only built when the VIP record is first read further down in
     * onCreate.
     */
    private val vipHelper: VipDb by lazy {
        VipDb(this)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.btnBack.setOnClickListener { finish() }
        
        // The ID label is filled only when a user is held; otherwise it keeps whatever the layout
        // defines.
        val user = UserHolder.getUser()
        if (user != null) {
            binding.tvUserId.text = "ID: ${user.id}"
        }
        
        binding.btnCopyId.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                // The user is read again at click time rather than reusing the one from above, so
                // if no user is held at that moment nothing is copied and no toast appears.
                val u = UserHolder.getUser()
                if (u != null) {
                    toast("复制成功")
                    ClipboardUtils.copyText("${u.id}", v?.context)
                }
            }
        })
        // The corner radius is 8 dp converted to pixels by the screen density, e.g. 8 × 3.0 gives
        // 24 px.
        Glide.with(this)
            .load(R.mipmap.ic_launcher)
            .transform(RoundedCorners((8 * density()).toInt()))
            .into(binding.ivAvatar)
        
        // The version text is a fixed literal appended to the app name, not read from package
        // info.
        binding.tvAppVersion.text = resources.getString(R.string.app_name) + " 2.6.1"
        
        binding.ivAvatar.setOnClickListener {
            if (clickCount >= 5) {
                val intent = Intent(this, MysteriousActivity::class.java)
                startActivity(intent)
            } else {
                clickCount++
            }
        }
        
        binding.switchAutoWp.apply {
            // The stored value is applied before the listener is attached, so restoring the state
            // does not fire the listener or write the preference again.
            isChecked = FzPref.isOpenAutoSwitchWp()
            setOnCheckedChangeListener { buttonView, isChecked ->
                Log.d(TAG, "isChecked: $isChecked")
                if (isChecked) {
                    FzPref.setOpenAutoSwitchWp(true)
                    toast("设置成功")
                } else {
                    // Turning the switch off is reported to the tracker before the flag is saved;
                    // turning it on shows a toast instead.
                    MobTracker.trackCloseSwitchWp(this@SettingActivity)
                    FzPref.setOpenAutoSwitchWp(false)
                }
            }
        }
        // Each switch below follows the same order: initial state from FzPref first, then a
        // listener that stores every change as is.
        binding.switchWeface.isChecked = FzPref.isWefaceSwitch()
        binding.switchWeface.setOnCheckedChangeListener { view, checked ->
            FzPref.setWefaceSwitch(checked)
        }
        
        binding.switchWefaceQq.isChecked = FzPref.isWefaceSwitchQq()
        binding.switchWefaceQq.setOnCheckedChangeListener { view, checked ->
            FzPref.setWefaceSwitchQq(checked)
        }
        
        binding.switchWechatCalling.isChecked = FzPref.isWechatCallingSwitch()
        binding.switchWechatCalling.setOnCheckedChangeListener { view, checked ->
            FzPref.setWechatCallingSwitch(checked)
        }
        
        binding.switchQqCalling.isChecked = FzPref.isQqCallingSwitch()
        binding.switchQqCalling.setOnCheckedChangeListener { view, checked ->
            FzPref.setQqCallingSwitch(checked)
        }
        
        Log.d(TAG, "chargeAnimSwitch: ${FzPref.isChargeAnimSwitch()}")
        binding.switchChargeAnim.isChecked = FzPref.isChargeAnimSwitch()
        binding.switchChargeAnim.setOnCheckedChangeListener { view, checked ->
            Log.d(TAG, "isChecked: $checked")
            FzPref.setChargeAnimSwitch(checked)
        }
        
        binding.switchGlobalFace.isChecked = FzPref.isGlobalFaceSwitch()
        binding.switchGlobalFace.setOnCheckedChangeListener { view, checked ->
            FzPref.setGlobalFaceSwitch(checked)
        }
        
        binding.switchRecommend.isChecked = FzPref.isRecommendSwitch()
        binding.switchRecommend.setOnCheckedChangeListener { view, checked ->
            FzPref.setRecommendSwitch(checked)
        }
        
        binding.btnProtocol.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                startActivity(
                    Intent(this@SettingActivity, WebActivity::class.java)
                        .putExtra("url", "http://docs.example/statics/coolfun/coolfun_member_protocol.html")
                )
            }
        })
        
        binding.btnPrivacy.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                startActivity(
                    Intent(this@SettingActivity, WebActivity::class.java)
                        .putExtra("url", "http://docs.example/statics/coolfun/coolfun_privacy_policy.html")
                )
            }
        })
        
        binding.btnFeedback.setOnClickListener(object : PreventDoubleClickListener() {
            override fun onPreventDoubleClick(v: View?) {
                startActivity(Intent(this@SettingActivity, FeedbackActivity::class.java))
            }
        })
        
        binding.btnThirdSdk.setDebouncedClickListener {
            startActivity(
                Intent(this@SettingActivity, WebActivity::class.java)
                    .putExtra("url", "http://docs.example/statics/coolfun/coolfun_third_party_sdk.html")
            )
        }
        
        binding.btnCollectInfo.setDebouncedClickListener {
            startActivity(
                Intent(this@SettingActivity, WebActivity::class.java)
                    .putExtra("url", "http://docs.example/statics/coolfun/coolfun_collect_person_info.html")
            )
        }
        
        binding.tvLogout.setDebouncedClickListener {
            val dialog = LogoutDialog()
            dialog.setOnConfirmListener {
                // Runs only after the dialog is confirmed, and the returned subscription is handed
                // to the dialog through addDisposable.
                UserRepo.logout()
                    .subscribe({
                        Log.d(TAG, "logout: ${it.errorCode}")
                        // Only errorCode 0 closes the dialog and this screen; any other code keeps
                        // the dialog open. The error callback shows the same failure message, so
                        // a failed request is reported too.
                        if (it.errorCode == 0) {
                            toast("注销帐户成功")
                            dialog.dismissAllowingStateLoss()
                            finish()
                        } else {
                            toast("注销帐户失败")
                        }
                    }, {
                        Log.d(TAG, "logout failed: ${it.message}")
                        toast("注销帐户失败")
                    })
                    .also { dialog.addDisposable(it) }
            }
            dialog.show(supportFragmentManager, "LogoutDialog")
        }
        
        // With no VIP record the expiry line is hidden. With a record whose date cannot be parsed
        // as yyyyMMdd, the line keeps its layout state.
        val vip = vipHelper.getVip()
        if (vip == null) {
            Log.d(TAG, "vip == null: ")
            binding.tvVipExpire.visibility = View.GONE
        } else {
            val oldDate = DateUtils.parseDate("yyyyMMdd", vip.dateTime)
            val currDate = DateUtils.parseDate("yyyyMMdd", yearMonthDay)
            if (oldDate != null) {
                // days is only logged; the shown expiry does not depend on it.
                val days = DateUtils.daysBetween(oldDate, currDate)
                Log.d(TAG, "oldDate: ${vip.dateTime} currDate: $yearMonthDay days: $days")
                
                val calendar = Calendar.getInstance()
                calendar.time = oldDate
                // Expiry is the stored start date plus 30 days, and Calendar rolls over month and
                // year. A start on the 20th of a 31-day month therefore ends on the 19th of the
                // next month.
                calendar.add(Calendar.DAY_OF_MONTH, 30)
                
                // Calendar.MONTH is zero-based, hence the + 1 for display.
                val expireDate = "会员截止到: ${calendar.get(Calendar.YEAR)}年${calendar.get(Calendar.MONTH) + 1}月${calendar.get(Calendar.DAY_OF_MONTH)}日"
                binding.tvVipExpire.text = expireDate
            }
        }
        
        // The logout row is changed only when a user is held: userType 0 hides it, and any other
        // type shows it.
        val user2 = UserHolder.getUser()
        if (user2 != null) {
            if (user2.userType == 0) {
                binding.tvLogout.setGone()
            } else {
                binding.tvLogout.setVisible()
            }
        }

        binding.ivArSwitch.setOnClickListener {
            // When the service reports running, the wallpaper is cleared and the icon set to
            // closed at once. Otherwise the icon is left for onResume to refresh.
            if (ARWallpaperService.running) {
                WallpaperManager.getInstance(this).clear()
                updateSwitchIcon(false)
            } else {
                requestLiveWallpaper()
            }
        }
    }

    private fun requestLiveWallpaper() {
        // The chooser opens only if the permission callback reports granted; on denial nothing
        // happens.
        requestPermission1 { granted ->
            if (granted) {
                // The extra preselects ARWallpaperService in the system live wallpaper screen, so
                // the user only has to confirm it.
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
                    putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(this@SettingActivity, ARWallpaperService::class.java)
                    )
                }
                startActivity(intent)
            }
        }
    }
    /**
     * Only changes the icon; the running state itself is held by ARWallpaperService.
     */
    private fun updateSwitchIcon(isRunning: Boolean) {
        binding.ivArSwitch.setImageResource(
            if (isRunning) R.drawable.check_open else R.drawable.check_close
        )
    }

    override fun onResume() {
        super.onResume()
        // 立即刷新一次，之后每隔 200ms 再刷新 5 次
        lifecycleScope.launch {
            updateSwitchIcon(ARWallpaperService.running)
            repeat(5) {
                delay(200)
                updateSwitchIcon(ARWallpaperService.running)
            }
        }
    }
}
