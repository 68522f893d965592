/*
 * Describes one PK seat; Moshi generates its JSON adapter from this class.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PkSeatJson(
    var location: Int? = null,
    var pk_team: Int? = null,
    var mid: Long? = null,
    var score: Long? = null
)
