/*
 * Base DialogFragment that runs suspend requests on the IO dispatcher and hands non-null results
 * back on the fragment's lifecycleScope, sharing one loading spinner between showLoading and
 * fetch. The context captured in onAttach feeds the error toast, Rx disposables gathered through
 * addDisposable are released together in onDestroy, and dismissCallback fires after each
 * dismissal.
 */
package com.welsatec.coolfun.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.welsatec.coolfun.http.bean.NetworkError
import widget.LoadingDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

abstract class AbsDialog : DialogFragment() {

    /**
     * Assigned in onAttach; reading it earlier throws UninitializedPropertyAccessException, so
     * fetch's error path needs the fragment attached.
     */
    lateinit var mContext: Context

    private var disposables: CompositeDisposable? = CompositeDisposable()

    /**
     * One lazily created spinner is reused, so the isAdded checks keep it from being added twice
     * or dismissed when not shown.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog()
    }

    private fun dismissLoadingDialog() {
        if (loadingDialog.isAdded) loadingDialog.dismissAllowingStateLoss()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun showLoading(cancelable: Boolean = false) {
        if (!loadingDialog.isAdded && activity != null) {
            loadingDialog.isCancelable = cancelable
            loadingDialog.show(
                activity!!.supportFragmentManager,
                "loading"
            )
        }
    }

    @Suppress("unused")
    fun addDisposable(disposable: Disposable) {
        disposables?.add(disposable)
    }

    fun <T : Any> fetch(
        request: suspend () -> T?,
        result: T.() -> Unit
    ) = lifecycleScope.launch {
        // Timeouts and refused connections dismiss the spinner, show a toast and post NetworkError
        // from a new lifecycleScope coroutine; any other exception just yields null, so result is
        // skipped with no message.
        val data = withContext(Dispatchers.IO) {
            try {
                request()
            } catch (e: SocketTimeoutException) {
                lifecycleScope.launch {
                    dismissLoadingDialog()
                    Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show()
                    EventBus.getDefault().post(NetworkError())
                }
                null
            } catch (e: ConnectException) {
                lifecycleScope.launch {
                    dismissLoadingDialog()
                    Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show()
                    EventBus.getDefault().post(NetworkError())
                }
                null
            } catch (e: Exception) {
                null
            }
        }
        // Reached after success and caught failures alike, so the spinner closes once the request
        // ends.
        dismissLoadingDialog()
        data?.let {
            result(it)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ColorDrawable(0) is fully transparent, so only the dialog's own layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables?.dispose()
    }

    var dismissCallback: (() -> Unit)? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Commits with state loss allowed, so showing after onSaveInstanceState doesn't throw.
        manager.beginTransaction().apply {
            add(this@AbsDialog, tag)
            commitAllowingStateLoss()
        }
    }

}
