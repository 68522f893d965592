/*
 * Declares the Retrofit POST endpoints that BaseApi calls. Each takes the whole request as a
 * JSONObject body and returns an Rx Observable of the reply type. Some paths are string literals
 * inside the annotation; others refer to the companion constants. Annotation arguments must be
 * compile-time constants, which is why those are const val.
 */
package com.global.live.api.live

import com.global.base.json.ClosePageJson
import com.global.base.json.EmptyJson
import com.global.base.json.PrivilegeSettingJson
import com.global.base.json.game.WhiteListJson
import com.global.base.json.live.SayHiJson
import com.global.base.json.live.StatusJson
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

interface BaseService {


    /**
     * 绑定fcm
     */
    @POST("/bind/bind_token")
    fun bindToken(@Body json: JSONObject):
            Observable<String>


    /**
     * 上传歌曲
     */
    @POST("/live/song/upload_song")
    fun uploadSong(@Body json: JSONObject): Observable<EmptyJson>


    /**
     * 配置资源下载上报
     */
    @POST("/live/config/report")
    fun configReport(@Body json: JSONObject): Observable<EmptyJson>

    /**
     * 关闭页面上报
     */
    @POST("/live/misc/close_page")
    fun liveClosePage(@Body json: JSONObject): Observable<ClosePageJson>


    /**
     * 指纹上报
     */
    @POST("/live/account/fingerprint")
    fun liveFingerprint(@Body json: JSONObject): Observable<EmptyJson>

    /**
     * 上报adjust回调
     */
    @POST("/live/misc/common_invite_code_call_back")
    fun adjustCallback(@Body json: JSONObject): Observable<EmptyJson>

    /**
     * 登录问题上报
     */
    @POST(login_feedback)
    fun login_feedback(@Body json: JSONObject): Observable<EmptyJson>


    /**
     * 隐身
     */
    @POST(get_stealth_status)
    fun get_stealth_status(@Body json: JSONObject): Observable<StatusJson>

    /**
     * Sets the state that get_stealth_status reads. Its body carries the single status field built
     * in BaseApi.update_stealth_status.
     */
    @POST(update_stealth_status)
    fun update_stealth_status(@Body json: JSONObject): Observable<EmptyJson>


    /**
     * 新手打招呼配置
     */
    @POST(new_user_hi_config)
    fun new_user_hi_config(@Body json: JSONObject): Observable<EmptyJson>

    /**
     * 新手打招呼
     */
    @POST(new_user_hi)
    fun new_user_hi(@Body json: JSONObject): Observable<SayHiJson>


    /**
     * The literal here has the same text as the get_is_misc_white_mid constant below.
     */
    @POST("/live/misc/get_is_misc_white_mid")
    fun get_is_misc_white_mid(@Body json: JSONObject): Observable<PrivilegeSettingJson>

    /**
     * 外网唯一码
     */
    @POST(get_external_code)
    fun get_external_code(@Body json: JSONObject): Observable<StatusJson>

    /**
     * 是否白名单用户
     */
    @POST(is_whitelist_user)
    fun is_whitelist_user(@Body body: JSONObject): Observable<WhiteListJson>

    /**
     * Retrofit resolves a path starting with a slash from the host root. A path without one is
     * resolved against the base URL's own path, so the two forms reach the same URL only when the
     * base URL has no path.
     */
    companion object {
        const val get_external_code = "live/game/get_external_code"
        const val is_whitelist_user = "/live/game/is_whitelist_user"
        const val new_user_hi = "/live/account/new_user_hi"
        const val new_user_hi_config = "/live/account/new_user_hi_config"
        const val login_feedback = "/live/misc/login_feedback "
        const val get_stealth_status = "/live/misc/get_stealth_status"
        const val get_is_misc_white_mid = "/live/misc/get_is_misc_white_mid"
        const val update_stealth_status = "/live/misc/update_stealth_status"
    }
}
