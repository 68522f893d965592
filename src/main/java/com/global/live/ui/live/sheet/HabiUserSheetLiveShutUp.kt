/*
 * Success callback that ignores the empty response and shows a generic success toast.
 */
package com.global.live.ui.live.sheet

import com.global.base.json.EmptyJson
import com.global.base.utils.ToastUtil
import com.global.live.app.R

internal object HabiUserSheetLiveShutUp : (EmptyJson) -> Unit {
    override fun invoke(it: EmptyJson) {
        ToastUtil.showLENGTH_SHORT(R.string.success)
    }
}
