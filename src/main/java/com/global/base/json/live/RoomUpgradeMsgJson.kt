/*
 * Holds a level that defaults to 0 and an unlock_map that callers must pass.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoomUpgradeMsgJson(
    var level: Int = 0,
    var unlock_map: LanguageJson?
)
