/*
 * Shows recommended rooms as a single-type list of RoomJson rows, each with the member's avatar,
 * name and a PAG animation, and opens the tapped room. Each Holder sets up its click listener and
 * animation once, when it is created. bind then stores the current item in mItem, fills the views
 * and starts playback, so the click handler always reads the room that was bound last.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.json.live.RoomJson
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarView
import org.libpag.PAGFile

/**
 * from is joined with the room's pool_no to build the source tag that is passed when a room is
 * opened.
 */
class RecommendRoomHeaderAdapter(context: Context, val from: String) :
    HeaderAdapter<RoomJson>(context) {
    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<RoomJson> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recommend_room_header, parent, false)
        return Holder(view)
    }

    override fun getViewType(position: Int): Int = 0

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<RoomJson>, position: Int) {
        holder.bind(mDataList[position], position)
    }


    inner class Holder(itemView: View?) : BaseViewHolder<RoomJson>(itemView) {
        /**
         * Set on every bind, including to null. While it is null the click listener opens nothing.
         */
        var mItem: RoomJson? = null

        init {
            itemView?.setOnClickListener {
                if (FastClickUtils.isFastClick() && mItem != null) {
                    // Example: from "home" and pool_no 3 give the tag "home_3".
                    OpenRoomUtils.openRoom(mContext, mItem!!.room_id, "${from}_${mItem?.pool_no}")
                }
            }
            // The PAG file is loaded from assets once per holder rather than on each bind, so
            // recycled rows reuse the same composition.
            itemView?.findViewById<MyPAGView>(R.id.room_lottit)
                ?.setComposition(PAGFile.Load(mContext.assets, "anim/live/音符.pag"))
            itemView?.findViewById<MyPAGView>(R.id.room_lottit)?.setScaleMode(1)

            itemView?.findViewById<MyPAGView>(R.id.room_lottit)?.setRepeatCount(0)
        }

        override fun bind(item: RoomJson?, position: Int) {
            mItem = item
            item?.apply {
                itemView.findViewById<AvatarView>(R.id.avatar_view).setAvatar(item.member)
                itemView.findViewById<FakeBoldTextView>(R.id.tv_room_name).text = item.member?.name ?: ""
            }
            // Runs even when item is null, so every bound row starts its animation.
            itemView.findViewById<MyPAGView>(R.id.room_lottit)?.play()
        }
    }
}
