/*
 * Shows a promotional image from a HomePop in a dialog and sends a tap on it to a destination. It
 * uses the same arguments, tracking events and jumpType rules as HomePopBottomDialog but does no
 * window sizing of its own. create fills the arguments that onViewCreated reads. The close button
 * and the image each track an event by type and then dismiss.
 */
package com.welsatec.fz.ui.dialog

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.bumptech.glide.Glide
import com.welsatec.fz.http.bean.HomePop
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.ui.main.MainActivity
import com.welsatec.fz.ui.web.ExternalWebActivity
import com.welsatec.fz.utils.MiniProgramLauncher
import com.welsatec.fz.utils.MobTracker
import ui.binding.HomePopDialogBinding

class HomePopDialog : AbsDialog() {

    private val tag = "HomePopDialog"
    lateinit var binding: HomePopDialogBinding
    /**
     * The host must assign this for MainActivity tab jumps to have any effect; it isn't saved in
     * the arguments.
     */
    var tabListener: ((String) -> Unit)? = null

    companion object {
        /**
         * @param type 1 自动弹窗，其他为手动弹窗
         */
        fun create(type: Int, popData: HomePop): HomePopDialog {
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putParcelable("data", popData)

            val dialog = HomePopDialog()
            dialog.arguments = bundle

            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only the close button or a tap on the image can close the dialog.
        isCancelable = false
        binding = HomePopDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is null only when there are no arguments, because getInt yields 0 for a missing
        // key; a 0 falls into the else branches below.
        val type = arguments?.getInt("type")
        if (type != null) {
            when(type){
                1 -> MobTracker.trackEvent(mContext,"yl_auto_dialog_show")
                else -> MobTracker.trackEvent(mContext,"yl_click_dialog_show")
            }
        }

        // A dialog not built by create has no "data" entry, and this line then throws.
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
            // 1 launches a mini program with miniproId, 5 opens ExternalWebActivity with the "url"
            // extra, 3 goes through openUri, and 4 stays inside this app. Other values skip
            // straight to dismissing.
            when(pop.jumpType){
                1 -> MiniProgramLauncher.launch(pop.miniproId,pop.jumpUrl)
                5 -> startActivity(Intent(mContext,ExternalWebActivity::class.java).putExtra("url",pop.jumpUrl))
                3 -> {
                    openUri(pop.jumpUrl)
                }
                4 ->{
                    try {
                        if(pop.jumpUrl.contains(MainActivity::class.java.simpleName)){
                            // The text after "?=" becomes the tab, so "MainActivity?=2" gives "2".
                            // With no "?=", no tab is passed on.
                            val tabIndex = pop.jumpUrl.indexOf("?=")
                            if (tabIndex >= 0) {
                                val tabStr = pop.jumpUrl.substring(tabIndex+2)
                                Log.d(tag,"tabStr: $tabStr")
                                tabListener?.invoke(tabStr)
                            }
                        }else{
                            // jumpUrl is used as a class name in this app's package. ComponentName
                            // does not check it, so a wrong name fails at startActivity and is
                            // ignored.
                            startActivity(Intent().apply {
                                component = ComponentName(mContext.packageName, pop.jumpUrl)
                            })
                        }
                    }catch (e:Exception){
                        // failed jumps are ignored
                    }
                }
            }
            // Reached after every branch, so each tap closes the dialog even when the jump failed.
            dismissAllowingStateLoss()
        }
    }

    /**
     * NEW_TASK lets the target app start in its own task. A missing handler or any other exception
     * shows a short toast instead.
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
