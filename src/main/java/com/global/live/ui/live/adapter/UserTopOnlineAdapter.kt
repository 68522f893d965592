/*
 * Binds a list of MemberDataJson entries to the rows of the top online-users strip, all with a
 * single view type. Each row shows the member's avatar. When the member has an aristocracy badge
 * icon, the row also shows that badge with its width scaled to the badge's aspect ratio. Tapping a
 * row posts a ClickUserEvent for that member, tagged "online_users", on the default EventBus.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.json.live.MemberDataJson
import com.global.base.utils.UIUtils
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.widget.WebImageView
import com.global.live.widget.user.LiveAvatarView
import org.greenrobot.eventbus.EventBus

class UserTopOnlineAdapter(context: Context?) : HeaderAdapter<MemberDataJson>(context) {
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberDataJson> {
        // The row is inflated with the parent for layout params but not attached (false), because
        // the list attaches the holder's view itself.
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_user_top_online, parent, false))
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberDataJson>, position: Int) {
        // Rows are read straight from mDataList by the position this method receives.
        holder.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        // Every row uses view type 0, so onCreateAdapterViewHolder never branches on type.
        return 0
    }

    /**
     * 16dp converted to pixels. It is computed once on first access and then shared by every
     * holder of this adapter.
     */
    val dp16F by lazy {
        UIUtils.dpToPxF(16f)
    }

    inner class Holder(itemView: View) : BaseViewHolder<MemberDataJson>(itemView), View.OnClickListener {
        /**
         * Remembers the member last bound here so onClick can report it. A null item leaves the
         * previous value in place.
         */
        var mItem: MemberDataJson? = null
        /**
         * Last aspect ratio applied to this holder's badge. It starts at 0f, and the ratio used is
         * never below or at zero, so the first visible badge is always sized.
         */
        var hw_ratio=0f
        override fun bind(item: MemberDataJson?, position: Int) {
            // A null item returns before any view is touched, so the row keeps whatever it showed
            // before.
            if (item == null) {
                return
            }
            mItem = item


            itemView.findViewById<LiveAvatarView>(R.id.top_online_avatar)
                    .setAvatar(item.member)

            if(item.member?.aristocracy?.badge_icon.isNullOrEmpty()){
                itemView.findViewById<WebImageView>(R.id.win_aristocracy).visibility = View.GONE
            }else{
                itemView.findViewById<WebImageView>(R.id.win_aristocracy).visibility = View.VISIBLE
                // A missing ratio, or one at or below zero, falls back to 1f, so the division
                // below never uses zero or a negative value.
                var tmp = item.member?.aristocracy?.hw_ratio ?: 1f
                if(tmp <=0f){
                    tmp = 1f
                }
                itemView.findViewById<WebImageView>(R.id.win_aristocracy).setImageURI(item.member?.aristocracy?.badge_icon)
                // Only resize the badge when its aspect ratio changes
                if(hw_ratio!=tmp) {
                    hw_ratio = tmp
                    // Width is 16dp divided by the ratio. For example, at 2 px per dp dp16F is
                    // 32f, so a ratio of 0.5 gives 64 px and a ratio of 1 gives 32 px.
                    itemView.findViewById<WebImageView>(R.id.win_aristocracy).layoutParams.width =  (dp16F/hw_ratio).toInt()
                    itemView.findViewById<WebImageView>(R.id.win_aristocracy).requestLayout()
                }


            }

        }

        init {
            // The whole row is the click target, and it is wired once per holder rather than on
            // every bind.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // If nothing has been bound yet, or the member is missing, the event carries id 0.
            EventBus.getDefault().post(ClickUserEvent(mItem?.member?.id ?: 0, "online_users"))
        }

    }
}
