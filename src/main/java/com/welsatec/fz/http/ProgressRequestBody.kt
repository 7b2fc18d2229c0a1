/*
 * Wraps another RequestBody, passing through its length and type, and counts bytes as they are
 * written so a listener can follow upload progress. writeTo inserts a counting ForwardingSink
 * between the wrapped body's output and OkHttp's sink.
 */
package com.welsatec.fz.http

import android.util.Log

import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio

/**
 * 带进度的RequestBody，用于Retrofit上传进度
 */
class ProgressRequestBody : RequestBody {

    /**
     * 实际的待包装的请求体
     */
    private var mRequestBody: RequestBody

    /**
     * Holds the bytes written so far in the current writeTo pass.
     */
    var mCurrentLength : Int = 0
    /**
     * 进度回调，参数为总长度和已写入长度
     */
    var mProgressListener: ((Long, Long) -> Unit)? = null

    /**
     * Without a listener, bytes are still counted and logged, but progress is reported to no one.
     */
    constructor(requestBody: RequestBody) {
        this.mRequestBody = requestBody
    }

    constructor(requestBody: RequestBody, progressListener: (Long, Long) -> Unit) {
        this.mRequestBody = requestBody
        this.mProgressListener = progressListener
    }


    /**
     * 重写调用实际的请求体的contentLength
     */
    override fun contentLength(): Long {
        return mRequestBody.contentLength()
    }

    /**
     * 重写调用实际的请求体的contentType
     */
    override fun contentType(): MediaType? {
        return mRequestBody.contentType()
    }

    /**
     * 重写进行写入
     *
     * @param sink BufferedSink
     * @throws IOException 异常
     */
    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val contentLength =  contentLength()
        // writeTo can run more than once for one request, for example on a retry, so counting
        // restarts from zero on each pass.
        mCurrentLength = 0
        val forwardingSink = object : ForwardingSink(sink) {
            @Throws(IOException::class)
            override fun write(source: Buffer, byteCount: Long) {
                mCurrentLength+=byteCount.toInt()
                // The listener is called before the bytes are forwarded, on whatever thread writes
                // the request. After chunks of 8192 and 4096 bytes of a 20000-byte file it
                // receives (20000, 8192), then (20000, 12288).
                mProgressListener?.invoke(contentLength,mCurrentLength.toLong())
                Log.e("TAG", "$contentLength : $mCurrentLength")
                super.write(source, byteCount)
            }
        }

        //包装
        val bufferedSink: BufferedSink = Okio.buffer(forwardingSink)

        //写入
        mRequestBody.writeTo(bufferedSink)
        //必须调用flush，否则最后一部分数据可能不会被写入
        bufferedSink.flush()
    }

}
