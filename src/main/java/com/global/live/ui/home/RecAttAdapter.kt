/*
 * Lists recommended users, each row with a follow button. A tap sends a follow request, marks the
 * row as following and counts the tap. Once the count reaches the number of listed items, the host
 * Activity is closed. A set of followed items is shared by all rows, so recycled rows show the
 * right state when bound again.
 */
package com.global.live.ui.home

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.RecAttJson
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.live.RoomHeartManager
import com.global.live.widget.user.AvatarView

class RecAttAdapter(context: Context) : HeaderAdapter<RecAttJson>(context) {


    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<RecAttJson> {
        return RecAttHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rec_att, parent, false))
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<RecAttJson>?, position: Int) {
        // The item is read from mDataList by the given position, which is assumed to be a valid
        // index.
        holder?.bind(mDataList[position], position)
    }

    /**
     * Counts follow taps, not distinct users. It is compared with the list size to decide when to
     * close the screen.
     */
    var followCount = 0

    /**
     * Lets bind restore the "following" state, because a row view can be reused for another item
     * after it scrolls away.
     */
    private val followedItems = HashSet<RecAttJson>()

    inner class RecAttHolder(view: View) : BaseViewHolder<RecAttJson>(view) {
        val avatar_view = view.findViewById<AvatarView>(R.id.avatar_view)
        val tv_nick = view.findViewById<TextView>(R.id.tv_nick)
        val tv_desc = view.findViewById<TextView>(R.id.tv_desc)
        val ll_follow = view.findViewById<View>(R.id.ll_follow)
        val tv_following = view.findViewById<TextView>(R.id.tv_following)
        // Captured from the inflated layout, so rows for users not yet followed go back to the
        // layout's own visibility, not a hard-coded one.
        private val followingDefaultVisibility = tv_following.visibility
        var mItem: RecAttJson? = null

        init {
            ll_follow.setOnClickListener {
                // A missing item or member sends id 0; the request is tagged "newsier_module".
                RoomHeartManager.getInstance().clickFollow(mItem?.member?.id ?: 0L, true, "newsier_module")
                mItem?.let { followedItems.add(it) }
                ll_follow.visibility = View.INVISIBLE
                tv_following.visibility = View.VISIBLE
                followCount++
                if (followCount == mDataList.size && mContext is Activity) {
                    (mContext as Activity).finish()
                }
            }
        }

        override fun bind(item: RecAttJson?, position: Int) {
            mItem = item
            avatar_view.setAvatar(item?.member)
            tv_nick.text = item?.member?.name
            tv_desc.text = item?.text
            // A null item counts as not followed.
            val followed = item != null && followedItems.contains(item)
            ll_follow.visibility = if (followed) View.INVISIBLE else View.VISIBLE
            tv_following.visibility = if (followed) View.VISIBLE else followingDefaultVisibility
        }


    }

}
