/*
 * Binds the rocket result list, using one row layout per entry that shows a section title, a rank
 * badge, an avatar, badges and a nickname. A tap on a row posts a ClickUserEvent. RocketResultView
 * feeds it the sender first and then the rank list, so position alone decides the titles and where
 * the badge comes from. Every bind sets each changing view's visibility explicitly, because
 * holders are reused across positions.
 */
package com.global.live.ui.live.game.rocket

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.global.base.json.live.RocketRankJson
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.UserGenderAndVipLayout
import com.global.live.widget.user.AvatarView
import com.global.live.widget.user.UserGradeTextLayout

import org.greenrobot.eventbus.EventBus

class RocketResultAdapter @JvmOverloads constructor(context: Context) : HeaderAdapter<RocketRankJson>(context) {
    /**
     * Rocket level, used only for row 0's badge and read at bind time. It must be set before rows
     * bind; null leaves that badge invisible.
     */
    var lv: Int? = null
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<RocketRankJson> {
        return Holder(parent, R.layout.item_rocket_result)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<RocketRankJson>?, position: Int) {
        // Looks up the item by adapter position in mDataList. The same position is passed to bind,
        // which uses it for titles and badges.
        holder?.bind(mDataList[position], position)
    }

    /**
     * A single view type, so every row shares item_rocket_result.
     */
    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class Holder(parent: ViewGroup?, layoutId: Int) : BaseViewHolder<RocketRankJson>(parent, layoutId), View.OnClickListener {
        private var mItem: RocketRankJson? = null

        override fun bind(item: RocketRankJson?, position: Int) {
            mItem = item
            val view = itemView
            // Position 0 is titled as the sender and position 1 as highest contribution, matching
            // the sender-then-rank-list order. Later rows hide the title with GONE.
            when (position) {
                0 -> {
                    view.findViewById<FakeBoldTextView>(R.id.tv_rocket_title).setText(R.string.sender)
                    view.findViewById<FakeBoldTextView>(R.id.tv_rocket_title).visibility = View.VISIBLE
                }
                1 -> {
                    view.findViewById<FakeBoldTextView>(R.id.tv_rocket_title).setText(R.string.Highest_contribution)
                    view.findViewById<FakeBoldTextView>(R.id.tv_rocket_title).visibility = View.VISIBLE
                }
                else -> {
                    view.findViewById<FakeBoldTextView>(R.id.tv_rocket_title).visibility = View.GONE
                }
            }
            // Row 0's badge comes from the rocket level. All other rows use the member's own rank,
            // and row 0's badge is shown only for levels 1–3.
            if (position == 0) {
                // A null lv or one outside 1–3 hides the badge but keeps its space; for example,
                // lv = 2 shows ic_rocket_rank_lv2. An out-of-range level sets no image, so the
                // hidden view may still hold an earlier drawable.
                view.findViewById<ImageView>(R.id.iv_rocket_rank).visibility = if (lv in 1..3) View.VISIBLE else View.INVISIBLE
                when (lv) {
                    1 -> {
                        view.findViewById<ImageView>(R.id.iv_rocket_rank).setImageResource(R.drawable.ic_rocket_rank_lv1)
                    }
                    2 -> {
                        view.findViewById<ImageView>(R.id.iv_rocket_rank).setImageResource(R.drawable.ic_rocket_rank_lv2)
                    }
                    3 -> {
                        view.findViewById<ImageView>(R.id.iv_rocket_rank).setImageResource(R.drawable.ic_rocket_rank_lv3)
                    }
                }
            } else {
                // A null item or a rank other than 1–3 hides the badge with INVISIBLE, which keeps
                // the rows aligned.
                when (item?.rank) {
                    1 -> {
                        view.findViewById<ImageView>(R.id.iv_rocket_rank).visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.iv_rocket_rank).setImageResource(R.drawable.ic_rocket_rank1)
                    }
                    2 -> {
                        view.findViewById<ImageView>(R.id.iv_rocket_rank).visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.iv_rocket_rank).setImageResource(R.drawable.ic_rocket_rank2)
                    }
                    3 -> {
                        view.findViewById<ImageView>(R.id.iv_rocket_rank).visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.iv_rocket_rank).setImageResource(R.drawable.ic_rocket_rank3)
                    }
                    else -> {
                        view.findViewById<ImageView>(R.id.iv_rocket_rank).visibility = View.INVISIBLE
                    }
                }
            }

            view.findViewById<AvatarView>(R.id.avatar_view)
                .setAvatar(item?.member)
            // Null member fields are passed through as null. All four setters run before
            // updateView().
            view.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setAristocracy(item?.member?.aristocracy)
            view.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setVipXunzhangContainer(item?.member?.live_privilege)
            view.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setWealthLevel(item?.member?.wealth_level)
            view.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setCharmLevel(item?.member?.charm_level)
            view.findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).updateView()


            // Nullable lookup: the nickname is set only when the row layout has this view.
            val name: UserGradeTextLayout? = view.findViewById(R.id.tv_username)
            name?.setNick(item?.member?.name, item?.member?.live_privilege?.profile, R.color.CB)
        }


        init {
            // There is one listener per holder. It reads mItem, which each bind replaces, so a tap
            // acts on the row's current item.
            itemView.setOnClickListener(this)
        }
        override fun onClick(v: View?) {
            // Posts nothing when the item, its member or the member id is null. Otherwise it sends
            // the id with the source string "rocket_detials".
            mItem?.member?.id?.let {
                mItem?.member?.id?.let {
                    EventBus.getDefault().post(ClickUserEvent(it, "rocket_detials"))
                }
            }
        }
    }

}
