/*
 * Carries cp_info, relation_list, gift_from_top_list and vfx_privilege_list, the same four fields
 * that MemberJson declares with these types.
 */
package com.global.base.json.account

import com.global.base.json.live.PrivilegeJson

data class SecondaryProfileJson(
    var cp_info: RelationUserInfoJson? = null,
    var relation_list: List<RelationUserInfoJson>? = null,
    var gift_from_top_list: List<SendGiftUserInfoJson>? = null,
    var vfx_privilege_list: List<PrivilegeJson>? = null
)
