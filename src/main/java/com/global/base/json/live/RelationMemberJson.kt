package com.global.base.json.live

import com.global.base.json.account.MemberJson

/**
 * All four fields are nullable with no defaults, so every argument must be passed.
 */
data class RelationMemberJson(
    var relation_mids: ArrayList<MemberJson>?,
    //Couple list
    var couple_mids: ArrayList<MemberJson>?,
    //Purchase status, true: purchased
    var buy_special: Boolean?,
    //Purchase status, true: purchased
    var buy_cp: Boolean?
)
