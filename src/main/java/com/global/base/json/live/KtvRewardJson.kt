/*
 * An icon and a tag string, both nullable with null defaults.
 */
package com.global.base.json.live

data class KtvRewardJson(
    var icon: String? = null,
    var tag: String? = null
)
