/*
 * Pairs a nullable show flag with a scheme string.
 */
package com.global.base.json.family

data class FamilyGuideSheetJson(
    var show: Boolean? = null,
    var scheme: String? = null
)
