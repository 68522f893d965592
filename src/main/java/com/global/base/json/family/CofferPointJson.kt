/*
 * Pairs a Long coins value with a Long score; FamilyCofferJson lists these as point_list.
 */
package com.global.base.json.family

data class CofferPointJson(
    var coins: Long? = null,
    var score: Long? = null
)
