/*
 * Centered sheet for an activity whose only customization is supplying the dialog_change_mic_cnt
 * layout resource.
 */
package com.global.live.ui.home.sheet

import android.app.Activity
import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class SelectMicCntSheet(activity: Activity) : BaseCenterSheet(activity) {

    override fun getLayoutResId() = R.layout.dialog_change_mic_cnt
}
