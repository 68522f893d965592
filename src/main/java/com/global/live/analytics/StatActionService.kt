/*
 * Retrofit service with two POST endpoints, each sending a JSONObject body and returning an RxJava
 * 1 Observable that carries no response value.
 */
package com.global.live.analytics

import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

interface StatActionService {
    companion object {
        const val StatCheck = "/stat/check"
        const val StatAction = "/stat/action"
    }

    @POST(StatCheck)
    fun check(@Body jsonObject: JSONObject): Observable<Void>

    @POST(StatAction)
    fun action(@Body jsonObject: JSONObject): Observable<Void>
}
