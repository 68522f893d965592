package com.global.live.ui.live.event

/**
 * Asks the room to open the gift panel for mid, with gift_id preselected when not 0 and
 * toMemberIds as the receivers to select.
 */
class ClickUserGiftEvent(
    val mid: Long,
    val from: String,
    val gift_id: Long = 0L,
    toMemberIds: ArrayList<Long>? = null
) {
    val midList: ArrayList<Long> = toMemberIds ?: ArrayList()
}
