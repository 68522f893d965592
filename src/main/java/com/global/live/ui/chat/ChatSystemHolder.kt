/*
 * Renders a system card whose avatar, image, title and message come from the JSON content, and
 * makes the whole row tappable. The tap target is fixed at bind time: type 1 opens the unlock
 * sheet, and any other type opens the card's link through the scheme router. Member tap and
 * long-press actions go on the avatar only when the sender is not official.
 */
package com.global.live.ui.chat

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.base.json.img.ImageJson
import com.global.base.utils.OfficialUtils
import com.global.live.app.R
import com.global.live.ui.live.sheet.LiveOpenLockSheet
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.WebImageView
import com.global.live.widget.user.ChatAvatarView
import com.solvevio.json.JSON
import org.json.JSONObject

class ChatSystemHolder : ChatViewHolder {

    constructor(view: View) : super(view)

    constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

    val avatar_view = view.findViewById<ChatAvatarView>(R.id.avatar_view)
    val wiv_image = view.findViewById<WebImageView>(R.id.wiv_image)
    val tv_title = view.findViewById<TextView>(R.id.tv_title)
    val tv_msg = view.findViewById<TextView>(R.id.tv_msg)

    override fun bind(item: Chat?, position: Int) {

        avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)

        val content = getChatContent(item!!.content)
        if (content is JSONObject) {

            val image = content.optJSONObject("img")?.toString()
            // img is nullable, so a card without an image passes a null url.
            val img: ImageJson? = JSON.parseObject(image, ImageJson::class.java)
            wiv_image.setImageURI(img?.url)

            val title = content.optString("title")
            val msg = content.optString("msg")
            tv_title.text = title
            tv_msg.text = msg
            // optInt gives 0 for a missing type, so such cards take the link branch.
            val type = content.optInt("type")

            // The listener captures this binding's content and type and replaces the listener set
            // by any earlier binding of the view.
            view.setOnClickListener {

                if (type == 1) {

                    // The cast needs the row to be inflated with an Activity context; otherwise it
                    // throws.
                    LiveOpenLockSheet(view.context as Activity, 2).showOption()
                } else {

                    var link = content.optString("link")
                    SchemeUtils.openActivityByUrl(
                        view.context,
                        link, from = "chat"
                    )
                }
            }
        }

        // Both actions need session and session_type to be set, because the !! throws otherwise.
        if (!OfficialUtils.isOffice(item.from)) {

            avatar_view.addClickEvent(
                MemberAction(
                    session?.session_type!!,
                    item.from, 0, item.name
                )
            )

            avatar_view.addLongClickEvent(
                MemberLongAction(
                    session?.session_type!!,
                    item.from, item.avatar_urls, item.name
                )
            )
        }
    }
}
