/*
 * Copies the emoji and text frequency values from a profile payload into the shared RoomInstance
 * singleton. Each value the payload leaves null is stored as 0.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.LiveEmojiAndTextProfileJson
import com.global.live.ui.live.RoomInstance

internal object OnMsgEmojiTextFrequencyHandler : (LiveEmojiAndTextProfileJson) -> Unit {

    override fun invoke(liveEmojiAndTextProfileJson: LiveEmojiAndTextProfileJson) {
        RoomInstance.getInstance().emoji_fre = liveEmojiAndTextProfileJson.emoji_fre ?: 0
        RoomInstance.getInstance().text_fre = liveEmojiAndTextProfileJson.text_fre ?: 0
    }
}
