/*
 * Follow callback for SendFollowersFragment rows. It stores the response's isFollow value on the
 * member and redraws the fragment's adapter. For a positive value it also logs a follow event and
 * opens the notification permission dialog.
 */
package com.global.live.ui.me

import com.global.base.json.account.MemberJson
import com.global.live.utils.NotificationDialogUtils
import com.global.live.utils.adjust.AdjustEventUtils

import org.json.JSONObject

// Applies the follow result to the item and prompts for notification permission after a follow
internal class SendFollowersOnFollowCallback(
    private val item: MemberJson,
    private val fragment: SendFollowersFragment
) :
    (JSONObject?) -> Unit {
    override fun invoke(t: JSONObject?) {
        // A missing key gives 0 and a null response gives null; both skip the two checks. For
        // example, {"isFollow":1} sets atted to 1 and runs both.
        val isFollow = t?.optInt("isFollow", 0)
        item.atted = isFollow
        fragment.adapter.notifyDataSetChanged()
        if ((isFollow ?: 0) > 0) {
            AdjustEventUtils.sendFollow()
        }
        if ((isFollow ?: 0) > 0) {
            NotificationDialogUtils.openNotificationPermissionDialog(fragment.activity)
        }
    }
}
