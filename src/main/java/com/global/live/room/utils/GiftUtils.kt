/*
 * Maps lucky levels to drawable resources and opens the gift panel through HiyaBase.showGiftInfo2
 * for a room. openGiftSheet fetches the room's gift list, with a 1/0 PK flag, then finds the group
 * position and item index of the requested gift. If no group matches, it searches the backpack and
 * uses the fixed tab 20000 with the backpack position. openGiftBag skips the search and opens
 * straight on tab 20000. Both record a live-show event and pass the fetched groups to
 * LiveConfig.setGiftConfig.
 */
package com.global.live.room.utils

import android.content.Context
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.GiftDataJson
import com.global.live.api.live.RoomLiveApi
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.LiveConfig
import com.global.live.utils.adjust.AdjustEventTracker

object GiftUtils {

    /**
     * Slot 0 holds 0 so that levels 1–4 index the list directly.
     */
    var luckyBannerBg = arrayListOf(0,
        R.drawable.ic_lucky_level_1_bg,
        R.drawable.ic_lucky_level_2_bg,
        R.drawable.ic_lucky_level_3_bg,
        R.drawable.ic_lucky_level_4_bg)

    var luckyBannerIcon = arrayListOf(0,
        R.drawable.ic_lucky_level_1,
        R.drawable.ic_lucky_level_2,
        R.drawable.ic_lucky_level_3,
        R.drawable.ic_lucky_level_4)

    /**
     * Levels above 4 give null and level 0 gives the placeholder 0; a negative level is not
     * handled and reaches the list index unchanged.
     */
    fun getLuckyBannerBg(level: Int): Int? {
        return if (level>4) {
            null
        } else {
            luckyBannerBg[level]
        }
    }

    fun getLuckyBannerIcon(level: Int): Int? {
        return if (level>4) {
            null
        } else {
            luckyBannerIcon[level]
        }
    }

    /**
     * Returns the tab_id of the first group whose list holds giftId, or null when gifts is null or
     * nothing matches. The return inside forEach leaves the whole function, since forEach is
     * inline.
     */
    fun getGiftTab(giftId: Long, gifts: ArrayList<GiftDataJson>?): Int? {
        val x = gifts?.size ?: 0
        for (i in 0 until x) {
            gifts?.get(i)?.list?.forEach {
                if (it.id == giftId) {
                    return gifts?.get(i)?.tab_id
                }
            }
        }
        return null
    }

    fun openGiftSheet(giftId: Long, roomId: Long, context: Context, from: String? = null) {
        val roomInstance = RoomInstance.instance
        // The PK state is sent as 1 or 0 so the server can return the gift list matching the
        // room's current mode.
        val pkRooming = if (roomInstance.isPkRooming()) 1 else 0
        RoomApi().giftList(0L, room_id = roomId, pk_status = pkRooming)
            .mainThread().progressSubscribe({

            //点击配置礼物打开对应的那一屏

            AdjustEventTracker.liveShow()

            var tab = -1
            var index = -1

            // tab records the group's position in the list, not its tab_id. For example, a gift in
            // the third group with tab_id 7 gives currentTab 7, tab 2 and index equal to the
            // gift's place in that group.
            var currentTab = getGiftTab(giftId, it.gifts) ?: -1
            val x = it.gifts?.size ?: 0
            for (i in 0 until x) {
                if (it.gifts?.get(i)?.tab_id == currentTab) {
                    tab = i
                    val y = it.gifts?.get(i)?.list?.size ?: 0
                    for (j in 0 until y) {
                        val currentGift = it.gifts?.get(i)?.list?.get(j)
                        if (currentGift?.id == giftId) {
                            index = j
                            break
                        }
                    }
                    // The search stops at the first group with a matching tab_id, so tab can be
                    // set while index stays -1.
                    break
                }
            }

            //礼物在背包
            if (tab == -1 && index == -1) {
                // The panel opens in both the success and error callbacks; if the gift is not in
                // the backpack either, tab and index are still -1.
                RoomLiveApi().liveBackPack(roomId, 0).mainThread()
                    .subscribe(
                        { backPack ->
                            for (i in 0 until (backPack.list?.size ?: 0)) {
                                if (backPack.list?.get(i)?.gift?.id == giftId) {
                                    // There is no break, so if several backpack entries hold the
                                    // gift, the last one's position is used.
                                    tab = 20000
                                    index = i
                                }
                            }
                            HiyaBase.showGiftInfo2?.invoke(
                                context,
                                roomId,
                                it,
                                from,
                                index,
                                tab,
                                false,
                                ArrayList()
                            )
                        }, { _ ->
                            HiyaBase.showGiftInfo2?.invoke(
                                context,
                                roomId,
                                it,
                                from,
                                index,
                                tab,
                                false,
                                ArrayList()
                            )
                        }
                    )
            } else {
                HiyaBase.showGiftInfo2?.invoke(
                    context,
                    roomId,
                    it,
                    from,
                    index,
                    tab,
                    false,
                    ArrayList()
                )
            }
            // In the backpack branch this runs as soon as the request is sent, before its
            // callback, so the config is set before the panel opens.
            LiveConfig.setGiftConfig(it.gifts)
        }, context)
    }

    //打开礼物包
    fun openGiftBag(roomId: Long, context: Context, from: String? = null) {
        val roomInstance = RoomInstance.instance
        val pkRooming = if (roomInstance.isPkRooming()) 1 else 0
        RoomApi().giftList(0L, room_id = roomId, pk_status = pkRooming)
            .mainThread().progressSubscribe({

            AdjustEventTracker.liveShow()

            // Index -1 with tab 20000 opens the backpack tab with no item preselected.
            HiyaBase.showGiftInfo2?.invoke(
                context,
                roomId,
                it,
                from,
                -1,
                20000,
                false,
                ArrayList()
            )
            LiveConfig.setGiftConfig(it.gifts)
        }, context)
    }
}
