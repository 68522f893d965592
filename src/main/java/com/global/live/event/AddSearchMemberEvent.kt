package com.global.live.event

import com.global.base.json.account.MemberJson

/**
 * A member was picked (isAdd) or dropped in the member search.
 */
class AddSearchMemberEvent(val memberJson: MemberJson?, val isAdd: Boolean)
