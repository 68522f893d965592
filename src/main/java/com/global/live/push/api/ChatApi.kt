/*
 * Sends three chat requests: each method packs its arguments into a JSONObject body and returns
 * the Observable from the matching ChatSyncService method.
 */
package com.global.live.push.api

import com.solvevio.network.EmptyData
import com.solvevio.network.HttpEngine2
import org.json.JSONObject
import rx.Observable

class ChatApi {

    /**
     * Created on first use and then shared by all three methods.
     */
    private val liveService by lazy {
        HttpEngine2.createAPI(ChatSyncService::class.java)
    }

    fun top(action: Int, session_id: Long?, t_mid: Long?): Observable<EmptyData> {
        val jo = JSONObject()
        jo.put("action", action)
        // org.json drops a key whose value is null, so a null id is left out of the body.
        jo.put("session_id", session_id)
        jo.put("t_mid", t_mid)
        return liveService.top(jo)
    }

    fun groupTop(action: Int, group_id: Long?): Observable<EmptyData> {
        val jo = JSONObject()
        jo.put("action", action)
        jo.put("group_id", group_id)
        return liveService.groupTop(jo)
    }

    fun hideMsg(msg_id: Long, group_id: Long?): Observable<EmptyData> {
        val jo = JSONObject()
        jo.put("msg_id", msg_id)
        jo.put("group_id", group_id)
        return liveService.hideMsg(jo)
    }
}
