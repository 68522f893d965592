package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.json.account.MemberJson
import com.global.base.json.facetime.FacetimeCrazyPartyStreamerJson
import com.global.base.json.family.FamilApplyMemberJson
import com.global.base.json.live.BroadCastDmkJson
import com.global.base.json.live.CpMsgJson
import com.global.base.json.live.FlyDmkJson
import com.global.base.json.live.GiftBadgeJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftMsgJson
import com.global.base.json.live.GiftUserJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.PushJson
import com.global.base.json.live.PushMsgJson
import com.global.base.json.live.RecvGiftPushJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.common.LiveConfigHelper
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.EffectManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.mic.AppBaseMicrophoneView
import com.global.live.ui.live.mic.BaseMicrophoneParentView
import com.global.live.ui.live.utils.checkPropsSupport
import com.global.live.ui.live.width.InputBulletView
import com.global.live.utils.LiveConfig
import com.global.live.utils.adjust.AdjustEventTracker
import com.solvevio.common.base.BaseApplication
import com.xl.basic.coreutils.log.XLLog

// Handlers that parse and dispatch live-room push messages, gifts, props and chat sends.
abstract class BaseLiveContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppBaseLiveContentView(context, attrs, defStyleAttr), View.OnClickListener,
    InputBulletView.OnActionListener, LiveAnnouncementView.OnSheetShowListener {

    var isShowSupport = false
    var microphone: BaseMicrophoneParentView? = null
    var pkNewView: HabiPkView? = null
    private lateinit var inputBulletView: InputBulletView
    var live_gift_new_view: LiveGiftNewView? = null
    var liveEnterView: RoomEnterView? = null
    var live_push_view: LiveTurntablePushView? = null

    private fun onVideoCrazyPartytable(data: String) {
        val facetime_switch = LiveConfig.liveConfig.bottom_tab_facetime_switch
        // Only a switch value of exactly 1 shows the push. Null or any other value drops it.
        if (facetime_switch != null && facetime_switch == 1) {
            MoshiUtils.parseAsync(data, FacetimeCrazyPartyStreamerJson::class.java) { json ->
                val pushMsgJson = PushMsgJson()
                pushMsgJson.facetimeCrazyPartyStreamerJson = json
                live_push_view?.onTurnTablePush(pushMsgJson)
            }
        }
    }

    private fun onGiftBadge(data: String) {
        MoshiUtils.parseAsync(data, GiftBadgeJson::class.java) { giftBadgeJson ->
            val pushMsgJson = PushMsgJson()
            pushMsgJson.giftBadgeJson = giftBadgeJson
            live_push_view?.onTurnTablePush(pushMsgJson)
        }
    }

    private fun onTurntablePush(data: String) {
        MoshiUtils.parseAsync(data, PushMsgJson::class.java) { json ->
            val playIdList = json.activity_ids
            // && binds before ||, so this reads as (activity_ids contains this room) || (room_id
            // is this room). A match goes to the bullet list; any other push goes to the push
            // banner.
            if (playIdList != null && playIdList.contains(RoomInstance.getInstance().roomId) || json.room_id == RoomInstance.getInstance().roomId) {
                val bulletMsgJson = MsgJson()
                bulletMsgJson.member = json.member
                val win_cnt = json.win_cnt
                // A missing win count is shown as 0.
                bulletMsgJson.number = if (win_cnt != null) win_cnt else 0
                bulletMsgJson.type = LiveAction.ACTION_TURNTABLE_PUSH
                liveBulletView.addMsg(bulletMsgJson)
            } else {
                live_push_view?.onTurnTablePush(json)
            }
        }
    }

    override fun addBulletMsg(type: Int, data: String, onSuccess: (MsgJson) -> Unit) {
        super.addBulletMsg(type, data) { json ->
            if (json.type == LiveAction.ACTION_ROOM_IN) {
                // Entry messages are shown only while the enter view is added. The same data is
                // read a second time as CpMsgJson for the pair details.
                if (liveEnterView != null && liveEnterView!!.isAdd()) {
                    MoshiUtils.parseAsync(data, CpMsgJson::class.java) { cpMsgJson ->
                        liveEnterView?.addMsg(json, cpMsgJson)
                    }
                }
            }
        }
    }

    fun onProps(type: Int, data: String) {
        MoshiUtils.parseAsync(data, GiftMsgJson::class.java) { giftMsgJson ->
            val giftConfig: GiftJson? = checkPropsSupport(giftMsgJson.id)
            //不支持该礼物，弹Toast
            if (giftConfig == null) {
                // The toast is shown only if the property list is loaded. Otherwise a config load
                // starts, and the message is dropped either way.
                if (LiveConfig.get_fmrc_property_list != null) {
                    ToastUtil.showLENGTH_SHORT(resources.getString(R.string.gift_not_support))
                } else {
                    LiveConfigHelper.startConfig(BaseApplication.getAppContext())
                }
                return@parseAsync
            }
            giftMsgJson.thumbUrl = giftConfig.thumb_url
            giftMsgJson.name = giftConfig.name
            giftMsgJson.show_url = giftConfig.show_url
            giftMsgJson.type = giftConfig.type
            giftMsgJson.sound = giftConfig.sound
            giftMsgJson.svga_avatar_key = giftConfig.svga_avatar_key
            giftMsgJson.avatar_location = giftConfig.avatar_location
            giftMsgJson.show_effect_avatar = giftConfig.show_effect_avatar
            giftMsgJson.activity = giftConfig.activity
            // The local receive time is the message time, not a server time.
            giftMsgJson.time = System.currentTimeMillis()
            livePropsView.onGiftMsg(giftMsgJson)
        }
    }

    fun onGift(type: Int, data: String) {
        XLLog.d("onGift", "--- $data")
        MoshiUtils.parseAsync(data, GiftMsgJson::class.java) { giftMsgJson ->
            if (giftMsgJson.pk_gift == true) return@parseAsync
            //送礼人为空，return
            if (giftMsgJson.member == null) {
                return@parseAsync
            }
            //show_type 为 1 且送礼人是自己，return
            if (giftMsgJson.show_type == 1 && HiyaBase.isSelf(giftMsgJson.member?.id)) {
                return@parseAsync
            }
            val gift: GiftJson? = giftMsgJson.gift
            //礼物配置缺失：提示一次，必要时重新拉取礼物列表
            if (gift == null) {
                if (!isShowSupport) {
                    if (LiveConfig.giftConfig != null) {
                        ToastUtil.showLENGTH_SHORT(resources.getString(R.string.gift_not_support))
                    } else {
                        // With no gift config loaded, the list is fetched for the next gift. The
                        // current message is still dropped.
                        roomApi.giftList(roomJson?.mid, roomDetailJson!!.room_info.room_id)
                            .mainThread()
                            .subscribe({ json: GiftUserJson -> LiveConfig.giftConfig = json.gifts }, { })
                    }
                    // The flag is set after the first missing gift, so the toast or the gift list
                    // reload happens once per view. The shown code never resets it.
                    isShowSupport = true
                }
                return@parseAsync
            }
            giftMsgJson.thumbUrl = gift.thumb_url
            giftMsgJson.name = gift.name
            giftMsgJson.show_url = gift.show_url
            giftMsgJson.hd_show_url = gift.hd_show_url
            giftMsgJson.type = gift.type
            giftMsgJson.sound = gift.sound
            giftMsgJson.svga_avatar_key = gift.svga_avatar_key
            giftMsgJson.avatar_location = gift.avatar_location
            giftMsgJson.show_effect_avatar = gift.show_effect_avatar
            giftMsgJson.activity = gift.activity
            giftMsgJson.to_mid_show_url = gift.to_mid_show_url
            giftMsgJson.avatars = giftMsgJson.gift?.avatars
            giftMsgJson.blind_level = gift.blind_level
            giftMsgJson.time = System.currentTimeMillis()
            if (!giftMsgJson.is_all) {
                val toMemberList = ArrayList<MemberJson>()
                // Only the first entry of to_members is added, so the loop below runs zero or one
                // time. An empty or null list shows nothing here.
                if (giftMsgJson.to_members != null && giftMsgJson.to_members!!.size > 0) {
                    toMemberList.add(giftMsgJson.to_members?.get(0)!!)
                }
                var currentTime = System.currentTimeMillis()
                // Notify pushes never queue the type 4 effect. Only direct gifts do.
                if (type != LiveAction.ACTION_GIFT_NOTIFY) {
                    if (giftMsgJson.type == 4) {
                        EffectManager.getInstance().addGiftMsg(giftMsgJson)
                    }
                }
                //每个收礼人单独展示一份礼物消息
                for (toMember in toMemberList) {
                    // The same data is parsed again so that each recipient gets its own
                    // GiftMsgJson. Changing giftMsgJson itself would overwrite its to_members,
                    // which the PK check below still reads.
                    MoshiUtils.parseAsync(data, GiftMsgJson::class.java) { memberGiftMsgJson ->
                        memberGiftMsgJson.thumbUrl = gift.thumb_url
                        memberGiftMsgJson.name = gift.name
                        memberGiftMsgJson.show_url = gift.show_url
                        memberGiftMsgJson.type = giftMsgJson.type
                        memberGiftMsgJson.to_members = arrayListOf(toMember)
                        // currentTime increases after each copy, so the copies get distinct,
                        // rising stamps, e.g. T, T+1, T+2. A shared stamp would give several
                        // copies the same time.
                        memberGiftMsgJson.time = currentTime++
                        if (type == LiveAction.ACTION_GIFT_NOTIFY) {
                            onGiftNotify(memberGiftMsgJson)
                        } else {
                            live_gift_new_view?.onGiftMsg(memberGiftMsgJson)
                        }
                    }
                }
            } else {
                //推送的礼物
                if (type == LiveAction.ACTION_GIFT_NOTIFY) {
                    onGiftNotify(giftMsgJson)
                } else {
                    // For gifts to everyone, any nonzero type queues an effect, not only type 4.
                    if (giftMsgJson.type != 0) {
                        EffectManager.getInstance().addGiftMsg(giftMsgJson)
                    }
                    live_gift_new_view?.onGiftMsg(giftMsgJson)
                }
            }
            // The PK explosion plays only for ACTION_GIFT, and only for recipients who are on the
            // mic. A red side passes 2, a blue side passes 1, and a missing animation name becomes
            // an empty string.
            if (type == LiveAction.ACTION_GIFT) {
                val toMembers = giftMsgJson.to_members
                if (toMembers != null) {
                    for (j in toMembers.indices) {
                        if (RoomInstance.getInstance().isInMic(toMembers[j].id)) {
                            XLLog.d("mars_tt", toMembers[j].id.toString())
                            val microphone: AppBaseMicrophoneView? =
                                microphone?.getMicrophone(toMembers[j].id)
                            val playPkAnim = microphone?.playPkAnim()
                            if (microphone != null && microphone.isPkRed()) {
                                pkNewView?.boomAnim(2, playPkAnim ?: "")
                            } else if (microphone != null && microphone.isPkBlue()) {
                                pkNewView?.boomAnim(1, playPkAnim ?: "")
                            }
                        }
                    }
                }
            }
            if (giftMsgJson.type == 0) {
                live_gift_new_view?.addCenterAnim(giftMsgJson)
            }
            // Notify pushes are left out of the lucky gift display.
            if (type == LiveAction.ACTION_GIFT || type == LiveAction.ACTION_GIFT_ALL) {
                live_gift_new_view?.onLuckGift(giftMsgJson)
            }
            microphone?.startLuckAni(giftMsgJson.lucky_recv_mids)
        }

    }

    fun onGiftRecv(type: Int, data: String) {
        MoshiUtils.parseAsync(data, RecvGiftPushJson::class.java) { recvGiftPushJson ->
            live_gift_new_view?.onGiftRecv(type, recvGiftPushJson)
        }
    }

    fun onGiftNotify(data: GiftMsgJson?) {
        // A gift notify shares the turntable push view, wrapped as a PushMsgJson that carries only
        // the gift.
        val pushMsgJson = PushMsgJson()
        pushMsgJson.giftMsgJson = data
        live_push_view?.onTurnTablePush(pushMsgJson)
    }

    override fun onSend(content: String?, type: Int, atMemberJson: MemberJson?) {
        when (type) {
            0 -> {
                // Text input is cleared before the request, so a failed send loses the text. The
                // other types clear only on success.
                inputBulletView.clearEtInput()
                roomApi.liveSendText(
                    content,
                    roomJson?.room_id,
                    atMemberJson?.id
                )?.mainThread()?.let {
                    it.subscribe(
                        { memberJson: FamilApplyMemberJson? ->
                            val chatJson = MsgJson()
                            chatJson.type = LiveAction.ACTION_BULLET
                            chatJson.msg = content
                            if (memberJson?.member != null) {
                                // isFangzhu() is checked before isAdmin(), so a member matching
                                // both gets 1. Neither gives 0.
                                memberJson.member?.group_role =
                                    if (RoomInstance.getInstance().isFangzhu()) 1 else if (RoomInstance.getInstance().isAdmin()) 2 else 0
                            }
                            chatJson.member = memberJson?.member
                            chatJson.at_member = atMemberJson
                            liveBulletView.addMsg(chatJson)
                        }, { throwable: Throwable -> ToastUtil.showLENGTH_SHORT(throwable.message) }
                    )
                }
            }
            1 -> {
                roomApi.liveFlyDmk(
                    RoomInstance.getInstance().roomId,
                    content, if (atMemberJson != null) atMemberJson.id else null
                ).mainThread().subscribe(
                    { json: FlyDmkJson ->
                        inputBulletView.clearEtInput()
                    }, { throwable: Throwable -> ToastUtil.showLENGTH_SHORT(throwable.message) }
                )
            }
            2 -> {
                roomApi.sendFlyDmk(RoomInstance.getInstance().roomId, content).mainThread().subscribe(
                    { json: BroadCastDmkJson ->
                        inputBulletView.clearEtInput()
                    }, { throwable: Throwable -> ToastUtil.showLENGTH_SHORT(throwable.message) })
            }
            3 -> {
                roomApi.ariPush(content, RoomInstance.getInstance().roomId).mainThread().subscribe(
                    { json: PushJson ->
                        ToastUtil.showLENGTH_SHORT(
                            resources.getString(R.string.horse_lamp_send_success)
                        )
                    }, { throwable: Throwable -> ToastUtil.showLENGTH_SHORT(throwable.message) })

            }
        }
        // This counts every call, whatever the type, before any request finishes and even if it
        // fails.
        AdjustEventTracker.sendLiveChat()
    }

}
