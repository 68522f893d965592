package com.global.live.ui.group

import com.global.base.json.live.ChatGroupMsgJson

/**
 * A group chat message arrived; gmsg_setting is the group's message setting (1: do not disturb).
 */
class GroupMsgInsertEvent(val groupMsgJson: ChatGroupMsgJson, val gmsg_setting: Int = 0)
