package com.global.base.json.live

import com.squareup.moshi.JsonClass

/**
 * All properties default to null, so the JSON may omit any key.
 */
@JsonClass(generateAdapter = true)
data class BroadCastListJson(

    var list: ArrayList<BroadCastTopicItemJson>? = null,

    var broadcast: BroadCastTopicItemJson? = null,

    var topic_url: String? = null

)
