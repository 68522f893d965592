/*
 * Binds a chat message that shares a post: the message content is parsed into a feed, and the
 * author's avatar, name and post text are filled in. One of three image layouts is chosen by image
 * count: a single cover whose shape comes from the image's width and height, a row of up to three
 * thumbnails for two or more images, or no images at all. The parsed feed is kept in mItem so the
 * container's click listener can open that post's detail screen by its fid. Taps on the sender's
 * avatar go through addClickEvent with a MemberAction built from the session and the sender.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.ext.glideLoad
import com.global.base.json.chat.Chat
import com.global.base.json.post.FeedJson
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.ui.group.view.GroupNameSelfView
import com.global.live.ui.post.PostDetailsActivity
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletImageView
import com.global.live.widget.user.AvatarView
import com.global.live.widget.user.ChatAvatarView
import com.solvevio.json.JSON
import org.json.JSONObject

class ChatShareSelfDynamicHolder : ChatViewHolder {
    /**
     * Feed from the most recent bind. The click listener reads it at tap time, so a tap opens
     * whichever post was bound last.
     */
    var mItem : FeedJson? = null
    /**
     * Aspect ratio cut-off. Ratios above 1.1 count as wide, ratios below 1/1.1 (about 0.909) count
     * as tall, and anything in between counts as square.
     */
    val maxRatio = 1.1f
    val avatar_view: ChatAvatarView? = view.findViewById(R.id.avatar_view)
    val ll_image: LinearLayout? = view.findViewById(R.id.ll_image)
    val av_head: AvatarView? = view.findViewById(R.id.av_head)
    val tv_author_name: TextView? = view.findViewById(R.id.tv_author_name)
    val tv_post_content: TextView? = view.findViewById(R.id.tv_post_content)
    val wiv_cover1: FilletImageView? = view.findViewById(R.id.wiv_cover1)
    val wiv_cover2: FilletImageView? = view.findViewById(R.id.wiv_cover2)
    val wiv_cover3: FilletImageView? = view.findViewById(R.id.wiv_cover3)
    val wiv_cover_long: WebImageView? = view.findViewById(R.id.wiv_cover_long)
    val fl_cover_long: View? = view.findViewById(R.id.fl_cover_long)
    val group_name: GroupNameSelfView? = view.findViewById(R.id.group_name)
    val ll_container: LinearLayout? = view.findViewById(R.id.ll_container)
    val tv_activity_desc: TextView? = view.findViewById(R.id.tv_activity_desc)

    constructor(view: View) : super(view)
    constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

    override fun bind(item: Chat?, position: Int) {
        // session type 999 shows the sender's group name
        if (session?.session_type == 999) {
            group_name?.visibility = View.VISIBLE
            group_name?.setData(item?.fromMember)
        }
        avatar_view?.setAvatar(item, AccountManager.getInstance().getUserInfo().getSpecial_identity())
        // The item must not be null here. Only a JSONObject result fills the post views; any other
        // result skips them, but the click handlers below are still attached.
        val chatContent = getChatContent(item!!.content)
        if (chatContent is JSONObject) {
            val feed = chatContent.optJSONObject("feed")
            mItem = JSON.parseObject(feed?.toString(), FeedJson::class.java)
            av_head?.setAvatar(mItem?.getPost()?.getMember())
            tv_author_name?.setText(mItem?.getPost()?.getMember()?.name)
            tv_post_content?.setText(mItem?.getPost()?.getText())
            // Falls back to 0 when the post or its image list is missing, so a missing list ends
            // in the no-image branch.
            val size                                      = mItem?.getPost()?.getImage_urls()?.size ?: 0
            // Hidden by default. Only the single-image branch can show it again.
            tv_activity_desc?.visibility = View.GONE
            if (size == 1) {
                ll_image?.setVisibility(View.GONE)
                fl_cover_long?.setVisibility(View.VISIBLE)
                val struct = mItem?.getPost()?.getImage_urls()!!.get(0)
                // Width over height, or 1.0 when either side is missing or zero. For example,
                // 1200x800 gives 1.5, which is above 1.1, so the cover uses 1.33. 600x900 gives
                // about 0.667, which is below 0.909, so it uses 0.75.
                val ar     = if (struct.h > 0 && struct.w > 0) (struct.w * 1.0f / struct.h) else 1.0f
                val ratio: Float
                if (ar > maxRatio) {
                    ratio = 1.33f
                    wiv_cover_long?.getHierarchy()?.let {
                        it.setPlaceholderImage(R.drawable.ic_post_item_place3)
                    }
                } else if (ar < 1 / maxRatio) {
                    ratio = 0.75f
                    wiv_cover_long?.getHierarchy()?.let {
                        it.setPlaceholderImage(R.drawable.ic_post_item_place1)
                    }
                } else {
                    ratio = 1.0f
                    wiv_cover_long?.getHierarchy()?.let {
                        it.setPlaceholderImage(R.drawable.ic_post_item_place2)
                    }
                }
                // Always one of three fixed values (1.33, 1.0 or 0.75), never the image's own
                // ratio.
                wiv_cover_long?.setAspectRatio(ratio)
                // The single cover loads the low-resolution URL, while the thumbnails below load
                // originUrl.
                wiv_cover_long?.setImageURI(struct.lowResolution)
                if (mItem?.getPost()?.getJump_desc() != null && mItem?.getPost()?.getJump_desc()?.isNotEmpty() == true) {
                    //活动文案
                    tv_activity_desc?.visibility = View.VISIBLE
                    tv_activity_desc?.text = mItem?.getPost()?.getJump_desc()
                } else {
                    tv_activity_desc?.visibility = View.GONE
                }
            } else if ((mItem?.getPost()?.getImage_urls()?.size ?: 0) > 0) {
                ll_image?.setVisibility(View.VISIBLE)
                fl_cover_long?.setVisibility(View.GONE)
                // With exactly two images the third slot becomes INVISIBLE rather than GONE, so it
                // keeps its place in the row.
                wiv_cover3?.visibility = if (size > 2) View.VISIBLE else View.INVISIBLE
                // Images past index 2 are ignored.
                mItem?.getPost()?.image_urls?.forEachIndexed { index, l ->
                    when (index) {
                        0 -> wiv_cover1?.glideLoad(l.originUrl)
                        1 -> wiv_cover2?.glideLoad(l.originUrl)
                        2 -> wiv_cover3?.glideLoad(l.originUrl)
                    }
                }

            } else {
                ll_image?.setVisibility(View.GONE)
                fl_cover_long?.setVisibility(View.GONE)
            }
        }
        // Requires the layout to contain avatar_view and the holder to have a session. Either
        // being null throws.
        addClickEvent(avatar_view!!, MemberAction(
            session!!.session_type,
            item.from,
            0L,
            item.name
        )
        );
        // Replaced on every bind. A post without a fid makes the tap do nothing.
        ll_container?.setOnClickListener {
            val fid = mItem?.getPost()?.fid
            if (fid != null) {
                PostDetailsActivity.open(itemView.context, fid, "im_post")
            }
        }
    }
}
