/*
 * Shows a centered award dialog that can't be cancelled, filled with the given title, content and
 * image. A null title or content becomes empty text, and the send-gift button closes it.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import com.global.base.utils.FastClickUtils
import com.global.live.room.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class BirthdayAwardSheet(
    activity: Activity,
    val title: String? = null,
    val content: String?,
    val image: String? = null
) : BaseCenterSheet(activity), View.OnClickListener {
    override fun getLayoutResId(): Int? = R.layout.sheet_birthday_award

    init {
        setCancelable(false)
        findViewById<FilletTextView>(R.id.tv_send_gift).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_sheet_title).text = this.title ?: ""
        findViewById<FakeBoldTextView>(R.id.tv_sheet_content).text = this.content ?: ""
        findViewById<WebImageView>(R.id.wiv_gift_icon).setImageURI(this.image)
    }

    override fun onClick(view: View?) {
        // Clicks for which isFastClick returns false stop here, so only clicks it accepts reach
        // dismiss.
        if (!FastClickUtils.isFastClick())
            return
        when(view) {
            // The button is looked up again on each click and matched against the clicked view by
            // equality.
            findViewById<FilletTextView>(R.id.tv_send_gift) -> {
                dismiss()
            }
        }
    }

}
