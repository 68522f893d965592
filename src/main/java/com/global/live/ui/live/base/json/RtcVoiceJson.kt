/*
 * Mutable data holder for a volume and a time, both nullable.
 */
package com.global.live.ui.live.base.json

data class RtcVoiceJson(
    var volume: Int? = null,
    var time: Int? = null
)
