/*
 * Binds family medal entries into grid cells, each with a medal icon, a name, a description and,
 * for a positive season, a grade drawn as one image per digit. The holder's init wires the click
 * and the digit-row margin once, and bind refills the cell each time it is reused. Offsets based
 * on itemView.width are only known after layout, so bind sets them right away and again in a
 * posted callback.
 */
package com.global.live.ui.family.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.MarginLayoutParamsCompat
import com.global.base.json.family.FamilHomeItemJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.utils.LiveUtils
import com.global.live.utils.NumberUtils
import com.global.live.utils.RtlUtils
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.StretchedImageView
import com.global.live.widget.WebImageView

class FamilyMedalAdapter(context: Context,var showDetail:(FamilHomeItemJson)->Unit) : HeaderAdapter<FamilHomeItemJson>(context) {
    val medalIconMsgTextSize: Float by lazy { UIUtils.getScreenWidth() * 9f / 375 }
    /**
     * Half the screen width after removing 32dp, minus 40dp. For example, at 1080 px and density 3
     * this is (1080 - 96) / 2 - 120 = 372 px.
     */
    val width: Float by lazy { (UIUtils.getScreenWidth() - UIUtils.dpToPxF(32f)) / 2 - UIUtils.dpToPxF(40f) }
    override fun onBindAdapterViewHolder(holder: BaseViewHolder<FamilHomeItemJson>?, position: Int) {
        holder?.bind(mDataList.get(position), position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<FamilHomeItemJson> {
        val view = LayoutInflater.from(mContext).inflate (R.layout.item_family_medal, parent, false)
        return Holder(view)
    }

    inner class Holder(val view: View) : BaseViewHolder<FamilHomeItemJson>(view) {
        var mItem : FamilHomeItemJson? = null
        init {
            itemView.setOnClickListener {
                // showDetail runs only when isFastClick returns true and an item has already been
                // bound.
                if(FastClickUtils.isFastClick()&&mItem!=null){
                    showDetail(mItem!!)
                }
            }
            val lp = itemView.findViewById<FrameLayout>(R.id.ll_medal_grade_num).layoutParams as ViewGroup.MarginLayoutParams
            // The start margin is 0.2069 of the shared width, so 372 px gives 76 px. It is set
            // once per holder, not on every bind.
            MarginLayoutParamsCompat.setMarginStart(lp,(width*0.2069f).toInt())
        }
        override fun bind(item: FamilHomeItemJson?, position: Int) {
            mItem = item
            itemView.findViewById<WebImageView>(R.id.iv_medal_icon).setImageURI(item?.medal?.icon)
            // In RTL layouts the name gets a U+202A (left-to-right embedding) prefix so it keeps
            // left-to-right order. A null name gives an empty string.
            itemView.findViewById<AutoResizeTextView>(R.id.tv_medal_name).text = "${if (RtlUtils.isRtl()) "\u202A" else ""}${item?.medal?.name?:""}"
            itemView.findViewById<AutoResizeTextView>(R.id.tv_medal_desc).text = item?.medal?.ct?:""
            // A null medal or season counts as 0, so only a positive season shows the grade block.
            if (item?.medal?.season?:0 > 0) { //有等级
                itemView.findViewById<FrameLayout>(R.id.ll_medal_grade).visibility = View.VISIBLE
                // Seasons with two or more digits start at the cell edge, and single digits are
                // inset.
                if (item?.medal?.season?:0>9)
                {
                    val lp = itemView.findViewById<FrameLayout>(R.id.ll_medal_grade).layoutParams as ViewGroup.MarginLayoutParams
                    MarginLayoutParamsCompat.setMarginStart(lp,0)
                }else{
                    val gradeView = itemView.findViewById<FrameLayout>(R.id.ll_medal_grade)
                    val lp = gradeView.layoutParams as ViewGroup.MarginLayoutParams
                    // itemView.width can still be 0 on the first bind, so the margin is applied
                    // again after layout. The posted check on mItem skips the update if the holder
                    // was rebound to another item in the meantime.
                    MarginLayoutParamsCompat.setMarginStart(lp,(0.1724*itemView.width).toInt())
                    itemView.post {
                        if (mItem === item) {
                            MarginLayoutParamsCompat.setMarginStart(lp,(0.1724*itemView.width).toInt())
                            gradeView.layoutParams = lp
                        }
                    }
                }
                val str = item?.medal?.season.toString()
                val ll = itemView.findViewById<FrameLayout>(R.id.ll_medal_grade_num)
                // When the existing digit images match the digit count, they are reused and only
                // their drawables change. For example, season 12 with two children reuses both.
                if (str.length == ll.childCount) {
                    var i = 0
                    var j = 0
                    while (i < str.length) {
                        val grade = str[i]
                        val child = ll.getChildAt(j) as ImageView
                        child.setImageResource(LiveUtils.getFamilyImg(NumberUtils.parseInt(grade.toString())))
                        i++
                        j++
                    }
                } else {
                    ll.removeAllViews()
                    // Child count differs: rebuild the digit images once the layout has its width
                    ll.post {
                        ll.removeAllViews()
                        var add = 0
                        for (element in str) {
                            val img = StretchedImageView(mContext)
                            img.setImageResource(LiveUtils.getFamilyImg(NumberUtils.parseInt(element.toString())))
                            val imgLp = FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                            )
                            imgLp.marginStart = add
                            // Each digit sits 0.2069 of the cell width further along. With a 300
                            // px cell, the digits start at 0, 62 and 124 px.
                            add += (itemView.width*0.2069f).toInt()
                            img.layoutParams = imgLp
                            ll.addView(img)
                        }
                    }
                }
            } else {
                itemView.findViewById<FrameLayout>(R.id.ll_medal_grade).visibility = View.GONE
            }
        }
    }
}
