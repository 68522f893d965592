/*
 * Pairs a nullable MemberJson with an Int contribution and an index.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson

data  class PkMemberJson(
        var member: MemberJson?,
        var contribution: Int,//贡献度
        var index: Int
)
