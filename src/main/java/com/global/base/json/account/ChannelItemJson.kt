/*
 * Pairs a nullable channel id with its nullable show flag.
 */
package com.global.base.json.account

data class ChannelItemJson (
    var channel: Long? = null,
    //是否显示
    var is_show: Boolean? = null
)
