/*
 * Lists the rooms that followed users are in, mixing section title rows and room rows in one
 * HeaderAdapter. getViewType picks the row kind from room_id, onCreateAdapterViewHolder builds the
 * matching holder, and onBindAdapterViewHolder passes the item at that position to the holder's
 * bind. Room rows show the followed user's avatar, name, gender, friend level and room type under
 * a looping voice animation. Tapping a room row opens that room and hands openRoomUtilsOpenRoom a
 * callback that runs the optional inRoom.
 */
package com.global.base.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.json.live.RoomJson
import com.global.base.utils.FastClickUtils
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarView
import org.libpag.PAGFile

class InTheRoomAdapter(context: Context, val inRoom: (() -> Unit)? = null) :
    HeaderAdapter<RoomJson>(context) {
    var from: String = ""

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<RoomJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): BaseViewHolder<RoomJson> {
        return if (viewType == 1) {
            HolderTitle(parent, R.layout.item_in_the_room_title)
        } else {
            RoomHolder(LayoutInflater.from(mContext).inflate(R.layout.item_in_the_room, parent, false))
        }
    }

    /**
     * A positive room_id marks a room row (type 0); a null, zero or negative room_id gives a title
     * row (type 1).
     */
    override fun getViewType(position: Int): Int {
        return if ((data[position]?.room_id ?: 0L) > 0) 0 else 1
    }

    inner class HolderTitle(parent: ViewGroup?, resId: Int) :
        BaseViewHolder<RoomJson>(parent, resId) {
        var mItem: RoomJson? = null
        override fun bind(item: RoomJson?, position: Int) {
            this.mItem = item
            itemView.findViewById<FakeBoldTextView>(R.id.tv_in_the_item_title).text = item?.title
        }
    }

    inner class RoomHolder(view: View) :
        BaseViewHolder<RoomJson>(view) {
        var mItem: RoomJson? = null

        init {
            // mItem is read at click time, so a tap acts on the last bound item. A missing room_id
            // falls back to 0, and the source tag embeds follow_info.type: type 2 gives
            // "go_after_2" and a null type gives "go_after_0".
            itemView.setOnClickListener {
                if (FastClickUtils.isFastClick()) {
                    val follow_info = mItem?.follow_info
                    HiyaBase.openRoomUtilsOpenRoom(
                        mContext,
                        mItem?.room_id ?: 0L,
                        "go_after_${follow_info?.type ?: 0}"
                    ) {
                        inRoom?.invoke()
                    }
                }
            }
        }

        override fun bind(item: RoomJson?, position: Int) {
            this.mItem = item
            // The PAG file is loaded from assets on every bind, and a repeat count of 0 makes
            // libpag loop the animation without end.
            itemView.findViewById<MyPAGView>(R.id.iv_voice).composition = PAGFile.Load(itemView.context.assets, "anim/live/voice.pag")
            itemView.findViewById<MyPAGView>(R.id.iv_voice).setRepeatCount(0)
            itemView.findViewById<MyPAGView>(R.id.iv_voice).play()
            // The icon is reset to visible first because the else branch below sets it invisible,
            // and a recycled holder would otherwise keep that state.
            itemView.findViewById<ImageView>(R.id.iv_item_gender).visibility = View.VISIBLE
            itemView.findViewById<FakeBoldTextView>(R.id.tv_item_title).text =
                item?.follow_info?.name ?: ""
            itemView.findViewById<AvatarView>(R.id.iv_avatar)
                .setAvatar(item?.follow_info?.avatar_urls)
            // Gender 1 shows the girl icon and 2 the boy icon; null or any other value hides the
            // icon but keeps its space.
            when (item?.follow_info?.gender) {
                1 -> itemView.findViewById<ImageView>(R.id.iv_item_gender)
                    .setImageResource(R.drawable.ic_live_girl)

                2 -> itemView.findViewById<ImageView>(R.id.iv_item_gender)
                    .setImageResource(R.drawable.ic_live_boy)

                else -> itemView.findViewById<ImageView>(R.id.iv_item_gender).visibility =
                    View.INVISIBLE
            }
            // The friend level and its intimacy icon show only for a non-empty level; otherwise
            // both are removed from the layout.
            if (!item?.follow_info?.friend_level.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.iv_in_the_room_intimacy).visibility =
                    View.VISIBLE
                itemView.findViewById<FakeBoldTextView>(R.id.tv_friend_level).visibility =
                    View.VISIBLE
                itemView.findViewById<FakeBoldTextView>(R.id.tv_friend_level).text =
                    item?.follow_info?.friend_level
            } else {
                itemView.findViewById<ImageView>(R.id.iv_in_the_room_intimacy).visibility =
                    View.GONE
                itemView.findViewById<FakeBoldTextView>(R.id.tv_friend_level).visibility =
                    View.GONE
            }
            // The room type title comes from HiyaBase.getRoomTypeAssets for the room's type and
            // game tag, and is empty when no asset or title is found.
            itemView.findViewById<FakeBoldTextView>(R.id.tv_room_type).text =
                HiyaBase.getRoomTypeAssets(item?.type, item?.game_tag)?.feed_title ?: ""
        }
    }
}
