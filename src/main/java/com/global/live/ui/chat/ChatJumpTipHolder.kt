/*
 * Shows a tip message whose text depends on which side of the message the current account is on.
 * The sender sees from_title and the receiver sees to_title, each with its own highlight list.
 * bind parses the content into mData and stores the other party's id in mTargetId. The clickable
 * highlighted words read both of these later, when tapped. Each highlight becomes a JumpSpan whose
 * type picks the action: open a url, follow the other user, open the profile editor, send a remind
 * request, or toast the tip text.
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

import com.global.base.ext.mainThread
import com.global.base.json.chat.Chat
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.api.post.PostApi
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.json.chat.ChatHighLightJson
import com.global.live.json.chat.ChatJumpJson
import com.global.live.ui.user.EditInfoActivity_V3
import com.global.live.ui.user.event.UserFollowEvent
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.adjust.AdjustEventUtils
import com.solvevio.json.JSON

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

class ChatJumpTipHolder : ChatViewHolder {

    val content: TextView = view.findViewById(R.id.content)

    val fl_content: View = view.findViewById(R.id.fl_content)

    /**
     * mData and mTargetId are written by bind and read only when a span is tapped, so a tap always
     * acts on the message this holder last bound.
     */
    var mData: ChatJumpJson? = null
    var mTargetId: Long? = null

    constructor(view: View) : super(view)

    constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

    override fun bind(item: Chat?, position: Int) {
        mData = JSON.parseObject(item!!.content, ChatJumpJson::class.java)
        // When the account is neither sender nor receiver, neither branch runs. The text,
        // mTargetId and frame visibility then stay as this holder last set them.
        if (item.from == AccountManager.getInstance().id) {
            setHighLightText(mData?.from_title ?: "", mData?.from_title_highlight)
            mTargetId = item.to
            if (mData?.from_title.isNullOrEmpty()) {
                fl_content.visibility = View.GONE
            } else {
                fl_content.visibility = View.VISIBLE
            }
        } else if (item.to == AccountManager.getInstance().id) {
            setHighLightText(mData?.to_title ?: "", mData?.to_title_highlight)
            mTargetId = item.from
            if (mData?.to_title.isNullOrEmpty()) {
                fl_content.visibility = View.GONE
            } else {
                fl_content.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Places each non-empty highlight at its first occurrence in title. For example, title "Follow
     * back now" with text "Follow back" gets a span over 0..11. A word that is not found gives
     * indexOf −1 and is skipped. A word that repeats is highlighted only once.
     */
    private fun setHighLightText(title: String, highLightList: ArrayList<ChatHighLightJson>?) {
        val highLightWordSpannable = SpannableString(title)
        highLightList?.let {
            for (json in it) {
                if (json.text?.isNotEmpty() == true) {
                    val span = JumpSpan(view.resources.getColor(R.color.CM), json)
                    val start = title.indexOf(json.text!!)
                    val end = start + json.text!!.length
                    if (start >= 0) {
                        highLightWordSpannable.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                }
            }
        }
        // LinkMovementMethod lets taps on the ClickableSpans reach onClick; without it the spans
        // only draw.
        content.movementMethod = LinkMovementMethod()
        content.text = highLightWordSpannable
    }


    /**
     * Each span carries the colour resolved from R.color.CM and its own highlight entry, which
     * selects the action on tap.
     */
    inner class JumpSpan(val color: Int, val json: ChatHighLightJson?) : ClickableSpan() {
        override fun onClick(widget: View) {
            when {
                json?.type == 0 -> {
                    SchemeUtils.openActivityByUrl(view.context, json.url)
                }
                json?.type == 1 -> {
                    // Follows mTargetId, or 0L when it is unset, passing the entry's from value.
                    // On success it posts a UserFollowEvent with the response's isFollow (0 when
                    // the key is absent), shows a toast, and sends the follow event. Errors show a
                    // long toast.
                    UserApi().attentionAdd(mTargetId
                            ?: 0L, json.from).mainThread().subscribe({
                        val isFollow = it?.optInt("isFollow", 0)
                        EventBus.getDefault().post(UserFollowEvent(mTargetId ?: 0L, isFollow))
                        ToastUtil.showLENGTH_SHORT(view.resources.getString(R.string.followed_successfully))
                        AdjustEventUtils.sendFollow()
                    }, {
                        ToastUtil.showLENGTH_LONG(it)
                    })
                }
                json?.type == 2 -> {
                    EditInfoActivity_V3.open(itemView.context)
                }
                json?.type == 3 -> {
                    // Prefers the toast text returned by the server and falls back to the fixed
                    // reminded-successfully string when it is empty.
                    PostApi().remindPost(mTargetId).mainThread().subscribe({
                        if (!it.toast.isNullOrEmpty()) ToastUtil.showLENGTH_SHORT(it.toast) else
                            ToastUtil.showLENGTH_SHORT(R.string.Remind_successfully)
                    }, {
                        ToastUtil.showLENGTH_SHORT(it.message)
                    })
                }
                else -> {
                    // Any other type, or a null entry, just shows the message's tips text.
                    ToastUtil.showLENGTH_SHORT(mData?.tips)
                }
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false //设置下划线是否显示
            ds.color = color
        }
    }

}
