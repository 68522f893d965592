/*
 * Retrofit interface for the private-chat endpoints. Each method POSTs a JSON body to the path
 * constant of the same name and returns an RxJava 1 Observable. Calls that return data give the
 * raw JSONObject; the rest map to EmptyData.
 */
package com.global.live.push.api

import com.solvevio.network.EmptyData
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * Private-chat sync: sessions, messages, sending and read marks. Paths: /chat/ and the method
 * name in snake case.
 */
interface ChatSyncService {
    /**
     * These are constants so the annotation paths are compile-time strings. The leading slash
     * makes Retrofit resolve each path from the host root, dropping any path in the base URL.
     */
    companion object {
        const val session = "/chat/session"
        const val message = "/chat/message"
        const val send = "/chat/send"
        const val read = "/chat/read"
        const val readBulk = "/chat/read_bulk"
        const val deleteMessage = "/chat/delete_message"
        const val deleteSession = "/chat/delete_session"
        const val deleteSessions = "/chat/delete_sessions"
        const val cleanMessages = "/chat/clean_messages"
        const val top = "/chat/top"
        const val groupTop = "/chat/group_top"
        const val hideMsg = "/chat/hide_msg"
    }

    /**
     * Sessions changed since the last sync.
     */
    @POST(session)
    fun session(@Body body: JSONObject): Observable<JSONObject>

    /**
     * Messages of one session in an id range.
     */
    @POST(message)
    fun message(@Body body: JSONObject): Observable<JSONObject>

    /**
     * Unlike the other writes, the answer is read as JSON rather than EmptyData.
     */
    @POST(send)
    fun send(@Body body: JSONObject): Observable<JSONObject>

    /**
     * The read marks, deletions, pinning and hiding below all answer EmptyData, so callers learn
     * only whether the call succeeded.
     */
    @POST(read)
    fun read(@Body body: JSONObject): Observable<EmptyData>

    @POST(readBulk)
    fun readBulk(@Body body: JSONObject): Observable<EmptyData>

    @POST(deleteMessage)
    fun deleteMessage(@Body body: JSONObject): Observable<EmptyData>

    @POST(deleteSession)
    fun deleteSession(@Body body: JSONObject): Observable<EmptyData>

    @POST(deleteSessions)
    fun deleteSessions(@Body body: JSONObject): Observable<EmptyData>

    @POST(cleanMessages)
    fun cleanMessages(@Body body: JSONObject): Observable<EmptyData>

    @POST(top)
    fun top(@Body body: JSONObject): Observable<EmptyData>

    @POST(groupTop)
    fun groupTop(@Body body: JSONObject): Observable<EmptyData>

    @POST(hideMsg)
    fun hideMsg(@Body body: JSONObject): Observable<EmptyData>
}
