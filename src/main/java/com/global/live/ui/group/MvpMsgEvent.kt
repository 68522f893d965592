package com.global.live.ui.group

import com.global.base.json.live.ChatGroupMsgJson

/**
 * An MVP invitation for the user or anchor.
 */
class MvpMsgEvent(val groupMsgJson: ChatGroupMsgJson)
