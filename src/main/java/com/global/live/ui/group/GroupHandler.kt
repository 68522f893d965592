package com.global.live.ui.group

import com.global.base.download.Downloader
import com.global.base.ext.isNNNEmpty
import com.global.base.json.account.MedalJson
import com.global.base.json.live.AppAnimJson
import com.global.base.json.live.BDInviteJson
import com.global.base.json.live.BroadCastInRoomInviteJson
import com.global.base.json.live.ChargeMsgJson
import com.global.base.json.live.ChatGroupMsgJson
import com.global.base.json.live.MsgDataJson
import com.global.base.json.live.NewUserMsgJson
import com.global.base.utils.SVGAUtil
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.common.AppController
import com.global.live.event.AppAnimEvent
import com.global.live.event.BDInviteEvent
import com.global.live.event.BroadCastInRoomInviteEvent
import com.global.live.event.ChargeMsgEvent
import com.global.live.event.MedalGetEvent
import com.global.live.event.MessageNotifyEvent
import com.global.live.event.NewUserJoinMsgEvent
import com.global.live.push.MsgSyncManager
import com.global.live.push.event.LudoAbortPlayEvent
import com.global.live.push.event.LudoRankEvent
import com.global.live.push.event.ReportReultEvent
import com.global.live.ui.badge.BadgeManager
import com.global.live.utils.moshi.MoshiGroupUtils
import org.greenrobot.eventbus.EventBus

object GroupHandler {
    val MVP_INVITE_USER = 21001
    val MVP_INVITE_ANCHOR = 21002
    val MVP_MATCH_SUCCESS = 21003
    const val MEDAL_GET_MESSAGE = 21016

    val GROUP_CHAT_TYPE: Int = 10101
    val WEB_MESSAGE: Int = 21010
    val LUDO_ABOUT_PLAY: Int = 21011
    val LUDO_RANK: Int = 21012
    val REPORT_RESULT: Int = 21013
    val MESSAGE_NOTIFY: Int = 21014
    val BROAD_CAST_IN_ROOM_INIVITE: Int = 21015
    val ACTION_MERGE_MSG = 8888
    const val ARI_PUSH_MES = 21018

    /**
     * 分发推送消息
     *
     * @param json  string内容
     * @param type 消息类型
     */
    fun dispatchChat(json: String, type: Int = 0) {
        if (type == ACTION_MERGE_MSG) {
            MoshiGroupUtils.parseAsyncGroupList(json) { data: ArrayList<MsgDataJson>? ->
                var list: ArrayList<String>? = null
                for (j in data.orEmpty()) {
                    if (j.data != null && j.data!!.length > 0) {
                        // 与外层的合并消息类型比较
                        if (type == WEB_MESSAGE) {
                            if (list == null) list = ArrayList()
                            list.add(j.data!!)
                        } else {
                            dispatchChat2(j.data!!, if (j.type == null) 0 else j.type!!)
                        }
                    }
                }
                if (list != null && !list.isEmpty()) {
                    for (onWebMessageListener in onOnWebMessageListener) {
                        onWebMessageListener.webMessageList(list)
                    }
                    for (onWebMessageListener in roomOnWebMessageListener) {
                        onWebMessageListener.webMessageList(list)
                    }
                }
            }
        } else {
            dispatchChat2(json, type)
        }
    }

