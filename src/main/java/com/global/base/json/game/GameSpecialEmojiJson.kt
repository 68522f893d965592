/*
 * Pairs an Int status with a Long chips count.
 */
package com.global.base.json.game

data class GameSpecialEmojiJson(
    var status: Int? = null,
    var chips: Long? = null
)
