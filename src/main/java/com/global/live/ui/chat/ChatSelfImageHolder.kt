/*
 * Binds a chat message whose content is a JSON image description into a list row. For session_type
 * 999 it shows the sender's group name. It then sets the avatar with the current account's
 * special_identity, maps the message status onto a progress animation or a resend button, and
 * passes the JSON id, w, h and urls to setImageContent. Both constructors find the same five child
 * views, and the resend action reports new statuses back through setChatStatus so the status views
 * follow a retry.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.global.base.json.chat.Chat
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.widget.WebImageView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject
import org.libpag.PAGFile

open class ChatSelfImageHolder : ChatViewHolder {
    val image: WebImageView
    val avatar_view: ChatAvatarView
    val progres: MyPAGView
    val resend: View
    val group_name: GroupNameBaseView

    constructor(view: View) : super(view) {
        image = view.findViewById(R.id.image)
        avatar_view = view.findViewById(R.id.avatar_view)
        progres = view.findViewById(R.id.progres)
        resend = view.findViewById(R.id.resend)
        group_name = view.findViewById(R.id.group_name)
    }

    constructor(parent: ViewGroup, @LayoutRes layout: Int) : super(parent, layout) {
        image = view.findViewById(R.id.image)
        avatar_view = view.findViewById(R.id.avatar_view)
        progres = view.findViewById(R.id.progres)
        resend = view.findViewById(R.id.resend)
        group_name = view.findViewById(R.id.group_name)
    }

    override fun bind(item: Chat?, position: Int) {
        val session = session
        if (session != null && session.session_type == 999) {
            group_name.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }
        avatar_view.setAvatar(item, AccountManager.getInstance().userInfo.special_identity)
        setChatStatus(item!!.status)
        // The progress composition is loaded from assets on each bind, and a repeat count of 0
        // makes PAG loop it while it is shown.
        progres.setComposition(PAGFile.Load(itemView.context.assets, "anim/chat_progress.pag"))
        progres.setRepeatCount(0)
        setChatStatus(item.status)
        val content = getChatContent(item.content)
        // Content that getChatContent does not return as a JSONObject skips the image load and
        // leaves the image view untouched.
        if (content is JSONObject) {
            val json = content
            // Absent keys fall back to 0 through optLong and optInt. The sizes are passed on as
            // floats, so w=640 and h=480 reach setImageContent as 640f and 480f.
            val id = json.optLong("id")
            val w = json.optInt("w")
            val h = json.optInt("h")
            val urls = json.optJSONObject("urls")
            // The failure drawable is set before loading so that a failed fetch shows
            // chat_image_load_failed.
            if (null != image && null != image.hierarchy) {
                image.hierarchy.setFailureImage(view.resources.getDrawable(R.drawable.chat_image_load_failed))
            }
            setImageContent(item.id, image, id, urls, null, w.toFloat(), h.toFloat())
        }
        addClickEvent(avatar_view, MemberAction(session!!.session_type, item.from, 0L, item.name))
        addLongClickEvent(image, ContentLongClickAction(item, image.context, position = position))
        // The resend action reports each new status through setResenChatStatus, which is routed to
        // setChatStatus to update the progress and resend views.
        addClickEvent(resend, object : ResendClickAction(item, resend.context) {
            override fun setResenChatStatus(status: Int) {
                setChatStatus(status)
            }
        })
        addLongClickEvent(avatar_view, MemberLongAction(session!!.session_type, item.from, item.avatar_urls, item.name))
    }

    // Shows the progress animation or the resend button for the message status
    internal fun setChatStatus(status: Int) {
        // Status 0 hides both views, 1 plays and shows the progress, and 2 shows resend. Any other
        // value leaves both views as they were.
        when (status) {
            0 -> {
                progres.visibility = View.GONE
                resend.visibility = View.GONE
            }
            1 -> {
                progres.play()
                progres.visibility = View.VISIBLE
                resend.visibility = View.GONE
            }
            2 -> {
                progres.visibility = View.GONE
                resend.visibility = View.VISIBLE
            }
        }
    }
}
