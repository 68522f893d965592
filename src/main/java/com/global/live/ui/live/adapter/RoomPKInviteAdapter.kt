/*
 * Shows members as rows in a header-aware list and lets the user invite one of them to a PK. Each
 * row holder keeps the member from its latest bind. Tapping the row's button logs an analytics
 * event and sends an invitePk request for that member, bound to the context's lifecycle. When the
 * request succeeds, it opens an invite sheet and then calls onSelect.
 */
package com.global.live.ui.live.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.utils.RxLifecycleUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.sheet.LiveBottomInvitePKSheet
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.LiveAvatarView

/**
 * onSelect is optional and runs only after a successful invite, once the sheet is shown.
 */
class RoomPKInviteAdapter(context: Context, val onSelect: (() -> Unit)? = null) :
    HeaderAdapter<MemberJson>(context) {

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberJson> {
        return RoomOnlineHolder(parent, R.layout.item_live_pk_sheet)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    inner class RoomOnlineHolder(parent: ViewGroup, layoutId: Int) :
        BaseViewHolder<MemberJson>(parent, layoutId), View.OnClickListener {
        /**
         * The click handler reads this field, so a recycled holder always invites the member it
         * shows now.
         */
        var data: MemberJson? = null

        init {
            // The listener is attached once per holder, not on every bind, because holders are
            // reused.
            itemView.findViewById<FilletTextView>(R.id.pk_botton).setOnClickListener(this)
        }

        override fun bind(item: MemberJson?, position: Int) {
            data = item
            itemView.findViewById<LiveAvatarView>(R.id.avatar_view).setAvatar(item)
            itemView.findViewById<FilletTextView>(R.id.tv_user_name).text = item?.name
        }

        override fun onClick(v: View?) {
            if (v == itemView.findViewById<FilletTextView>(R.id.pk_botton)) {
                liveEvent(mContext, "click", "cross_invite_pk", hashMapOf("invite_id" to data?.id))
                // Keeping the member in a local makes the success callback use the clicked member
                // even if the holder is rebound while the request runs.
                val member = data
                // A null member or null id sends -1 as the invitee.
                RoomApi().invitePk(member?.id?.toInt() ?: -1, 0, 0).mainThread()
                    .compose(RxLifecycleUtil.bindUntilEvent(mContext))
                    .progressSubscribe({
                        // The context must be an Activity. If the clicked item was null, member!!
                        // throws here.
                        LiveBottomInvitePKSheet(mContext as Activity, member!!)
                            .showOption()
                        onSelect?.invoke()
                    }, mContext)
            }
        }
    }

}
