/*
 * Abstract camera preview contract: subclasses attach a SurfaceHolder, set the size, start the
 * preview, query its state and release the camera. The base class only stores one optional frame
 * listener that takes a byte array and two ints. The getter and both setters share that single
 * field, so each set replaces the previous listener.
 */
package com.welsatec.ui.widget.noused.camera

import android.hardware.camera2.CameraAccessException
import android.view.SurfaceHolder
import java.io.IOException

abstract class CameraPreview{

    /**
     * 设置预览使用的 SurfaceHolder
     * @param holder
     */
    abstract fun setPreviewDisplay(holder: SurfaceHolder)

    /**
     * 释放camera
     */
    abstract fun release()

    /**
     * 打开预览
     */
    @Throws(CameraAccessException::class,IOException::class)
    abstract fun startPreview()

    /**
     * 预览是否开启
     */
    @Throws(CameraAccessException::class)
    abstract fun isPreviewing():Boolean

    /**
     * 获取当前Camera的方向
     */
    @Throws(CameraAccessException::class)
    abstract fun getCameraId():Int

    /**
     * 设置预览尺寸
     */
    @Throws(CameraAccessException::class,IOException::class)
    abstract fun setPreviewSize(width:Int,height:Int)

    private var listener: ((ByteArray, Int, Int) -> Unit)? = null

    fun getPreviewCallback(): ((ByteArray, Int, Int) -> Unit)? {
        return listener
    }


    fun setPreviewCallback(onPreviewFrame: ((ByteArray, Int, Int) -> Unit)?): Unit {
        listener = onPreviewFrame

    }

    /**
     * Same as setPreviewCallback, but it accepts only a non-null listener, so it cannot clear the
     * field.
     */
    fun setPreviewCallbackChecked(onPreviewFrame: (ByteArray, Int, Int) -> Unit): Unit {
        listener = onPreviewFrame
    }
}
