/*
 * Draws the podium row of the contribution ranking from the three top members passed in at
 * construction. Each of three slots shows an avatar, a name and a contribution, and tapping a slot
 * posts a ClickUserEvent for that slot's member. The bound item and position are ignored, so the
 * row always shows the constructor's data. The holder itself is the click listener for all three
 * slots and tells them apart by the clicked view.
 */
package com.global.live.ui.live.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.global.base.json.live.MemberDataJson
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.room.R
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.utils.NumberUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.user.LiveAvatarView

import org.greenrobot.eventbus.EventBus

class LiveContributionOneHolder(parent: ViewGroup?, layout: Int, val top1Data: MemberDataJson?, val top2Data: MemberDataJson?, val top3Data: MemberDataJson?) : BaseViewHolder<MemberDataJson>(parent, layout), View.OnClickListener {
    override fun bind(item: MemberDataJson?, position: Int) {
        // The first slot is always filled, with null values when top1Data is null. Slots two and
        // three are filled only when their data exists.
        itemView.findViewById<LiveAvatarView>(R.id.avatar_view).setAvatar(top1Data?.member)
        itemView.findViewById<FakeBoldTextView>(R.id.tv_nick).text = top1Data?.member?.name
        // This follows the same rule as ordinary rows: a null or non-positive contribution shows
        // "0", and any positive value is formatted by NumberUtils.getTwoStepStr.
        if (top1Data?.contribution != null && top1Data.contribution!! > 0) {
            itemView.findViewById<FakeBoldTextView>(R.id.tv_gold).text = NumberUtils.getTwoStepStr(top1Data.contribution!!)
        } else {
            itemView.findViewById<FakeBoldTextView>(R.id.tv_gold).text = "0"
        }
        itemView.findViewById<LinearLayout>(R.id.ll_avatar).setOnClickListener(this@LiveContributionOneHolder)
        // A missing second or third entry makes its slot INVISIBLE rather than GONE, so the other
        // slots keep their places.
        if (top2Data != null) {
            itemView.findViewById<LinearLayout>(R.id.ll_avatar_2).visibility = View.VISIBLE
            itemView.findViewById<LiveAvatarView>(R.id.avatar_view_2).setAvatar(top2Data.member)
            itemView.findViewById<FakeBoldTextView>(R.id.tv_nick_2).text = top2Data.member?.name
            if (top2Data.contribution != null && top2Data.contribution!! > 0) {
                itemView.findViewById<FakeBoldTextView>(R.id.tv_gold_2).text = NumberUtils.getTwoStepStr(top2Data.contribution!!)
            } else {
                itemView.findViewById<FakeBoldTextView>(R.id.tv_gold_2).text = "0"
            }
            // The click listener is attached only to slots that have data.
            itemView.findViewById<LinearLayout>(R.id.ll_avatar_2).setOnClickListener(this@LiveContributionOneHolder)
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_avatar_2).visibility = View.INVISIBLE
        }
        if (top3Data != null) {
            itemView.findViewById<LinearLayout>(R.id.ll_avatar_3).visibility = View.VISIBLE
            itemView.findViewById<LiveAvatarView>(R.id.avatar_view_3).setAvatar(top3Data.member)
            itemView.findViewById<FakeBoldTextView>(R.id.tv_nick_3).text = top3Data.member?.name
            if (top3Data.contribution != null && top3Data.contribution!! > 0) {
                itemView.findViewById<FakeBoldTextView>(R.id.tv_gold_3).text = NumberUtils.getTwoStepStr(top3Data.contribution!!)
            } else {
                itemView.findViewById<FakeBoldTextView>(R.id.tv_gold_3).text = "0"
            }
            itemView.findViewById<LinearLayout>(R.id.ll_avatar_3).setOnClickListener(this@LiveContributionOneHolder)
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_avatar_3).visibility = View.INVISIBLE
        }
    }

    override fun onClick(v: View?) {
        // The clicked view is matched by identity against the three slot containers. A view that
        // matches none, or a slot whose member is null, posts nothing.
        if (v === itemView.findViewById<View>(R.id.ll_avatar)) {
            if (top1Data?.member != null) {
                // Each event carries the member id and the source tag "contribution", the same as
                // taps on ordinary rows.
                EventBus.getDefault().post(ClickUserEvent(top1Data.member!!.id, "contribution"))
            }
        } else if (v === itemView.findViewById<View>(R.id.ll_avatar_2)) {
            if (top2Data?.member != null) {
                EventBus.getDefault().post(ClickUserEvent(top2Data.member!!.id, "contribution"))
            }
        } else if (v === itemView.findViewById<View>(R.id.ll_avatar_3)) {
            if (top3Data?.member != null) {
                EventBus.getDefault().post(ClickUserEvent(top3Data.member!!.id, "contribution"))
            }
        }
    }

}
