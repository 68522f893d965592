/*
 * Binds a gift message row. The layout type decides the bubble background under right-to-left text
 * and where the avatar's special identity comes from, and the JSON content supplies the gift
 * image, count and message text. When the session type is 999, the text names the recipient and
 * puts a span over the "@name" part; otherwise it uses a fixed sent-you phrase. Avatar click and
 * long-press actions are attached last.
 */
package com.global.live.ui.chat

import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.global.base.json.chat.Chat
import com.global.base.json.live.GiftJson
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.message.ChatType
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.utils.RtlUtils
import com.global.live.widget.WebImageView
import com.global.live.widget.user.ChatAvatarView
import com.solvevio.json.JSON
import org.json.JSONObject

class ChatGiftHolder : ChatViewHolder {

    val avatar_view = view.findViewById<ChatAvatarView>(R.id.avatar_view)
    val iv_gift = view.findViewById<WebImageView>(R.id.iv_gift)
    val tv_txt = view.findViewById<TextView>(R.id.tv_txt)
    val tv_count = view.findViewById<TextView>(R.id.tv_count)
    val ll_content = view.findViewById<View?>(R.id.ll_content)
    val group_name = view.findViewById<GroupNameBaseView>(R.id.group_name)

    /**
     * Holds the layout id from the two-argument constructor and stays 0 when the view-only
     * constructor is used.
     */
    var mLayout = 0

    constructor(view: View) : super(view) {
        // LinkMovementMethod lets clickable spans placed in tv_txt receive taps; both constructors
        // set it.
        tv_txt.movementMethod = LinkMovementMethod()
    }
    constructor(parent: ViewGroup, layout: Int) : super(parent, layout) {
        tv_txt.movementMethod = LinkMovementMethod()
        mLayout = layout
    }

    override fun bind(item: Chat?, position: Int) {

        // The bubble background is replaced only in right-to-left mode, so left-to-right keeps the
        // layout's own drawable. Incoming gifts take the special identity from the adapter's
        // chatMember, and self gifts take it from the logged-in account.
        if (mLayout == ChatType.TYPE_GIFT) {
            if (RtlUtils.isRtl()) {
                ll_content?.setBackgroundResource(R.drawable.bg_chat_txt_rtl)
            }

            avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)

        } else if (mLayout == ChatType.TYPE_SELF_GIFT) {
            if (RtlUtils.isRtl()) {
                ll_content?.setBackgroundResource(R.drawable.bg_chat_selt_txt_rtl)
            }

            avatar_view.setAvatar(
                item,
                AccountManager.getInstance()
                    .userInfo.special_identity
            )
        }

        if (session != null && session!!.session_type == 999) {
            group_name.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }

        val jo = getChatContent(
            item!!.content
        )

        if (jo is JSONObject) {

            val count: Int = jo.optInt("count")
            val to_name: String = jo.optString("to_name")
            val to_mid: Long = jo.optLong("to_mid")

            val gift: GiftJson? =
                JSON.toJavaObject(jo.optJSONObject("gift"), GiftJson::class.java)

            // When there is no gift, the image and count are cleared so a recycled row shows
            // nothing stale. With count 3, the label reads "x 3 ".
            if (gift != null) {
                iv_gift.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY

                iv_gift.setImageURI(gift.thumb_url)
                tv_count.text = "x $count "
            } else {
                iv_gift.setImageURI("")
                tv_count.text = ""
            }

            if (session != null && session!!.session_type == 999) {
                val giftSendText = itemView.resources.getString(
                    R.string.group_gift_send,
                    "@$to_name",
                    gift?.name ?: itemView.resources.getString(R.string.Gift)
                )

                if (RtlUtils.isRtl()) {
                    tv_txt.textDirection = View.TEXT_DIRECTION_RTL
                }

                // The span covers the first occurrence of "@name" in the formatted string. For
                // example, to_name "Ann" gives the tag "@Ann" of length 4, so a match at index 10
                // spans 10 to 14. The span carries to_mid and the CC_38 colour.
                val indexNick = giftSendText.indexOf("@$to_name")
                val nickLen = ("@$to_name").length
                val spannableString = SpannableString(giftSendText)
                spannableString.setSpan(
                    NickSpan(
                        itemView.resources.getColor(R.color.CC_38),
                        to_mid
                    ),
                    indexNick,
                    indexNick + nickLen,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                tv_txt.text = spannableString
            } else {
                // Both text branches fall back to the Gift string when the gift or its name is
                // null.
                tv_txt.text = "${view.resources.getString(R.string.Ive_sent_you)} ${gift?.name ?: itemView.resources.getString(R.string.Gift)}"
            }
        }


        // Requires a non-null session and item, because both are dereferenced with !!.
        addClickEvent(avatar_view, MemberAction(session!!.session_type, item.from, 0, item.name))
        addLongClickEvent(avatar_view, MemberLongAction(session!!.session_type, item.from, item.avatar_urls, item.name))

    }
}
