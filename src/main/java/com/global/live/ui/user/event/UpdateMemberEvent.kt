package com.global.live.ui.user.event

import com.global.base.json.account.MemberJson

/**
 * memberJson changed; position is its row in the list it was opened from (header rows counted).
 */
data class UpdateMemberEvent(val position: Int, val memberJson: MemberJson)
