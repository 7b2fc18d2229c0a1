/*
 * Shows a bottom dialog that hosts VipFragment inside its own layout. onActivityCreated styles the
 * window, and onCreateView returns the binding's frame view as the dialog content. onViewCreated
 * hides the video-ad and single-purchase buttons and adds VipFragment.newInstance(true) into
 * vipContainer through the child fragment manager.
 */
package com.welsatec.fz.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.welsatec.push.R
import com.welsatec.fz.http.bean.SourceListResult
import com.welsatec.fz.ui.user.VipFragment
import ui.binding.VipDialogBinding

class VipDialog: AbsDialog(){
    private lateinit var binding:VipDialogBinding
    var callback: (() -> Unit)?=null

    companion object{
        fun newInstance(data: SourceListResult?): VipDialog {
            val bundle = Bundle()
            val dialog=VipDialog()
            // The source result is stored as a Serializable, so SourceListResult has to implement
            // Serializable for this call to compile.
            bundle.putSerializable("source",data)
            dialog.arguments=bundle
            return dialog
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                window.decorView.setPadding(0, 0, 0, 0)
                window.attributes.gravity = Gravity.BOTTOM
                window.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Also marks the status bar as translucent for this dialog's window.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = VipDialogBinding.inflate(inflater,container,false)
        // The frame view, not the binding root, becomes this fragment's view.
        return binding.frame
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val data=arguments?.getSerializable("source") as SourceListResult?
        binding.btnVideoAd.visibility= View.GONE
        binding.btnBuySingle.visibility= View.GONE
        // Using the child fragment manager ties VipFragment's lifecycle to this dialog, so the
        // fragment goes away with it. commit schedules the transaction rather than running it at
        // once.
        childFragmentManager.beginTransaction().add(R.id.vipContainer, VipFragment.newInstance(true)).commit()
    }
}
