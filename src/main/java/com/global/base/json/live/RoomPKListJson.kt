/*
 * Pairs a nullable member list with a nullable accept_pk integer; neither field has a default.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson

data class RoomPKListJson(
    var list: List<MemberJson>?,
    var accept_pk:Int ?//0:默认，关闭，1，房主开启了
)
