/*
 * Binds a chat row announcing an item sent to the user, shown as an image with a day count. `bind`
 * picks a mirrored background in right-to-left locales and sets the avatar. It parses the message
 * content and, when that yields a JSON object, fills the text, image and duration from it. Finally
 * it wires click and long-click actions on the avatar. `mLayout` and `mRealType` are set only by
 * the three-argument constructor. A holder built from a bare view keeps both at 0, so it gets no
 * RTL background and always picks its text from "type".
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.global.base.json.chat.Chat
import com.global.base.json.img.ImageJson
import com.global.live.app.R
import com.global.live.message.ChatType
import com.global.live.utils.RtlUtils
import com.global.live.widget.WebImageView
import com.global.live.widget.user.ChatAvatarView
import com.solvevio.json.JSON
import org.json.JSONObject

class ChatCarHolder : ChatViewHolder {
    val avatar_view = view.findViewById<ChatAvatarView>(R.id.avatar_view)
    val iv_gift = view.findViewById<WebImageView>(R.id.iv_gift)
    val tv_txt = view.findViewById<TextView>(R.id.tv_txt)
    val tv_count = view.findViewById<TextView>(R.id.tv_count)
    val ll_content: View? = view.findViewById(R.id.ll_content)
    var mLayout: Int = 0
    var mRealType: Int = 0

    constructor(view: View) : super(view)

    constructor(parent: ViewGroup, layout: Int, realType: Int = 0) : super(parent, layout) {
        mLayout = layout
        mRealType = realType
    }

    override fun bind(item: Chat?, position: Int) {

        // Backgrounds are replaced only in RTL; otherwise the layout's own background stays, and
        // layouts other than the two gift types are never touched.
        if (mLayout == ChatType.TYPE_GIFT) {
            if (RtlUtils.isRtl()) {
                ll_content?.setBackgroundResource(R.drawable.bg_chat_txt_rtl)
            }
        } else if (mLayout == ChatType.TYPE_SELF_GIFT) {
            if (RtlUtils.isRtl()) {
                ll_content?.setBackgroundResource(R.drawable.bg_chat_selt_txt_rtl)
            }
        }

        avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)

        // `item!!` throws on a null item, so callers must always pass a message.
        val chatContent = getChatContent(item!!.content)

        if (chatContent is JSONObject) {

            val img = chatContent.optJSONObject("img")
            val imgJson = JSON.parseObject(img.toString(), ImageJson::class.java)

            // A missing "time" reads as 0. Integer division later floors it to whole days: 172800
            // shows "x 2d " and 86399 shows "x 0d ".
            val time = chatContent.optInt("time")
            // A realType of 1003 forces the props text and ignores "type".
            if (mRealType == 1003) {
                tv_txt.text = view.resources.getString(R.string.sent_you_a_Props)
            } else {
                val type = chatContent.optInt("type")
                // Only type 1 gets the car text; any other value, including a missing one read as
                // 0, gets the frame text.
                if (type==1){
                    tv_txt.text = view.resources.getString(R.string.sent_you_car)
                }else{
                    tv_txt.text = view.resources.getString(R.string.sent_you_frame)
                }
            }

            iv_gift.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY
            iv_gift.setImageURI(imgJson.url)
            // "time" is in seconds; shown as whole days
            tv_count.text = "x " + time / 86400 + "d "

        }

        // `session!!` throws if no session is set. These listeners are added on every bind, even
        // when the content is not a JSON object.
        addClickEvent(avatar_view, MemberAction(session!!.session_type, item.from, 0L, item.name))
        addLongClickEvent(avatar_view, MemberLongAction(session!!.session_type, item.from, item.avatar_urls, item.name))
    }
}
