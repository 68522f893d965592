/*
 * Maps each string key to a list of level animation entries.
 */
package com.global.base.json.live

data class PkAnimJson(
    var map: Map<String, ArrayList<PkAnimItemJson>>? = null
)
