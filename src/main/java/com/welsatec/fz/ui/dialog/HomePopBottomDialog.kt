/*
 * Shows a promotional image from a HomePop in a full-width dialog pinned to the bottom of the
 * screen and sends a tap on it to a destination. create stores a type and the HomePop in the
 * arguments, and onViewCreated reads them back. onViewCreated then loads the image with Glide and
 * wires the close button and the image. Each of the two sends a tracking event picked by type and
 * then dismisses. Jumps to a MainActivity tab are handed to tabListener, which the host must set.
 */
package com.welsatec.fz.ui.dialog

import android.content.ComponentName
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.bumptech.glide.Glide
import com.welsatec.push.R
import com.welsatec.fz.http.bean.HomePop
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.web.ExternalWebActivity
import com.welsatec.fz.utils.MiniProgramLauncher
import com.welsatec.fz.utils.MobTracker
import ui.binding.HomePopBottomDialogBinding

class HomePopBottomDialog : AbsDialog() {

    private val tag = "HomePopDialog"
    lateinit var binding: HomePopBottomDialogBinding
    /**
     * Gets the tab text parsed from a jumpUrl naming MainActivity; while it is null, that jump
     * only dismisses. It lives outside the arguments, so a recreated dialog has it unset.
     */
    var tabListener: ((String) -> Unit)? = null

    companion object {
        /**
         * @param type 1 自动弹窗，其他为手动弹窗
         */
        fun create(type: Int, popData: HomePop): HomePopBottomDialog {
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putParcelable("data", popData)

            val dialog = HomePopBottomDialog()
            dialog.arguments = bundle

            return dialog
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window
        if (window != null) {
            val dm = Resources.getSystem().displayMetrics

            val params = window.attributes
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.setAttributes(params)

            window.setWindowAnimations(R.style.splash_dialog_style)

            // Replaces the MATCH_PARENT width with the screen's pixel width from the system
            // metrics and keeps the height just set. The transparent background drops the default
            // dialog frame so that only the layout is drawn.
            window.setLayout(dm.widthPixels, window.attributes.height)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Back presses and outside touches don't close the dialog; only the close button or a tap
        // on the image does.
        isCancelable = false
        binding = HomePopBottomDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getInt returns 0 for a missing key, so type is null only when there are no arguments,
        // and then no events are tracked.
        val type = arguments?.getInt("type")
        if (type != null) {
            when(type){
                1 -> MobTracker.trackEvent(mContext,"yl_auto_dialog_show")
                else -> MobTracker.trackEvent(mContext,"yl_click_dialog_show")
            }
        }

        // Throws when the dialog wasn't made through create, because the "data" entry is then
        // missing.
        val pop: HomePop = arguments?.getParcelable<HomePop>("data")!!
        binding.btnClose.setOnClickListener {
            if (type != null) {
                when(type){
                    1 -> MobTracker.trackEvent(mContext,"yl_auto_dialog_close")
                    else -> MobTracker.trackEvent(mContext,"yl_click_dialog_close")
                }
            }
            dismissAllowingStateLoss()
        }
        Glide.with(mContext).load(pop.popupImage).into(binding.ivPop)
        binding.ivPop.setDebouncedClickListener {
            if (type != null) {
                when(type){
                    1 -> MobTracker.trackEvent(mContext,"yl_auto_dialog_click")
                    else -> MobTracker.trackEvent(mContext,"yl_click_dialog_click")
                }
            }
            // jumpType 1 opens a mini program, 5 loads jumpUrl in ExternalWebActivity, 3 hands it
            // to another app, and 4 moves inside this app. Any other value just dismisses.
            when(pop.jumpType){
                1 -> MiniProgramLauncher.launch(pop.miniproId,pop.jumpUrl)
                5 -> startActivity(Intent(mContext,ExternalWebActivity::class.java).putExtra("url",pop.jumpUrl))
                3 -> {
                    openUri(pop.jumpUrl)
                }
                4 ->{
                    try {
                        if(pop.jumpUrl.contains(MainActivity::class.java.simpleName)){
                            // Takes the text after "?=", so "MainActivity?=2" gives "2". Without
                            // "?=", no tab is passed on.
                            val tabIndex = pop.jumpUrl.indexOf("?=")
                            if (tabIndex >= 0) {
                                val tabStr = pop.jumpUrl.substring(tabIndex+2)
                                Log.d(tag,"tabStr: $tabStr")
                                tabListener?.invoke(tabStr)
                            }
                        }else{
                            // Here jumpUrl is taken as an activity class name in this app's
                            // package. An unknown name throws and is swallowed below.
                            startActivity(Intent().apply {
                                component = ComponentName(mContext.packageName, pop.jumpUrl)
                            })
                        }
                    }catch (e:Exception){
                        // failed jumps are ignored
                    }
                }
            }
            dismissAllowingStateLoss()
        }
    }

    /**
     * If no app handles url, or startActivity throws for another reason, a short toast is shown
     * instead, and the caller still dismisses.
     */
    private fun openUri(url:String){
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (e:Exception){
            Toast.makeText(mContext,"打开失败，没找到对应程序",Toast.LENGTH_SHORT).show()
        }
    }
}
