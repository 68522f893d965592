/*
 * Shows a lucky-gift floating banner. setData stores the LuckGiftJson and fills avatar, nickname,
 * rate and reward text from it, and for lucky_level 3 or 4 it plays level-specific PAG files
 * loaded from assets. Tapping the click area opens the stored message's room unless that room is
 * already the current one.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.global.base.json.live.LuckGiftJson
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarView
import org.libpag.PAGFile

/**
 * 横幅礼物飘屏
 */
class LiveLuckyGiftFloatingScreenView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_gift_lucky_gift_floating_screen, this)
        findViewById<View>(R.id.view_click).setOnClickListener {
            // Nothing happens before setData or when the message is for the current room; a null
            // room_id that differs from the current room opens room 0.
            if (myLuckGiftJson != null && myLuckGiftJson?.room_id != RoomInstance.getInstance().roomId) {
                OpenRoomUtils.openRoom(context, myLuckGiftJson?.room_id ?: 0)
            }
        }
    }

    var myLuckGiftJson: LuckGiftJson? = null

    fun setData(luckGiftJson: LuckGiftJson) {
        myLuckGiftJson = luckGiftJson
        findViewById<AvatarView>(R.id.av_header).setAvatar(luckGiftJson.member)
        findViewById<FakeBoldTextView>(R.id.tv_times).text = luckGiftJson.rate.toString()
        // A null name leaves the nickname shown before unchanged.
        luckGiftJson.member?.name?.let {
            findViewById<FakeBoldTextView>(R.id.tv_nickname).text = it
        }
        findViewById<FakeBoldTextView>(R.id.tv_times).text = luckGiftJson.rate.toString()
        // The reward string is formatted with an empty argument.
        findViewById<FakeBoldTextView>(R.id.tv_reward_msg).text = resources.getString(R.string.Hiya_get_lucky_gift_rewards, "")
        // Levels 3 and 4 show and play both PAG views, and every other level hides both with GONE.
        when (luckGiftJson.lucky_level) {
            in 3..4 -> {
                findViewById<MyPAGView>(R.id.pag_level_icon).visibility = View.VISIBLE
                findViewById<MyPAGView>(R.id.pag_high_bg).visibility = View.VISIBLE
                // Only the level icon gets a repeat count of -1; the background keeps its own
                // setting.
                findViewById<MyPAGView>(R.id.pag_level_icon).setRepeatCount(-1)

                // Level-3 assets are the default and are swapped for the level-4 pair when
                // lucky_level is 4.
                var icon_path = "anim/anim_lucky_gift_level_3.pag"
                var bg_path = "anim/anim_lucky_gift_floating_level_3.pag"
                if (luckGiftJson.lucky_level == 4) {
                    icon_path = "anim/anim_lucky_gift_level_4.pag"
                    bg_path = "anim/anim_lucky_gift_floating_level_4.pag"
                }
                findViewById<MyPAGView>(R.id.pag_high_bg).composition = PAGFile.Load(context.assets, bg_path)
                findViewById<MyPAGView>(R.id.pag_high_bg).play()
                findViewById<MyPAGView>(R.id.pag_level_icon).composition = PAGFile.Load(context.assets, icon_path)
                findViewById<MyPAGView>(R.id.pag_level_icon).play()
            }
            else -> {
                findViewById<MyPAGView>(R.id.pag_level_icon).visibility = View.GONE
                findViewById<MyPAGView>(R.id.pag_high_bg).visibility = View.GONE
            }
        }
    }

}
