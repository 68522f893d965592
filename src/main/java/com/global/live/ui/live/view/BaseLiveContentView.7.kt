package com.global.live.ui.live.view

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.thanZero
import com.global.base.json.live.EmojiMsgJson
import com.global.base.json.live.BackPackListJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.RoomMic
import com.global.base.json.live.RoomUpgradeMsgJson
import com.global.base.json.live.StatusJson
import com.global.base.json.live.GiftUserJson
import com.global.base.utils.ToastUtil
import com.global.live.common.HiyaConstants
import com.global.live.event.ComboShowGiftSheetEvent
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.EffectManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.event.ClickBigEmojiEvent
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.ui.live.event.GiftMsgEvent
import com.global.live.ui.live.event.ShowFirstRechargeEvent
import com.global.live.ui.live.mic.BaseMicrophoneParentView
import com.global.live.ui.live.mic.BirthdayMicrophoneParentView
import com.global.live.ui.live.sheet.RoomUpgradeSheet
import com.global.live.ui.live.width.InputBulletView
import com.global.live.widget.GLAlertDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseLiveContentView : AppBaseLiveContentView, View.OnClickListener, InputBulletView.OnActionListener, LiveAnnouncementView.OnSheetShowListener {
    private var animSoft: ObjectAnimator? = null
    private var microphone: BaseMicrophoneParentView? = null
    private lateinit var inputBulletView: InputBulletView
    private var live_gift_new_view: LiveGiftNewView? = null
    private var liveBlindGiftView: LiveBlindGiftMsgView? = null
    private var liveEnterView: RoomEnterView? = null
    private var live_push_view: LiveTurntablePushView? = null
    private val checkNetRunnable: Runnable
    private var showBulletRunnable: Runnable? = null
    private val unsupportedMicRunnable: Runnable
    open fun setMicData(micRoomInfo: RoomMic?) {
        // Mic positions are recomputed only when setMicData reports true and the birthday layout
        // is active. The unsupported-mic check runs in every case.
        if (microphone?.setMicData(micRoomInfo) == true && microphone is BirthdayMicrophoneParentView) {
            initMicLocation()
        }
        setUnsupportedMic(micRoomInfo)
    }


    private fun checkRoomUpgrade() {
        if (HiyaConstants.IS_STOP_EFFECT) {
            return
        }
        // With no room_exp the status is 0, and only status 1 opens the upgrade sheet.
        val status = if (roomDetailJson?.room_info?.room_exp != null) roomDetailJson?.room_info?.room_exp!!.status else 0
        if (status == 1) {
            val level = if (roomDetailJson?.room_info?.room_exp != null) roomDetailJson?.room_info?.room_exp?.level else 0
            val unlockMap = if (roomDetailJson?.room_info?.room_exp != null) roomDetailJson?.room_info?.room_exp?.unlock_map else null
            val msgJson = RoomUpgradeMsgJson(level?:0, unlockMap)
            // The view's context must be an Activity, because the cast throws otherwise.
            RoomUpgradeSheet(context as Activity, msgJson).showOption()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun comboShowGiftSheetEvent(event: ComboShowGiftSheetEvent) {
        if (event.showLuck) {
            // Lucky combos always target sendGiftMid with mode -2. Other combos use mode -1 and
            // flag 2 only when a remind gift id is set.
            showGiftInfo(RoomInstance.getInstance().sendGiftMid, event.from, mode = -2)
        } else {
            if (thanZero(event.mid)) {
                showGiftInfo(
                    event.mid,
                    event.from,
                    mode = -1,
                    flag = if (RoomInstance.getInstance().remindGiftId > 0) 2 else 0,
                    giftId = RoomInstance.getInstance().remindGiftId
                )
            } else {
                // When the event's mid fails thanZero, the last send target is used instead.
                showGiftInfo(
                    RoomInstance.getInstance().sendGiftMid,
                    event.from,
                    mode = -1,
                    flag = if (RoomInstance.getInstance().remindGiftId > 0) 2 else 0,
                    giftId = RoomInstance.getInstance().remindGiftId
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showFirstRecharage(event: ShowFirstRechargeEvent) {
        // Only types 0 and 1 are handled. Each popup needs its banner flag to be exactly true, so
        // a null flag shows nothing.
        if (event.type == 0) {
            val dataJson = RoomViewInstance.getInstance().bannerDataJson
            if (dataJson != null && dataJson.is_first_recharge_pop == true) {
                showNewUserRechargeSheet(event.from)
            }
        } else if (event.type == 1) {
            val dataJson = RoomViewInstance.getInstance().bannerDataJson
            if (dataJson != null && dataJson.is_right_pack_popup == true) {
                showRightsPop(event.from)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickBigEmoji(event: ClickBigEmojiEvent) {
        roomApi.liveSendEmojis(event.json?.show_url, event.json?.type, roomDetailJson?.room_info?.room_id, event.json?.id)?.mainThread()?.subscribe(
            fun(data: StatusJson?) {
                // Status 2 and status 4 with a url show prompts instead of the emoji. Every other
                // result, including a null response, echoes the emoji locally.
                if (data?.status == 2) {
                    GLAlertDialog.Builder(context).setMessage(context.resources.getString(R.string.Please_create_special)).setCancel(R.string.cancel, null).setCancelable(false).setConfirm(
                        R.string.Create
                    ) { HiyaBase.openShopActivity(context, "room", 3) }.show()
                } else if (data != null && data.status == 4 && !data.url.isNullOrEmpty()) {
                    GLAlertDialog.Builder(context).setMessage(data.succ_msg).setCancel(R.string.cancel, null).setCancelable(false).setConfirm(
                        R.string.Go
                    ) { HiyaBase.openActivityByUrl(context, data.url) }.show()
                } else {
                    val msg = MsgJson()
                    msg.type = LiveAction.ACTION_EMOJI
                    msg.member = data?.member
                    msg.url = event.json?.show_url
                    liveBulletView.addMsg(msg)
                    val emojiMsgJson = EmojiMsgJson("", HiyaBase.getUser(), event.json?.show_url)
                    microphone?.onEmoji(emojiMsgJson)
                }
            },
            { throwable -> ToastUtil.showLENGTH_SHORT(throwable) })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickUserGift(event: ClickUserGiftEvent) {
        // Only backpack-originated notices search the backpack first. Danmaku reminders open at
        // mode 20000 without a position.
        if ("live_giftsend_notice" == event.from) {
            roomApi.liveBackPack(RoomInstance.getInstance().roomId)?.mainThread()?.subscribe(
                fun(json: BackPackListJson) {
                    val list = json.list
                    if (list != null) {
                        for (i in list.indices) {
                            val item = list[i]
                            if (item.type == 1 && (item.gift?.remain_cnt ?: 0) > 0 && item.gift?.id == event.gift_id) {
                                showGiftInfo(event.mid, event.from, i, 20000, giftId = event.gift_id)
                                // Returning from the anonymous function skips
                                // checkGiftListHasGift. Only a type-1 backpack item with remaining
                                // count above zero and the same gift id counts as a match.
                                return
                            }
                        }
                    }
                    // With no usable backpack item, the regular gift list is searched next.
                    checkGiftListHasGift(event)
                },
                fun(throwable: Throwable) {
                    ToastUtil.showLENGTH_SHORT(throwable)
                })
        } else if ("live_danmaku_remind_new" == event.from) {
            showGiftInfo(event.mid, event.from, mode = 20000, giftId = event.gift_id)
        } else {
            showGiftInfo(event.mid, event.from, giftId = event.gift_id, midList = event.midList)
        }
    }

    private fun checkGiftListHasGift(event: ClickUserGiftEvent) {
        // This throws if roomDetailJson is null when the event arrives.
        roomApi.giftList(event.mid, roomDetailJson!!.room_info.room_id)?.mainThread()?.subscribe(
            fun(json: GiftUserJson?) {
                val gifts = json?.gifts
                if (gifts != null) {
                    var i = 0
                    val giftCount = gifts.size
                    while (i < giftCount) {
                        val list = gifts[i].list
                        if (list != null) {
                            // gifts with status 0 are skipped in the shown index
                            var all = 0
                            var j = 0
                            val itemCount = list.size
                            while (j < itemCount) {
                                val item = list[j]
                                if (item.status == 0) {
                                    all++
                                } else if (item.id == event.gift_id) {
                                    // The index skips status-0 items, so it counts only shown
                                    // ones: with items [status 0, status 1, target] the target is
                                    // at j = 2, all = 1, giving position 1 on page i.
                                    showGiftInfo(
                                        event.mid,
                                        event.from,
                                        j - all,
                                        i,
                                        giftId = event.gift_id
                                    )
                                    // This return leaves only this anonymous callback, so the
                                    // fallback call below is skipped once a match is found.
                                    return
                                }
                                j++
                            }
                        }
                        i++
                    }
                }
                // Reached when no page holds the gift or the response is empty, so the sheet opens
                // with no preselected position.
                showGiftInfo(event.mid, event.from, giftId = event.gift_id)
            },
            fun(throwable: Throwable) {
                ToastUtil.showLENGTH_SHORT(throwable)
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventGiftMsg(event: GiftMsgEvent) {
        if (event.giftJson == null) {
            return
        }
        // Lucky gifts and show_type 1 gifts get no gift bullet here.
        if (event.giftJson?.lucky == true) {
            return
        }
        if (event.giftJson?.show_type == 1) {
            return
        }
        // This flag is set on the event's own giftJson object, so any other holder of it sees the
        // change.
        event.giftJson?.show = true

        val json = MsgJson()
        json.extra = 1
        json.giftMsgJson = event.giftJson
        json.type = LiveAction.ACTION_GIFT_BULLET
        // The cash-back rate is looked up only for targeted gifts and matched against the first
        // recipient. If several entries match, the last one wins.
        if (event.giftJson?.is_all != true && (json.giftMsgJson?.to_members?.size ?: 0) > 0) {
            val cashBackList = json.giftMsgJson?.cash_back_list
            if (cashBackList != null) {
                for (cash in cashBackList) {
                    if (cash.member?.id == json.giftMsgJson?.to_members?.get(0)?.id) {
                        json.giftMsgJson?.total_rate = cash.rate.toLong()
                    }
                }
            }

        }

        // When a receive message is attached, the gift bullet is added with false and then
        // followed by that message. Otherwise it is added alone with true.
        if (event.giftJson?.gfitRecv != null) {
            liveBulletView.addMsg(json, false)
            liveBulletView.addMsg(event.giftJson?.gfitRecv!!)
        } else {
            liveBulletView.addMsg(json, true)
        }
    }

    override fun destroy() {
        super.destroy()
        if (RoomInstance.getInstance().isRemindMeMic == 2) {
            RoomInstance.getInstance().isRemindMeMic = 3
        }
        inputBulletView.dismiss()
        inputBulletView.destroy()
        animSoft?.cancel()
        // Unregistering is guarded because destroy may run for a view whose registration was
        // already removed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Pending callbacks are removed so none run against this view after it is destroyed.
        removeCallbacks(runnable)
        removeCallbacks(checkNetRunnable)
        if (live_gift_new_view != null) {
            live_gift_new_view?.release()
        }
        if(liveBlindGiftView!=null){
            liveBlindGiftView?.release()
        }
        if(liveEnterView!=null){
            liveEnterView?.destroy()
        }
        if (live_push_view != null) {
            live_push_view?.release()
        }
        live_fly_view.destroy()
        live_guizu_view.destroy()
        livePropsView.release()
        removeCallbacks(showBulletRunnable)
        removeCallbacks(unsupportedMicRunnable)
        EffectManager.getInstance().clear()
    }


}
