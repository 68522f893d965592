/*
 * Records an incoming group chat message on the cached group entry, then reloads badges and posts
 * the message over EventBus.
 */
package com.global.live.common

import com.global.base.HiyaBase
import com.global.base.json.live.ChatGroupMsgJson
import com.global.live.push.MsgSyncManager
import com.global.live.ui.badge.BadgeManager
import com.global.live.ui.group.GroupMsgInsertEvent

import org.greenrobot.eventbus.EventBus

/**
 * 组聊天消息处理器
 */
internal object GroupChatMsgHandler : (ChatGroupMsgJson) -> Unit {
    override fun invoke(it: ChatGroupMsgJson) {
        MsgSyncManager.getInstance().chatGroupEnterJson?.apply {
            // Bumps the unread count, with a null count taken as 0; this and the saves below are
            // skipped when no entry is cached.
            unread_cnt = (MsgSyncManager.getInstance().chatGroupEnterJson?.unread_cnt ?: 0) + 1
        }
        //艾特消息需要单独保存
        if (null != it.at_members && it.at_members!!.contains(HiyaBase.getUser()) || it.is_all == true) {
            MsgSyncManager.getInstance().chatGroupEnterJson?.apply {
                last_at_msg = it
            }
        } else {
            //非艾特消息需要单独保存
            MsgSyncManager.getInstance().chatGroupEnterJson?.apply {
                unread_msg = it
            }
        }
        //未读消息数需要更新
        BadgeManager.reload()
        EventBus.getDefault().post(GroupMsgInsertEvent(it))
    }
}
