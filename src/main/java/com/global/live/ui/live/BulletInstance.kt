/*
 * Keeps one shared, in-memory feed of live-room chat and bullet entries, capped at the newest 200.
 * onNewMsg routes each push by its action code. Most codes are parsed with MoshiUtils.parseAsync,
 * and the callback appends the result. Turntable, red-packet, box and gift-receive payloads are
 * rewrapped into a MsgJson. A gift sent to several receivers becomes one entry per receiver, and a
 * room upgrade opens a sheet instead of being stored. Every stored entry goes through addMsg,
 * which drops the oldest entry once the cap is passed. Other code reads msgList directly, and
 * clear() empties it.
 */
package com.global.live.ui.live

import com.global.base.HiyaBase
import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftMsgJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.PushMsgJson
import com.global.base.json.live.RecvGiftPushJson
import com.global.base.json.live.RedPacketJson
import com.global.base.json.live.RoomUpgradeMsgJson
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.common.HiyaConstants
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.sheet.RoomUpgradeSheet
import com.global.live.utils.AnalyticManager
import com.solvevio.common.base.BaseApplication
import com.solvevio.json.JSON
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class BulletInstance {

    /**
     * Entries are kept in arrival order, oldest at index 0. The list is public and mutable, so
     * anything that holds the singleton can read or change it.
     */
    val msgList = ArrayList<MsgJson>()

    /**
     * This is the cap that addMsg enforces. For example, adding a 201st entry removes index 0 and
     * brings the size back to 200.
     */
    val keepCount = 200

    companion object {
        @JvmStatic
        val instance: BulletInstance by lazy {
            BulletInstance()
        }
    }

    /**
     * Action codes not matched by any branch are dropped silently. In the first group, the parsed
     * payload keeps its fields and only its type is overwritten with the incoming action code.
     */
    fun onNewMsg(type: Int, data: String) {
        if (type == LiveAction.ACTION_EFFECT_SWITCH || type == LiveAction.ACTION_IMG_BULLET || type == LiveAction.ACTION_FOLLOW ||
            type == LiveAction.ACTION_BULLET_FOLLOW_SUCCESS || type == LiveAction.ACTION_BULLET_NEW_GIFT || type == LiveAction.ACTION_ROOM_IN ||
            type == LiveAction.ACTION_JOIN_SUCCESS || type == LiveAction.ACTION_SYSTEM_MSG || type == LiveAction.关注消息 ||
            type == LiveAction.ACTION_FOLLOWED || type == LiveAction.ACTION_BULLET || type == LiveAction.ACTION_EMOJI ||
            type == LiveAction.ACTION_BULLET_THANK_EMOJI || type == LiveAction.ACTION_BULLET_WELCOM_NEW || type == LiveAction.ACTION_GAME_TOUZI || type == LiveAction.ACTION_GAME_SHUZI
        ) {
            MoshiUtils.parseAsync(data, MsgJson::class.java) { msg ->
                msg.type = type
                addMsg(msg)
            }
        } else if (type == LiveAction.ACTION_TURNTABLE_PUSH) {
            MoshiUtils.parseAsync(data, PushMsgJson::class.java) { pushMsgData ->
                val winnerRoomIds = pushMsgData.activity_ids
                val roomId = RoomInstance.instance.roomId
                // Because && binds tighter than ||, the entry is kept if the current room is
                // listed in activity_ids, or if room_id equals the current room. A null win_cnt is
                // stored as 0.
                if (winnerRoomIds != null && winnerRoomIds.contains(roomId) || pushMsgData.room_id == roomId) {
                    val msg = MsgJson()
                    msg.member = pushMsgData.member
                    msg.number = pushMsgData.win_cnt ?: 0
                    msg.type = LiveAction.ACTION_TURNTABLE_PUSH
                    addMsg(msg)
                }
            }
        } else if (type == LiveAction.ACTION_BULLET_WELCOME) {
            MoshiUtils.parseAsync(data, MsgJson::class.java) { msg ->
                msg.type = type
                val member: MemberJson? = msg.member
                // A welcome for the signed-in member is not shown.
                if (member?.id == HiyaBase.mid) {
                    return@parseAsync
                }
                addMsg(msg)
                // For a manager, the same payload is parsed again after 2 seconds and added as a
                // separate WELCOME_INVITE entry. Errors from the timer are swallowed by the empty
                // handler.
                if (RoomInstance.instance.isManager()) {
                    Observable.timer(2, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ aLong: Long? ->
                            MoshiUtils.parseAsync(data, MsgJson::class.java) { msgInvite ->
                                msgInvite.type = LiveAction.ACTION_BULLET_WELCOME_INVITE
                                addMsg(msgInvite)
                            }
                        }) { throwable: Throwable? -> }
                }
            }
        } else if (type == LiveAction.ACTION_CLEAR_BULLET) {
            // The list is cleared before the notice is added, so afterwards the feed holds only
            // this localized "cleared" entry.
            msgList.clear()
            val msg = MsgJson()
            msg.type = LiveAction.ACTION_CLEAR_BULLET
            msg.msg = BaseApplication.getAppContext().resources.getString(R.string.room_has_clear)
            addMsg(msg)
        } else if (type == LiveAction.ACTION_GIFT_ALL || type == LiveAction.ACTION_GIFT) {
            onGift(data)
        } else if (type == LiveAction.ACTION_ROOM_UPGRADE) {//房间升级消息
            // Upgrade notices are never stored in msgList. They are skipped while effects are
            // stopped, and also when no activity is available to host the sheet.
            if (HiyaConstants.IS_STOP_EFFECT) {
                return
            }
            if (AnalyticManager.activity != null) {
                MoshiUtils.parseAsync(data, RoomUpgradeMsgJson::class.java) { msg ->
                    RoomUpgradeSheet(AnalyticManager.activity, msg).showOption()
                }
            }
        } else if (type == LiveAction.ACTION_RED_PACKET) {//红包
            // The red packet's sender, coin count and rid are mapped onto the generic member,
            // number and ct fields.
            MoshiUtils.parseAsync(data, RedPacketJson::class.java) { it ->
                val msg = MsgJson()
                msg.type = LiveAction.ACTION_RED_PACKET
                msg.member = it.sender_member
                msg.number = it.coins
                msg.ct = it.rid
                addMsg(msg)
            }
        } else if (type == LiveAction.ACTION_GIFT_RECV) {
            onGiftRecv(type, data)
        } else if (type == LiveAction.ACTION_BOX_BULLET) {
            onBoxPushBullet(data)
        } else if (type == LiveAction.ACTION_GET_ARI_SHARE) {
            MoshiUtils.parseAsync(data, MsgJson::class.java) { msg ->
                msg.type = LiveAction.ACTION_GET_ARI_SHARE
                addMsg(msg)
            }
        } else if (type == LiveAction.ACTION_ARI_SHARE_BROADCAST) {
            MoshiUtils.parseAsync(data, MsgJson::class.java) { msg ->
                msg.type = LiveAction.ACTION_ARI_SHARE_BROADCAST
                addMsg(msg)
            }
        }
    }

    /**
     * Each call adds exactly one entry, so removing at most one keeps the size at or below
     * keepCount.
     */
    private fun addMsg(msgJson: MsgJson) {
        msgList.add(msgJson)
        if (msgList.size > keepCount) {
            msgList.removeAt(0)
        }
    }

    /**
     * Nothing is added if the payload has no gift. Otherwise the gift's display fields are copied
     * onto the message before any entries are built.
     */
    fun onGift(data: String) {
        MoshiUtils.parseAsync(data, GiftMsgJson::class.java) { giftMsg ->
            val gift: GiftJson = giftMsg.gift ?: return@parseAsync
            giftMsg.thumbUrl = gift.thumb_url
            giftMsg.name = gift.name
            giftMsg.show_url = gift.show_url
            giftMsg.type = gift.type
            // A gift sent to everyone becomes a single entry timestamped now, with its receiver
            // list left untouched.
            if (giftMsg.is_all) {
                giftMsg.time = System.currentTimeMillis()
                val msga = MsgJson()
                msga.giftMsgJson = giftMsg
                msga.extra = 1
                msga.type = LiveAction.ACTION_GIFT_BULLET
                addMsg(msga)
            } else {
                if (gift.type == 1 || gift.type == 2 || gift.type == 3) {
                    // The loop iterates over a copy of to_members, and a null or empty list adds
                    // no entries.
                    val membersList = ArrayList<MemberJson>()
                    membersList.addAll(giftMsg.to_members ?: ArrayList())
                    var time = System.currentTimeMillis()
                    for (to_mem in membersList) {
                        var giftMsg2 = giftMsg.copy()
                        // Each receiver gets a copy whose timestamp is one millisecond later than
                        // the previous one. For example, three receivers at 1000 get 1001, 1002
                        // and 1003.
                        time = time + 1
                        giftMsg2.time = time
                        // The gfitRecv data is kept only on the copy addressed to the current user
                        // and cleared on every other copy.
                        if (!HiyaBase.isSelf(to_mem.id)) {
                            giftMsg2.gfitRecv = null
                        }
                        // Each copy lists only its own receiver.
                        giftMsg2.to_members = ArrayList()
                        giftMsg2.to_members?.add(to_mem)
                        val msg = MsgJson()
                        msg.giftMsgJson = giftMsg2
                        msg.type = LiveAction.ACTION_GIFT_BULLET
                        msg.extra = 1
                        addMsg(msg)
                    }
                } else {
                    val membersList = ArrayList<MemberJson>()
                    membersList.addAll(giftMsg.to_members ?: ArrayList())
                    var time = System.currentTimeMillis()
                    for (to_mem in membersList) {
                        // This branch covers the other gift types and builds the same per-receiver
                        // entries, with the same time offsets and gfitRecv rule.
                        var gift2 = giftMsg.copy()
                        time = time + 1
                        gift2.time = time
                        if (!HiyaBase.isSelf(to_mem.id)) {
                            gift2.gfitRecv = null
                        }
                        gift2.to_members = ArrayList()
                        gift2.to_members?.add(to_mem)
                        var msg = MsgJson()
                        msg.giftMsgJson = gift2
                        msg.type = LiveAction.ACTION_GIFT_BULLET
                        msg.extra = 1
                        addMsg(msg)
                    }
                }
            }
        }
    }

    /**
     * Parsing here is synchronous. If gift_id is absent from gift_map, the method returns and
     * nothing is added.
     */
    fun onGiftRecv(type: Int, data: String) {
        var pushGift = JSON.parseObject(data, RecvGiftPushJson::class.java)
        var msgJson = MsgJson()
        msgJson.recvGiftPushData = pushGift
        msgJson.extra = 1
        msgJson.type = type
        var mGift = pushGift.gift_map?.get(pushGift.gift_id)
                ?: return
        msgJson.recvGiftPushData?.gift = mGift
        // Each return gift takes its display, sound, avatar-effect and cost fields from the same
        // gift_map, and its time is set to now.
        if (msgJson.recvGiftPushData != null && msgJson.recvGiftPushData!!.return_gifts != null && !msgJson.recvGiftPushData!!.return_gifts!!.isEmpty()) {
            msgJson.recvGiftPushData!!.return_gifts!!.forEach { giftMsg ->
                //返送礼物
                var gift = pushGift.gift_map?.get(giftMsg.gift_id)
                        ?: return
                giftMsg.thumbUrl = gift.thumb_url
                giftMsg.name = gift.name
                giftMsg.show_url = gift.show_url
                giftMsg.type = gift.type
                giftMsg.sound = gift.sound
                giftMsg.svga_avatar_key = gift.svga_avatar_key
                giftMsg.avatar_location = gift.avatar_location
                giftMsg.show_effect_avatar = gift.show_effect_avatar
                giftMsg.cost = gift.cost
                giftMsg.time = System.currentTimeMillis()
            }
        }
        addMsg(msgJson)
    }

    /**
     * The whole parsed PushMsgJson is attached to a box-bullet entry without filtering by room.
     */
    fun onBoxPushBullet(data: String) {
        var pushGift = JSON.parseObject(data, PushMsgJson::class.java)
        var msgJson = MsgJson()
        msgJson.type = LiveAction.ACTION_BOX_BULLET
        msgJson.pushMsgJson = pushGift
        addMsg(msgJson)
    }

    /**
     * Empties the feed without adding a notice, unlike the ACTION_CLEAR_BULLET path.
     */
    fun clear() {
        msgList.clear()
    }
}
