/*
 * request_time is nullable; server_time defaults to 0 when unset.
 */
package com.global.base.json.live

data class NetCheckJson(
    var request_time: Long? = null,
    var server_time: Long = 0L
)
