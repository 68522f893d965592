/*
 * Holds a medal's name, icon, ct string and season number.
 */
package com.global.base.json.family

data class FamilyMedalJson(
    var name: String? = null,
    var icon: String? = null,
    var ct: String? = null,
    var season: Int? = null
)
