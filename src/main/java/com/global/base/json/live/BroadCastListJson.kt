package com.global.base.json.live

import com.squareup.moshi.JsonClass

/**
 * Both properties default to null, so the JSON may omit either key.
 */
@JsonClass(generateAdapter = true)
data class BroadCastListJson(

    var list: ArrayList<BroadCastTopicItemJson>? = null,

    var broadcast: BroadCastTopicItemJson? = null

)
