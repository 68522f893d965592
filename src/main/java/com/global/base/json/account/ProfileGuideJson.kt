/*
 * Profile guide data; every field is nullable and defaults to null.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileGuideJson(
    var show : Boolean? = null,

    var title : String? = null,

    var gift_list : ArrayList<ProfileGuideGiftJson>? = null
)
