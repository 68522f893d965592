/*
 * A page of FamilHomeItemJson in medal_list, with more defaulting to false and offset to 0.
 */
package com.global.base.json.family

data class FamilyMediaJson(
    var medal_list: List<FamilHomeItemJson>? = null,
    var more: Boolean = false,
    var offset: Long = 0
)
