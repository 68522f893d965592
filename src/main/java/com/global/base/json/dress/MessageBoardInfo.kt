/*
 * Holds only a nullable Long id, which stays null until it is set.
 */
package com.global.base.json.dress

data class MessageBoardInfo(
    var id: Long? = null
)
