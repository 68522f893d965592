package com.global.live.ui.live.view

import android.app.Activity
import android.view.View
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftMsgJson
import com.global.base.json.live.InvitePkJson
import com.global.base.json.live.LuckGiftJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.ThreeSideFirstChargeJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.analytics.liveEvent
import com.global.live.common.HiyaConstants
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.sheet.FirstChargeGetCoinSheet
import com.global.live.ui.live.sheet.LiveBottomAcceptPKSheet
import com.global.live.ui.live.width.InputBulletView
import com.global.live.ui.live.width.InputEmojiView
import com.global.live.ui.user.sheet.LucklyGiftRewordSheet
import com.global.live.utils.LiveConfig
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.xl.basic.coreutils.log.XLLog

abstract class BaseLiveContentView : AppBaseLiveContentView(), View.OnClickListener,
    InputBulletView.OnActionListener, LiveAnnouncementView.OnSheetShowListener {
    /**
     * Set when a first-recharge push arrives while the view is not resumed.
     */
    private var isNeedShowFcSheet: Boolean = false

    var isResume = false
        private set

    var isShowSupport: Boolean = false

    private var isEnableClick: Boolean = true

    /**
     * Pending lucky gift rewards, shown oldest first by checkLucklyGift.
     */
    private var lucklyGiftChip: ArrayList<LuckGiftJson> = ArrayList()

    private lateinit var inputBulletView: InputBulletView

    private lateinit var inputEmojiView: InputEmojiView


    fun showComment(memberJson: MemberJson?) {
        // Both entry points are blocked while clicks are disabled. A muted user gets a toast
        // instead.
        if (!isEnableClick) return
        if (isForbid()) {
            ToastUtil.showLENGTH_SHORT(R.string.You_have_been_muted)
            return
        }
        inputBulletView.show(memberJson)
        // Prefetches the emoji list so a later emoji tap can open the panel.
        if (LiveConfig.emojiList == null) {
            initEmoji()
        }
    }

    fun showEmoji() {
        if (!isEnableClick) return
        if (isForbid()) {
            ToastUtil.showLENGTH_SHORT(R.string.You_have_been_muted)
            return
        }
        // With no cached list, this only starts the fetch. The user must tap again to open the
        // panel.
        if (LiveConfig.emojiList == null) {
            ToastUtil.showLENGTH_SHORT(R.string.loading)
            initEmoji()
            return
        }
        // Once a list is cached, the panel opens only after a fresh fetch succeeds. On failure
        // nothing is shown.
        roomApi.getEmojiList(RoomInstance.instance.roomId ?: 0L).mainThread().subscribe({
            LiveConfig.emojiList = it.emoji_tab_list
            inputEmojiView.show(it.default_tab)
        }, { })
    }

    /**
     * 获取表情
     */
    fun initEmoji() {
        roomApi.getEmojiList(RoomInstance.instance.roomId ?: 0L).mainThread().subscribe({
            LiveConfig.emojiList = it.emoji_tab_list
        }, { })
    }


    /**
     * 显示幸运礼物奖励弹窗
     */
    fun checkLucklyGift() {
        // Shows only the head of the queue, and only if no reward sheet is open and effects are
        // not stopped. Otherwise the entry stays queued for a later call. It is removed only after
        // its sheet has been shown.
        if (lucklyGiftChip.size < 1) return
        val rewardSheet: LucklyGiftRewordSheet? = BaseParentSheet.getSheetView(context as Activity, R.id.id_luckly_ani_sheet) as LucklyGiftRewordSheet?
        if (rewardSheet == null && !HiyaConstants.IS_STOP_EFFECT) {
            LucklyGiftRewordSheet(context as Activity, lucklyGiftChip[0]).showOption()
            lucklyGiftChip.removeFirst()
        }

    }



    /**
     * The base handler runs first, then the push type is matched to a handler. Types not listed
     * here do nothing more.
     */
    override fun onMsg(type: Int, data: String) {
        super.onMsg(type, data)
        if (type == LiveAction.ACTION_GIFT_BOX_BULLET) {
            onGiftBoxBullet(type, data)
        } else if (type == 30014) {
            onGiftBadgeFirstBullet(type, data)
        } else if (type == 30015) {
            onGiftBadgeBullet(type, data)
        } else if (type == LiveAction.ACTION_PROPS) {
            onProps(type, data)
        } else if (type == LiveAction.ACTION_GIFT_ALL || type == LiveAction.ACTION_GIFT_NOTIFY || type == LiveAction.ACTION_GIFT) {
            XLLog.d("mars_tt", "type + $type")
            onGift(type, data)
        } else if (type == LiveAction.ACTION_TURNTABLE_CREATE
            || type == LiveAction.ACTION_TURNTABLE_START
            || type == LiveAction.ACTION_TURNTABLE_JOIN
            || type == LiveAction.ACTION_TURNTABLE_STOP) {
            if (type == LiveAction.ACTION_TURNTABLE_CREATE) {
                // Status is reset before the refresh. The sheet opens only if the refreshed status
                // is still 0.
                RoomInstance.instance.turntableInfo?.status = 0
                RoomHeartManager.instance.turntableInfo(context, {
                    if (RoomInstance.instance.turntableInfo?.status == 0) {
                        showTurntableGameSheet(true)
                    }
                })

            } else {
                RoomHeartManager.instance.turntableInfo()
            }
            if (type == LiveAction.ACTION_TURNTABLE_STOP) {
                ToastUtil.showLENGTH_LONG_CENTER(R.string.This_round_is_cancelled)
            }
        } else if (type == LiveAction.ACTION_BOX) {
            onBoxPush(data)
        } else if (type == LiveAction.ACTION_WORLD_PUSH) {
            onWorldPush(data)
        } else if (type == LiveAction.ACTION_BOX_BULLET) {
            onBoxPushBullet(data)
        } else if (type == LiveAction.ACTION_TURNTABLE_PUSH) {
            onTurntablePush(data)
        } else if (type == LiveAction.ACTION_LUCKY_TURNTABLE) {
            onLuckyTurntable(data)
        } else if (type == LiveAction.ACTION_BULLET_NEW_GIFT) {
            onBulletNewGift(data)
        } else if (type == 30012) {
            onVideoCrazyPartytable(data)
        } else if (type == 30013) {
            onGiftBadge(data)
        } else if (type == LiveAction.ACTION_ROOM_UPGRADE) {
            onRoomUpgrade(data)
        } else if (type == 1038) {
            onBulletGetAriShare(data)
        } else if (type == 1039) {
            onBulletAriShareBroadcast(data)
        } else if (type == 1040) {
            onBulletAriGuide(data)
        } else if (type == 1036) {
            if (RoomViewInstance.instance.bannerDataJson?.is_first_recharge_pop == true) {
                // When not resumed, the sheet is deferred through isNeedShowFcSheet instead of
                // being shown now.
                if (isResume) {
                    showNewUserRechargeSheet("first_recharge_from_room")
                } else {
                    isNeedShowFcSheet = true
                }
            }
        } else if (type == 1035) {

            MoshiUtils.parseAsync(data, ThreeSideFirstChargeJson::class.java) { data ->
                if (data.coin != null) {
                    // When resumed, the chip activity sheet is closed and first recharge is
                    // switched off before the coin sheet shows. Otherwise the parsed data is kept
                    // in threeSideFirstChargeJson. Payloads without coin are ignored.
                    if (isResume) {
                        (BaseParentSheet.getSheetView(context as Activity, R.id.id_chip_activity_sheet) as BaseParentSheet?)?.dismiss()
                        LiveConfig.liveConfig.func_config?.first_recharge_enable = false
                        FirstChargeGetCoinSheet(context as Activity, data.coin).showOption()
                    } else {
                        threeSideFirstChargeJson = data
                    }

                }
            }
        } else if (type == 1037) {
            MoshiUtils.parseAsync(data,MsgJson::class.java){
                // The message type is set from the push type before it is added to the bullet
                // list.
                it.type = 1037
                liveBulletView.addMsg(it)

            }

        } else if (type == LiveAction.ACTION_GIFT_RECV) {
            onGiftRecv(type, data)
        } else if (type == LiveAction.ACTION_FOLLOW_UP_MIC) {
            MoshiUtils.parseAsync(data, MsgJson::class.java) { msgJson ->
                if (HiyaBase.isSelf(msgJson.member?.id)) {
                    RoomInstance.instance.followUser = msgJson
                }
                // Both the member and the followed member are removed from the block list. A
                // missing id is passed as 0.
                RoomInstance.instance.removeBlockMember(msgJson.member?.id ?: 0)
                RoomInstance.instance.removeBlockMember(msgJson.follow_member?.id ?: 0)
            }
        } else if (type == LiveAction.ACTION_INVITE_JOIN_PK) {
            MoshiUtils.parseAsync(data, InvitePkJson::class.java) {
                // Only one PK accept sheet is shown at a time, so invites arriving while one is
                // open are dropped.
                val pKSheet = BaseParentSheet.getSheetView(context as Activity, R.id.id_pk_accept) as BaseParentSheet?
                if (pKSheet == null) {
                    // Throws if HiyaBase.user is null.
                    LiveBottomAcceptPKSheet(context as Activity, it, HiyaBase.user!!, it.type ?: 0).showOption()
                    liveEvent(context!!, "show", "qualifying_invitation_window", hashMapOf<String, Any>())
                }
            }
        }
    }

    override fun onNewMsg(type: Int, msgJson: MsgJson) {
        super.onNewMsg(type, msgJson)
        // 自己跟随上麦
        if (type == LiveAction.ACTION_FOLLOW_UP_MIC && HiyaBase.isSelf(msgJson.follow_member?.id)) {
            msgJson.member?.id
        }
    }

    fun onGiftBoxBullet(type: Int, data: String) {
        MoshiUtils.parseAsync(data, GiftMsgJson::class.java) { giftMsgJson ->
            if (giftMsgJson.member == null) return@parseAsync
            val giftJson = giftMsgJson.gift_map?.get(giftMsgJson.gift_id)

            // An unknown gift is handled only once per view, guarded by isShowSupport. That time
            // it shows a toast if the gift config is loaded, otherwise it fetches the config.
            // Later unknown gifts are dropped silently.
            if (giftJson == null) {
                if (!isShowSupport) {
                    if (LiveConfig.giftConfig != null) {
                        ToastUtil.showLENGTH_SHORT(resources.getString(R.string.gift_not_support))
                    } else {
                        roomApi.giftList(roomJson?.mid, roomDetailJson!!.room_info.room_id).mainThread().subscribe({
                            LiveConfig.giftConfig = it.gifts
                        }, {})
                    }
                    isShowSupport = true
                }
                return@parseAsync
            }

            // With show_type 1, the sender's own gift is not echoed back as a bullet.
            if (giftMsgJson.show_type == 1 && HiyaBase.isSelf(giftMsgJson.member?.id)) {
                return@parseAsync
            }

            giftMsgJson.member = giftMsgJson.member
            giftMsgJson.thumbUrl = giftJson.thumb_url
            giftMsgJson.name = giftJson.name
            giftMsgJson.show_url = giftJson.show_url
            giftMsgJson.type = giftJson.type
            giftMsgJson.sound = giftJson.sound
            giftMsgJson.svga_avatar_key = giftJson.svga_avatar_key
            giftMsgJson.avatar_location = giftJson.avatar_location
            giftMsgJson.show_effect_avatar = giftJson.show_effect_avatar
            giftMsgJson.activity = giftJson.activity
            if (giftMsgJson.is_all) {
                giftMsgJson.time = System.currentTimeMillis()
                val msgJson = MsgJson()
                //设置关键的全麦消息
                giftMsgJson.critical_blind_gift_list?.forEach { giftJson ->

                    giftMsgJson.blind_gift_list?.forEach { giftItemJson ->
                        if (giftJson.gift_id == giftItemJson.gift_id) {
                            //判断礼物是否一样才相加数量
                            giftItemJson.gift_cnt = giftItemJson.gift_cnt?.plus(giftJson.gift_cnt ?: 0L)
                        }
                    }
                }

                msgJson.giftMsgJson = giftMsgJson
                msgJson.type = LiveAction.ACTION_GIFT_BOX_BULLET
                liveBulletView.addMsg(msgJson)
                return@parseAsync
            } else {

                // Each recipient gets its own bullet. The payload is parsed again so every message
                // holds a separate copy with only that one recipient. That copy lacks the fields
                // copied above and carries the gift through giftJson instead.
                val memberJsons = ArrayList<MemberJson>()
                memberJsons.addAll(giftMsgJson.to_members ?: ArrayList())

                // All per-recipient bullets from one push share this timestamp.
                var time = System.currentTimeMillis()
                memberJsons.forEach { to_member ->
                    MoshiUtils.parseAsync(data, GiftMsgJson::class.java) { giftMsgJson ->
                        giftMsgJson.to_members = arrayListOf()

                        giftMsgJson.giftJson = giftJson
                        giftMsgJson.to_members?.add(to_member)
                        val msgJson = MsgJson()
                        msgJson.time = time
                        msgJson.giftMsgJson = giftMsgJson
                        msgJson.type = LiveAction.ACTION_GIFT_BOX_BULLET
                        liveBulletView.addMsg(msgJson)
                    }
                }
            }
        }
    }


}
