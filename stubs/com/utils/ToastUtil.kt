// Stand-in for the unpublished com.utils library: toasts of string resources on the main thread.
package com.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.solvevio.common.base.BaseApplication

object ToastUtil {
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun showLENGTH_SHORT(resId: Int) = show(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showLENGTH_LONG(resId: Int) = show(resId, Toast.LENGTH_LONG)

    private fun show(resId: Int, duration: Int) {
        main.post { Toast.makeText(BaseApplication.getAppContext(), resId, duration).show() }
    }
}
