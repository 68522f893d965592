/*
 * Renders a request-style chat card: it picks the avatar identity by layout, reads image, title
 * and status from the JSON content, and sets the action area to match that status. bind first
 * resets the font, divider, second button and listeners, then a status switch sets the label text
 * and color. That switch also decides whether the second button shows. Avatar tap and long-press
 * actions are attached last and need the holder's session to be set.
 */
package com.global.live.ui.chat

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.global.base.ext.glideLoad
import com.global.base.json.chat.Chat
import com.global.base.json.img.ImageJson
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.message.ChatType
import com.global.live.widget.user.ChatAvatarView
import com.solvevio.json.JSON
import org.json.JSONObject

class ChatSpHolder : ChatViewHolder {

    constructor(view: View) : super(view)

    constructor(parent: ViewGroup, layout: Int) : super(parent, layout) {

        // Kept so bind can tell TYPE_SP from TYPE_SELF_SP; the view-only constructor leaves it 0,
        // so neither avatar branch runs.
        mLayout = layout
    }
    var mLayout = 0

    val avatar_view = view.findViewById<ChatAvatarView>(R.id.avatar_view)
    val wiv_sp = view.findViewById<ImageView>(R.id.wiv_sp)
    val tv_txt = view.findViewById<TextView>(R.id.tv_txt)
    val tv_btn_1 = view.findViewById<TextView>(R.id.tv_btn_1)
    val view_line = view.findViewById<View>(R.id.view_line)
    val tv_btn_2 = view.findViewById<TextView>(R.id.tv_btn_2)

    override fun bind(item: Chat?, position: Int) {

        // Incoming cards use the partner's special identity from the adapter, while the current
        // user's own cards use the account's.
        if (mLayout == ChatType.TYPE_SP) {

            avatar_view.setAvatar(
                item,
                adapter?.chatMember?.special_identity
            )
        } else if (mLayout == ChatType.TYPE_SELF_SP) {

            avatar_view.setAvatar(item, AccountManager.getInstance().userInfo.special_identity)
        }

        // item must not be null, since the !! throws. Content that is not a JSONObject skips the
        // card body but still gets avatar actions.
        val content = getChatContent(item!!.content)
        if (content is JSONObject) {

            val image = content.optJSONObject("img")
            val img = JSON.parseObject(image?.toString(), ImageJson::class.java)
            wiv_sp.glideLoad(img?.url, null, RoundedCorners(UIUtils.dpToPx(4f)))

            // optInt gives 0 when status is absent, so a card without a status shows as pending.
            val status = content.optInt("status")
            val title = content.optString("title")

            tv_txt.text = title
            // Holders are reused, so these defaults are restored first; otherwise a row that once
            // showed Accept/Refuse would keep the bold text, divider, second button and listeners.
            tv_btn_1.typeface = Typeface.DEFAULT
            view_line.visibility = View.GONE
            tv_btn_2.visibility = View.GONE

            tv_btn_1.setOnClickListener(null)
            tv_btn_2.setOnClickListener(null)

            when (status) {

                0 -> {
                    // Pending: the sender sees only a grey label, while the receiver gets a bold
                    // Accept and a Refuse button split by the divider.
                    if (item.from == AccountManager.getInstance().id) {

                        //待通过
                        tv_btn_1.text = view.resources.getString(R.string.To_be_accepted)
                        tv_btn_1.setTextColor(view.resources.getColor(R.color.CT_4))

                    } else {

                        tv_btn_1.setTypeface(Typeface.DEFAULT_BOLD)
                        view_line.visibility = View.VISIBLE
                        tv_btn_2.visibility = View.VISIBLE

                        tv_btn_1.setTextColor(view.resources.getColor(R.color.CM))
                        tv_btn_1.text = view.resources.getString(R.string.Accept)
                        tv_btn_2.text = view.resources.getString(R.string.Refuse)

                        //accept
                        tv_btn_1.setOnClickListener {


                        }

                        //refuse
                        tv_btn_2.setOnClickListener {


                        }
                    }
                }

                // States 1, 2 and 3 each show one grey label: accepted, refused or expired.
                1 -> {

                    //已通过
                    tv_btn_1.text = view.resources.getString(R.string.Accepted)
                    tv_btn_1.setTextColor(view.resources.getColor(R.color.CT_4))
                }

                2 -> {

                    //已拒绝
                    tv_btn_1.text = view.resources.getString(R.string.Refused)
                    tv_btn_1.setTextColor(view.resources.getColor(R.color.CT_4))
                }

                3 -> {

                    //已过期
                    tv_btn_1.text = view.resources.getString(R.string.Expired)
                    tv_btn_1.setTextColor(view.resources.getColor(R.color.CT_4))
                }

            }
        }
        // session and its session_type must be set before bind; the !! throws otherwise.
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
