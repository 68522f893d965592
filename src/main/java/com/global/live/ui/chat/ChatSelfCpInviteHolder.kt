/*
 * Shows the sender's own invite card in a chat list by reading the chat's JSON content on each
 * bind. The typ field picks the tip text and the status field picks the icon and label, and the
 * avatar gets click and long-click actions. Any exception during binding, such as unparsable
 * content or a null session, is caught and ends binding early.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.base.json.img.ImageJson
import com.global.live.app.R
import com.global.live.widget.WebImageView
import com.global.live.widget.user.ChatAvatarView
import com.solvevio.json.JSON
import org.json.JSONObject

class ChatSelfCpInviteHolder : ChatViewHolder {

    constructor(view: View) : super(view)
    constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

    /**
     * Child views are looked up once at construction and reused for every item this holder binds.
     */
    val tv_cp_cancel :TextView = view.findViewById(R.id.tv_cp_cancel)
    val tv_cp_accept:TextView  = view.findViewById(R.id.tv_cp_accept)


    val  tv_cp_tip: TextView= view.findViewById(R.id.tv_cp_tip)
    val  image:WebImageView = view.findViewById(R.id.image)
    val  avatar_view :ChatAvatarView=view.findViewById(R.id.avatar_view)
    val  iv_cp_icon :ImageView=view.findViewById(R.id.iv_cp_icon)
    val  tv_cp_action :TextView=view.findViewById(R.id.tv_cp_action)

    override fun bind(item: Chat?, position: Int) {
        try {
            var content: String? = item?.content
            // A null or non-JSON content throws here, so nothing below runs for that item.
            var obj = JSONObject(content)
            var sImage = obj.optJSONObject("img").toString()
            var status = obj.optInt("status")
            // typ 1 selects the cp tip text, and any other value, including a missing key read as
            // 0, selects the bro tip.
            var type = obj.optInt("typ")
            var imgEty = JSON.parseObject(sImage, ImageJson::class.java)
            image.setImageURI(imgEty.url)
            avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)

            // The color is reset to TC_2 first because only the accepted branch changes it to CB,
            // and a reused holder would otherwise keep that color.
            tv_cp_action.setTextColor(tv_cp_action.resources.getColor(R.color.TC_2))
            if (type == 1) {
                tv_cp_tip.setText(itemView.resources.getString(R.string.habi_cp_relation_chat_tip_cp))
            } else {
                tv_cp_tip.setText(itemView.resources.getString(R.string.habi_cp_relation_chat_tip_bro))
            }
            // Statuses 0 and 5 share the pending icon but show different labels. Any other status
            // leaves the icon and label from the previous bind.
            when (status) {
                0 -> {
                    iv_cp_icon.setImageResource(R.drawable.ic_habi_cp_chat_pending)
                    tv_cp_action.setText(tv_cp_action.resources.getString(R.string.Waiting))
                }

                1 -> {
                    iv_cp_icon.setImageResource(R.drawable.ic_habi_cp_chat_accept)
                    tv_cp_action.setTextColor(tv_cp_action.resources.getColor(R.color.CB))
                    tv_cp_action.setText(tv_cp_action.resources.getString(R.string.Accepted))
                }

                2 -> {
                    iv_cp_icon.setImageResource(R.drawable.ic_habi_cp_chat_refuse)
                    tv_cp_action.setText(tv_cp_action.resources.getString(R.string.Refused))

                }

                5 -> {
                    iv_cp_icon.setImageResource(R.drawable.ic_habi_cp_chat_pending)
                    tv_cp_action.setText(tv_cp_action.resources.getString(R.string.Expired))
                }
            }
            // Both avatar actions need a non-null session; if it is null the exception is caught
            // and neither handler is attached.
            addClickEvent(
                    avatar_view,
                    MemberAction(
                            session!!.session_type,
                            item?.from,
                            0L,
                            item?.name
                    )
            )
            addLongClickEvent(
                    avatar_view,
                    MemberLongAction(
                            session!!.session_type,
                            item?.from,
                            item?.avatar_urls,
                            item?.name
                    )
            )
        } catch (e: Exception) {

        }
    }
}
