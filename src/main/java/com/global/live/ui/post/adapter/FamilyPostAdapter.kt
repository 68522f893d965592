/*
 * Adds three extra row types to the post feed adapter: a section title, a card for the user's own
 * family, and a card for a family voice room. onCreateAdapterViewHolder treats the view type as a
 * layout id. It returns one of the inner holders for those three layouts and otherwise falls back
 * to the shared post holder factory. Each inner holder looks up its views once in init and stores
 * the row's ext payload in mItem during bind. Its click listeners read mItem only when tapped, so
 * they always act on the row currently bound. If ext has an unexpected type, bind changes nothing
 * and the views keep their last contents.
 */
package com.global.live.ui.post.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.json.family.FamilHomeItemJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.json.post.FeedJson
import com.global.base.utils.GlideLoader
import com.global.base.utils.TBUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.ui.chat.ChatGroupActivity
import com.global.live.ui.family.FamilyDetailsActivity
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.WebImageView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarView
import com.solvevio.json.JSON
import org.libpag.PAGFile

class FamilyPostAdapter(context: Context) : PostAdapter(context) {
    init {
        // This tag is copied onto factory-made holders and passed by the inner holders to every
        // screen or room they open.
        from = "discover_family"
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FeedJson> {
        // A matching layout id returns at once and skips the field copying below. The inner
        // holders read from through the enclosing adapter instead.
        when (viewType) {
            R.layout.item_family_home_title -> return TitleHolder(parent, viewType)
            R.layout.item_my_family -> return MyFamilyHolder(parent, viewType)
            R.layout.item_family_home_room -> return FamilyRoomHolder(parent, viewType)
        }
        // Every other view type is a regular post. It gets the same delete callback and context
        // fields, so it behaves as in the parent adapter.
        val holder = PostHolderFactory.generateViewHolder(parent, viewType)
        holder.delete = { json, i -> delete(json, i) }
        holder.isDetail = isDetail
        holder.from = from
        holder.sayhi_from = sayhi_from
        holder.sourceFrom = sourceFrom
        holder.topic_id = topic_id
        return holder
    }

    /**
     * Binds a FamilyBaseInfoJson. Tapping the row opens family details by family_id, and the chat
     * button opens the group chat with group_enter_info serialized to a JSON string.
     */
    inner class MyFamilyHolder(parent: ViewGroup, type: Int) : BaseViewHolder<FeedJson>(parent, type) {
        val wiv_cover: WebImageView
        val tv_family_title: TextView
        val wiv_level: WebImageView
        val tv_family_id: TextView
        val tv_family_join_num: TextView
        val tv_chat: TextView
        /**
         * Assigned only in bind. Both listeners dereference it at click time.
         */
        var mItem: FamilyBaseInfoJson? = null

        init {
            wiv_cover = itemView.findViewById<WebImageView>(R.id.wiv_cover)
            tv_family_title = itemView.findViewById<TextView>(R.id.tv_family_title)
            wiv_level = itemView.findViewById<WebImageView>(R.id.wiv_level)
            tv_family_id = itemView.findViewById<TextView>(R.id.tv_family_id)
            tv_family_join_num = itemView.findViewById<TextView>(R.id.tv_family_join_num)
            tv_chat = itemView.findViewById<TextView>(R.id.tv_chat)
            itemView.setOnClickListener {
                FamilyDetailsActivity.open(mContext, mItem?.family_id, from)
            }
            tv_chat.setOnClickListener {
                ChatGroupActivity.open(mContext, JSON.toJSONString(mItem?.group_enter_info), from)
            }
        }

        override fun bind(item: FeedJson?, position: Int) {
            if (item?.ext is FamilyBaseInfoJson) {
                mItem = item.ext as FamilyBaseInfoJson
                wiv_cover.setImageURI(mItem?.cover?.lowResolution)
                tv_family_title.text = mItem?.name
                if (!mItem?.level_info?.icon.isNullOrEmpty()) {
                    wiv_level.visibility = View.VISIBLE
                    wiv_level.setImageURI(mItem?.level_info?.icon)
                } else {
                    // INVISIBLE rather than GONE, so the badge keeps its space and the title row
                    // does not shift between families with and without a level icon.
                    wiv_level.visibility = View.INVISIBLE
                }
                // For example, a family_id of 1234 shows as "ID:1234".
                tv_family_id.text = "ID:" + mItem?.family_id
                // For example, cur_cnt 12 and max_cnt 50 give the Members string followed by "
                // 12/50".
                tv_family_join_num.text = mContext.resources.getString(R.string.Members) + " " + mItem?.cur_cnt + "/" + mItem?.max_cnt
            }
        }
    }

    /**
     * Binds a FamilHomeItemJson with the room cover, title, owner name, the viewer's family role,
     * up to three member avatars, and the live state. Tapping the row opens the room.
     */
    inner class FamilyRoomHolder(parent: ViewGroup, type: Int) : BaseViewHolder<FeedJson>(parent, type) {
        val wiv_cover: WebImageView
        val tv_room_name: TextView
        val iv_family_role: ImageView
        val tv_user_name: TextView
        val fl_avatar_1: View
        val fl_avatar_2: View
        val fl_avatar_3: View
        val avatar_view_1: AvatarView
        val avatar_view_2: AvatarView
        val avatar_view_3: AvatarView
        val iv_voice: MyPAGView
        val tv_count: TextView
        var mItem: FamilHomeItemJson? = null
        /**
         * Decorative frame drawn over the cover. It is loaded as WebP through GlideLoader rather
         * than through setImageURI.
         */
        var wiv_cover_ext: ImageView

        init {
            wiv_cover = itemView.findViewById(R.id.wiv_cover)
            tv_room_name = itemView.findViewById(R.id.tv_room_name)
            iv_family_role = itemView.findViewById<ImageView>(R.id.iv_family_role)
            tv_user_name = itemView.findViewById<TextView>(R.id.tv_user_name)
            fl_avatar_1 = itemView.findViewById(R.id.fl_avatar_1)
            fl_avatar_2 = itemView.findViewById(R.id.fl_avatar_2)
            fl_avatar_3 = itemView.findViewById(R.id.fl_avatar_3)
            avatar_view_1 = itemView.findViewById(R.id.avatar_view_1)
            avatar_view_2 = itemView.findViewById(R.id.avatar_view_2)
            avatar_view_3 = itemView.findViewById(R.id.avatar_view_3)
            iv_voice = itemView.findViewById(R.id.iv_voice)
            tv_count = itemView.findViewById(R.id.tv_count)
            wiv_cover_ext = itemView.findViewById(R.id.wiv_cover_ext)
            itemView.setOnClickListener {
                // A missing room_info gives room id 0L, and a null from becomes an empty string.
                OpenRoomUtils.openRoom(mContext, mItem?.room_info?.room_id ?: 0L, from ?: "")
            }
        }

        override fun bind(item: FeedJson?, position: Int) {
            if (item?.ext is FamilHomeItemJson) {
                mItem = item.ext as FamilHomeItemJson
                wiv_cover.setImageURI(mItem?.room_info?.cover)
                tv_room_name.text = mItem?.room_info?.title
                // An owner name "X" shows as "X room".
                tv_user_name.text = mItem?.room_info?.member?.name + " room"
                // Only roles 0, 1 and 2 set an icon. Any other value leaves the icon from the row
                // this recycled view showed before.
                when (mItem?.family_role) {
                    1 -> iv_family_role.setImageResource(R.drawable.ic_family_member_owner_new)
                    2 -> iv_family_role.setImageResource(R.drawable.ic_family_member_admin_new)
                    0 -> iv_family_role.setImageResource(R.drawable.ic_family_member_common_new)
                }
                // The frame is shown only for a non-empty cover_frame. GONE otherwise keeps a
                // recycled view from showing an earlier room's frame.
                if (mItem?.room_info?.cover_frame?.isNotEmpty() == true) {
                    wiv_cover_ext.visibility = View.VISIBLE

                    GlideLoader.loadWebP(wiv_cover_ext, mItem?.room_info?.cover_frame)
                } else {
                    wiv_cover_ext.visibility = View.GONE
                }
                // A null member list counts as 0 and falls through to the owner-avatar branch.
                val memberCount = mItem?.room_members?.size ?: 0
                // Each branch sets all three visibilities, because the view may be recycled from a
                // row with a different count. With 5 members only indices 0 to 2 are shown, and
                // with 2 the third slot is hidden.
                when {
                    memberCount >= 3 -> {
                        fl_avatar_1.visibility = View.VISIBLE
                        fl_avatar_2.visibility = View.VISIBLE
                        fl_avatar_3.visibility = View.VISIBLE
                        avatar_view_1.setAvatar(mItem?.room_members?.get(0))
                        avatar_view_2.setAvatar(mItem?.room_members?.get(1))
                        avatar_view_3.setAvatar(mItem?.room_members?.get(2))
                    }

                    memberCount == 2 -> {
                        fl_avatar_1.visibility = View.VISIBLE
                        fl_avatar_2.visibility = View.VISIBLE
                        fl_avatar_3.visibility = View.GONE
                        avatar_view_1.setAvatar(mItem?.room_members?.get(0))
                        avatar_view_2.setAvatar(mItem?.room_members?.get(1))
                    }

                    memberCount == 1 -> {
                        fl_avatar_1.visibility = View.VISIBLE
                        fl_avatar_2.visibility = View.GONE
                        fl_avatar_3.visibility = View.GONE
                        avatar_view_1.setAvatar(mItem?.room_members?.get(0))
                    }

                    else -> {
                        // No room members: show the room owner's avatar
                        fl_avatar_1.visibility = View.VISIBLE
                        fl_avatar_2.visibility = View.GONE
                        fl_avatar_3.visibility = View.GONE
                        avatar_view_1.setAvatar(mItem?.room_info?.member)
                    }
                }
                // Only an exact 0 counts as not live. A null live_on or a missing room_info fails
                // this test and takes the live branch.
                if (mItem?.room_info?.live_on == 0) {
                    // The count is cleared and the animation stopped, so a recycled view does not
                    // keep playing another room's voice indicator.
                    tv_count.text = ""
                    iv_voice.visibility = View.INVISIBLE
                    iv_voice.stop()
                } else {
                    iv_voice.visibility = View.VISIBLE
                    // The voice animation is loaded from assets again on every live bind and set
                    // as the view's composition.
                    val pagFile = PAGFile.Load(itemView.context.assets, "anim/live/voice.pag")
                    iv_voice.setComposition(pagFile)
                    iv_voice.setRepeatCount(0)
                    // Posting play queues it on the main thread, so it starts after this bind
                    // returns and the visibility change has been applied.
                    iv_voice.post {
                        iv_voice.play()
                    }
                    // A missing member count shows as TBUtils.getNumStyle(0).
                    var count = mItem?.room_info?.member_cnt ?: 0L
                    tv_count.text = TBUtils.getNumStyle(count)
                }
            }
        }
    }

    /**
     * Shows a section header whose text is the row's ext. The text is set only when ext is a
     * String, and mItem holds the whole FeedJson.
     */
    inner class TitleHolder(parent: ViewGroup, type: Int) : BaseViewHolder<FeedJson>(parent, type) {
        val tv_title: TextView
        var mItem: FeedJson? = null

        init {
            tv_title = itemView.findViewById(R.id.tv_title)
        }

        override fun bind(item: FeedJson?, position: Int) {
            mItem = item;
            if (item?.ext is String) {
                tv_title.text = mItem?.ext?.toString()
            }
        }
    }
}
