/*
 * Success callback built with a member id and the sheet that triggered it. When that id belongs to
 * the logged-in account, it leaves the room first. In every case it then dismisses the sheet and
 * calls RoomHeartManager.refreshDetail(false).
 */
package com.global.live.ui.live.sheet

import com.global.live.accont.AccountManager
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private class LiveUserSheetSheetUserOffSuccessAction(
    private val mid: Long,
    private val sheet: LiveUserSheetSheet
) : Lambda<Unit>(1), Function1<String?, Unit> {
    override fun invoke(it: String?) {
        if (AccountManager.getInstance().isSelf(mid)) {
            RoomInstance.getInstance().onLeave()
        }
        sheet.dismiss()
        RoomHeartManager.getInstance().refreshDetail(false)
    }
}
