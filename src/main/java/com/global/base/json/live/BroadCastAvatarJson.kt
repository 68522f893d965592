/*
 * Moshi model holding member and onlooker lists, a message and a click message, all defaulting to
 * null.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BroadCastAvatarJson (var members:ArrayList<MemberJson>?=null,
    var msg:String?=null,
    var click_msg:String?=null,
    var list:ArrayList<OnlookerItemJson>?=null)
