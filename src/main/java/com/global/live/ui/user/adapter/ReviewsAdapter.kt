/*
 * Displays review tags as toggleable chips, with the selection state stored in each item's
 * isSelect flag. Each holder binds a tag's name and count and styles it by that flag. A tap first
 * checks whether the viewer is the profile owner (uid) or has already reviewed, and then applies a
 * five-tag cap. If those pass, the tap flips the flag, redraws the whole list and reports through
 * onSelect. getSelect and isSelect read the same flags to collect the chosen tag ids and to tell
 * whether any tag is chosen.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.global.base.json.user.ReviewTagJson
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.fillet.FilletTextView
import org.json.JSONArray

/**
 * When is_reviewed is true, every tap only shows a toast. onSelect receives true after a toggle if
 * at least one tag is still selected.
 */
class ReviewsAdapter constructor(context: Context?, val uid: Long, val is_reviewed:Boolean,val onSelect: ((Boolean) -> Unit)? = null) : HeaderAdapter<ReviewTagJson?>(context) {

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<ReviewTagJson?> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_reviews, parent, false)
        return ReviewsHolder(view)

    }

    override fun onBindAdapterViewHolder(
        holder: BaseViewHolder<ReviewTagJson?>,
        position: Int
    ) {
        holder.bind(mDataList[position], position)

    }

    /**
     * Every row uses the same layout, so one view type is enough.
     */
    override fun getViewType(position: Int): Int {
        return 0
    }


    inner class ReviewsHolder
    constructor(itemView: View?) : BaseViewHolder<ReviewTagJson?>(itemView) {
        override fun bind(item: ReviewTagJson?, position: Int) {
            // A null item leaves the recycled view as it was, with its old text and listener.
            item?.let {
                itemView.apply {
                    findViewById<AutoResizeTextView>(R.id.tv_name).text = it.name ?: ""
                    findViewById<FilletTextView>(R.id.tv_cnt).text = "${it.cnt ?: 0}"
                    // Both branches set the chip state, the name color and the count fill, so a
                    // recycled view never keeps styling from its previous item.
                    if (it.isSelect == true) {
                        findViewById<FilletLayout>(R.id.fll_reviews).isSelected = true
                        findViewById<AutoResizeTextView>(R.id.tv_name).setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.CB
                            )
                        )
                        findViewById<FilletTextView>(R.id.tv_cnt).filletViewModel.fillColor =
                            ContextCompat.getColor(mContext, R.color.live_white_80)
                    } else {
                        findViewById<FilletLayout>(R.id.fll_reviews).isSelected = false
                        findViewById<AutoResizeTextView>(R.id.tv_name).setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.CT_1
                            )
                        )
                        findViewById<FilletTextView>(R.id.tv_cnt).filletViewModel.fillColor =
                            ContextCompat.getColor(mContext, R.color.CL_3)
                    }
                    // The listener is replaced on every bind so that it captures the item now
                    // shown in this row.
                    setOnClickListener(View.OnClickListener { _ ->
                        if(AccountManager.getInstance().isSelf(uid)){
                            ToastUtil.showLENGTH_SHORT(R.string.Can_tag_yourself)
                        }else if(is_reviewed){
                            ToastUtil.showLENGTH_SHORT(R.string.You_have_taged_him_her)
                        }else{
                            // Deselecting always passes this check because it requires the tapped
                            // tag to be unselected. With five tags selected, tapping a sixth shows
                            // the toast, while tapping one of the five clears it.
                            if(it.isSelect!=true&&getSelect().length()==5){
                                ToastUtil.showLENGTH_SHORT(R.string.No_more_than_5_tags)
                            }else{
                                it.isSelect = !(it.isSelect?:false)
                                // Every row is rebound so its styling follows the flipped flag.
                                notifyDataSetChanged()
                                onSelect?.invoke(isSelect())
                            }
                        }
                    })
                }

            }
        }
    }

    /**
     * Collects the ids of selected tags in list order, skipping null items. Returns an empty array
     * when nothing is selected.
     */
    fun getSelect():JSONArray{
        val list = JSONArray()
        getData().forEach {
            if(it?.isSelect==true)  list.put(it.id)
        }
        return list
    }
    /**
     * Stops at the first selected tag found.
     */
    fun isSelect():Boolean{
        getData().forEach {
            if(it?.isSelect==true)  return true
        }
        return false
    }
}
