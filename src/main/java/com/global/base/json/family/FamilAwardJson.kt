/*
 * Holds a title, a show flag and a list of FamilyAwardItemJson entries.
 */
package com.global.base.json.family

data class FamilAwardJson(
    var title: String? = null,
    var list: List<FamilyAwardItemJson>? = null,
    var show: Boolean? = null
)
