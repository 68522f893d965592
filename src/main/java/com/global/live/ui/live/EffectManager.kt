/*
 * Queues room effect events and releases them one at a time to per-effect lists and callbacks. The
 * add methods wrap each event in an EffectJson and push it to the front of one of three queues, so
 * the oldest item sits at the back. checkQueue reads only that back item, from the first non-empty
 * queue in the order bottomtList3, bottomtList2, bottomtList1. An item moves on only when its
 * effect's is*Start flag is false and its target list is empty; otherwise it stays and blocks its
 * queue. The single instance is shared through the companion, clear empties it and initData resets
 * the flags.
 */
package com.global.live.ui.live

import com.global.base.HiyaBase
import com.global.base.json.account.MemberJson
import com.global.base.json.live.BirthdayLikeMsgJson
import com.global.base.json.live.GiftMsgJson
import com.global.base.json.live.GuizuMsgJson
import com.global.base.json.live.RocketJson
import com.global.base.json.live.SongPickPickJson
import com.global.live.common.HiyaConstants
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.bean.EffectJson
import java.util.LinkedList

class EffectManager {

    /**
     * Lowest-priority queue: gifts from other members, props, birthday likes, song pick animations
     * and enter events without a car effect.
     */
    val bottomtList1 = LinkedList<EffectJson>()

    /**
     * Middle queue: rockets, guizu notices and enter events whose member has a car or big car URL.
     */
    val bottomtList2 = LinkedList<EffectJson>()

    /**
     * Highest queue, fed only by addGiftMsg when the gift's member is the current user.
     */
    val bottomtList3 = LinkedList<EffectJson>()

    /**
     * Like enterList, propList, songAnimList and listBigAnim, checkQueue adds to it only while it
     * is empty, so it gets one item at a time from the queues.
     */
    val guizuList = LinkedList<GuizuMsgJson>()
    /**
     * Only initData writes the is*Start flags in this class; while this one is true, checkQueue
     * moves no non-type-4 gift into listBigAnim.
     */
    var isBigGiftStart = false
    val listBigAnim = LinkedList<GiftMsgJson>()
    /**
     * Receives gifts with giftMsgJson.type 4 whatever the flags or its size, so it can grow by one
     * on every checkQueue call.
     */
    val airList = LinkedList<GiftMsgJson>()

    var isEnterStart = false
    val enterList = LinkedList<MemberJson?>()
    var isGuizuStart = false

    var isPropStart = false
    val propList = LinkedList<GiftMsgJson>()

    var isRockStart = false
    /**
     * Called by checkQueue with the rocket payload while isRockStart is false; the queued item is
     * removed even if no callback is set.
     */
    var onRockEffect: ((data: RocketJson) -> Unit)? = null

    var isSongStart = false
    val songAnimList = LinkedList<SongPickPickJson>()

    /**
     * Invoked for each birthday like as soon as it reaches the back of bottomtList1, with no flag
     * check.
     */
    var onBirthdayEffect: ((data: BirthdayLikeMsgJson) -> Unit)? = null

    /**
     * Resets only the is*Start flags; the queues and callbacks are left as they are, which clear
     * handles.
     */
    fun initData() {
        isBigGiftStart = false
        isRockStart = false
        isGuizuStart = false
        isEnterStart = false
        isPropStart = false
        isSongStart = false
    }

