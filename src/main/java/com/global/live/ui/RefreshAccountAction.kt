/*
 * Saves an updated member to the account preferences first, then posts UpdateAccountEvent, so
 * event subscribers run after the save has been requested.
 */
package com.global.live.ui

import com.global.base.json.account.MemberJson
import com.global.live.accont.AccountManager
import com.global.live.ui.live.event.UpdateAccountEvent
import org.greenrobot.eventbus.EventBus

internal object RefreshAccountAction : ((MemberJson) -> Unit) {
    override fun invoke(member: MemberJson) {
        AccountManager.getInstance().saveToPreference(member)
        EventBus.getDefault().post(UpdateAccountEvent(member))
    }
}
