package com.global.live.ui

import com.global.base.ext.mainThread
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.background.AppInstances

/**
 * New-user greeting timer of the main screen. It counts the seconds the app is used; when the
 * count reaches the next threshold it reports it (new_user_hi), keeps the answer for today and
 * waits for the next threshold the answer gives, until the server says it is finished.
 */
class RunnableSayHi(private val activity: MainActivity) : Runnable {
    override fun run() {
        if (activity.isFinishing) return
        val view = activity.window.decorView
        if (activity.curSeconds < activity.seconds) {
            activity.curSeconds++
            view.postDelayed(this, 1000)
            return
        }
        activity.baseApi.new_user_hi(activity.seconds).mainThread().subscribe({ json ->
            val prefs = AppInstances.getCommonPreference().edit()
            prefs.putString(activity.dayKey, MoshiUtils.toJSONString(json))
            if (json?.finished == true) {
                prefs.putBoolean("key_hi_is_finish", true).apply()
                return@subscribe
            }
            prefs.apply()
            val next = json?.seconds?.firstOrNull { it > activity.seconds } ?: return@subscribe
            activity.seconds = next
            view.removeCallbacks(this)
            view.postDelayed(this, 1000)
        }, { })
    }
}
