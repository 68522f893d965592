package com.global.live.utils

import android.content.Context
import com.global.base.json.account.MemberJson
import com.global.live.analytics.liveEvent

/**
 * Click events of the profile page, tagged with the profile's member and whether the page was
 * opened from the dress-up room.
 */
object UserDetailsStat {

    @JvmStatic
    fun stat(type: String, member: MemberJson?, isDress: Boolean?, context: Context?) {
        val map = hashMapOf<String, Any>()
        map["type"] = type
        map["user_o_mid"] = member?.id ?: 0L
        map["is_dress"] = if (isDress == true) 1 else 0
        if (context != null) {
            liveEvent(context, "click", "user_page", map)
        } else {
            liveEvent("click", "user_page", map)
        }
    }
}
