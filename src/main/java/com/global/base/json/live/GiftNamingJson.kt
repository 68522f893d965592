/*
 * Moshi data class with three nullable fields, all defaulting to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GiftNamingJson(

		var mid: Int? = null,
		var avatar: String? = null,
		val name: String? = null
)
