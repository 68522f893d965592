package com.global.base.json.live

import com.global.base.json.img.URLStruct
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChatGroupJson(
    var group_id: Long? = null,
    var family_id: Long? = null,
    var show_id: String? = null,
    var mid: Long? = null,
    var name: String? = null,
    var desc: String? = null,
    var cover: URLStruct? = null,
    var area_code: Int? = null,
    var max_user_cnt: Int? = null,
    var cur_user_cnt: Int? = null,
    var max_manage_cnt: Int? = null,
    var cur_manage_cnt: Int? = null,
    var mute: Int? = null,
    var gmsg_setting: Int? = null,
    var ct: Long? = null
)
