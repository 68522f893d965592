/*
 * Holds red packet details, a result object and the more and offset paging values.
 */
package com.global.base.json.live

data class RedPacketInfoJson(
    var red_packet_info: RedPacketJson? = null,
    var result: RedPacketResultJson? = null,
    var more: Int? = null,
    var offset: String? = null
)
