package com.global.live.analytics

import com.solvevio.analytics.sync.StatSync
import com.solvevio.network.HttpEngine2
import org.json.JSONArray
import org.json.JSONObject

/**
 * Posts batches of analytics events to the stat endpoint. A failed batch is dropped.
 */
class RemotePushAdapter : StatSync.RemoteSyncAdapter {

    override fun sync(events: JSONArray) {
        val body = JSONObject()
        body.put("list", events)
        HttpEngine2.createAPI(StatActionService::class.java)
            .action(body)
            .subscribe({}, { it.printStackTrace() })
    }
}
