/*
 * Success callback for a mic invite: ignores the empty response and shows the invited-successfully
 * toast.
 */
package com.global.live.ui.live.sheet

import com.global.base.json.EmptyJson
import com.global.base.utils.ToastUtil
import com.global.live.app.R

internal object HabiUserSheetLiveInviteMic : (EmptyJson) -> Unit {
    override fun invoke(it: EmptyJson) {
        ToastUtil.showLENGTH_SHORT(R.string.Invited_successfully)
    }
}
