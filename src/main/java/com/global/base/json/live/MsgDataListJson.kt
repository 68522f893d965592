/*
 * Moshi-read wrapper around a nullable list of MsgDataRootJson.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MsgDataListJson(
    var list: List<MsgDataRootJson>? = null
)
