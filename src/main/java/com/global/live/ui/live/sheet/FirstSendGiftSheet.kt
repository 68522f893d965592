/*
 * Asks the user to confirm sending a gift to a named member. On construction it logs a show event
 * and builds a message from the gift name and member name, each tinted with its own span. It also
 * loads the gift thumbnail. Cancel only dismisses; confirm runs the optional callback and then
 * dismisses.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView

import com.global.base.ext.glideLoad
import com.global.base.json.live.GiftJson
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class FirstSendGiftSheet(
    val activity: Activity,
    gift: GiftJson?,
    memberName: String,
    val confirmClick: (()->Unit)? = null
    ) : BaseCenterSheet(activity) , View.OnClickListener{
    init {
        liveEvent(context, "show", "card_gift_send_pop")
        // The sheet cannot be cancelled, so the user must choose one of the two buttons.
        setCancelable(false)
        findViewById<FilletTextView>(R.id.iv_cancel).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.iv_confirm).setOnClickListener(this)
        val string = resources.getString(
            R.string.Hiya_card_pop_confirm,
            gift?.name, memberName
        )
        val spannableString = SpannableString(string)
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.CC_80))
        // Each span covers only the first place its text appears in the formatted message.
        spannableString.setSpan(colorSpan,string.indexOf(gift?.name ?:""),string.indexOf(gift?.name ?:"") + (gift?.name?.length ?:0),  Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val colorSpan2 = ForegroundColorSpan(resources.getColor(R.color.CC_80))
        spannableString.setSpan(colorSpan2,string.indexOf(memberName),string.indexOf(memberName) + memberName.length,  Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<FilletTextView>(R.id.tv_mes).text = spannableString

        findViewById<ImageView>(R.id.iv_gift)?.let {
            it.glideLoad(gift?.thumb_url)
        }
    }

    override fun getLayoutResId(): Int = R.layout.sheet_first_send_gift

    /**
     * Tells the two buttons apart by comparing the clicked view with a fresh lookup of each id.
     */
    override fun onClick(v: View?) {
        if (v==findViewById<FilletTextView>(R.id.iv_cancel)){
            dismiss()
        }else if (v==findViewById<FilletTextView>(R.id.iv_confirm)){
            confirmClick?.invoke()
            dismiss()
        }

    }

}
