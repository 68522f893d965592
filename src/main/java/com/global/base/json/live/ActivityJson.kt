/*
 * Holds one activity's id, title, slogan, URLs, st value, subscription flag and subscriber count,
 * all nullable.
 */
package com.global.base.json.live

data class ActivityJson(
    var aid: Long? = null,
    var title: String? = null,
    var slogan: String? = null,
    var url: String? = null,
    var link: String? = null,
    var st: Long? = null,
    var is_subscribe: Boolean? = null,
    var subscribe_cnt: Int? = null
)
