/*
 * Dismisses the host sheet, then shows a long toast whose text depends on the requested throne
 * status.
 */
package com.global.live.ui.live.sheet

import com.global.base.json.EmptyJson
import com.global.base.utils.ToastUtil
import com.global.live.room.R

internal class LiveBottomActivitySheet3ThroneToastLambda(
    private val sheet: LiveBottomActivitySheet3,
    private val toStatus:Int
) : (EmptyJson) -> Unit {
    override fun invoke(it: EmptyJson) {
        sheet.dismiss()
        // Only a status of 1 shows the open text; any other value, such as 0 or 2, shows the close
        // text.
        if (toStatus == 1){
            ToastUtil.showLENGTH_LONG(sheet.context.resources.getString(R.string.Throne_open))
        }else{
            ToastUtil.showLENGTH_LONG(sheet.context.resources.getString(R.string.Throne_close))
        }
    }
}
