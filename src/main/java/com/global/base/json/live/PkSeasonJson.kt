/*
 * Title, title info, background url, and start and end time strings, all nullable.
 */
package com.global.base.json.live

data class PkSeasonJson(
    var title: String? = null,
    var title_info: String? = null,
    var bg_url: String? = null,
    var start_time: String? = null,
    var end_time: String? = null
)
