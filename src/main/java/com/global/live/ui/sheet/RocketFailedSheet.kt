/*
 * Shows a centered rocket-failure notice from the view_rocket_failed layout, in which the close
 * icon and the button both dismiss it.
 */
package com.global.live.ui.sheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class RocketFailedSheet(val activity: Activity) :
    BaseCenterSheet(activity), View.OnClickListener {

    /**
     * Neither control does anything besides dismiss, so both behave the same.
     */
    init {
        findViewById<ImageView>(R.id.iv_rocket_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_rocket_btn).setOnClickListener {
            dismiss()
        }


    }

    override fun getLayoutResId(): Int? {
        return R.layout.view_rocket_failed
    }

    override fun onClick(v: View?) {}

    override fun showOption(rootView: ViewGroup, isTop: Boolean, isShowNav: Boolean): Boolean {
        return super.showOption(rootView, isTop, isShowNav)
    }


}
