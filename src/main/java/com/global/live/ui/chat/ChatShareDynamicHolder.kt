/*
 * Renders a chat message that shares a feed post: bind parses the "feed" object from the message
 * content into a FeedJson, then fills in the author's avatar, the author's name, the post text and
 * an image area. The image area has three layouts. With one image, a single large cover is shown,
 * shaped by the image's width-to-height ratio. With two or more images, up to three thumbnails are
 * shown in a row. With no images, both are hidden. The parsed post is kept in mItem, so the
 * container's click listener opens whichever post was bound last.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.ext.glideLoad
import com.global.base.json.chat.Chat
import com.global.base.json.post.FeedJson
import com.global.live.app.R
import com.global.live.ui.group.view.GroupNameView
import com.global.live.ui.post.PostDetailsActivity
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletImageView
import com.global.live.widget.user.AvatarView
import com.global.live.widget.user.ChatAvatarView
import com.solvevio.json.JSON
import org.json.JSONObject

/**
 * <br></br>desc: 动态
 */
class ChatShareDynamicHolder : ChatViewHolder {
    val avatar_view: ChatAvatarView?
    val ll_image: LinearLayout?
    val av_head: AvatarView?
    val tv_author_name: TextView?
    val tv_post_content: TextView?
    val wiv_cover1: FilletImageView?
    val wiv_cover2: FilletImageView?
    val wiv_cover3: FilletImageView?
    val wiv_cover_long: WebImageView?
    val fl_cover_long: View?
    val group_name: GroupNameView?
    val ll_container: LinearLayout?
    val maxRatio = 1.1f
    val tv_activity_desc: TextView?
    var mItem: FeedJson? = null

    /**
     * Both constructors must do the same view lookups because the vals are only assigned here;
     * bind dereferences them with !!, so a layout lacking any of these ids fails on the first
     * bind.
     */
    constructor(itemView: View) : super(itemView) {
        avatar_view = view.findViewById(R.id.avatar_view)
        ll_image = view.findViewById(R.id.ll_image)
        av_head = view.findViewById(R.id.av_head)
        tv_author_name = view.findViewById(R.id.tv_author_name)
        tv_post_content = view.findViewById(R.id.tv_post_content)
        wiv_cover1 = view.findViewById(R.id.wiv_cover1)
        wiv_cover2 = view.findViewById(R.id.wiv_cover2)
        wiv_cover3 = view.findViewById(R.id.wiv_cover3)
        wiv_cover_long = view.findViewById(R.id.wiv_cover_long)
        fl_cover_long = view.findViewById(R.id.fl_cover_long)
        group_name = view.findViewById(R.id.group_name)
        ll_container = view.findViewById(R.id.ll_container)
        tv_activity_desc = view.findViewById(R.id.tv_activity_desc)
    }

    constructor(group: ViewGroup, layoutId: Int) : super(group, layoutId) {
        avatar_view = view.findViewById(R.id.avatar_view)
        ll_image = view.findViewById(R.id.ll_image)
        av_head = view.findViewById(R.id.av_head)
        tv_author_name = view.findViewById(R.id.tv_author_name)
        tv_post_content = view.findViewById(R.id.tv_post_content)
        wiv_cover1 = view.findViewById(R.id.wiv_cover1)
        wiv_cover2 = view.findViewById(R.id.wiv_cover2)
        wiv_cover3 = view.findViewById(R.id.wiv_cover3)
        wiv_cover_long = view.findViewById(R.id.wiv_cover_long)
        fl_cover_long = view.findViewById(R.id.fl_cover_long)
        group_name = view.findViewById(R.id.group_name)
        ll_container = view.findViewById(R.id.ll_container)
        tv_activity_desc = view.findViewById(R.id.tv_activity_desc)
    }

