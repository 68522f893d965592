/*
 * Shows a user's cover images in a list. For each item it loads img when isNNNEmpty accepts it,
 * otherwise image.lowResolution. A tap opens UserBackGroundViewActivity with that same URI, but
 * only when mid is the signed-in account according to AccountManager.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.isNNNEmpty
import com.global.base.json.account.SocializeImageJson
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.user.UserBackGroundViewActivity
import kotlinx.android.synthetic.main.item_user_detail_cover.view.*

class UserDetailCoverAdapter(val context: Context) : HeaderAdapter<SocializeImageJson>(context) {
    // Read when a row is tapped, not when it is bound, so setting it after binding still affects
    // taps. Until it is set it stays 0.
    var mid = 0L
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SocializeImageJson> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_user_detail_cover, parent, false)
        return Holder(view)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<SocializeImageJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class Holder(val itemView: View) : BaseViewHolder<SocializeImageJson>(itemView) {
        private var mItem: SocializeImageJson? = null
        override fun bind(bean: SocializeImageJson?, position: Int) {
            mItem = bean
            bean?.let {
                itemView.apply {
                    // Uses the same selection as the click handler, so the image that opens is the
                    // one shown.
                    wiv_cover_bg.setImageURI(if (isNNNEmpty(mItem?.img)) mItem?.img else mItem?.image?.lowResolution)
                }
            }
        }


        init {
            itemView.setOnClickListener {
                // The ownership check runs on each tap. For any other user the tap does nothing.
                if (AccountManager.getInstance().isSelf(mid)){
                    UserBackGroundViewActivity.open(context, if (isNNNEmpty(mItem?.img)) mItem?.img else mItem?.image?.lowResolution)
                }
            }
        }

    }
}
