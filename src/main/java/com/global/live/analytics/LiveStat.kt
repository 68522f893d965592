/*
 * Sends live-stream analytics events through StatAnalytics under the HiyaBase live source. Every
 * event also gets "dt" and "ver" entries. Each overload passes its arguments on to the
 * context-taking function, filling in the application context where none is given.
 */
package com.global.live.analytics

import android.content.Context
import com.global.base.HiyaBase
import com.solvevio.analytics.StatAnalytics
import com.solvevio.common.base.BaseApplication

fun liveEvent(context: Context, action: String, otype: String, hashMap: MutableMap<String, out Any?> = hashMapOf<String, Any>()) {
    // callers pass maps of any value type; only the two keys below are added
    @Suppress("UNCHECKED_CAST")
    val map = hashMap as MutableMap<String, Any?>
    // The caller's map is changed in place. The default argument builds a new map on every call,
    // so that case is never shared between calls.
    map["dt"] = 0
    map["ver"] = BaseApplication.getVersionName()
    StatAnalytics.event(context, action, otype, HiyaBase.LIVE_SOURCE, map)
}

fun liveEvent(action: String, otype: String, hashMap: MutableMap<String, out Any?> = hashMapOf<String, Any>()) {
    liveEvent(BaseApplication.getAppContext(), action, otype, hashMap)
}

/**
 * JvmName is needed because on the JVM this extension has the same signature as the first
 * function: Context, String, String, Map.
 */
@JvmName("contextLiveEvent")
fun Context.liveEvent(action: String, otype: String, hashMap: MutableMap<String, out Any?> = hashMapOf<String, Any>()) {
    liveEvent(this, action, otype, hashMap)
}

/**
 * The receiver string is the action. JvmName avoids a clash with the second overload's signature.
 */
@JvmName("actionLiveEvent")
fun String.liveEvent(otype: String, hashMap: MutableMap<String, out Any?> = hashMapOf<String, Any>()) {
    liveEvent(this, otype, hashMap)
}
