/*
 * Binds relation records into rows that show a relation label, a level badge, a background image
 * and the avatar of whichever party is not the user in curMid. Tapping a row opens that same
 * party's details page. Both bind and the click listener read curMid when they run, so it should
 * be set before rows are bound and kept unchanged while they are shown.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.json.live.RelationJson
import com.global.base.utils.CPUtil
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.widget.user.AvatarView

class CpListAdapter(context: Context) : HeaderAdapter<RelationJson>(context) {
    /**
     * Id of the user the list is viewed from. With the default 0, the side swap below happens only
     * for a record whose other_mid is 0.
     */
    public var curMid: Long = 0

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<RelationJson> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cp_list, parent, false)
        return CpListHolder(view);
    }

    override fun onBindAdapterViewHolder(
        holder: BaseViewHolder<RelationJson>,
        position: Int
    ) {
        holder.bind(mDataList[position], position)
    }

    inner class CpListHolder(itemView: View) : BaseViewHolder<RelationJson>(itemView),
        View.OnClickListener {

        var mItem: RelationJson? = null
        override fun bind(item: RelationJson?, position: Int) {
            item ?: return
            mItem = item
            // Only type 1 gets the "CP" label and the TC_CP colour; every other type, null
            // included, takes the second branch.
            if (mItem?.type == 1) {
                itemView.findViewById<TextView>(R.id.tv_cp_type).text = "CP"
                itemView.findViewById<TextView>(R.id.tv_cp_level)
                    .setTextColor(mContext.resources.getColor(R.color.TC_CP))
            } else {
                itemView.findViewById<TextView>(R.id.tv_cp_type).text =
                    mContext.resources.getString(R.string.habi_cp_relation_bro)
                itemView.findViewById<TextView>(R.id.tv_cp_level)
                    .setTextColor(mContext.resources.getColor(R.color.TC_BRO))
            }
            itemView.findViewById<TextView>(R.id.tv_cp_level).text = "Lv." + mItem?.level

            itemView.findViewById<ImageView>(R.id.iv_cp_bg)
                .setImageResource(CPUtil.getCpBgSmall(mItem))

            // Shows the side that is not curMid. With curMid 5, mid 7 and other_mid 5, the row
            // shows avatar (party 7); with other_mid 9, it shows other_avatar.
            if (mItem?.other_mid == curMid) {
                itemView.findViewById<AvatarView>(R.id.avatar_other).setAvatar(mItem?.avatar)
            } else {
                itemView.findViewById<AvatarView>(R.id.avatar_other)
                    .setAvatar(mItem?.other_avatar)
            }
            itemView.findViewById<ImageView>(R.id.iv_avatar_other)
                .setImageResource(CPUtil.getAvatarBg(mItem))
        }

        override fun onClick(v: View) {

        }

        init {
            itemView.setOnClickListener {
                // Uses the same rule as the avatar choice in bind, so the opened page matches the
                // avatar shown. A null other_mid makes this false, and the id passed then falls
                // back to 0L.
                val isCurrent = mItem != null && mItem!!.other_mid != null && mItem!!.other_mid == curMid
                if (isCurrent){
                    UserDetails3Activity.open(mContext,mItem?.mid ?: 0L)
                }else{
                    UserDetails3Activity.open(mContext,mItem?.other_mid ?: 0L)
                }

            }



        }
    }
}
