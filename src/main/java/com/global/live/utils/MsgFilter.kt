/*
 * Decides whether an incoming live-room message action should be dropped before it is handled.
 * Dropping happens only while the room is in clear-screen mode. In that mode, an action is dropped
 * when its code is in a fixed set made of LiveAction constants and a few literal codes. In any
 * other mode every action passes through.
 */
package com.global.live.utils

import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.RoomInstance

object MsgFilter {
    /**
     * A true result means drop the message and false means keep it.
     */
    fun filterMsg(action: Int): Boolean {
        // The clear-screen flag is read on every call, so switching modes affects the next message
        // with no reset needed.
        return if (RoomInstance.instance.isRoomClear) {
            filterClearScreen(action)
        } else { // 是否过滤，false为不过滤
            false
        }
    }

    /**
     * This is a pure membership test that ignores room state, so callers can check a code
     * directly. For example, LiveAction.ACTION_GIFT returns true, which filterMsg uses only while
     * the room is clear. Any code not listed returns false.
     */
    fun filterClearScreen(action: Int): Boolean {
        return (action == LiveAction.ACTION_RED_PACKET) || (action == LiveAction.ACTION_COFFER) || (action == LiveAction.ACTION_COFFER_HIDE) || (action == LiveAction.ACTION_FLY_BULLET) || (action == LiveAction.ACTION_LUCK_FLY) || (action == LiveAction.ACTION_FLY_GENER_BULLET) || (action == LiveAction.ACTION_GUIZU_NOTIFT) || (action == LiveAction.ACTION_GIFT_REMAIN) || (action == LiveAction.ACTION_WORLD_RED_PACKET) || (action == LiveAction.ACTION_TASK_REFRESH) || (action == LiveAction.ACTION_ROCKET_BOX) || (action == LiveAction.ACTION_ROCKET_UPDATE) || (action == LiveAction.关注消息) || (action == LiveAction.SHARE_ROOM_GROUP) || (action == LiveAction.ACTION_GIFT_ALL) || (action == LiveAction.ACTION_GIFT_NOTIFY) || (action == LiveAction.ACTION_GIFT) || (action == LiveAction.ACTION_BOX) || (action == LiveAction.ACTION_BULLET) || (action == LiveAction.ACTION_BULLET_LINK) || (action == LiveAction.ACTION_BULLET_WELCOME) || (action == LiveAction.ACTION_BULLET_THANK_EMOJI) || (action == LiveAction.ACTION_BULLET_FOLLOW_SUCCESS) || (action == LiveAction.ACTION_BULLET_WELCOME_INVITE) || (action == LiveAction.ACTION_BULLET_WELCOM_NEW) || (action == LiveAction.ACTION_EMOJI) || (action == LiveAction.ACTION_WORLD_PUSH) || (action == 30012) || (action == 30013) || (action == LiveAction.ACTION_BOX_BULLET) || (action == LiveAction.ACTION_TURNTABLE_PUSH) || (action == LiveAction.ACTION_LUCKY_TURNTABLE) || (action == LiveAction.ACTION_BULLET_NEW_GIFT) || (action == LiveAction.ACTION_ROOM_UPGRADE) || (action == LiveAction.ACIONT_PROFILE_GUIDE) || (action == LiveAction.ACTION_GIFT_RECV) || (action == 1038) || (action == 1039) || (action == LiveAction.ACTION_LUCKLY_GAME_BANNER)
    }
}
