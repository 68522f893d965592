/*
 * Collects string constants used as keys across the room code, so that every caller names the same
 * key through one symbol. Each is a const val, so its text is copied into every call site at
 * compile time, and a changed value takes effect only where dependent code is recompiled. The key
 * strings are case-sensitive and do not always follow the constant's name, so each value must stay
 * exactly as written.
 */
package com.global.live.room

object RoomConstants {

    const val KEY_CREATE_TYPE = "key_create_type" //房间创建类型
    const val KEY_CREATE_GAME_TAG = "key_create_tag" //房间创建游戏玩法

    const val KEY_BOTTOM_ACTIVITY_SET = "key_bottom_activity_set"
    const val KEY_BOTTOM_ACTIVITY_SET_THEME = "key_bottom_activity_set_theme"

    const val KEY_ACTIVITY_SET_ROOM_MODE = "key_activity_set_room_mode"
    const val KEY_BOTTOM_ACTIVITY_CLICK = "key_bottom_activity_click"

    //活动底导
    const val KEY_BOTTOM_ACTIVITY_BROADCAST = "key_bottom_activity_broadcast"

    const val KEY_BOTTOM_ROOM_PK_GUIDE = "key_bottom_room_pk_guide"
    const val KEY_BOTTOM_ROOM_RUSH_SONG_GUIDE = "key_bottom_room_rush_song_guide"
    const val KEY_BOTTOM_ROOM_PK_NEW = "key_bottom_room_pk_new"

    const val KEY_BOTTOM_ROOM_PK_SONG_NEW = "key_bottom_room_pk_song_new"

    const val KEY_BOTTOM_PK_NEW = "key_bottom_pk_new" //房间新样式pk新标记（通用单个，不分类型）

    const val KEY_IS_ROOM_GUIDE = "key_is_room_guide"
    const val KEY_IS_ROOM_GUIDE_APPLY = "key_is_room_guide_apply"

    const val KEY_IS_SHARE_GUIDE = "key_is_share_guide"

    const val KEY_IS_JUMP_BOX_TAB = "key_is_jump_box_tab"

    /**
     * The value contains "pk" although the constant's name does not; callers must reference the
     * constant rather than retype the string.
     */
    const val KEY_SHOW_SEND_GIFT = "key_show_pk_send_gift"

    const val KEY_IS_VIP_EMOJI = "key_is_vip_emoji"

    const val KEY_DAY_SAME_DAY = "key_day_same_day"

    const val KEY_NEW_GIFT_GUIDE = "key_new_gift_guide"

    const val KEY_FIRST_CHARGE_DATA = "key_first_charge_data" //首充引导

    const val KEY_IS_SHOW_LUCKY_GUIDE = "key_is_show_lucky_guide"

    const val KEY_IS_SHOW_LUCKY_GIFT_GUIDE = "key_is_show_lucky_gift_guide"

    const val KEY_FIRST_SINGER_MISSION = "key_first_singer_mission"

    const val KEY_DOWNLOAD_PATH = "key_download_path"

    const val KEY_TURNTABLE_COUNT = "key_turntable_count"

    /**
     * Unlike most keys this value is mixed case with no "key_" prefix; a lowercase spelling is a
     * different key.
     */
    const val KEY_ADD_MORE_PHTOTS = "Add_more_photos"

    const val KEY_TURNTABLE_FEE = "key_turntable_fee"

    /**
     * This is another value that keeps its capitalised, unprefixed form; it must be matched
     * exactly.
     */
    const val KEY_TURNTABLE_GAME_AGAIN = "Joining_turntable_game_again"

    const val KEY_GAME_CONFIG = "key_game_config"

    const val KEY_TURNTABLE_AUTO = "key_turntable_auto"

    const val KEY_UPDATE_ROOM_TYPE_GUIDE = "key_update_room_type_guide"

    /**
     * The capital P in the value makes it differ from a lowercase "key_pay_..." string.
     */
    const val KEY_PAY_WEEKLY_CARD_GUIDE = "key_Pay_weekly_card_guide"

    const val KEY_PAY_WEEKLY_CARD_ANIM = "key_pay_weekly_card_anim"

    const val KEY_SHOW_NOTIFICATION_DIALOG = "key_show_notification_dialog"

    const val KEY_PK_ROOM_SEND_GIFT_SHOW_DESC = "key_pk_room_send_gift_show_desc"

    const val KEY_BIRTHDAY_LIKE_GUIDE = "key_birthday_like_guide"

    /**
     * This is the one constant with an "api_" prefix instead of the "KEY_" naming used above.
     */
    const val API_LIVE_LOG_SAVE_DEBUG_SWITCH = "api_live_log_save"
}
