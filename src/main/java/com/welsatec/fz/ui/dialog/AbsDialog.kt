/*
 * Base DialogFragment that gives subclasses a shared loading indicator, a coroutine helper for
 * network calls, and cleanup for RxJava subscriptions. fetch runs a request off the main thread.
 * It reports timeouts and connection failures with a toast and a NetworkError event, and it
 * dismisses the loading dialog in every outcome. mContext is set in onAttach, so fetch and its
 * toasts need the fragment to be attached first. Subscriptions added with addDisposable are all
 * disposed together in onDestroy.
 */
package com.welsatec.fz.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import com.welsatec.fz.http.bean.NetworkError
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

abstract class AbsDialog : DialogFragment() {

    /**
     * Disposed in onDestroy, after which RxJava's CompositeDisposable disposes anything added to
     * it right away.
     */
    private var disposables: CompositeDisposable? = CompositeDisposable()
    /**
     * Created on first use and then reused. The isAdded checks in showLoading and dismissLoading
     * keep it from being shown twice or dismissed while not showing.
     */
    private val loadingDialog: NetworkLoadingDialog by lazy {
        NetworkLoadingDialog()
    }
    var dismissCallback: (() -> Unit)? = null

    lateinit var mContext: Context

    fun addDisposable(disposable: Disposable) {
        disposables?.add(disposable)
    }

    fun dismissLoading() {
        if (loadingDialog.isAdded) {
            loadingDialog.dismissAllowingStateLoss()
        }
    }

    /**
     * Runs [request] on the IO dispatcher. Network failures show a toast and post a
     * [NetworkError] event; a non-null result is handed to [result] after the loading
     * dialog is dismissed.
     */
    fun <T : Any> fetch(request: suspend () -> T?, result: (T) -> Unit): Job {
        // withContext yields the request's value, or null on any exception. The code after it runs
        // back on the lifecycle scope's main dispatcher, so result and dismissLoading touch the UI
        // there.
        return lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    request.invoke()
                } catch (exception: SocketTimeoutException) {
                    // The toast and the event need the main thread, so they are launched on the
                    // lifecycle scope rather than run inside the IO block.
                    lifecycleScope.launch {
                        dismissLoading()
                        Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show()
                        EventBus.getDefault().post(NetworkError())
                    }
                    null
                } catch (exception: ConnectException) {
                    lifecycleScope.launch {
                        dismissLoading()
                        Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show()
                        EventBus.getDefault().post(NetworkError())
                    }
                    null
                } catch (exception: Exception) {
                    null
                }
            }?.let {
                dismissLoading()
                result.invoke(it)
            } ?: dismissLoading()
        }
    }

    fun showLoading(cancelable: Boolean = false) {
        if (!loadingDialog.isAdded) {
            activity?.apply {
                loadingDialog.setCancelable(cancelable)
                loadingDialog.show(this.supportFragmentManager, "loading")
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables?.dispose()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val transaction: FragmentTransaction = manager.beginTransaction()
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws once the
        // host's state has been saved.
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }
}
