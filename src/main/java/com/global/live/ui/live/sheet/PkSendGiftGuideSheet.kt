/*
 * Shows a centered send-gift guide sheet that a click on mSheetDialog closes. Callers position its
 * guide image afterwards with setSendGiftGuideMargin.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.ViewGroup
import com.global.live.room.R
import com.global.live.widget.RtlImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class PkSendGiftGuideSheet(activity: Activity) : BaseCenterSheet(activity) {

    override fun getLayoutResId(): Int {
        return R.layout.sheet_pk_room_send_gift_guide
    }

    init {
        mSheetDialog?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Edits the image's margin params in place, then requestLayout applies them. marginEnd follows
     * layout direction, so in right-to-left layouts it sets the left margin.
     */
    fun setSendGiftGuideMargin(marginEnd: Int, topMargin: Int) {
        val guideMarginParams = findViewById<RtlImageView>(R.id.iv_pk_send_gift_guide).layoutParams as ViewGroup.MarginLayoutParams
        guideMarginParams.marginEnd = marginEnd
        guideMarginParams.topMargin = topMargin
        findViewById<RtlImageView>(R.id.iv_pk_send_gift_guide).requestLayout()
    }
}
