/*
 * Holds a nullable role and url pair, both defaulting to null.
 */
package com.global.base.json.live

data class MeConfigJson(
    var role: String? = null,
    var url: String? = null,
) {
}
