/*
 * Renders a list of MemberJson rows, each with an avatar, a name and an unblock button. Tapping
 * the row opens UserDetails3Activity for that member. Tapping the unblock button hands the member
 * and its adapter position to the listener set through setOnReomveListener. The adapter never
 * changes its own data, so taking the row out of the list is up to that listener.
 */
package com.global.live.ui.me.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.StringUtil
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView

class BlackListAdapter(context: Context) : HeaderAdapter<MemberJson>(context) {
    /**
     * Nullable, so if no listener is registered, unblock taps are dropped quietly through the safe
     * call.
     */
    private var onReomveListener: OnReomveListener? = null


    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberJson> {
        return BlackListHolder(parent, R.layout.item_black_list)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberJson>?, position: Int) {
        // The position indexes mDataList directly, and a null holder is skipped.
        holder?.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        // Every row shares one view type.
        return 0
    }

    fun setOnReomveListener(onReomveListener: OnReomveListener) {
        this.onReomveListener = onReomveListener
    }


    interface OnReomveListener {
        fun remove(item: MemberJson, position: Int)
    }

    inner class BlackListHolder(parent: ViewGroup?, layoutId: Int) : BaseViewHolder<MemberJson>(parent, layoutId), View.OnClickListener {
        /**
         * Keeps the member bound most recently, so that onClick acts on the current item of a
         * recycled holder.
         */
        private var memberJson: MemberJson? = null

        override fun bind(item: MemberJson?, position: Int) {
            memberJson = item
            // Listeners are attached again on every bind, which only replaces the earlier ones on
            // the same views.
            itemView.setOnClickListener(this)
            itemView.findViewById<FilletTextView>(R.id.tv_unblock).setOnClickListener(this)
            itemView.findViewById<AvatarView>(R.id.iv_avatar).setAvatar(item)
            itemView.findViewById<FakeBoldTextView>(R.id.tv_name).text = StringUtil.notNull(memberJson?.name)
        }

        override fun onClick(v: View?) {
            if (this.memberJson == null) {
                return
            }
            // A tap is acted on only when isFastClick returns true.
            if (FastClickUtils.isFastClick()) {
                when (v) {
                    itemView -> {
                        UserDetails3Activity.open(mContext, this.memberJson!!.id, -1, adapterPosition)
                    }
                    itemView.findViewById<FilletTextView>(R.id.tv_unblock) -> {
                        // The unblock tap reaches the listener only when atted is null or 0. Any
                        // other value ignores it.
                        if (this.memberJson?.atted != null && this.memberJson?.atted != 0) {
                            return
                        }
                        onReomveListener?.remove(this.memberJson!!, adapterPosition)
                    }
                }
            }
        }
    }
}
