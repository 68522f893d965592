/*
 * Data class pairing a list of string maps with a url.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PairMemberAvatarJson(
    var pair_user_info :ArrayList<Map<String,String>>?,
    var url:String?
)
