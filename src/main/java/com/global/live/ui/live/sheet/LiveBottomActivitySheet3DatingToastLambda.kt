/*
 * Shows a centered short toast about the dating feature after a request finishes, and dismisses
 * the host sheet first.
 */
package com.global.live.ui.live.sheet

import com.global.base.json.EmptyJson
import com.global.base.utils.ToastUtil
import com.global.live.room.R

internal class LiveBottomActivitySheet3DatingToastLambda(
    private val sheet: LiveBottomActivitySheet3,
    private val moveDateEnable: Boolean?
) : (EmptyJson) -> Unit {
    override fun invoke(it: EmptyJson) {
        sheet.dismiss()
        // Only an explicit true gives the closed message; false or null both give the open
        // message, so null is treated as not enabled.
        if (moveDateEnable == true){
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Sweet_dating_is_closed)
        }else{
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Sweet_dating_is_open)
        }
    }
}
