/*
 * Centered sheet for choosing a gender, where 1 selects the girl tile and 2 selects the boy tile.
 * Any other starting value highlights the boy tile but keeps that value until a tile is tapped.
 * Confirm passes the current `gender` to `onConfirm` and closes the sheet, while cancel only
 * closes it.
 */
package com.global.live.ui.user

import android.app.Activity
import com.global.live.app.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import kotlinx.android.synthetic.main.dialog_select_gender.view.*

class SelectGenderSheet(activity: Activity,var gender: Int = 0) : BaseCenterSheet(activity) {
    // Called once on confirm with 1, 2, or the untouched constructor value.
    var onConfirm: ((Int) -> Unit)? = null

    init {
        // Only the selected tile gets a highlight here, and the other tile keeps its layout
        // background.
        if (gender ==1){
            ll_girl.setBackgroundResource(R.drawable.bg_habi_gender_girl)
        }else{
            ll_boy.setBackgroundResource(R.drawable.bg_habi_gender_boy)
        }

        ll_girl.setOnClickListener {
            gender  =1
            ll_girl.setBackgroundResource(R.drawable.bg_habi_gender_girl)
            ll_boy.setBackgroundResource(R.drawable.bg_habi_gender_default)
        }
        ll_boy.setOnClickListener {
            gender  =2
            ll_boy.setBackgroundResource(R.drawable.bg_habi_gender_boy)
            ll_girl.setBackgroundResource(R.drawable.bg_habi_gender_default)
        }

        tv_confirm.setOnClickListener {
            onConfirm?.invoke(gender)
            dismiss()
        }
        tv_cancel.setOnClickListener {
            dismiss()
        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.dialog_select_gender
    }
}