    public override fun bind(item: Chat?, position: Int) {
        // The sender's group name is shown only when the session type is 999.
        if (session?.session_type == 999) {
            group_name!!.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }
        avatar_view!!.setAvatar(item, adapter?.chatMember?.special_identity)
        // Item must be non-null; when the content is not a JSONObject, the post area is not
        // re-filled but the click listeners below are still set.
        val msg = getChatContent(item!!.content)
        if (msg is JSONObject) {
            val json = msg.optJSONObject("feed")
            // mItem is replaced on every bind and must parse to non-null, since the following
            // lines dereference it with !!.
            mItem = JSON.parseObject<FeedJson?>(json?.toString(), FeedJson::class.java)
            av_head!!.setAvatar(mItem!!.post?.member)
            tv_author_name!!.setText(mItem!!.post?.member?.name)
            tv_post_content!!.setText(mItem!!.post?.text)

            // Image count is 0 when the post or its image list is null.
            val `is`: Int = mItem!!.post?.image_urls?.size ?: 0
            // The description is hidden by default; only the single-image branch can show it
            // again.
            tv_activity_desc!!.visibility = View.GONE
            if (`is` == 1) {
                ll_image!!.visibility = View.GONE
                fl_cover_long!!.visibility = View.VISIBLE
                val mCovers = mItem!!.post?.image_urls!!.get(0)

                val ratio: Float
                if (mCovers.h > 0 && mCovers.w > 0) {
                    // For example, 1200x800 gives 1.5 and 600x900 gives about 0.67; missing or
                    // zero sizes fall back to 1.0, which selects the square case.
                    ratio = mCovers.w.toFloat() / mCovers.h.toFloat()
                } else {
                    ratio = 1.0f
                }
                var aspectRatio = 1.0f
                // With maxRatio 1.1, ratios above 1.1 count as wide (aspect 1.33), below about
                // 0.909 as tall (aspect 0.75), and anything between as square (aspect 1.0): 1.5 is
                // wide, 0.67 is tall, 1.0 is square.
                if (ratio > maxRatio) {
                    wiv_cover_long!!.hierarchy.setPlaceholderImage(R.drawable.ic_post_item_place3)
                    aspectRatio = 1.33f
                } else if (ratio < 1 / maxRatio) {
                    wiv_cover_long!!.hierarchy.setPlaceholderImage(R.drawable.ic_post_item_place1)
                    aspectRatio = 0.75f
                } else {
                    wiv_cover_long!!.hierarchy.setPlaceholderImage(R.drawable.ic_post_item_place2)
                }

                wiv_cover_long!!.aspectRatio = aspectRatio
                // The single cover loads the low-resolution URL, while the thumbnails below load
                // the original URL.
                wiv_cover_long.setImageURI(mCovers.lowResolution)

                if (!mItem!!.post?.jump_desc.isNullOrEmpty()) {
                    tv_activity_desc!!.visibility = View.VISIBLE
                    tv_activity_desc.setText(mItem!!.post?.jump_desc)
                } else {
                    tv_activity_desc!!.visibility = View.GONE
                }
            } else {
                // This branch runs with two or more images, since exactly one was handled above.
                if ((mItem!!
                        .post
                        ?.image_urls?.size ?: 0) > 0
                ) {
                    ll_image!!.visibility = View.VISIBLE
                    fl_cover_long!!.visibility = View.GONE
                    // With exactly two images, the third slot is INVISIBLE rather than GONE, so it
                    // still takes its space in the row.
                    wiv_cover3!!.visibility = if (mItem!!.post!!.image_urls!!.size > 2) View.VISIBLE else View.INVISIBLE
                    // Only indices 0 to 2 are loaded; further images are ignored.
                    for (i in mItem!!.post!!.image_urls!!.indices) {
                        val mUrlStruct = mItem!!.post!!.image_urls!!.get(i)
                        when (i) {
                            2 -> wiv_cover3!!.glideLoad(mUrlStruct.originUrl)
                            1 -> wiv_cover2!!.glideLoad(mUrlStruct.originUrl)
                            0 -> wiv_cover1!!.glideLoad(mUrlStruct.originUrl)
                            else -> {
                            }
                        }
                    }
                } else {
                    // With no images, both the single cover and the thumbnail row are hidden.
                    fl_cover_long!!.visibility = View.GONE
                    ll_image!!.visibility = View.GONE
                }
            }
        }
        // Session must be non-null here; the avatar click passes the sender's id and name.
        addClickEvent(
            avatar_view, MemberAction(
                session!!.session_type,
                item.from,
                0L,
                item.name
            )
        )
        // The listener reads mItem when clicked, so it follows the latest bind and does nothing
        // when the post id is null.
        ll_container!!.setOnClickListener(View.OnClickListener {
            if (mItem?.post?.fid != null) {
                PostDetailsActivity.open(itemView.context, mItem!!.post!!.fid!!, "im_post")
            }
        })
    }
}
