/*
 * Lays out relation entries as fixed-width grid cells, each showing either a styled relation card
 * or a "waiting to join" placeholder. The adapter offers one view type and hands each position's
 * entry to the inner Holder, which builds the cell in bind and sends taps through onClick to the
 * optional onItemClick callback. The three lazy two-element style arrays are all indexed by the
 * same style index that bind picks, so they must keep the same length and order. Both branches of
 * bind set the visibility of every view they toggle, so a recycled cell does not keep the previous
 * entry's layout.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.json.account.MemberJson
import com.global.base.json.account.RelationUserInfoJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.StretchedImageView
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.fillet.FilletWebImageView
import com.global.live.widget.user.AvatarExtView

/**
 * When onItemClick is null, taps are still filtered but nothing is invoked.
 */
class SpecialFriendAdapter(context: Context, val onItemClick: ((view: View, data: RelationUserInfoJson) -> Unit)? = null) :
        HeaderAdapter<RelationUserInfoJson>(context) {

    /**
     * Cell width in pixels: screen width minus 48dp, split three ways and computed once. For
     * example, a 1080px screen at density 3 gives (1080 - 144) / 3 = 312.
     */
    val width by lazy { (UIUtils.getScreenWidth() - UIUtils.dpToPx(48f))/3 }

    /**
     * Index 0 styles relation_type 20 and index 1 styles every other filled entry; bgColcor and
     * bgImg follow the same indexing.
     */
    private val textColor by lazy {
        arrayOf(ColorUtils.parseColor("#A74E00"), ColorUtils.parseColor("#006AA7"))
    }

    private val bgColcor by lazy {
        arrayOf(ColorUtils.parseColor("#4DE87902"), ColorUtils.parseColor("#4D2E8AE6"))
    }

    private val bgImg by lazy {
        arrayOf(R.drawable.ic_user_special_friend1, R.drawable.ic_user_special_friend2)
    }

    var memberJson: MemberJson? = null

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<RelationUserInfoJson> = Holder(LayoutInflater.from(parent.context).inflate(
        R.layout.item_user_special_friend, parent, false))

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<RelationUserInfoJson>, position: Int) = holder.bind(mDataList[position], position)

    /**
     * A single view type means any holder can be reused for any entry.
     */
    override fun getViewType(position: Int) = 0

    inner class Holder(itemView: View) : BaseViewHolder<RelationUserInfoJson>(itemView), View.OnClickListener {
        var mItem: RelationUserInfoJson? = null

        init {
            // Inflating with the parent and attachToRoot false gives itemView layout params, so
            // setting the width here does not hit null params.
            itemView.layoutParams.width = width
            itemView.setOnClickListener(this)
        }

        override fun bind(item: RelationUserInfoJson?, position: Int) {
            mItem = item
            val member = mItem?.member
            // A card is filled only when a member is present and relation_type is 20 or 30. A null
            // item, a missing member or any other type falls through to the placeholder.
            if (member != null && (mItem?.relation_type == 20 || mItem?.relation_type == 30)) {
                itemView.findViewById<AvatarExtView>(R.id.special_friend_avatarExtView).visibility = View.VISIBLE
                itemView.findViewById<FilletWebImageView>(R.id.fl_special_friend_empty2).visibility = View.GONE
                itemView.findViewById<FakeBoldTextView>(R.id.tv_special_friend_empty2).visibility = View.GONE
                itemView.findViewById<AvatarExtView>(R.id.special_friend_avatarExtView).setAvatar(item?.member, item?.avatar_frame)
                //relation_type为20时用第一套样式，否则用第二套
                val type = if (mItem?.relation_type == 20) 0 else 1
                // Type 30 shares the second style with other non-20 entries and is further marked
                // by the fl_special_friend_empty1 overlay.
                val emptyLayout = mItem?.relation_type == 30
                if (emptyLayout) {
                    itemView.findViewById<FilletLayout>(R.id.fl_special_friend_empty1).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<FilletLayout>(R.id.fl_special_friend_empty1).visibility = View.GONE
                }
                itemView.findViewById<StretchedImageView>(R.id.iv_friend_bg).setImageResource(bgImg[type])
                itemView.findViewById<FilletLayout>(R.id.fl_friend_class).visibility = View.VISIBLE
                itemView.findViewById<FilletLayout>(R.id.fl_friend_class).filletViewModel.setFillColor(bgColcor[type])
                itemView.findViewById<AutoResizeTextView>(R.id.tv_friend_class).setTextColor(textColor[type])
                itemView.findViewById<AutoResizeTextView>(R.id.tv_friend_class).text = mItem?.relation_name ?: ""
                itemView.findViewById<FakeBoldTextView>(R.id.tv_user_special_friend_nick).text = mItem?.member?.name?:""
                val level = mItem?.level
                // A missing level is shown as "LV0".
                itemView.findViewById<FakeBoldTextView>(R.id.tv_user_special_friend_lv).text = "LV${level?:0}"
            }  else {
                // INVISIBLE rather than GONE keeps the avatar's space, so the placeholder cell
                // keeps the same layout as a filled one.
                itemView.findViewById<AvatarExtView>(R.id.special_friend_avatarExtView).visibility = View.INVISIBLE
                itemView.findViewById<FilletLayout>(R.id.fl_special_friend_empty1).visibility = View.GONE
                itemView.findViewById<FilletWebImageView>(R.id.fl_special_friend_empty2).visibility = View.VISIBLE
                itemView.findViewById<FakeBoldTextView>(R.id.tv_special_friend_empty2).visibility = View.VISIBLE
                itemView.findViewById<FilletWebImageView>(R.id.fl_special_friend_empty2).setImageResource(R.drawable.ic_special_friend_empty)
                // Placeholders always use the second background.
                itemView.findViewById<StretchedImageView>(R.id.iv_friend_bg).setImageResource(bgImg[1])
                itemView.findViewById<FilletLayout>(R.id.fl_friend_class).visibility = View.GONE
                itemView.findViewById<AutoResizeTextView>(R.id.tv_friend_class).text = ""
                itemView.findViewById<FakeBoldTextView>(R.id.tv_user_special_friend_nick).text = ""
                itemView.findViewById<FakeBoldTextView>(R.id.tv_user_special_friend_lv).text = ""
                itemView.findViewById<FakeBoldTextView>(R.id.tv_special_friend_empty2).setText(R.string.waiting_for_join)
            }
        }

        override fun onClick(v: View) {
            // The tap goes on only when isFastClick() returns true. It then also needs a member id
            // above zero and a relation_type of 20 or 30, so placeholder cells never reach the
            // callback. The return statements exit onClick itself because apply is inline.
            if (FastClickUtils.isFastClick()) {
                mItem?.apply {
                    member?.apply {
                        if (id <= 0L) return
                        if (mItem?.relation_type != 20 && mItem?.relation_type != 30) return
                        onItemClick?.invoke(v,mItem!!)
                    }
                }
            }
        }
    }
}
