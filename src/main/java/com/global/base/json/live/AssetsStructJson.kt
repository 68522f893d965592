/*
 * Holds an asset's id, type string and asset URL, all nullable.
 */
package com.global.base.json.live

data class AssetsStructJson(
    var id: Long? = null,
    var type: String? = null,
    var assets_url: String? = null
)
