/*
 * Bottom sheet that lists MicJson entries in a four-column grid, each with an avatar and its pos.
 * A caller fills it with addItems and can refresh it with notifyDataSetChanged. Tapping an entry
 * whose member has an id passes that id to onNext and then dismisses the sheet.
 */
package com.global.live.ui.test.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.live.MicJson
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView

class LiveMicSheet constructor(
    activity: Activity,
    val onNext: ((Long) -> Unit)? = null,
) : BaseSelectBottomSheet(activity, null) {

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this is set
     * before init hands it to the RecyclerView.
     */
    var adapter = ActivityAdapter(context)

    init {
        // Four items fit on each grid row.
        findViewById<RecyclerView>(R.id.rv_activity_List).layoutManager =
            GridLayoutManager(context, 4)
        findViewById<RecyclerView>(R.id.rv_activity_List).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_activity_List).overScrollMode = View.OVER_SCROLL_NEVER
        findViewById<RecyclerView>(R.id.rv_activity_List).isNestedScrollingEnabled = false

    }

    override fun getLayoutResId(): Int {

        return R.layout.sheet_live_bottom_mic
    }

    /**
     * Hands the whole list to the adapter's setData.
     */
    fun addItems(options: List<MicJson>) {
        adapter.setData(options)
    }

    fun notifyDataSetChanged(){
        adapter.notifyDataSetChanged()
    }

    inner class ActivityAdapter(context: Context) : HeaderAdapter<MicJson>(context) {

        override fun onCreateAdapterViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): BaseViewHolder<MicJson> {

            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_test_live_mic, parent, false)
            return Holder(view)
        }

        override fun onBindAdapterViewHolder(holder: BaseViewHolder<MicJson>, position: Int) {
            holder.bind(mDataList[position], position)
        }

        override fun getViewType(position: Int): Int {
            return 0
        }

        inner class Holder(itemView: View) : BaseViewHolder<MicJson>(itemView) {
            var mTtem: MicJson? = null
            init {
                itemView.setOnClickListener {
                    // With no member or no id, the tap does nothing and the sheet stays open; with
                    // an id the sheet dismisses even when onNext is null.
                    mTtem?.member?.id?.let {
                        onNext?.invoke(it)
                        dismiss()
                    }
                }
            }

            override fun bind(item: MicJson?, position: Int) {
                // Stored before the null check, so binding null clears the item and later taps on
                // that row do nothing.
                mTtem = item
                if (item==null)return
                // The tag carries the member id, which is null when there is no member.
                itemView.tag = item.member?.id
                itemView.findViewById<AvatarView>(R.id.avatar_view)
                    .setAvatar(item.member)
                itemView.findViewById<FilletTextView>(R.id.tv_pos).text = "${item.pos}"
            }
        }

    }


}
