package com.global.live.ui.live.event

import com.global.base.json.account.MemberJson

/**
 * Asks the room input to mention memberJson.
 */
class ClickAssociateYouEvent(val memberJson: MemberJson?)
