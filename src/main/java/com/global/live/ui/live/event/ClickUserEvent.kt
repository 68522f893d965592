package com.global.live.ui.live.event

/**
 * A tap on a user; from tells where the tap came from (mic, contribution, online_users ...).
 */
class ClickUserEvent(val mid: Long, val from: String)
