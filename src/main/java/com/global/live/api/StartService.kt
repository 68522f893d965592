package com.global.live.api

import com.global.base.json.live.LiveStartConfigJson
import com.global.live.api.live.LiveServer
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * The start-up configuration request made before the main screen.
 */
interface StartService {

    @POST(LiveServer.roomStartConfig)
    fun roomStartConfig(@Body body: JSONObject): Observable<LiveStartConfigJson>
}
