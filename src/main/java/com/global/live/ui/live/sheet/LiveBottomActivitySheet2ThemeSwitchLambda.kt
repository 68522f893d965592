/*
 * On success, stores the inverted theme switch in the shared room detail and then dismisses the
 * sheet.
 */
package com.global.live.ui.live.sheet

import com.global.base.json.EmptyJson
import com.global.live.ui.live.RoomInstance

internal class LiveBottomActivitySheet2ThemeSwitchLambda(
    private val themeSwitch: Boolean,
    private val sheet: LiveBottomActivitySheet2
) : (EmptyJson) -> Unit {
    override fun invoke(it: EmptyJson) {
        // If the room detail or its theme settings are null, the chain skips the write; for
        // example, a themeSwitch of true stores false.
        RoomInstance.getInstance().roomDetailJson?.room_theme_enable?.party_theme_enable = !themeSwitch
        sheet.dismiss()
    }
}
