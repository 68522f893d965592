/*
 * Holds an optional ArrayList of Long values under players, defaulting to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass
import java.util.ArrayList

@JsonClass(generateAdapter = true)
data class JoinGameMemberJson(
    var players: ArrayList<Long>?=null,
)
