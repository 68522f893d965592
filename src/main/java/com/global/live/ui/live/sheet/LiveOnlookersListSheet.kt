/*
 * Fills the layout's RecyclerView with an inline adapter over the list given at construction, so a
 * null list shows an empty sheet. Rows are inflated from item_onlookers and bound with the
 * member's avatar and name. Nothing refreshes the rows after construction.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.live.OnlookerItemJson
import com.global.live.room.R
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.user.AvatarView

/**
 * The users watching the room's broadcast, one row per onlooker with avatar and name.
 */
class LiveOnlookersListSheet(context: Context, list: List<OnlookerItemJson>?) : BaseBottomSheet(context as Activity) {

    init {
        // orEmpty turns a null list into an empty one, so getItemCount returns 0 instead of
        // failing.
        val items = list.orEmpty()
        findViewById<RecyclerView>(R.id.rv_onlookers).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                // An anonymous ViewHolder is enough, because binding looks its views up by id each
                // time.
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                    object : RecyclerView.ViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.item_onlookers, parent, false)
                    ) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val member = items[position].member
                    holder.itemView.findViewById<AvatarView>(R.id.ava_looker).setAvatar(member)
                    // A null member leaves the name text empty.
                    holder.itemView.findViewById<TextView>(R.id.tv_name).text = member?.name
                    // The row layout's invite view is hidden in every row, so this list only shows
                    // the watchers.
                    holder.itemView.findViewById<View>(R.id.tv_invite).visibility = View.GONE
                }

                override fun getItemCount(): Int = items.size
            }
        }
    }

    override fun getLayoutResId(): Int? = R.layout.sheet_live_onlookers_list
}
