package com.global.live.ui.live.view

import android.app.Activity
import android.view.View
import com.global.base.ext.mainThread
import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftMsgJson
import com.global.base.json.live.GiftUserJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.PushMsgJson
import com.global.base.json.live.RoomUpgradeMsgJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.gift.luckgift.LuckyGiftGuideSheet
import com.global.live.ui.live.sheet.LiveAriShareThankSheet
import com.global.live.ui.live.sheet.RoomUpgradeSheet
import com.global.live.ui.live.width.InputBulletView
import com.global.live.ui.live.width.TouchClearLayout
import com.global.live.utils.LiveConfig

abstract class BaseLiveContentView : AppBaseLiveContentView(), View.OnClickListener,
    InputBulletView.OnActionListener, LiveAnnouncementView.OnSheetShowListener {
    var isShowSupport = false
    private var luckyGiftGuideSheet: LuckyGiftGuideSheet? = null
    var roomUpgradeSheet: RoomUpgradeSheet? = null
    var live_push_view: LiveTurntablePushView? = null
    private var content: View? = null
    private var touchClearLayout: TouchClearLayout? = null

    /**
     * The guide shows only while the stored flag is below 1. The flag is set to 1 as soon as it is
     * shown, so it appears once per install. A null ivGift skips it without setting the flag.
     */
    fun showLuckyGiftGuide(ivGift: View?) {
        if (AppInstances.getCommonPreference()
                .getInt("key_is_show_lucky_gift_guide", 0) < 1 && ivGift != null
        ) {
            // Posting waits until ivGift has been laid out, so the sheet can anchor to its
            // position.
            ivGift.post {
                luckyGiftGuideSheet = LuckyGiftGuideSheet(
                    context as Activity,
                    content,
                    ivGift,
                    {
                        // When dismissed, the sheet leaves touchClearLayout's list, undoing the
                        // add that follows show().
                        touchClearLayout?.viewList?.remove(luckyGiftGuideSheet)
                    }
                ).show()
                touchClearLayout?.viewList?.add(luckyGiftGuideSheet)
                AppInstances.getCommonPreference()
                    .edit().putInt("key_is_show_lucky_gift_guide", 1).apply()
            }
        }
    }

    /**
     * Unlike onGiftBadgeBullet, a message sent to all users becomes a single bullet here instead
     * of one bullet per receiver.
     */
    fun onGiftBadgeFirstBullet(type: Int, data: String) {
        MoshiUtils.parseAsync(
            data,
            GiftMsgJson::class.java
        ) { giftMsgJson: GiftMsgJson ->
            if (giftMsgJson.member == null) {
                return@parseAsync
            }
            val gift = giftMsgJson.gift
            // An unknown gift gives feedback at most once per view, because isShowSupport is set
            // whether the toast shows or not. If the gift list is not loaded yet, it is fetched
            // instead of toasting, and fetch errors are ignored.
            if (gift == null) {
                if (!isShowSupport) {
                    if (LiveConfig.giftConfig != null) {
                        ToastUtil.showLENGTH_SHORT(
                            resources.getString(
                                R.string.gift_not_support
                            )
                        )
                    } else {
                        mainThread(
                            roomApi.giftList(
                                roomJson?.mid,
                                roomDetailJson!!.room_info.room_id
                            )
                        )
                            .subscribe({ json: GiftUserJson ->
                                LiveConfig.giftConfig = json.gifts
                            }) { }
                    }

                    isShowSupport = true
                }
                return@parseAsync
            }
            giftMsgJson.member = giftMsgJson.member
            giftMsgJson.thumbUrl = gift.thumb_url
            giftMsgJson.name = gift.name
            giftMsgJson.show_url = gift.show_url
            giftMsgJson.type = gift.type
            giftMsgJson.sound = gift.sound
            giftMsgJson.svga_avatar_key = gift.svga_avatar_key
            giftMsgJson.avatar_location = gift.avatar_location
            giftMsgJson.show_effect_avatar = gift.show_effect_avatar
            giftMsgJson.activity = gift.activity
            if (giftMsgJson.is_all) {
                //送给全部用户
                giftMsgJson.time = System.currentTimeMillis()
                val msgJson = MsgJson()
                msgJson.giftMsgJson = giftMsgJson
                msgJson.type = 30014
                liveBulletView.addMsg(msgJson)
                return@parseAsync
            }
            val toMembers = ArrayList<MemberJson>()
            // A null to_members produces no bullets.
            toMembers.addAll(giftMsgJson.to_members ?: ArrayList())
            // Each receiver gets a distinct time, in the order the callbacks run. For example,
            // base 1000 with three receivers gives 1000, 1001 and 1002.
            var time = System.currentTimeMillis()
            for (toMember in toMembers) {
                // One bullet per receiver, each parsed from the same message
                MoshiUtils.parseAsync(data, GiftMsgJson::class.java) { memberGiftMsgJson: GiftMsgJson ->
                    memberGiftMsgJson.thumbUrl = gift.thumb_url
                    memberGiftMsgJson.name = gift.name
                    memberGiftMsgJson.to_members = arrayListOf(toMember)
                    memberGiftMsgJson.time = time++
                    val msgJson = MsgJson()
                    msgJson.giftMsgJson = memberGiftMsgJson
                    msgJson.type = 30014
                    liveBulletView.addMsg(msgJson)
                }
            }
        }
    }

    /**
     * Every message becomes one bullet per receiver, including ones sent to all users.
     */
    fun onGiftBadgeBullet(type: Int, data: String) {
        MoshiUtils.parseAsync(
            data,
            GiftMsgJson::class.java
        ) { giftMsgJson: GiftMsgJson ->
            if (giftMsgJson.member == null) {
                return@parseAsync
            }
            val gift = giftMsgJson.gift
            // Same once-per-view handling of unknown gifts as onGiftBadgeFirstBullet.
            if (gift == null) {
                if (!isShowSupport) {
                    if (LiveConfig.giftConfig != null) {
                        ToastUtil.showLENGTH_SHORT(
                            resources.getString(
                                R.string.gift_not_support
                            )
                        )
                    } else {
                        mainThread(
                            roomApi.giftList(
                                roomJson?.mid,
                                roomDetailJson!!.room_info.room_id
                            )
                        )
                            .subscribe({ json: GiftUserJson ->
                                LiveConfig.giftConfig = json.gifts
                            }) { }
                    }

                    isShowSupport = true
                }
                return@parseAsync
            }
            giftMsgJson.member = giftMsgJson.member
            giftMsgJson.thumbUrl = gift.thumb_url
            giftMsgJson.name = gift.name
            giftMsgJson.show_url = gift.show_url
            giftMsgJson.type = gift.type
            giftMsgJson.sound = gift.sound
            giftMsgJson.svga_avatar_key = gift.svga_avatar_key
            giftMsgJson.avatar_location = gift.avatar_location
            giftMsgJson.show_effect_avatar = gift.show_effect_avatar
            giftMsgJson.activity = gift.activity
            val toMembers = ArrayList<MemberJson>()
            // A null to_members produces no bullets.
            toMembers.addAll(giftMsgJson.to_members ?: ArrayList())
            // Each receiver gets a distinct time, in the order the callbacks run. For example,
            // base 1000 with two receivers gives 1000 and 1001.
            var time = System.currentTimeMillis()
            for (toMember in toMembers) {
                // One bullet per receiver, each parsed from the same message
                MoshiUtils.parseAsync(data, GiftMsgJson::class.java) { memberGiftMsgJson: GiftMsgJson ->
                    memberGiftMsgJson.thumbUrl = gift.thumb_url
                    memberGiftMsgJson.name = gift.name
                    memberGiftMsgJson.to_members = arrayListOf(toMember)
                    memberGiftMsgJson.time = time++
                    val msgJson = MsgJson()
                    msgJson.giftMsgJson = memberGiftMsgJson
                    msgJson.type = 30014
                    liveBulletView.addMsg(msgJson)
                }
            }
        }
    }

    /**
     * Parses the upgrade message and shows a new sheet for it. Each message replaces the stored
     * roomUpgradeSheet.
     */
    private fun onRoomUpgrade(data: String) {
        MoshiUtils.parseAsync(
            data,
            RoomUpgradeMsgJson::class.java
        ) { msgJson: RoomUpgradeMsgJson ->
            roomUpgradeSheet =
                RoomUpgradeSheet(context as Activity, msgJson)
            if (roomUpgradeSheet != null) {
                roomUpgradeSheet!!.showOption()
            }
        }
    }

    private fun onBulletNewGift(data: String) {
        MoshiUtils.parseAsync(
            data,
            MsgJson::class.java
        ) { msgJson: MsgJson ->
            msgJson.type = LiveAction.ACTION_BULLET_NEW_GIFT
            liveBulletView.addMsg(msgJson)
        }
    }

    private fun onBulletAriShareBroadcast(data: String) {
        MoshiUtils.parseAsync(
            data,
            MsgJson::class.java
        ) { msgJson: MsgJson ->
            msgJson.type = 1039
            liveBulletView.addMsg(msgJson)
            // The mic is looked up by the mentioned member's id, with 0 when there is none. The
            // bullet is added before the thank sheet is placed.
            val mic = RoomInstance.getInstance().getMic(msgJson.at_member?.id ?: 0L)
            if (mic == null || mic.pos != -1) {
                val location = RoomViewInstance.getInstance().micLocation[mic?.pos]

                // Missing location data falls back to 0, so y becomes location y minus avatar
                // size. For example, y 500 with size 80 gives 420.
                val userImageSize = RoomViewInstance.getInstance().micAvatarLocation[mic?.pos] ?: 0
                val x = location?.x
                val y = (location?.y ?: 0) - userImageSize//移动至头像处

                var liveAriShareThankSheet = LiveAriShareThankSheet(context as Activity, x,y,msgJson.emoji)
                liveAriShareThankSheet.showInOption()
            }
        }
    }

    private fun onBulletGetAriShare(data: String) {
        MoshiUtils.parseAsync(
            data,
            MsgJson::class.java
        ) { msgJson: MsgJson ->
            msgJson.type = 1038
            liveBulletView.addMsg(msgJson)
        }
    }

    private fun onBulletAriGuide(data:String){
        MoshiUtils.parseAsync(
            data,
            MsgJson::class.java
        ) { msgJson: MsgJson ->
            msgJson.type = 1040
            liveBulletView.addMsg(msgJson)
        }
    }

    /**
     * Each push is tagged with its action type before forwarding. It is dropped if live_push_view
     * is not set.
     */
    private fun onBoxPush(data: String) {
        MoshiUtils.parseAsync(
            data,
            PushMsgJson::class.java
        ) { pushMsgJson: PushMsgJson ->
            pushMsgJson.type = LiveAction.ACTION_BOX
            if (live_push_view != null) {
                live_push_view!!.onTurnTablePush(pushMsgJson)
            }
        }
    }

    private fun onWorldPush(data: String) {
        MoshiUtils.parseAsync(
            data,
            PushMsgJson::class.java
        ) { pushMsgJson: PushMsgJson ->
            pushMsgJson.type = LiveAction.ACTION_WORLD_PUSH
            if (live_push_view != null) {
                live_push_view!!.onTurnTablePush(pushMsgJson)
            }
        }
    }

    /**
     * Unlike the other push handlers, this one wraps the push in a bullet message instead of
     * sending it to live_push_view.
     */
    private fun onBoxPushBullet(data: String) {
        MoshiUtils.parseAsync(
            data,
            PushMsgJson::class.java
        ) { pushMsgJson: PushMsgJson ->
            val msgJson = MsgJson()
            msgJson.type = LiveAction.ACTION_BOX_BULLET
            msgJson.pushMsgJson = pushMsgJson
            liveBulletView.addMsg(msgJson)
        }
    }

    private fun onLuckyTurntable(data: String) {
        MoshiUtils.parseAsync(
            data,
            PushMsgJson::class.java
        ) { pushMsgJson: PushMsgJson ->
            pushMsgJson.type = LiveAction.ACTION_LUCKY_TURNTABLE
            if (live_push_view != null) {
                live_push_view!!.onTurnTablePush(pushMsgJson)
            }
        }
    }

}
