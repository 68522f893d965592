/*
 * Centre dialog that shows an item's cost and gemstone_cost and lets the user pick which to pay
 * with. Picking either option runs the matching constructor callback and then closes the dialog,
 * while the close icon only closes it. It cannot be cancelled from outside, and setTitle returns
 * the sheet so the title can be chained onto construction.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.dynamicanimation.animation.SpringAnimation
import com.global.base.json.live.PrivilegeJson
import com.global.base.utils.FastClickUtils
import com.global.live.room.R
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLinearLayout

class BuySelectSheet(
    val activity: Activity,
    item: PrivilegeJson,
    val onDiamond: (() -> Unit)? = null,
    val onGold: (() -> Unit)? = null
) : BaseCenterSheet(activity), View.OnClickListener {

    override fun getLayoutResId() = R.layout.sheet_buy_select

    init {
        isCancelable = false
        findViewById<FilletLinearLayout>(R.id.dialog_diamond).setOnClickListener(this)
        findViewById<FilletLinearLayout>(R.id.dialog_gold).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_sheet_close).setOnClickListener(this)

        // Null prices are shown as 0.
        findViewById<AutoResizeTextView>(R.id.tv_price).text = (item.cost ?: 0L).toString()
        findViewById<AutoResizeTextView>(R.id.tv_diamond_price).text = (item.gemstone_cost ?: 0L).toString()
    }

    fun setTitle(@StringRes confirmText: Int): BuySelectSheet {
        findViewById<FakeBoldTextView>(R.id.tv_sheet_title).setText(confirmText)
        return this
    }

    override fun onClick(v: View?) {
        // Taps take effect only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<FilletLinearLayout>(R.id.dialog_diamond)) {
                // The callback runs before dismiss, so it runs while the sheet is still open.
                onDiamond?.invoke()
                dismiss()

            } else if (v == findViewById<FilletLinearLayout>(R.id.dialog_gold)) {
                onGold?.invoke()
                dismiss()

            } else if (v == findViewById<ImageView>(R.id.iv_sheet_close)) {
                dismiss()
            }
        }
    }

    override fun showOptionAnimation() {
        // The dialog is shrunk to zero first so the springs grow it from nothing. Two separate
        // springs drive X and Y to 1 with the same stiffness, and a damping ratio of 0.75, being
        // below 1, lets the dialog overshoot slightly before it settles.
        mSheetDialog?.scaleX = 0f
        mSheetDialog?.scaleY = 0f
        SpringAnimation(
            mSheetDialog,
            SpringAnimation.SCALE_X,
            1f
        ).apply { spring.stiffness = 320f;spring.dampingRatio = 0.75f;start() }
        SpringAnimation(
            mSheetDialog,
            SpringAnimation.SCALE_Y,
            1f
        ).apply { spring.stiffness = 320f;spring.dampingRatio = 0.75f;start() }
    }


}
