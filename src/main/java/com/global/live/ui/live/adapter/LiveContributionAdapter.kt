/*
 * Shows a contribution ranking in two kinds of rows. A row whose titleType is 1000 becomes a
 * podium of the top three, built by LiveContributionOneHolder from top1Data, top2Data and
 * top3Data. Every other row shows one member with rank, avatar, name and contribution. Tapping a
 * member posts a ClickUserEvent tagged "contribution" on the default EventBus.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.global.base.json.live.MemberDataJson
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.utils.NumberUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.user.LiveAvatarView

import org.greenrobot.eventbus.EventBus

class LiveContributionAdapter(context: Context) : HeaderAdapter<MemberDataJson>(context) {
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberDataJson> {
        return if (viewType == 1) {
            // The three top entries are handed over when the podium holder is created, so they
            // must be assigned before that holder exists; reassigning these fields later does not
            // reach a holder already built.
            LiveContributionOneHolder(parent, R.layout.item_live_contribution_one, top1Data, top2Data, top3Data)
        } else {
            Holder(parent, R.layout.item_live_contribution)
        }
    }

    var top1Data: MemberDataJson? = null
    var top2Data: MemberDataJson? = null
    var top3Data: MemberDataJson? = null
    override fun getViewType(position: Int): Int {
        val rankJson: MemberDataJson? = getData()[position]
        // Null entries fall through to the ordinary row type 0.
        if (rankJson != null) {
            if (rankJson.titleType == 1000) {
                return 1
            }
        }
        return 0
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberDataJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    inner class Holder(parent: ViewGroup?, i: Int) : BaseViewHolder<MemberDataJson>(parent, i), View.OnClickListener {
        private var onlineMemberJson: MemberDataJson? = null
        override fun bind(item: MemberDataJson?, position: Int) {
            onlineMemberJson = item
            // Even positions hide the row background and odd ones show it, which gives alternating
            // stripes.
            if (position % 2 == 0) {
                itemView.findViewById<View>(R.id.view_bg).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<View>(R.id.view_bg).visibility = View.VISIBLE
            }
            itemView.findViewById<LiveAvatarView>(R.id.avatar_view).setAvatar(item?.member)
            itemView.findViewById<FakeBoldTextView>(R.id.tv_nick).text = item?.member?.name
            // A null or non-positive contribution shows "0"; any positive value is formatted by
            // NumberUtils.getTwoStepStr.
            if (item?.contribution != null && item.contribution!! > 0) {
                itemView.findViewById<FakeBoldTextView>(R.id.tv_gold).text = NumberUtils.getTwoStepStr(item.contribution!!)
            } else {
                itemView.findViewById<FakeBoldTextView>(R.id.tv_gold).text = "0"
            }
            // Any rank up to 99 other than 0 shows as its number, so 42 shows "42". Both 0 and
            // values above 99 show "99+", so 150 shows "99+". A null rank leaves the text as it
            // was.
            if (item?.rank != null) {
                itemView.findViewById<FakeBoldTextView>(R.id.tv_index).text = item.rank.toString()
                if (item.rank != 0) {
                    if (item.rank!! <= 99) {
                        itemView.findViewById<FakeBoldTextView>(R.id.tv_index).text = item.rank.toString()
                    } else {
                        itemView.findViewById<FakeBoldTextView>(R.id.tv_index).text = "99+"
                    }
                } else {
                    itemView.findViewById<FakeBoldTextView>(R.id.tv_index).text = "99+"
                }
            }
            // The listener is set again on each bind, and onClick uses the member stored by the
            // latest bind.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Nothing is posted when the bound item has no member.
            if (onlineMemberJson?.member != null) {
                if (onlineMemberJson?.member != null) {
                    EventBus.getDefault().post(ClickUserEvent(onlineMemberJson?.member!!.id, "contribution"))
                }
            }
        }
    }
}