    /**
     * Makes at most one move per call, so it must be called repeatedly to drain the queues. Only
     * the first non-empty queue is examined, so if its oldest item is blocked the lower queues
     * wait. Example: with one own gift in bottomtList3 while isBigGiftStart is true, a rocket in
     * bottomtList2 is not dispatched until that gift moves.
     */
    fun checkQueue() {
        if (bottomtList3.isNotEmpty()) {
            val effectJson = bottomtList3.peekLast()
            if (effectJson != null && effectJson.type == LiveAction.ACTION_GIFT) {
                // Type-4 gifts bypass the big-animation gate and go straight to airList.
                if (effectJson.giftMsgJson != null && effectJson.giftMsgJson.type == 4) {
                    airList.addFirst(effectJson.giftMsgJson)
                    bottomtList3.pollLast()
                } else if (!isBigGiftStart && listBigAnim.isEmpty()) {
                    if (effectJson.giftMsgJson != null) {
                        listBigAnim.addFirst(effectJson.giftMsgJson)
                        bottomtList3.pollLast()
                    }
                }
            }
        } else if (bottomtList2.isNotEmpty()) {
            //check rocket
            val effectJson = bottomtList2.peekLast()
            // A rocket is handed to onRockEffect rather than to a list, and is consumed only while
            // isRockStart is false.
            if (effectJson != null && effectJson.type == LiveAction.ACTION_ROCKET_UPDATE) {
                if (!isRockStart) {
                    onRockEffect?.invoke(effectJson.rocketJson)
                    bottomtList2.pollLast()
                }
            }
            //check guizu
            else if (effectJson != null && effectJson.type == LiveAction.ACTION_GUIZU_NOTIFT) {
                if (!isGuizuStart && guizuList.isEmpty() && effectJson.guizuMsgJson != null) {
                    guizuList.addFirst(effectJson.guizuMsgJson)
                    bottomtList2.pollLast()
                }
            }
            //check car
            else if (effectJson != null && effectJson.type == LiveAction.ACTION_ROOM_IN) {
                // An enter event waits while another enter animation runs or one is already
                // waiting in enterList.
                if (!isEnterStart && enterList.isEmpty() && effectJson.member != null) {
                    enterList.addFirst(effectJson.member)
                    bottomtList2.pollLast()
                }
            }
        } else if (bottomtList1.isNotEmpty()) {
            //check effect
            val effectJson = bottomtList1.peekLast()
            if (effectJson != null && effectJson.type == LiveAction.ACTION_GIFT) {
                if (effectJson.giftMsgJson != null && effectJson.giftMsgJson.type == 4) {
                    airList.addFirst(effectJson.giftMsgJson)
                    bottomtList1.pollLast()
                } else if (!isBigGiftStart && listBigAnim.isEmpty()) {
                    if (effectJson.giftMsgJson != null) {
                        listBigAnim.addFirst(effectJson.giftMsgJson)
                        bottomtList1.pollLast()
                    }
                }
            }
            //props
            else if (effectJson != null && effectJson.type == LiveAction.ACTION_PROPS) {
                if (!isPropStart && propList.isEmpty() && effectJson.giftMsgJson != null) {
                    propList.addFirst(effectJson.giftMsgJson)
                    bottomtList1.pollLast()
                }
            } else if (effectJson != null && effectJson.type == LiveAction.BIRTHDAY_ROOM_LIKE) {
                // Birthday likes are delivered and removed at once, whatever other effects are
                // running.
                onBirthdayEffect?.invoke(effectJson.birthdayLikeMsgJson)
                bottomtList1.pollLast()
            }
            //normal person enter
            else if (effectJson != null && effectJson.type == LiveAction.ACTION_ROOM_IN) {
                if (!isEnterStart && enterList.isEmpty() && effectJson.member != null) {
                    enterList.addFirst(effectJson.member)
                    bottomtList1.pollLast()
                }
            } else if (effectJson != null && effectJson.type == LiveAction.ACTION_SHOW_PICK_ANIMATION) {
                if (!isSongStart && songAnimList.isEmpty() && effectJson.songPickPickJson != null) {
                    songAnimList.addFirst(effectJson.songPickPickJson)
                    bottomtList1.pollLast()
                }
            }
        }
    }

    fun addGiftMsg(giftMsgJson: GiftMsgJson) {
        // No event is queued while a game is open or effects are stopped; every add method opens
        // with this same guard.
        if (RoomInstance.instance.isGameOpen) return
        if (HiyaConstants.IS_STOP_EFFECT) {
            return
        }
        val msg = EffectJson()
        msg.type = LiveAction.ACTION_GIFT
        msg.giftMsgJson = giftMsgJson
        // Own gifts go to bottomtList3 so they are checked before anything else.
        if (HiyaBase.isSelf(giftMsgJson.member?.id)) {
            bottomtList3.addFirst(msg)
        } else {
            bottomtList1.addFirst(msg)
        }
    }

