/*
 * Shows a centered sheet with an image and a message taken from BindFacebookConfigJson, which
 * closes only through its OK button.
 */
package com.global.live.ui.auth.sheet

import android.app.Activity
import android.view.View

import com.global.base.json.account.BindFacebookConfigJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.maxHeight.MaxHeightScrollView

/**
 * bind_facebook_config is read once, in init, so assigning the property later does not update the
 * views.
 */
class FaceBookFinishingCenterSheet(activity: Activity,
                                   var bind_facebook_config: BindFacebookConfigJson? = null
) : BaseCenterSheet(activity), View.OnClickListener {

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_facebook_finishing_center
    }

    init {
        // Cancelling is switched off, leaving tv_to_ok as the way to close the sheet.
        setCancelable(false)
        findViewById<FilletTextView>(R.id.tv_to_ok).setOnClickListener(this)
        // Caps the message scroll area at 180dp, converted to pixels, so long text scrolls.
        findViewById<MaxHeightScrollView>(R.id.sv_upgraded_the_login).setMaxHeight(UIUtils.dpToPx(180f))

        // A null config passes null for both img and msg1 to the views.
        findViewById<WebImageView>(R.id.wiv_fackbook_img).setImageURI(bind_facebook_config?.img)
        findViewById<FakeBoldTextView>(R.id.tv_upgraded_the_login).text = bind_facebook_config?.msg1
    }


    /**
     * Dismisses only when tv_to_ok is clicked and FastClickUtils.isFastClick() returns true.
     */
    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<FilletTextView>(R.id.tv_to_ok)) {
                dismiss()
            }
        }
    }
}
