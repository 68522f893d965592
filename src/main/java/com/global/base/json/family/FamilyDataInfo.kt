/*
 * Pairs a mes string with an Int type that defaults to 0.
 */
package com.global.base.json.family

data class FamilyDataInfo(
    var mes: String? = null,
    var type: Int = 0
)
