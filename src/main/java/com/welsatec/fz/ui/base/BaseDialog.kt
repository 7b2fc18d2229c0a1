/*
 * Base DialogFragment that keeps FzApp.vipFlag true while a dialog is on screen and ties Rx
 * subscriptions to the fragment's lifetime. show() adds the fragment with its own transaction
 * instead of calling the superclass, so it first sets the superclass's private dismissed and
 * shown-by-me fields by reflection. The disposable container is created in onViewCreated and
 * disposed in onDestroy, so subscriptions belong after the view exists.
 */
package com.welsatec.fz.ui.base

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.welsatec.push.FzApp
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Dialog base that tracks visibility in FzApp.vipFlag: true after show, false once the
 * dialog is dismissed.
 */
open abstract class BaseDialog : DialogFragment() {
    lateinit var mContext: Context
    lateinit var mActivity: Activity
    val hostContext: Context get() = mContext
    val hostActivity: Activity get() = mActivity
    /**
     * Null until onViewCreated; a disposable passed to addDisposable earlier is dropped without
     * error because the safe call skips the add.
     */
    private var disposables: CompositeDisposable? = null
    fun addDisposable(disposable: Disposable) {
        disposables?.add(disposable)
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        FzApp.instance.vipFlag = false
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        FzApp.instance.vipFlag = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // Throws ClassCastException if the fragment is attached to a context that is not an
        // Activity.
        mActivity = context as Activity
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        disposables = CompositeDisposable()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        //通过反射设置 DialogFragment 的内部显示状态
        try {
            // A reflection failure is only printed, and show still goes on to add the fragment and
            // set the flag.
            val dismissed = DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissed.setAccessible(true)
            dismissed.set(this, false)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        try {
            val shown = DialogFragment::class.java.getDeclaredField("mShownByMe")
            shown.setAccessible(true)
            shown.set(this, true)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        val ft: FragmentTransaction = manager.beginTransaction()
        ft.add(this, tag)
        // Allowing state loss lets the dialog be added even after the host has saved its instance
        // state.
        ft.commitAllowingStateLoss()
        //缓存弹窗状态
        FzApp.instance.vipFlag = true
    }
}
