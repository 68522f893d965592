package com.global.live.event

import com.global.base.json.account.MemberJson

/**
 * Asks the group chat to open the gift panel for memberJson.
 */
class ChatGroupSendGiftEvent(val memberJson: MemberJson?)
