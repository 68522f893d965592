package com.global.live.analytics

import android.content.Context
import com.global.base.HiyaBase
import com.solvevio.analytics.StatAnalytics
import com.solvevio.common.base.BaseApplication

/**
 * Writes "dt" and "ver" into the caller's map, overwriting those keys; the default map is new per
 * call.
 */
fun liveEvent(context: Context, action: String, otype: String, hashMap: HashMap<String, Any> = hashMapOf()) {
    hashMap["dt"] = 0
    hashMap["ver"] = BaseApplication.getVersionName()
    StatAnalytics.event(context, action, otype, HiyaBase.LIVE_SOURCE, hashMap)
}

fun liveEvent(action: String, otype: String, hashMap: HashMap<String, Any> = hashMapOf()) {
    hashMap["dt"] = 0
    hashMap["ver"] = BaseApplication.getVersionName()
    StatAnalytics.event(BaseApplication.getAppContext(), action, otype, HiyaBase.LIVE_SOURCE, hashMap)
}
