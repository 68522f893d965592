/*
 * Wraps a mutable list of RecAttJson entries, which is null when absent.
 */
package com.global.base.json

data class RecAttListJson(
    var list: ArrayList<RecAttJson>? = null
)
