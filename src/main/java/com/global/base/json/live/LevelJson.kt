/*
 * An icon and a description string, both nullable with null defaults.
 */
package com.global.base.json.live

data class LevelJson(
    var icon: String? = null,
    var description: String? = null
)
