/*
 * Shows the room information page as fixed rows: position 0 is the room detail card and every
 * later position is a member list. getViewType returns the position itself, so
 * onCreateAdapterViewHolder inflates the detail layout only for type 0. The String items are only
 * stored. The detail row fills its profile view when it is bound, while the member row reloads its
 * list each time it is attached to the window.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.live.view.LiveDetailProfileView
import com.global.live.ui.live.view.LiveMemberListView

class RoomInformationAdapter(context: Context?) :
    HeaderAdapter<String>(context) {

    var mViewHolder: BaseViewHolder<String>? = null

    fun getViewHolder(): BaseViewHolder<String>? {
        return mViewHolder
    }

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<String> {
        if (viewType == 0) {
            val view: View =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_information_detail, parent, false)
            return DetailHolder(view)
        } else {
            val view1: View =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_information_member, parent, false)
            return MemberHolder(view1)
        }
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<String>, position: Int) {
        holder.bind(mDataList[position],position)
    }

    override fun getViewType(position: Int): Int {
        // Example: positions 0, 1 and 2 give types 0, 1 and 2, and types 1 and 2 both get the
        // member layout.
        return position
    }

    inner class MemberHolder(itemView: View) : BaseViewHolder<String>(itemView) {

        var mItem: String? = null

        /**
         * bind only keeps the item; the member list is loaded on attach instead.
         */
        override fun bind(item: String?, position: Int) {
            if (item == null) {
                return
            }
            mItem = item
        }

        /**
         * Loading here rather than in bind means the member list is requested again every time the
         * row is attached to the window.
         */
        override fun onViewAttachedToWindow() {
            super.onViewAttachedToWindow()
           val liveMemberListView: LiveMemberListView = itemView.findViewById<LiveMemberListView>(R.id.liveMemberListView)
            liveMemberListView.getList(true)
        }

    }

    inner class DetailHolder(itemView: View) : BaseViewHolder<String>(itemView) {

        var mItem: String? = null

        override fun bind(item: String?, position: Int) {
            // A null item skips setData, so the profile view keeps whatever it showed before.
            if (item == null) {
                return
            }
            mItem = item


           val liveDetailProfileView: LiveDetailProfileView = itemView.findViewById<LiveDetailProfileView>(R.id.live_detail_profile_view)
            liveDetailProfileView.setData()


        }


    }

}
