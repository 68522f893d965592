/*
 * Shows pending applicants to a family as a list, each row with avatar, name and an optional mark,
 * and lets the viewer accept or reject each one. Tapping a row opens that user's detail screen.
 * Accept and reject both call familyApi.operate with familyId and the member's id. On success the
 * matching entry is removed from the adapter's data, and once the list is empty an
 * ApplyMemberEmptyEvent for familyId is posted on EventBus. familyId must be set before any button
 * is pressed, since it goes into every request and event.
 */
package com.global.live.ui.family.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.json.account.MemberJson
import com.global.base.utils.ToastUtil
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.event.ApplyMemberEmptyEvent
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.widget.user.AvatarView
import org.greenrobot.eventbus.EventBus

class ApplyMemberAdapter(mContext: Context?) : HeaderAdapter<MemberJson>(mContext) {
    /**
     * Defaults to 0 until the owner assigns it.
     */
    var familyId: Long = 0
    var familyApi: FamilyApi = FamilyApi()

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberJson> {
        return ApplyMemberHolder(parent, R.layout.item_family_apply_member)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberJson>?, position: Int) {
        if (holder != null) {
            holder.bind(mDataList[position], position)
        }
    }

    /**
     * A single view type, so every row is built as ApplyMemberHolder.
     */
    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class ApplyMemberHolder(parent: ViewGroup?, layoutId: Int) : BaseViewHolder<MemberJson>(parent, layoutId) {
        val iv_reject = itemView.findViewById<View>(R.id.iv_reject)
        val iv_agree = itemView.findViewById<View>(R.id.iv_agree)
        val iv_avatar: AvatarView = itemView.findViewById(R.id.iv_avatar)
        val tv_name: TextView = itemView.findViewById(R.id.tv_name)
        val tv_apply_time: TextView = itemView.findViewById(R.id.tv_apply_time)
        var curPosition = 0
        private var familApplyMemberJson: MemberJson? = null

        init {
            itemView.setOnClickListener {
                // Falls back to id 0 when no member has been bound yet.
                UserDetails3Activity.open(mContext, familApplyMemberJson?.id
                        ?: 0, 19)
            }
            // operation 4 rejects the application
            iv_reject.setOnClickListener {
                // Captured at click time, so if this recycled holder is rebound to another
                // applicant before the response arrives, the original applicant is still the one
                // removed.
                val member = familApplyMemberJson
                familyApi.operate(familyId, member?.id, 4).mainThread().subscribe({

                    // On success the row currently holding this member is removed; on
                    // failure the error is toasted and the row stays.
                    val index = data.indexOfFirst { it === member }
                    // Found by identity rather than curPosition, because positions shift as other
                    // rows are removed. For example, after row 0 is removed, the entry bound at
                    // position 2 now sits at index 1. If the entry is already gone, index is -1
                    // and nothing is removed.
                    if (index >= 0) remove(index)
                    if (data.isEmpty()) {
                        EventBus.getDefault().post(ApplyMemberEmptyEvent(familyId))
                    }
                }) { e: Throwable? -> ToastUtil.showLENGTH_SHORT(e) }
            }
            // operation 3 accepts the application
            iv_agree.setOnClickListener {
                val member = familApplyMemberJson
                familyApi.operate(familyId, member?.id, 3).mainThread().subscribe({

                    val index = data.indexOfFirst { it === member }
                    if (index >= 0) remove(index)
                    if (data.isEmpty()) {
                        EventBus.getDefault().post(ApplyMemberEmptyEvent(familyId))
                    }
                }) { e: Throwable? -> ToastUtil.showLENGTH_SHORT(e) }
            }
        }

        override fun bind(item: MemberJson?, position: Int) {
            // Stored so the listeners, which are set once in init, act on whichever member is
            // currently bound.
            familApplyMemberJson = item
            curPosition = position
            iv_avatar.setAvatar(familApplyMemberJson)
            tv_name.text = item?.name
            val mark = item?.mark
            // The mark is shown only when it is non-null and non-empty. Otherwise the view is
            // GONE, so the row takes no space for it.
            if (mark != null && mark.length > 0) {
                tv_apply_time.visibility = View.VISIBLE
                tv_apply_time.text = item?.mark
            } else {
                tv_apply_time.visibility = View.GONE
            }
        }

    }
}