    fun dispatchChat2(data: String, type: Int = 0) {
        if (type == MVP_INVITE_USER || type == MVP_INVITE_ANCHOR || type == GROUP_CHAT_TYPE) {
            val chatGroupMsgJson =
                MoshiUtils.parseObject<ChatGroupMsgJson>(data, ChatGroupMsgJson::class.java)
            if (chatGroupMsgJson != null && (type == MVP_INVITE_USER || type == MVP_INVITE_ANCHOR)) {
                chatGroupMsgJson.type = type
                EventBus.getDefault().post(MvpMsgEvent(chatGroupMsgJson))
                return
            }

            if (MsgSyncManager.getInstance().chatGroupEnterJson != null && chatGroupMsgJson != null &&
                    MsgSyncManager.getInstance().chatGroupEnterJson?.group_info?.group_id == chatGroupMsgJson.group_id) {
                MsgSyncManager.getInstance().chatGroupEnterJson?.unread_cnt =
                    (MsgSyncManager.getInstance().chatGroupEnterJson?.unread_cnt ?: 0) + 1
                BadgeManager.reload()
                //被@或@所有人
                if (chatGroupMsgJson.at_members?.contains(AccountManager.getInstance().userInfo) == true || chatGroupMsgJson.is_all == true) {
                    MsgSyncManager.getInstance().chatGroupEnterJson?.last_at_msg = chatGroupMsgJson
                } else {
                    MsgSyncManager.getInstance().chatGroupEnterJson?.unread_msg = chatGroupMsgJson
                }
                EventBus.getDefault().post(GroupMsgInsertEvent(chatGroupMsgJson, MsgSyncManager.getInstance().chatGroupEnterJson.gmsg_setting))
                when (chatGroupMsgJson.type - 10000) {
                    1017 -> liveEvent(AppController.instance!!, "show", "group_chat_invite_card")
                    1018 -> // 聊天室分享
                        liveEvent(AppController.instance!!, "show", "group_chat_room_share")
                    else -> {
                    }
                }
            }
        }
        if (type == WEB_MESSAGE) {
            for (onWebMessageListener in onOnWebMessageListener) {
                onWebMessageListener.webMessage(data)
            }
            for (onWebMessageListener in roomOnWebMessageListener) {
                onWebMessageListener.webMessage(data)
            }
        } else if (type == LUDO_ABOUT_PLAY) {
            val ludoAbortPlayEvent =
                MoshiUtils.parseObject<LudoAbortPlayEvent>(data, LudoAbortPlayEvent::class.java)
            EventBus.getDefault().post(ludoAbortPlayEvent)
        } else if (type == LUDO_RANK) {
            val ludoRankEvent =
                MoshiUtils.parseObject<LudoRankEvent>(data, LudoRankEvent::class.java)
            EventBus.getDefault().post(ludoRankEvent)
        } else if (type == REPORT_RESULT) {
            val reportReultEvent =
                MoshiUtils.parseObject<ReportReultEvent>(data, ReportReultEvent::class.java)
            EventBus.getDefault().post(reportReultEvent)
        } else if (type == MESSAGE_NOTIFY) {
            EventBus.getDefault().post(MessageNotifyEvent())
        } else if (type == BROAD_CAST_IN_ROOM_INIVITE) {
            val msg =
                MoshiUtils.parseObject<BroadCastInRoomInviteJson>(
                    data,
                    BroadCastInRoomInviteJson::class.java
                )
            EventBus.getDefault().post(BroadCastInRoomInviteEvent(msg))
        } else if (type == ACTION_APP_ANIM) {
            val entity = MoshiUtils.parseObject(data, AppAnimJson::class.java)
            downloadAppAnim(entity)
        }
        if (type == ACTION_FIRST_CHARGE_SUCCESS) {
            val msg = MoshiUtils.parseObject(data, ChargeMsgJson::class.java)
            msg?.let { EventBus.getDefault().post(ChargeMsgEvent(it)) }
        }
        if (type == ACTION_NEW_USER_JOIN_ROOM) {
            val msg = MoshiUtils.parseObject(data, NewUserMsgJson::class.java)
            msg?.let { EventBus.getDefault().post(NewUserJoinMsgEvent(it)) }
        }
        if (type == ACTION_BD_INVITE) {
            val inviteJson = MoshiUtils.parseObject(data, BDInviteJson::class.java)
            inviteJson?.let { EventBus.getDefault().post(BDInviteEvent(it)) }
        }
        if (type == MEDAL_GET_MESSAGE) {
            val medalJson = MoshiUtils.parseObject(data, MedalJson::class.java) ?: return
            EventBus.getDefault().post(MedalGetEvent(medalJson))
        }
    }

    val onOnWebMessageListener: HashSet<OnWebMessageListener> = HashSet<OnWebMessageListener>()
    val roomOnWebMessageListener: HashSet<OnWebMessageListener> = HashSet<OnWebMessageListener>()

    fun registerRoomMessageListener(l: OnWebMessageListener) {
        roomOnWebMessageListener.add(l)
    }

    fun clearRoomWebMessageListener() {
        roomOnWebMessageListener.clear()
    }

    fun registerOnWebMessageListener(l: OnWebMessageListener) {
        onOnWebMessageListener.add(l)
    }

    fun unregisterOnWebMessageListener(l: OnWebMessageListener) {
        onOnWebMessageListener.remove(l)
    }

    interface OnWebMessageListener {
        fun webMessage(data: String)

        fun webMessageList(datas: List<String>)
    }

    val ACTION_APP_ANIM: Int = 23001
    val ACTION_FIRST_CHARGE_SUCCESS: Int = 23002
    val ACTION_NEW_USER_JOIN_ROOM: Int = 23003
    val ACTION_BD_INVITE: Int = 23004

    /**
     * 判断是否存在 , 如果不存在开始下载
     */
    private fun downloadAppAnim(entity: AppAnimJson?) {
        if (entity == null) return
        if (SVGAUtil.isExist(entity?.video_url)) {
            if (entity?.audio_url.isNullOrEmpty()) {
                EventBus.getDefault().post(AppAnimEvent(entity))
            } else {
                if (SVGAUtil.isExist(entity?.audio_url)) {
                    EventBus.getDefault().post(AppAnimEvent(entity))
                } else {
                    Downloader().loadLottieFromURL(entity?.audio_url, object : SVGAUtil.OnDownloadComplete {
                        override fun onComplete(filePath: String?) {
                            EventBus.getDefault().post(AppAnimEvent(entity))
                        }

                        override fun onError() {
                        }
                    })
                }
            }
        } else {
            val downloader = Downloader()
            if (isNNNEmpty(entity?.video_url) && isNNNEmpty(entity?.audio_url)) {
                downloader.downloadAssets(entity?.video_url, entity?.audio_url,
                    object : Downloader.OnDownloadCompleteListener {
                        override fun onComplete(url1: String?, url2: String?) {
                            EventBus.getDefault().post(AppAnimEvent(entity))
                        }

                        override fun onError() {
                        }
                    })
            } else {
                Downloader().loadLottieFromURL(entity?.video_url, object : SVGAUtil.OnDownloadComplete {
                    override fun onComplete(filePath: String?) {
                        EventBus.getDefault().post(AppAnimEvent(entity))
                    }

                    override fun onError() {
                    }
                })
            }

        }
    }
}
