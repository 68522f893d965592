/*
 * Callback that ignores its string argument. If mid is the current account it first leaves the
 * room, and it always dismisses the sheet and refreshes room details.
 */
package com.global.live.ui.live.sheet

import com.global.live.accont.AccountManager
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance

internal class HabiUserSheetUserOff(private val mid: Long, private val sheet: HabiUserSheet) : (String?) -> Unit {
    override fun invoke(s: String?) {
        if (AccountManager.getInstance().isSelf(mid)) {
            RoomInstance.getInstance().onLeave()
        }
        sheet.dismiss()
        RoomHeartManager.getInstance().refreshDetail(false)
    }
}
