/*
 * Pairs a label text, empty by default, with a selected flag, false by default.
 */
package com.global.base.json.live

data class FamilylabelItemJson(
    var mes: String = "",
    var select: Boolean = false
)
