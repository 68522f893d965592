/*
 * Wraps the BaseService endpoints for account binding, reports, stealth and new-user greeting
 * settings. Each method packs its arguments into a JSONObject under the field names the server
 * expects, then returns the service's Rx Observable unchanged. No response handling, retry or
 * threading happens here. All methods share one lazily created service instance.
 */
package com.global.live.api.live

import com.global.base.ext.isNNNEmpty
import com.global.base.json.ClosePageJson
import com.global.base.json.EmptyJson
import com.global.base.json.PrivilegeSettingJson
import com.global.base.json.game.WhiteListJson
import com.global.base.json.live.SayHiJson
import com.global.base.json.live.StatusJson
import com.solvevio.network.HttpEngine2
import org.json.JSONObject
import rx.Observable

class BaseApi {

    /**
     * Built by HttpEngine2 on the first call to any method. Kotlin's default lazy is synchronized,
     * so concurrent first calls still get a single instance.
     */
    private val baseService by lazy {
        HttpEngine2.createAPI(BaseService::class.java)
    }


    /**
     * Sends the FCM token under the key fcm. Unlike the other calls, the reply is typed as a plain
     * String rather than a JSON model.
     */
    fun bindToken(fcm: String): Observable<String> {
        val json = JSONObject().apply {
            put("fcm", fcm)
        }
        return baseService.bindToken(json)
    }


    /**
     * Song and lyric contents are put as the strings given; no encoding, trimming or size check is
     * done here.
     */
    fun uploadSong(
        name: String,
        author: String,
        song_data: String,
        lrc_data: String
    ): Observable<EmptyJson> {
        val json = JSONObject().apply {
            put("name", name)
            put("author", author)
            put("song_data", song_data)
            put("lrc_data", lrc_data)
        }
        return baseService.uploadSong(json)
    }


    /**
     * 配置资源下载上报
     */
    fun configReport(path: String): Observable<EmptyJson> {
        val json = JSONObject().apply {
            put("path", path)
        }
        return baseService.configReport(json)
    }


    /**
     * 上报adjust
     */
    fun adjustCallback(jsonObject: JSONObject): Observable<EmptyJson> {
        return baseService.adjustCallback(jsonObject)
    }


    /**
     * 关闭页面上报
     */
    fun liveClosePage(page_url: String): Observable<ClosePageJson> {
        val json = JSONObject().apply {
            put("page_url", page_url)
        }
        return baseService.liveClosePage(json)
    }


    /**
     * 指纹上报，只提交非空字段
     */
    fun liveFingerprint(h_td_black_box: String? = null, h_gee_token: String? = null): Observable<EmptyJson> {
        val json = JSONObject().apply {
            // Each key is added only when isNNNEmpty accepts its value. With both parameters left
            // at their defaults, the body is an empty object.
            if (isNNNEmpty(h_td_black_box)) {
                put("h_td_black_box", h_td_black_box)
            }
            if (isNNNEmpty(h_gee_token)) {
                put("h_gee_token", h_gee_token)
            }
        }
        return baseService.liveFingerprint(json)
    }

    /**
     * 白名单配置
     */
    fun get_is_misc_white_mid(type: Int?, table: Int?): Observable<PrivilegeSettingJson> {
        // Android's JSONObject.put removes the key when the value is null. So a null type or table
        // leaves that field out of the body rather than sending a null.
        val json = JSONObject().apply {
            put("type", type)
            put("table", table)
        }
        return baseService.get_is_misc_white_mid(json)
    }

    /**
     * 获取隐身
     */
    fun get_stealth_status(): Observable<StatusJson> {
        // The call takes no arguments, so the body is an empty object. get_external_code and
        // is_whitelist_user follow the same pattern.
        val json = JSONObject()
        return baseService.get_stealth_status(json)
    }


    /**
     * 获取外网唯一码
     */
    fun get_external_code(): Observable<StatusJson> {
        val json = JSONObject()
        return baseService.get_external_code(json)
    }

    /**
     * 新手打招呼配置
     * set_hi_switch 0 开关关 1 开关开
     */
    fun new_user_hi_config(set_hi_switch: Int): Observable<EmptyJson> {
        val json = JSONObject().apply {
            put("set_hi_switch", set_hi_switch)
        }
        return baseService.new_user_hi_config(json)
    }

    /**
     * 新手打招呼
     * second 秒
     */
    fun new_user_hi(second: Int): Observable<SayHiJson> {
        val json = JSONObject().apply {
            put("second", second)
        }
        return baseService.new_user_hi(json)
    }


    /**
     * 设置隐身
     * status 设置状态 0=关 1=开
     */
    fun update_stealth_status(status: Int?): Observable<EmptyJson> {
        // Per the note above, status is 0 or 1. A null status drops the key, as with
        // get_is_misc_white_mid.
        val json = JSONObject().apply {
            put("status", status)
        }
        return baseService.update_stealth_status(json)
    }

    /**
     *  登录问题上报
     */
    fun login_feedback(remark: String?, prove_img: Long?): Observable<EmptyJson> {
        // The report fields are nested one level down under a content key. prove_img is put as its
        // toString form, so the server gets a string rather than a number.
        val content = JSONObject().apply {
            put("remark", remark)
            put("prove_img", prove_img.toString())
        }
        val json = JSONObject().apply {
            put("content", content)
        }
        return baseService.login_feedback(json)
    }

    fun is_whitelist_user(): Observable<WhiteListJson> {
        val json = JSONObject()
        return baseService.is_whitelist_user(json)
    }
}