    fun addRockMsg(rocketJson: RocketJson?) {
        if (RoomInstance.instance.isGameOpen) return
        if (HiyaConstants.IS_STOP_EFFECT) {
            return
        }
        val msg = EffectJson()
        msg.type = LiveAction.ACTION_ROCKET_UPDATE
        msg.rocketJson = rocketJson
        bottomtList2.addFirst(msg)
    }

    fun addGuizuMsg(guizuMsgJson: GuizuMsgJson) {
        if (RoomInstance.instance.isGameOpen) return
        if (HiyaConstants.IS_STOP_EFFECT) {
            return
        }
        val msg = EffectJson()
        msg.type = LiveAction.ACTION_GUIZU_NOTIFT
        msg.guizuMsgJson = guizuMsgJson
        bottomtList2.addFirst(msg)
    }

    fun addEnterMsg(memberJson: MemberJson) {
        if (RoomInstance.instance.isGameOpen) return
        if (HiyaConstants.IS_STOP_EFFECT) {
            return
        }
        val msg = EffectJson()
        msg.type = LiveAction.ACTION_ROOM_IN
        msg.member = memberJson
        // True when either car URL is non-empty; a null privilege, vfx or URL counts as length 0.
        val hasLiveVfxsCarAndCarBigUrl = (memberJson.live_privilege?.vfx?.big_car_url?.length
            ?: 0) > 0 || (memberJson.live_privilege?.vfx?.car_url?.length ?: 0) > 0
        if (hasLiveVfxsCarAndCarBigUrl) {
            bottomtList2.addFirst(msg)
        } else {
            // Caps plain enter events: with 3 already queued in bottomtList1 a fourth is added,
            // and with 4 queued the new one is dropped.
            if (bottomtList1.count { it.type == LiveAction.ACTION_ROOM_IN } <= 3) {
                bottomtList1.addFirst(msg)
            }
        }
    }

    fun addPropMsg(giftMsgJson: GiftMsgJson) {
        if (RoomInstance.instance.isGameOpen) return
        if (HiyaConstants.IS_STOP_EFFECT) {
            return
        }
        val msg = EffectJson()
        msg.type = LiveAction.ACTION_PROPS
        msg.giftMsgJson = giftMsgJson
        bottomtList1.addFirst(msg)
    }

    fun addBirthdayMsg(birthdayLikeMsgJson: BirthdayLikeMsgJson) {
        if (RoomInstance.instance.isGameOpen) return
        if (HiyaConstants.IS_STOP_EFFECT) {
            return
        }
        val msg = EffectJson()
        msg.type = LiveAction.BIRTHDAY_ROOM_LIKE
        msg.birthdayLikeMsgJson = birthdayLikeMsgJson
        bottomtList1.addFirst(msg)
    }

    fun addSongMsg(songPickPickJson: SongPickPickJson) {
        if (RoomInstance.instance.isGameOpen) return
        if (HiyaConstants.IS_STOP_EFFECT) {
            return
        }
        val msg = EffectJson()
        msg.type = LiveAction.ACTION_SHOW_PICK_ANIMATION
        msg.songPickPickJson = songPickPickJson
        bottomtList1.addFirst(msg)
    }

    /**
     * Drops the callbacks and every queued and pending item, but leaves the is*Start flags as they
     * are; call initData to reset those.
     */
    fun clear() {
        onRockEffect = null
        onBirthdayEffect = null
        bottomtList1.clear()
        bottomtList2.clear()
        bottomtList3.clear()
        listBigAnim.clear()
        airList.clear()
        guizuList.clear()
        enterList.clear()
        propList.clear()
        songAnimList.clear()
    }

    companion object {
        // Kotlin callers also use the Java form EffectManager.getInstance()
        @JvmName("instanceOf")
        fun getInstance() = instance

        @JvmStatic
        val instance: EffectManager by lazy { EffectManager() }
    }
}
