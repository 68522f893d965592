/*
 * Lists live tags and marks the selected one with a check icon. Each holder keeps the tag from its
 * latest bind. Tapping an unselected row sends that tag's id as the only tag in a roomUpdate for
 * the current room. On success it finishes the hosting Activity.
 */
package com.global.live.ui.live.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.LiveTagJson
import com.global.live.api.room.RoomApi
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance

class RoomTagAdapter(context: Context) : HeaderAdapter<LiveTagJson>(context) {

    /**
     * One RoomApi is created on first use and shared by every holder of this adapter.
     */
    private val roomApi by lazy { RoomApi() }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<LiveTagJson> {
        return RoomOnlineHolder(parent, R.layout.item_live_tag)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<LiveTagJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    /**
     * Every row uses the same view type.
     */
    override fun getViewType(position: Int) = 0

    inner class RoomOnlineHolder(parent: ViewGroup, layoutId: Int) :
        BaseViewHolder<LiveTagJson>(parent, layoutId) {

        var liveTagJson: LiveTagJson? = null

        override fun bind(item: LiveTagJson?, position: Int) {
            liveTagJson = item

            itemView.findViewById<TextView>(R.id.tv_tag).text = item?.name ?: ""
            // A null item or an item with select false hides the check icon.
            itemView.findViewById<ImageView>(R.id.iv_tag_select)
                .visibility = if (liveTagJson?.select == true) View.VISIBLE else View.GONE

            // Selecting an unselected tag updates the room and closes the page
            itemView.setOnClickListener {
                // Rows that are empty or already selected ignore the click, so no request is sent.
                if (liveTagJson == null || liveTagJson!!.select) return@setOnClickListener
                val tagIds = ArrayList<Int>()
                liveTagJson?.also { tagIds.add(it.id) }

                // With no current room in RoomInstance, the click does nothing.
                val room = RoomInstance.getInstance().roomJson ?: return@setOnClickListener
                // Only the tag list is passed; the other update fields are null, so the request
                // carries just the room id, the tags and the final constant.
                roomApi.roomUpdate(room.room_id, null, null, tagIds, null, null, null, 3)
                    .mainThread().progressSubscribe({ _: String ->
                        (mContext as Activity).finish()
                    }, mContext, true)
            }

        }

    }

}
