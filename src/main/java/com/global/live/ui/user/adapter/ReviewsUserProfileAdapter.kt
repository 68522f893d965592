/*
 * Lists review tags on a user profile as display-only chips. Each row shows the tag name and
 * count, and the count falls back to 0. Rows always use the unselected styling. A tap on any row
 * calls onClick without passing the item.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.global.base.json.user.ReviewTagJson
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.fillet.FilletTextView

class ReviewsUserProfileAdapter constructor(context: Context?,val onClick: (() -> Unit)? = null) : HeaderAdapter<ReviewTagJson?>(context) {

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<ReviewTagJson?> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_profile_reviews, parent, false)
        return Holder(view)
    }

    override fun onBindAdapterViewHolder(
        holder: BaseViewHolder<ReviewTagJson?>,
        position: Int
    ) {
        holder.bind(mDataList[position], position)
    }



    override fun getViewType(position: Int): Int {
        return 0
    }


    inner class Holder
    constructor(itemView: View?) : BaseViewHolder<ReviewTagJson?>(itemView) {
        // The click handler is set once, when the holder is created, because it does not depend on
        // the bound item.
        init {
            itemView?.setOnClickListener {
                onClick?.invoke()
            }
        }
        override fun bind(item: ReviewTagJson?, position: Int) {
            item?.let {
                itemView.apply {
                    findViewById<FakeBoldTextView>(R.id.tv_name).text = it.name ?: ""
                    findViewById<FilletTextView>(R.id.tv_cnt).text = "${it.cnt ?: 0}"
                    // The chip state and the count fill are forced to unselected on every bind,
                    // because tags cannot be chosen here.
                    findViewById<FilletLayout>(R.id.fll_reviews).isSelected = false
                    findViewById<FilletTextView>(R.id.tv_cnt).filletViewModel.fillColor =
                        ContextCompat.getColor(mContext, R.color.CL_3)
                }

            }
        }
    }
}
