/*
 * Holds a list of onlooker entries together with offset, more and broadcast values decoded from
 * JSON; offset defaults to -1.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OnlookersListJson(
    var list: ArrayList<OnlookerItemJson>?,
    var offset: Int = -1,
    var more: Boolean = false,
    var broadcast: BroadCastTopicItemJson? = null
)
