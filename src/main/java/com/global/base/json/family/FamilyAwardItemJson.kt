/*
 * Pairs a name with a cover string; FamilAwardJson holds a list of these.
 */
package com.global.base.json.family

data class FamilyAwardItemJson(
    var name: String? = null,
    var cover: String? = null
)
