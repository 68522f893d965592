package com.solvevio.analytics

import android.content.Context
import com.solvevio.analytics.sync.StatSync
import org.json.JSONObject

object StatAnalytics {

    /**
     * Records one event: what was done (action) to what (otype), by which module (src), with its
     * parameters. Events are sent in batches by StatSync.
     */
    @JvmStatic
    fun event(context: Context?, action: String, otype: String, src: String, params: Map<String, Any?>?) {
        val event = JSONObject()
        event.put("action", action)
        event.put("otype", otype)
        event.put("src", src)
        event.put("ct", System.currentTimeMillis())
        event.put("data", JSONObject(params ?: emptyMap<String, Any?>()))
        StatSync.getInstance().add(event)
    }
}
