/*
 * Every show variant first resolves its text, from a CharSequence, a string resource or a
 * throwable's message, then passes it to show, which builds the toast with the given duration and
 * gravity on the main thread. isShowToast keeps one shared timestamp for callers that want to
 * throttle repeats; show itself never consults it.
 */
package com.global.base.utils

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import com.global.base.R
import com.solvevio.common.base.BaseApplication

/**
 * Shows toasts on the application context from any thread. A null or empty text shows nothing.
 */
object ToastUtil {

    /**
     * Bound to the main looper so toasts requested from worker threads run where Toast can be
     * created.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Shared by every caller of isShowToast, whatever the toast, so one true result holds back all
     * callers for their intervals.
     */
    private var lastShowTime = 0L

    private fun show(text: CharSequence?, duration: Int, center: Boolean) {
        if (text.isNullOrEmpty()) return
        val action = Runnable {
            val toast = Toast.makeText(BaseApplication.getAppContext(), text, duration)
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0)
            }
            toast.show()
        }
        // On the main thread the toast shows at once; elsewhere it is queued on mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) action.run() else mainHandler.post(action)
    }

    /**
     * Resolves in the app's current configuration; an unknown id throws
     * Resources.NotFoundException.
     */
    private fun text(resId: Int): String = BaseApplication.getAppContext().getString(resId)

    /**
     * The throwable's message, or the generic network failure text when it has none.
     */
    @JvmStatic
    fun convertExceptionMessage2(throwable: Throwable?): String {
        val message = throwable?.message
        return if (message.isNullOrEmpty()) text(R.string.Network_request_failed) else message
    }

    /**
     * True when at least intervalMillis passed since the last time this returned true, so a
     * repeated toast is not shown again within that window.
     */
    @JvmStatic
    fun isShowToast(intervalMillis: Long): Boolean {
        val now = System.currentTimeMillis()
        // With intervalMillis 2000, calls at 0 ms and 1500 ms give true then false; the false call
        // leaves lastShowTime alone, so a call at 2100 ms gives true.
        if (now - lastShowTime < intervalMillis) return false
        lastShowTime = now
        return true
    }

    @JvmStatic
    fun showLENGTH_SHORT(text: CharSequence?) = show(text, Toast.LENGTH_SHORT, false)

    @JvmStatic
    fun showLENGTH_SHORT(resId: Int) = show(text(resId), Toast.LENGTH_SHORT, false)

    @JvmStatic
    fun showLENGTH_SHORT(throwable: Throwable?) = show(convertExceptionMessage2(throwable), Toast.LENGTH_SHORT, false)

    @JvmStatic
    fun showLENGTH_LONG(text: CharSequence?) = show(text, Toast.LENGTH_LONG, false)

    @JvmStatic
    fun showLENGTH_LONG(resId: Int) = show(text(resId), Toast.LENGTH_LONG, false)

    @JvmStatic
    fun showLENGTH_LONG(throwable: Throwable?) = show(convertExceptionMessage2(throwable), Toast.LENGTH_LONG, false)

    @JvmStatic
    fun showLENGTH_SHORT_CENTER(text: CharSequence?) = show(text, Toast.LENGTH_SHORT, true)

    @JvmStatic
    fun showLENGTH_SHORT_CENTER(resId: Int) = show(text(resId), Toast.LENGTH_SHORT, true)

    @JvmStatic
    fun showLENGTH_SHORT_CENTER(throwable: Throwable?) = show(convertExceptionMessage2(throwable), Toast.LENGTH_SHORT, true)

    @JvmStatic
    fun showLENGTH_LONG_CENTER(text: CharSequence?) = show(text, Toast.LENGTH_LONG, true)

    @JvmStatic
    fun showLENGTH_LONG_CENTER(resId: Int) = show(text(resId), Toast.LENGTH_LONG, true)

    @JvmStatic
    fun showLENGTH_LONG_CENTER(throwable: Throwable?) = show(convertExceptionMessage2(throwable), Toast.LENGTH_LONG, true)

    @JvmStatic
    fun showLENGTH_SHORT_NETWORK_FALED() = showLENGTH_SHORT(R.string.Network_request_failed)
}
