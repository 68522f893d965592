/*
 * A named entry with url and sub_type; kind_id is non-null and defaults to 0.
 */
package com.global.base.json.live

data class KindJson(
    var name: String? = null,
    var url: String? = null,
    var sub_type: Int? = null,
    var kind_id: Int = 0
)
