package com.global.live.ui.game.event

/**
 * 打开ludo页面并开始匹配
 */
data class OpenLudoTabAndMatchEvent(
    var from: String? = null
)
