/*
 * Shows member history entries with avatar, name and time, and opens that member's detail page
 * when a row is tapped. Each holder keeps its last bound item in mItem, so the click listener
 * registered once in init acts on whatever row the holder currently shows.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.global.base.json.dress.MemberHistoryJson
import com.global.base.utils.DateUtils
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.user.UserDetails3Activity
import kotlinx.android.synthetic.main.item_member_like.view.*

class MemberLikeListAdapter(context: Context) : HeaderAdapter<MemberHistoryJson>(context) {

    companion object {
        private const val stable = 0
    }

    override fun getViewType(position: Int): Int {
        return stable
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberHistoryJson> {
        return FollowersHolder(
            parent, R.layout.item_member_like
        )
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberHistoryJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    inner class FollowersHolder(parent: ViewGroup?, res: Int) :
        BaseViewHolder<MemberHistoryJson>(parent, res), View.OnClickListener {
        private var mItem: MemberHistoryJson? = null

        override fun bind(item: MemberHistoryJson?, position: Int) {
            mItem = item
            itemView.run {
                iv_avatar.setAvatar(item?.member)
                userNameGendeLayout.setData(item?.member, R.color.CT_1)
                // ct is multiplied by 1000 before formatting, so it is read as seconds and handed
                // to DateUtils in milliseconds; a null ct stays null.
                tv_time.text = DateUtils.getTimeFormat(item?.ct?.times(1000))
            }
        }

        override fun onClick(v: View?) {
            // Rows without a member ignore taps, so the 0L fallback below applies only when a
            // member exists but its id is null.
            if (null == mItem?.member) {
                return
            }
            if (FastClickUtils.isFastClick() && v === itemView) {
                UserDetails3Activity.open(
                    mContext, mItem?.member?.id ?: 0L,
                    24
                )
            }
        }

        init {
            itemView.setOnClickListener(this)
        }
    }
}
