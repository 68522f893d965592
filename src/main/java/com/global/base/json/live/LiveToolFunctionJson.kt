/*
 * Holds one live-room tool button as a Moshi codegen data class; every property is nullable and
 * defaults to null, so any key may be missing from the JSON.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveToolFunctionJson(
    var name : String? = null,
    var icon : String? = null,
    var url : String? = null,
    var is_show : Boolean? = null,
    var type : Int? = null,
    var rocket_info : RocketJson? = null,
    var turntable_info : TurntableInfoJson? = null,
    var from : String? = null,
    var red: Boolean? = null,
    var close_toast_flag: Boolean? = null,
    var close_toast_info: CloseToastInfoJson? = null,
    var background_color: String? = null,
    var game_id: Int? = null
)
