/*
 * Runs a once-per-second loop on the main screen. Each run advances activity.curSeconds and
 * reposts itself on the tab layout after 1000 ms. When that counter equals the target
 * activity.seconds, it reports the second through new_user_hi. The response's seconds list acts as
 * a schedule of later targets: the first answer is kept as activity.data and in the common
 * preferences under activity.dayKey, and later answers instead consume entries from that cached
 * copy. Pending posts are removed from the tab layout once the cached list is empty.
 */
package com.global.live.ui

import com.global.base.ext.isNNNEmpty
import com.global.base.ext.thanZero
import com.global.base.json.live.SayHiJson
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.google.android.material.tabs.TabLayout
import com.xl.basic.coreutils.log.XLLog
import rx.functions.Action1

class SayHiRunnable(val activity: MainActivity) : Runnable {

    override fun run() {
        XLLog.d("runnableSayHi", "${activity.seconds}" + "--" + "${activity.curSeconds}")
        // A request is sent only on the tick where the counter equals the target. For example,
        // with seconds 30 and curSeconds 28, ticks 28 and 29 only count and tick 30 sends
        // new_user_hi(30).
        if (activity.seconds == activity.curSeconds) {
            activity.baseApi.new_user_hi(activity.seconds)
                    .subscribe(Action1<SayHiJson> { json ->
                        XLLog.d("runnableSayHi", "66666--" + json.seconds)
                        // A null finished value is stored as false.
                        AppInstances.getCommonPreference().edit()
                                .putBoolean("key_hi_is_finish", json.finished ?: false).apply()
                        // With no cached data, the server's list becomes the schedule. Once data
                        // exists, later server lists are ignored apart from finished, and the
                        // cached list is consumed instead.
                        if (activity.data.isNullOrEmpty()) {
                            XLLog.d("runnableSayHi", "data--" + activity.data)
                            if (json.seconds.isNNNEmpty()) {
                                // For example, list [30, 60] with curSeconds 30 drops 30 and
                                // targets 60. List [45, 60] targets 45 and drops nothing.
                                if ((json.seconds?.get(0) ?: 0) == activity.curSeconds) {
                                    // the current second has been reached, drop it and move to the next one
                                    if (json.seconds.isNNNEmpty()) {
                                        json.seconds?.removeAt(0)
                                    }
                                    if (json.seconds.isNNNEmpty()) {
                                        activity.seconds = json.seconds?.get(0) ?: 0
                                    }
                                } else if (json.seconds.isNNNEmpty()) {
                                    activity.seconds = json.seconds?.get(0) ?: 0
                                }
                            }
                            XLLog.d("runnableSayHi", "seconds--" + activity.seconds)
                            // The server answer, possibly missing its first entry, is kept both in
                            // memory and in the preference for dayKey.
                            activity.data = MoshiUtils.toJSONString(json)
                            AppInstances.getCommonPreference().edit()
                                    .putString(activity.dayKey, MoshiUtils.toJSONString(json)).apply()
                        } else {
                            // The head of the cached list is the second just reported, so it is
                            // removed and the next entry becomes the target. If the list is now
                            // empty, the target stays unchanged.
                            val cached = MoshiUtils.parseObject(activity.data!!, SayHiJson::class.java)
                            if (cached?.seconds?.size.thanZero()) {
                                cached?.seconds?.removeAt(0)
                                if (cached?.seconds?.size.thanZero()) {
                                    activity.seconds = cached?.seconds?.get(0) ?: 0
                                }
                            }
                            activity.data = MoshiUtils.toJSONString(cached)
                            AppInstances.getCommonPreference().edit()
                                    .putString(activity.dayKey, activity.data).apply()
                            XLLog.d("runnableSayHi", "secondsssss--" + activity.seconds + " -- " + activity.data)
                        }
                        // Both branches reassigned data, so this parse reflects the schedule after
                        // this tick's removal.
                        val current = MoshiUtils.parseObject(activity.data!!, SayHiJson::class.java)
                        if (current?.seconds.isNullOrEmpty()) {
                            activity.findViewById<TabLayout>(R.id.tabLayout).removeCallbacks(this)
                        }
                    }, Action1<Throwable> {
                        // The counter passes the failed target, so the target moves to a second
                        // still ahead of the counter and that tick sends the request again.
                        activity.seconds = activity.curSeconds + 1
                        ignoreError(it)
                    })
        }
        // Every tick advances the counter, whether or not a request was sent.
        activity.curSeconds++
        activity.findViewById<TabLayout>(R.id.tabLayout).postDelayed(this, 1000)
    }

    /**
     * Errors are swallowed here; the only retry comes from the target reset in the error callback.
     */
    private fun ignoreError(it: Throwable?) {
    }
}
