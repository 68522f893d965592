/*
 * Holds an optional list of Int seconds and an optional finished flag.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SayHiJson(

		var seconds : ArrayList<Int>? = null,
		var finished: Boolean? = null

)
