/*
 * Holds a VIP level number and its level icon, both nullable.
 */
package com.global.base.json.live

data class PkVipUpdateJson(
    var level: Int? = null,
    var level_icon: String? = null
)
