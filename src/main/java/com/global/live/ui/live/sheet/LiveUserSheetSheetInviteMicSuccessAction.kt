/*
 * Success callback for an invite request that ignores its non-null EmptyJson response and shows a
 * short Invited_successfully toast.
 */
package com.global.live.ui.live.sheet

import com.global.base.json.EmptyJson
import com.global.base.utils.ToastUtil
import com.global.live.app.R
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private object LiveUserSheetSheetInviteMicSuccessAction : Lambda<Unit>(1), Function1<EmptyJson, Unit> {
    override fun invoke(it: EmptyJson) {
        ToastUtil.showLENGTH_SHORT(R.string.Invited_successfully)
    }
}
