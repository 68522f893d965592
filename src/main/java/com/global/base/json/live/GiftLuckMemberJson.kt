package com.global.base.json.live

/**
 * Holds a nullable, mutable list of Long values under lucky_stars, defaulting to null.
 */
data class GiftLuckMemberJson (
    var lucky_stars: ArrayList<Long>? = null
)
