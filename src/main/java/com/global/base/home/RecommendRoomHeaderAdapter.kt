/*
 * Binds a horizontal list of recommended rooms, with one card per RoomJson showing the owner's
 * avatar and name over a PAG animation. Each Holder keeps the item it last bound in mItem. That
 * lets the click listener, installed once in init, open the right room later. The entry tag sent
 * with the room id is the adapter's from value joined to the room's pool_no by an underscore.
 */
package com.global.base.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

class RecommendRoomHeaderAdapter(context: Context, val from: String) :
    HeaderAdapter<RoomJson>(
        context
    ) {
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<RoomJson> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recommend_room_header, parent, false)
        return Holder(view)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<RoomJson>, position: Int) {
        // Reads mDataList directly, so position must lie within the list the HeaderAdapter
        // currently holds.
        holder.bind(mDataList[position], position)
    }

    /**
     * Only one view type exists, so every row is inflated from item_recommend_room_header.
     */
    override fun getViewType(position: Int) = 0

    inner class Holder(itemView: View?) : BaseViewHolder<RoomJson>(itemView) {
        var mItem: RoomJson? = null

        init {
            itemView?.setOnClickListener {
                if (FastClickUtils.isFastClick()) {
                    // mItem stays null until bind receives a non-null item, so a tap before then
                    // does nothing. Example: from "home" and pool_no 3 give the tag "home_3".
                    if (mItem != null) {
                        HiyaBase.openRoomUtilsOpenRoom(mContext, mItem!!.room_id, "${from}_${mItem?.pool_no}")
                    }
                }
            }
            val pagView = itemView?.findViewById<MyPAGView>(R.id.room_lottit)
            // The animation file is loaded once per holder when it is created, and the same
            // composition is reused for every item bound to it.
            pagView?.composition = PAGFile.Load(mContext.assets, "anim/live/\u97f3\u7b26.pag")
            itemView?.findViewById<MyPAGView>(R.id.room_lottit)?.setScaleMode(1)
            itemView?.findViewById<MyPAGView>(R.id.room_lottit)?.setRepeatCount(0)
        }

        override fun bind(item: RoomJson?, position: Int) {
            mItem = item
            item?.let {
                itemView.findViewById<AvatarView>(R.id.avatar_view).setAvatar(it.member)
                itemView.findViewById<FakeBoldTextView>(R.id.tv_room_name).text = it.member?.name ?: ""
            }
            // play runs even when item is null; in that case the avatar and name keep whatever
            // this recycled view showed last.
            itemView.findViewById<MyPAGView>(R.id.room_lottit)?.play()
        }
    }
}
