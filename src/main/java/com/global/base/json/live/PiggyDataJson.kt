/*
 * Holds today's and tomorrow's coin amounts, receive status, countdown, game id, rule text and
 * open flag.
 */
package com.global.base.json.live

data class PiggyDataJson(
    var currday_receive_coin: Int? = null,
    var tomorrowday_receive_coin: Int? = null,
    var currday_receive_status: Int? = null,
    var receive_countdown: Int? = null,
    var game_id: Int? = null,
    var rule_text: String? = null,
    var is_open: Boolean? = null
)
