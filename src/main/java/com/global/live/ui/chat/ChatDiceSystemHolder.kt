/*
 * Renders a dice-game system message and turns its highlighted phrase into a link. bind shows the
 * msg field, stores from_mid and to_mid from the content, and, when high_light occurs in msg,
 * wraps its first occurrence in a ColorSpan. Clicking the span logs an analytics event and
 * requests the dice question list for this message. It opens a question-choosing sheet only when
 * more than five questions come back.
 */
package com.global.live.ui.chat

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.chat.Chat
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.ui.chat.sheet.ChatDiceChooseQuestionSheet
import org.json.JSONObject

class ChatDiceSystemHolder(parent: ViewGroup, layout: Int) : ChatViewHolder(parent, layout) {
    var mItem: Chat? = null
    var from_mid: Long = 0
    var to_mid: Long = 0
    var tv_sys_msg: TextView = view.findViewById(R.id.tv_sys_msg)
    val liveApi: LiveApi by lazy { LiveApi() }

    override fun bind(item: Chat?, position: Int) {
        mItem = item
        val chatContent = getChatContent(item!!.content)
        if (chatContent is JSONObject) {
            val msg = chatContent.optString("msg")
            var high_light = chatContent.optString("high_light")

            from_mid = chatContent.optLong("from_mid")
            to_mid = chatContent.optLong("to_mid")

            tv_sys_msg.text = msg
            if (isNNNEmpty(high_light) && msg.contains(high_light)) {
                // Without LinkMovementMethod, the TextView would not deliver taps to the
                // ClickableSpan.
                tv_sys_msg.movementMethod = LinkMovementMethod.getInstance()
                var mSpanTo = msg.indexOf(high_light)
                // Despite its name, this is the exclusive end index: for msg "Roll now, tap to
                // choose" and high_light "tap", the start is 10 and the end is 13.
                var mSpanLen = high_light.length + mSpanTo

                val spannableString = SpannableString(msg)

                var colorSpan = ColorSpan(itemView.context.resources.getColor(R.color.CM))
                spannableString.setSpan(colorSpan, mSpanTo, mSpanLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                tv_sys_msg.text = spannableString
            }

        }
    }

    /**
     * Reads the holder's from_mid, to_mid and mItem at click time, so it uses the values from the
     * most recent bind.
     */
    inner class ColorSpan(val color: Int) : ClickableSpan() {

        override fun onClick(widget: View) {

            val map = HashMap<String, Any>()
            map["action_name"] = "click_go_to_choose"
            map["from_mid"] = from_mid
            map["to_mid"] = to_mid
            itemView.context.liveEvent("click", "dice_action", map)

            liveApi.getDiceQuestion(2, mItem?.id).mainThread().progressSubscribe({
                var contents = it?.question_list
                if (it != null && contents != null && isNNNEmpty(contents)) {
                    // A list of five or fewer questions opens nothing.
                    if (contents.size > 5)
                        // The cast requires the holder's context to be an Activity.
                        ChatDiceChooseQuestionSheet(itemView.context as Activity,
                                mItem?.id, contents, from_mid, to_mid).showInOption()
                }
            })
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.setFakeBoldText(true)
            ds.isUnderlineText = true
            ds.color = color
        }
    }
}
