/*
 * Renders a guide message whose text after the first comma becomes a colored, tappable link to the
 * profile editor. bind colors that tail through ColorSpan, installs LinkMovementMethod so the span
 * receives taps, and logs a show event on every bind.
 */
package com.global.live.ui.chat

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.user.EditInfoActivity_V3

class ChatGuideProfileHolder : ChatViewHolder {

    constructor(view: View) : super(view)

    constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

    val fl_content: TextView = view.findViewById(R.id.tv_open_profile)

    override fun bind(item: Chat?, position: Int) {
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        fl_content.movementMethod = LinkMovementMethod.getInstance()
        val spannableString = SpannableString(fl_content.text)
        val colorSpan = ColorSpan( itemView.resources.getColor(R.color.CM))
        // An ASCII comma is tried first, then the Arabic comma. For "Hi, complete profile" the
        // comma is at index 2, so the span covers index 3 to the end. If neither comma is found,
        // indexOf stays -1 and the whole text is colored.
        var indexOf = fl_content.text.indexOf(",")
        if (indexOf == -1) {
            indexOf = fl_content.text.indexOf("،")
        }
        if (indexOf + 1 < 0) {
            return
        }
        spannableString.setSpan(colorSpan, indexOf + 1, fl_content.text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        fl_content.text = spannableString
        val params = hashMapOf<String, Any>().apply {
            put("from", "chat")
        }
        liveEvent(itemView.context, action = "show", otype = "complete_profile_guide", hashMap = params)
    }

    inner class ColorSpan(val color: Int) : ClickableSpan() {

        override fun onClick(widget: View) {
            EditInfoActivity_V3.open(itemView.context, "stranger_2rounds")
        }

        override fun updateDrawState(paint: TextPaint) {
            super.updateDrawState(paint)
            paint.isUnderlineText = false
            paint.color = color
        }
    }

}
