/*
 * Holds a single optional flag that turns chat on or off.
 */
package com.global.base.json.live

data class VideoConfigJson (
    var chat_enable:Boolean? = null,
)
