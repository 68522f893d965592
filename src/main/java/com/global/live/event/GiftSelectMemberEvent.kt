package com.global.live.event

import com.global.base.json.account.MemberJson

/**
 * The members picked as gift receivers.
 */
class GiftSelectMemberEvent(val memberList: ArrayList<MemberJson>)
