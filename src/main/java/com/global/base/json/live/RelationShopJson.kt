/*
 * Shop entry with name, instruction and expiry duration, each defaulting to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RelationShopJson(
    var name: String? = null,
    var instruction: String? = null,
    var expire_duration: Long? = null
)
