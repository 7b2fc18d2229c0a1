/*
 * Lets the user choose how opaque a source image is drawn over a mask for one of three types, and
 * stores that choice. The type and image path come from intent extras. After layout, the saved
 * alpha is loaded into the seek bar, and each slider move updates the image alpha and a label that
 * follows the thumb. Only the OK button writes the value back to FzPref, so leaving by back
 * discards changes.
 */
package com.welsatec.fz.ui.main.f_face

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.SeekBar
import com.bumptech.glide.Glide
import com.welsatec.push.R
import com.welsatec.fz.config.FzPref
import com.welsatec.fz.ui.base.BaseActivity
import com.welsatec.fz.ui.base.setDebouncedClickListener
import com.welsatec.fz.utils.density
import ui.binding.FaceAlphaActivityBinding

class FaceAlphaActivity : BaseActivity() {

    override val binding by lazy { FaceAlphaActivityBinding.inflate(LayoutInflater.from(this)) }
    /**
     * Track width is the bar's width minus 16 * density() on each side, computed once on first
     * use, so it must not be read before layout. A 1080 px bar at density 3 gives 1080 - 96 = 984.
     */
    val scrollWidth by lazy { binding.seek.width - 16 * density() * 2 }

    /**
     * Defaults to wechat when the intent has no type. Any other unknown value keeps the layout's
     * mask and makes loading and saving do nothing.
     */
    var type = "wechat"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val source: String? = intent?.getStringExtra("source")
        type = intent?.getStringExtra("type") ?: "wechat"
        
        // Set appropriate mask image based on type
        when (type) {
            "wechat" -> {
                binding.ivSomeApp.setImageResource(R.drawable.pic_wechat_mask)
                binding.ivSomeApp.scaleType = ImageView.ScaleType.FIT_START
            }
            "qq" -> {
                binding.ivSomeApp.setImageResource(R.drawable.pic_qq_mask)
                binding.ivSomeApp.scaleType = ImageView.ScaleType.FIT_START
            }
            "global" -> {
                binding.ivSomeApp.setImageResource(R.drawable.bg_global_face)
                binding.ivSomeApp.scaleType = ImageView.ScaleType.CENTER_CROP
            }
        }
        Glide.with(this).load(source).into(binding.ivSource)
        // Posted so the saved value is applied only after layout, when scrollWidth can be
        // measured.
        binding.seek.post {
            applySavedAlpha()
        }

        binding.ivBack.setDebouncedClickListener {
            onBackPressed()
        }

        binding.seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is read as hundredths, so 40 gives alpha 0.4. Setting progress in
                // applySavedAlpha also triggers this callback.
                binding.ivSource.alpha = progress / 100f
                binding.tvPro.text = "$progress"
                binding.tvPro.translationX = calcTranslationX(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        binding.btnOk.setDebouncedClickListener {
            saveAlphaToPref()
            onBackPressed()
        }
    }

    private fun calcTranslationX(progress: Int): Float {
        // Moves the label in proportion to progress. For example, 50 on a 984 px track gives 492.
        return scrollWidth * progress / 100
    }

    private fun applySavedAlpha() {
        when (type) {
            "wechat" -> {
                // toInt truncates, so a stored alpha of 0.355 gives progress 35.
                val progress = (FzPref.getWechatFaceAlpha() * 100).toInt()
                binding.seek.progress = progress
                binding.ivSource.alpha = FzPref.getWechatFaceAlpha()
                binding.tvPro.text = "$progress"
                binding.tvPro.translationX = calcTranslationX(progress)
            }
            "qq" -> {
                val progress = (FzPref.getQqFaceAlpha() * 100).toInt()
                binding.seek.progress = progress
                binding.ivSource.alpha = FzPref.getQqFaceAlpha()
                binding.tvPro.text = "$progress"
                binding.tvPro.translationX = calcTranslationX(progress)
            }
            "global" -> {
                val progress = (FzPref.getGlobalFaceAlpha() * 100).toInt()
                binding.seek.progress = progress
                binding.ivSource.alpha = FzPref.getGlobalFaceAlpha()
                binding.tvPro.text = "$progress"
                binding.tvPro.translationX = calcTranslationX(progress)
            }
        }
    }

    /**
     * Stores the bar's progress as a fraction for the current type only.
     */
    private fun saveAlphaToPref() {
        when (type) {
            "wechat" -> FzPref.setWechatFaceAlpha(binding.seek.progress / 100f)
            "qq" -> FzPref.setQqFaceAlpha(binding.seek.progress / 100f)
            "global" -> FzPref.setGlobalFaceAlpha(binding.seek.progress / 100f)
        }
    }

}
