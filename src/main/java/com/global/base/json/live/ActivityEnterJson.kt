/*
 * Holds an entry's icon, scheme string, status and count, all nullable.
 */
package com.global.base.json.live

data class ActivityEnterJson(
    var icon: String? = null,
    var scheme: String? = null,
    var status: Int? = null,
    var count: Int? = null
)
