/*
 * Keeps shared constants and mutable flags for the live room in one process-wide singleton:
 * banner, gift and action codes, sheet source keys, preference keys, dice drawable lists, and
 * state such as startTs, musicVolume, balanceCoins and a cached RecAttListJson. Every caller reads
 * and writes the same fields. The inLive and newRegist properties and setNewRegist only forward to
 * the backing fields isInLive and isNewRegist, so any of them sees a value set through another.
 */
package com.global.live.room.utils

import com.global.base.json.RecAttListJson
import com.global.live.room.R

/**
 * @desc : 常量
 */
object LiveConstants {

    var startTs : Long = 0
    var musicVolume = 50
    const val BANNER_TYPE_TUTNTABLE = 1
    const val BANNER_TYPE_RED_PACKET = 2
    const val BANNER_TYPE_MISSION = 3
    const val BANNER_TYPE_FIRST_CHARGE = 4
    const val BANNER_TYPE_ROCK = 5
    const val BANNER_TYPE_HOME_IMAGE = 6
    const val BANNER_TYPE_HOME_TASK = 7
    const val BANNER_TYPE_COFFER = 8
    const val BANNER_TYPE_GAME = 9
    var isDrag = false
    var isInLive = false

    /**
     * Another name for isInLive, set by the room screens.
     */
    var inLive: Boolean
        @JvmName("inLiveValue") get() = isInLive
        @JvmName("inLiveSet") set(value) {
            isInLive = value
        }

    const val GIFT_TYPE_LEFT = 0
    const val GIFT_TYPE_FULL = 1
    const val GIFT_TYPE_VIDEO = 2
    const val GIFT_TYPE_APNG = 3
    const val GIFT_TYPE_INTER = 4
    const val GIFT_TYPE_PAG = 5

    /**
     * Unlike the const vals, this plain val is reached from Java through a getter on the object
     * instance.
     */
    val FROM_PRENTER = "entrance"

    var push = 1

    var balanceCoins: Long = 0

    const val SHEET_FROM_SONG_RUSH = "song_rush" //点歌排队的灯箱
    const val SHEET_FROM_SONG_PK = "song_pk" //点歌对唱的灯箱
    const val SHEET_FROM_ANIM = "live_giftsend_notice" //礼物弹幕的灯箱
    const val SHEET_FROM_REMAIN_BULLET = "live_danmaku_remind_new" //弹幕数量不足

    const val ACTION_COPY = 1
    const val ACTION_REPORT = 2
    const val ACTION_DELETE = 3
    const val SHEET_BACK_PACK = 0x4E20

    /**
     * Six drawables in order, so index 0 holds ic_touzi_1 and index 5 holds ic_touzi_6, and an
     * index outside 0..5 throws.
     */
    val numberList = arrayListOf(R.drawable.ic_touzi_1,
            R.drawable.ic_touzi_2,
            R.drawable.ic_touzi_3,
            R.drawable.ic_touzi_4,
            R.drawable.ic_touzi_5,
            R.drawable.ic_touzi_6
    )

    val chatNumberList = arrayListOf(R.drawable.ic_chat_touzi_1,
            R.drawable.ic_chat_touzi_2,
            R.drawable.ic_chat_touzi_3,
            R.drawable.ic_chat_touzi_4,
            R.drawable.ic_chat_touzi_5,
            R.drawable.ic_chat_touzi_6
    )

    var isNewRegist = false

    /**
     * Other names for isNewRegist, set after a new account is registered.
     */
    var newRegist: Boolean
        @JvmName("newRegistValue") get() = isNewRegist
        @JvmName("newRegistSet") set(value) {
            isNewRegist = value
        }

    /**
     * The JVM name differs for the same reason, so Kotlin callers use setNewRegist and Java
     * callers use setNewRegistFlag.
     */
    @JvmName("setNewRegistFlag")
    fun setNewRegist(value: Boolean) {
        isNewRegist = value
    }

    const val KEY_IS_SHOW_SONG_AGREE = "key_is_show_song_agree"

    //是否专辑同意协议
    const val KEY_IS_SHOW_SONG_USE_AGREE = "key_is_show_song_use_agree"

    //是否显示幸运礼物奖池开奖的入场动画
    const val KEY_IS_SHOW_LUCKY_GIFT_BANNER_START_ANIMATION = "key_is_show_lucky_gift_banner_start_animation"

    var recAttListJson: RecAttListJson? = null

}
