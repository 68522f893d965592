package com.global.live.ui.user.event

/**
 * The user id was blocked (isBlock) or unblocked; position is its row in the list it was opened
 * from (header rows counted).
 */
class UserBlockEvent(val position: Int, val id: Long?, val isBlock: Boolean)
