/*
 * Shows a non-cancelable centered sheet with Facebook, Google and close icons. The login icons
 * pass the provider string facebook or google to the caller's onLoginClick, and the close icon
 * dismisses the sheet.
 */
package com.global.live.ui.auth.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class NotPushVcodeCenterSheet(
    activity: Activity,
    type: Int,
    val onLoginClick: ((String) -> Unit)? = null
) :
    BaseCenterSheet(activity), View.OnClickListener {
    override fun getLayoutResId(): Int {
        return R.layout.sheet_not_push_v_code_center
    }

    init {
        setCancelable(false)
        findViewById<AppCompatImageView>(R.id.iv_login_fb).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_login_google).setOnClickListener(this)
        findViewById<ImageView>(R.id.ic_sheet_close).setOnClickListener(this)
        // Only a type other than 1 replaces the tv_You_can_also text; with type 1 the layout's own
        // text stays.
        if (type != 1) {
            findViewById<FakeBoldTextView>(R.id.tv_You_can_also)
                .setText(R.string.You_can_also_via_the_following_way)
        }
    }

    override fun onClick(v: View?) {
        // Taps are handled only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            when (v) {
                findViewById<AppCompatImageView>(R.id.iv_login_fb) -> {
                    onLoginClick?.invoke("facebook")
                }
                findViewById<AppCompatImageView>(R.id.iv_login_google) -> {
                    onLoginClick?.invoke("google")
                }
                findViewById<ImageView>(R.id.ic_sheet_close) -> {
                    dismiss()
                }
            }
        }
    }


}
