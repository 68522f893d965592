/*
 * Binds a game-invite chat row: it reads a JSON payload from the message content, fills in the
 * text and small icon, picks a rounded background by layout type and text direction, and makes the
 * row open the payload's scheme. The enter button has no click handling of its own; addClickScale
 * animates it and passes the release to the row, so tapping it runs the same scheme handler.
 */
package com.global.live.ui.chat

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.json.chat.Chat
import com.global.base.utils.UIUtils
import com.global.live.api.game.GameApi
import com.global.live.app.R
import com.global.live.message.ChatType
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.RtlUtils
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject

class ChatGameInviteHolder : ChatViewHolder {

    val gameApi by lazy { GameApi() }

    val tv_enter = view.findViewById<TextView>(R.id.tv_enter)
    val tv_content = view.findViewById<TextView>(R.id.tv_content)
    val avatar_view = view.findViewById<ChatAvatarView>(R.id.avatar_view)
    val group_name = view.findViewById<GroupNameBaseView>(R.id.group_name)
    val smallIcon = view.findViewById<ImageView>(R.id.iv_small_icon)

    val background = view.findViewById<ImageView>(R.id.wiv_bg)
    /**
     * Holds the layout id given to the two-argument constructor and stays 0 with the view-only
     * constructor; bind compares it with the ChatType invite constants to choose the background.
     */
    var mLayout = 0

    constructor(view: View) : super(view)
    constructor(parent: ViewGroup, layout: Int) : super(parent, layout) {
        mLayout = layout
    }

    override fun bind(item: Chat?, position: Int) {
        val s = session
        // The sender name label is shown only when the session type is 999; otherwise its
        // visibility is left as it was.
        if (s != null && s.session_type == 999) {
            group_name.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }

        avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)

        // Assumes the item is non-null. If the content does not parse to a JSONObject, the text,
        // icons and click target are left unchanged, but the avatar actions are still attached
        // below.
        val jo = getChatContent(item!!.content)
        if (jo is JSONObject) {
            jo.run {
                val scheme = jo.optString("scheme")
                // The row listener is set or cleared on every bind, so a recycled row whose new
                // payload fails this check no longer opens the previous item's link.
                if (scheme.isNNNEmpty()) {
                    itemView.setOnClickListener {
                        SchemeUtils.openActivityByUrl(
                            tv_enter.context,
                            scheme
                        )
                    }
                } else {
                    itemView.setOnClickListener(null)
                }

                val content = jo.optString("content")
                tv_content.text = content

                val bg = jo.optString("from_bg_url")
                val toBg = jo.optString("to_bg_url")
                val iconUrl = jo.optString("icon_url")

                smallIcon.glideLoad(iconUrl)

                // The two layouts use the two URLs in mirror order: an incoming invite loads
                // to_bg_url in left-to-right and from_bg_url in right-to-left, and a self invite
                // does the reverse. Any other layout value loads no background.
                if (mLayout == ChatType.TYPE_GAME_INVITE) {
                    if (RtlUtils.isRtl()) {
                        background.glideLoad(
                            bg,
                            null,
                            RoundedCorners(UIUtils.dpToPx(12f))
                        )
                    } else {
                        background.glideLoad(
                            toBg,
                            null,
                            RoundedCorners(UIUtils.dpToPx(12f))
                        )
                    }

                } else if (mLayout == ChatType.TYPE_SELF_GAME_INVITE) {
                    if (RtlUtils.isRtl()) {
                        background.glideLoad(
                            toBg,
                            null,
                            RoundedCorners(UIUtils.dpToPx(12f))
                        )
                    } else {
                        background.glideLoad(
                            bg,
                            null,
                            RoundedCorners(UIUtils.dpToPx(12f))
                        )
                    }

                }
            }
        }

        // Requires the session to be set before bind runs, because it is dereferenced with !!.
        addClickEvent(avatar_view, MemberAction(session!!.session_type, item.from, 0, item.name))
        addLongClickEvent(avatar_view, MemberLongAction(session!!.session_type, item.from, item.avatar_urls, item.name))

        tv_enter.addClickScale()
    }

    /**
     * Returns true for every event, which keeps the view's own click listener from firing. With
     * the defaults, a press shrinks the view to 90% over 100 ms. An up event restores the size and
     * clicks the row, while a cancel only restores the size. Moves are ignored, so the view stays
     * shrunk until the gesture ends.
     */
    fun View.addClickScale(scale: Float = 0.9f, duration: Long = 100) {
        setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    animate().scaleX(scale)
                        .scaleY(scale)
                        .setDuration(duration)
                        .start()
                }

                MotionEvent.ACTION_UP -> {
                    animate().scaleX(1f)
                        .scaleY(1f)
                        .setDuration(duration)
                        .start()
                    itemView.performClick()
                }

                MotionEvent.ACTION_CANCEL -> {
                    animate().scaleX(1f)
                        .scaleY(1f)
                        .setDuration(duration)
                        .start()
                }
            }
            true
        }
    }

}
