/*
 * Wraps one nullable is_official_room flag, which stays null when the field is omitted.
 */
package com.global.base.json.game

data class IsOfficeGameJson(
    var is_official_room: Boolean? = null
)
