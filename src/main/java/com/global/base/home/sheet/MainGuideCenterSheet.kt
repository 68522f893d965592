/*
 * Shows a centered guide card built from a RoomGuideJson. The constructor copies its background,
 * gift image, gift tag, button text, title and description into their views. A tap on the
 * layout_sheet_dialog container dismisses the card when FastClickUtils.isFastClick() returns true.
 */
package com.global.base.home.sheet

import android.app.Activity
import android.view.View
import com.global.base.R
import com.global.base.json.live.RoomGuideJson
import com.global.base.utils.FastClickUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.RatioConstraintLayout

class MainGuideCenterSheet(activity: Activity, json: RoomGuideJson) : BaseCenterSheet(activity), View.OnClickListener {
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_main_guide
    }

    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            // findViewById returns the same container that init registered, so this test matches
            // that container's clicks; no other view is registered with this listener.
            if (v == findViewById<RatioConstraintLayout>(R.id.layout_sheet_dialog)) {
                dismiss()
            }
        }
    }

    init {
        findViewById<RatioConstraintLayout>(R.id.layout_sheet_dialog).setOnClickListener(this)
        // Inside apply, background, gift_url, gift_tag, button_text, title and desc resolve to
        // json's fields.
        json.apply {
            val guideIV = findViewById<WebImageView>(R.id.iv_guide)
            guideIV.setImageURI(background)
            val coverIV = findViewById<WebImageView>(R.id.wiv_cover)
            coverIV.setImageURI(gift_url)
            val guideTopIV = findViewById<WebImageView>(R.id.wiv_guide_top)
            guideTopIV.setImageURI(gift_tag)
            val createRoomTv = findViewById<FilletLabelTextView>(R.id.tv_btn)
            createRoomTv.text = button_text
            val guideTitleTv = findViewById<FakeBoldTextView>(R.id.tv_guide_title)
            guideTitleTv.text = title
            val guideContentTv = findViewById<FakeBoldTextView>(R.id.tv_guide_content)
            guideContentTv.text = desc
        }
    }


}
