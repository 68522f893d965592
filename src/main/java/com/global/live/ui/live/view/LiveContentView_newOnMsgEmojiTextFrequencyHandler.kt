/*
 * Copies the emoji and text frequency values from a profile message into the shared RoomInstance
 * singleton. Either value is stored as 0 when it is null.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.LiveEmojiAndTextProfileJson
import com.global.live.ui.live.RoomInstance

internal object LiveContentView_newOnMsgEmojiTextFrequencyHandler : Function1<LiveEmojiAndTextProfileJson, Unit> {
    override fun invoke(liveEmojiAndTextProfileJson: LiveEmojiAndTextProfileJson)  {
        val instance = RoomInstance.instance
        var emojiFre = liveEmojiAndTextProfileJson.emoji_fre
        // A missing emoji_fre resets the stored value to 0 instead of keeping the earlier one;
        // text_fre below follows the same rule.
        if (emojiFre == null) {
            emojiFre = 0
        }
        instance.emoji_fre = emojiFre
        val textInstance = RoomInstance.instance
        var textFre = liveEmojiAndTextProfileJson.text_fre
        if (textFre == null) {
            textFre = 0
        }
        textInstance.text_fre = textFre
    }

}
