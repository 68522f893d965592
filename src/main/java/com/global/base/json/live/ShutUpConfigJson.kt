package com.global.base.json.live

import com.global.base.json.DialogItemJson
import com.squareup.moshi.JsonClass

/**
 * 禁言数据 配置
 */
@JsonClass(generateAdapter = true)
data class ShutUpConfigJson(
        //dialog下拉框数据
    var shut_up_type_list: List<DialogItemJson>? = null
)
