/*
 * Turns a tapped push notification's JSON payload into navigation. openMessage clears the app's
 * notifications. It then either passes the payload to openUrl with the activity AnalyticManager
 * holds or, when there is none, starts SplashActivity with the payload under "content". That is
 * the same key PushClickReceiver reads.
 */
package com.global.live.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.global.live.analytics.liveEvent
import com.global.live.ui.SplashActivity
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.AnalyticManager
import org.json.JSONException
import org.json.JSONObject

object OpenPushMessage {
    fun openMessage(context: Context, extra: String?) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        if (AnalyticManager.activity != null) {
            openUrl(AnalyticManager.activity, extra)
        } else {
            val launch = Intent(context, SplashActivity::class.java)
            launch.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            launch.putExtra("content", extra)
            context.startActivity(launch)
        }
    }

    fun openUrl(context: Context, extra: String?) {
        try {
            // A null payload returns at once. Malformed JSON is caught below, so neither the click
            // event nor the navigation happens. A missing "url" gives an empty string from
            // optString.
            val obj = JSONObject(extra ?: return)
            val url = obj.optString("url")
            val map = HashMap<String, Any?>()
            val it: Iterator<String> = obj.keys()
            while (it.hasNext()) {
                val key = it.next()
                val value = obj.opt(key)
                map[key] = value
            }
            // Every top-level payload field, including "url", goes into the event map unchanged.
            liveEvent(context, "click", "hiya_push", map)
            SchemeUtils.openActivityByUrl(context, url, "", "", null, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
