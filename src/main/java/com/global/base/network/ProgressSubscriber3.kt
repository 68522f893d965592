package com.global.base.network

import android.content.Context
import com.global.base.utils.ToastUtil
import com.global.live.widget.Loading
import com.solvevio.network.ClientErrorException
import rx.Subscriber

/**
 * Subscriber that shows the loading indicator on context while the request runs (when showDialog
 * is set) and hands the result to the callbacks. A refusal from the server (ClientErrorException)
 * shows its message as a toast, also when onError handles it; any other error does so only without
 * an onError. cancelable says whether the user may close the indicator; Loading offers no such
 * choice, so it is kept only for the callers.
 */
class ProgressSubscriber3<T>(
    private val context: Context?,
    private val showDialog: Boolean,
    @Suppress("unused") private val cancelable: Boolean,
    private val onNext: (T) -> Unit,
    private val onError: ((Throwable) -> Unit)? = null,
    private val onCompleted: (() -> Unit)? = null
) : Subscriber<T>() {

    override fun onStart() {
        if (showDialog && context != null) {
            Loading.showLoading(context)
        }
    }

    override fun onNext(t: T) {
        dismiss()
        onNext.invoke(t)
    }

    override fun onError(e: Throwable) {
        dismiss()
        val handler = onError
        if (handler == null || e is ClientErrorException) ToastUtil.showLENGTH_SHORT(e)
        handler?.invoke(e)
    }

    override fun onCompleted() {
        dismiss()
        onCompleted?.invoke()
    }

    private fun dismiss() {
        if (showDialog && context != null) {
            Loading.dismiss(context)
        }
    }
}
