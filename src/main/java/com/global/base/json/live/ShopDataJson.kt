/*
 * Holds shop data: a PrivilegeJson list, member info, offset and more.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson

/**
 * offset and more are non-null and have no defaults.
 */
data class ShopDataJson(
    var equipments :ArrayList<PrivilegeJson>?,
    var member : MemberJson?,
    var offset :String,
    var more :Boolean
)
