/*
 * Holds an optional action number and optional JoinGameMemberJson, both defaulting to null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JoinGameJson(
    var action: Int?=null,

    var data: JoinGameMemberJson?= null
)
