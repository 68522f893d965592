/*
 * Binds PK contributors into rows and picks a layout per item. getViewType returns the item's
 * index, and onCreateAdapterViewHolder turns 1 into item_live_pk_user_one and every other value
 * into item_live_pk_user. bind fills the row from its position and the item, and stores the item
 * so the click listener in init can post a ClickUserEvent with the member id and
 * "pk_contribute_list" to the default EventBus. When isRed is false, position 0 gets the blue
 * background images; when it is true, the layout's own images stay.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.json.live.PkMemberJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.GlideLoader
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.widget.UserGenderAndVipLayout
import com.global.live.widget.WebImageView
import com.global.live.widget.user.LiveAvatarView
import com.global.live.widget.user.UserGradeTextLayout
import org.greenrobot.eventbus.EventBus

class PkUserAdapter(context: Context,val isRed:Boolean = false) : HeaderAdapter<PkMemberJson>(context) {

    inner class PkMemberHolder(parent: ViewGroup, resId: Int) : BaseViewHolder<PkMemberJson>(parent, resId) {
        var mItem: PkMemberJson? = null

        /**
         * These views are nullable because findViewById returns null when the inflated layout
         * lacks the view, and the ?. calls in bind then skip it.
         */
        val iv_bg: ImageView? = itemView.findViewById(R.id.iv_bg)
        val iv_pk_img: ImageView? = itemView.findViewById(R.id.iv_pk_img)
        val tv_index: TextView = itemView.findViewById(R.id.tv_index)
        val avatar_view: LiveAvatarView = itemView.findViewById(R.id.avatar_view)
        val wiv_avatar_ext: WebImageView = itemView.findViewById(R.id.wiv_avatar_ext)
        val userGenderAndVipLayout: UserGenderAndVipLayout = itemView.findViewById(R.id.userGenderAndVipLayout)
        val tv_nick: UserGradeTextLayout = itemView.findViewById(R.id.tv_nick)
        val tv_pk_value: TextView = itemView.findViewById(R.id.tv_pk_value)
        val ll_user_content: View = itemView.findViewById(R.id.ll_user_content)

        init {
            ll_user_content.setOnClickListener {
                // The event is posted only when FastClickUtils.isFastClick() returns true and the
                // bound item has a member.
                if (FastClickUtils.isFastClick()) {
                    mItem?.member?.let {
                        EventBus.getDefault().post(ClickUserEvent(it.id, "pk_contribute_list"))
                    }
                }
            }
        }

        override fun bind(item: PkMemberJson?, position: Int) {
            mItem = item
            // Position 0 labels its value, so a contribution of 120 shows as Contribution:120,
            // while other rows show the bare number.
            if (position == 0) {
                if(!isRed) {
                    iv_bg?.setImageResource(R.drawable.ic_pk_user_blue)
                    iv_pk_img?.setImageResource(R.drawable.ic_pk_user_blue_pk)
                }
                tv_pk_value.text =
                    mContext.resources.getString(R.string.Contribution).toString() + ':' + (item?.contribution)
            } else {
                tv_pk_value.text = item?.contribution.toString()
            }
            avatar_view.setAvatar(item?.member)
            // The avatar extra image is shown only for a non-empty privilege icon. Otherwise it is
            // hidden, so a reused row drops an earlier icon.
            if (!item?.member?.live_privilege?.avatar?.icon.isNullOrEmpty()) {
                wiv_avatar_ext.visibility = View.VISIBLE
                GlideLoader.loadWebP(wiv_avatar_ext, item?.member?.live_privilege?.avatar?.icon)
            } else {
                wiv_avatar_ext.visibility = View.GONE
            }
            userGenderAndVipLayout.setAristocracy(item?.member?.aristocracy)
            userGenderAndVipLayout.setVipXunzhangContainer(item?.member?.live_privilege)
            // Only one level is shown. A missing id counts as 0 and ties go to wealth, so wealth 5
            // against charm 8 shows charm and clears wealth.
            if ((item?.member?.wealth_level?.id ?: 0) >= (item?.member?.charm_level?.id ?: 0)) {
                userGenderAndVipLayout.setWealthLevel(item?.member?.wealth_level)
                userGenderAndVipLayout.setCharmLevel(null)
            } else {
                userGenderAndVipLayout.setCharmLevel(item?.member?.charm_level)
                userGenderAndVipLayout.setWealthLevel(null)
            }
            // This is called after every setter above in this bind.
            userGenderAndVipLayout.updateView()
            // Position 0 uses the color CB for the nick and other rows use CT_1.
            tv_nick.setNick(item?.member?.name ?: "", item?.member?.live_privilege?.profile,if(position==0)R.color.CB else R.color.CT_1)
            // Indexes above 99 are capped, so 150 shows as 99+ while 42 shows as 42.
            if ((item?.index ?: 0) > 99) {
                tv_index.text = "99+"
            } else {
                tv_index.text = item?.index.toString()
            }

            // The first three positions each get their own index color, and every later row shares
            // one color.
            if (position == 0) {
                tv_index.setTextColor(Color.parseColor("#FFCD4D"))
            } else if (position == 1) {
                tv_index.setTextColor(Color.parseColor("#ADBAD7"))
            } else if (position == 2) {
                tv_index.setTextColor(Color.parseColor("#D89979"))
            }else{
                tv_index.setTextColor(Color.parseColor("#7A8396"))
            }
        }
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PkMemberJson> {
        if (viewType == 1) {
            return PkMemberHolder(parent, R.layout.item_live_pk_user_one)
        }
        return PkMemberHolder(parent, R.layout.item_live_pk_user)
    }

    override fun getViewType(position: Int): Int {
        // A missing item or index gives 0, which selects the regular layout.
        return data[position]?.index ?:0
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<PkMemberJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }
}
