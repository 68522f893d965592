/*
 * Shows up to ten family members in fixed-width cells, each with an avatar, a role badge and the
 * member name. The holder's init sizes the cell and wires a click that opens the member's user
 * details. bind only refreshes content, so the click uses whichever item was bound last.
 */
package com.global.live.ui.family.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.json.family.FamilHomeItemJson
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.widget.user.AvatarView

/**家族 - 家族主页 - 家族成员列表
 **/
class FamilyMemberList1Adapter(context: Context) : HeaderAdapter<FamilHomeItemJson>(context) {
    companion object{ const val MAX_COUNT : Int = 10 }

    /**
     * A fifth of the screen width after removing 32dp. For example, 1080 px at density 3 gives
     * (1080 - 96) / 5 = 196 px.
     */
    val width: Float by lazy { (UIUtils.getScreenWidth() - UIUtils.dpToPxF(32f)) / 5 }

    override fun getItemCount(): Int {
        // Caps the count at MAX_COUNT, so 25 members show 10 and 4 members show 4.
        return if (data.size <= MAX_COUNT) data.size else MAX_COUNT
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<FamilHomeItemJson>?, position: Int) {
        holder?.bind(mDataList.get(position), position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<FamilHomeItemJson> {
        val view = LayoutInflater.from(mContext).inflate (R.layout.item_family_member_list1, parent, false)
        return Holder(view)
    }

    inner class Holder(val view: View) : BaseViewHolder<FamilHomeItemJson>(view) {
        var mItem : FamilHomeItemJson? = null
        init { 
            val lp = itemView.layoutParams
            lp.width = width.toInt()
            // If no member is bound, the id falls back to 0.
            itemView.setOnClickListener { UserDetails3Activity.open(itemView.context, mItem?.member?.id?:0, 8) }
        }
        override fun bind(item: FamilHomeItemJson?, position: Int) {
            mItem = item
            itemView.findViewById<AvatarView>(R.id.my_avatar).setAvatar(item?.member)
            itemView.findViewById<ImageView>(R.id.iv_level).apply {
                // Role 1 shows the head badge and role 2 the manager badge, while role 0 hides it.
                // Any other value, or null, keeps the visibility left by the previous binding.
                when(item?.member?.role){
                    0 -> this.visibility = View.GONE
                    1 -> {
                        this.visibility = View.VISIBLE
                        this.setImageResource(R.drawable.ic_family_head)
                    }
                    2 -> {
                        this.visibility = View.VISIBLE
                        this.setImageResource(R.drawable.ic_manager)
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.tv_name).text = item?.member?.name
        }
    }
}
