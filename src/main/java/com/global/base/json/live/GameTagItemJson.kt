/*
 * Describes one game tag entry; each field is optional and defaults to null.
 */
package com.global.base.json.live

data class GameTagItemJson(
    var tag: String? = null,
    var name: String? = null,
    var icon: String? = null,
    var type: Int? = null
)
