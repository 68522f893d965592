/*
 * Wraps a nullable list of background cover entries.
 */
package com.global.base.json.live

data class BgCoverGroupJson(
    var list: List<BgCoverJson>? = null
)
