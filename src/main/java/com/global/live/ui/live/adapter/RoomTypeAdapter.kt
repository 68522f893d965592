/*
 * Shows room types, each drawn by a RoomTypeView at a fixed 80dp width. The adapter holds the
 * current selection in room_type and game_tag. Each holder compares against these in isSelect when
 * it is bound. A click passes the row's item to the select callback and hides that row's red dot.
 * The adapter never changes room_type or game_tag itself, so callers must update them and rebind
 * to move the highlight.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.json.live.RoomTypeJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.view.RoomTypeView

class RoomTypeAdapter(
    context: Context
) : HeaderAdapter<RoomTypeJson>(context) {
    /**
     * Converted once on first use and applied to every holder's RoomTypeView.
     */
    val width by lazy {
        UIUtils.dpToPx(80f)
    }

    /**
     * Both null also counts as a match: an item whose room_type is null is selected while this is
     * null.
     */
    var room_type: Int? = null
    var game_tag: String? = null

    /**
     * Receives the clicked row's item, which can be null.
     */
    var select: ((RoomTypeJson?) -> Unit)? = null

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<RoomTypeJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup, viewType: Int
    ): BaseViewHolder<RoomTypeJson> {
        val inflate =
            LayoutInflater.from(mContext).inflate(R.layout.item_update_room_type, parent, false)
        return Holder(inflate)
    }

    inner class Holder(val view: View) : BaseViewHolder<RoomTypeJson>(view) {
        var mItem: RoomTypeJson? = null

        init {
            itemView.findViewById<RoomTypeView>(R.id.roomTypeView).apply {
                layoutParams.width = width
            }

            itemView.setOnClickListener {
                // The click is handled only when FastClickUtils.isFastClick() returns true;
                // otherwise nothing happens.
                if (FastClickUtils.isFastClick()) {
                    select?.invoke(mItem)
                    itemView.findViewById<RoomTypeView>(R.id.roomTypeView).getRoomRedDot().visibility = View.INVISIBLE
                }
            }
        }

        override fun bind(item: RoomTypeJson?, position: Int) {
            mItem = item
            itemView.findViewById<RoomTypeView>(R.id.roomTypeView).setData(item)
            // Selection is only evaluated here, so changes to room_type or game_tag show only
            // after the rows are rebound.
            itemView.findViewById<RoomTypeView>(R.id.roomTypeView).setSelect(isSelect())
        }

        // Room type 1000 also has to match the game tag
        fun isSelect(): Boolean {
            // Example: with room_type 2, an item of type 2 is selected whatever its tag. With
            // room_type TYPE_GAME, only the item whose gameTag.game_tag equals game_tag is
            // selected.
            return if (mItem?.room_type == room_type) {
                if (room_type != RoomInstance.TYPE_GAME) {
                    true
                } else {
                    game_tag == mItem?.gameTag?.game_tag
                }
            } else false
        }
    }
}
