/*
 * Binds family records into staggered cards that show a cover, name, level icon, description, up
 * to three tags, member count, owner avatar and a join button. Each holder stores its last bound
 * item and position in fields. The click listeners, set once in the holder's init, read those
 * fields when tapped, so they act on whatever item is bound at that moment. Tapping the card opens
 * the family details screen. Tapping the join button logs an analytics event, sends a join
 * request, updates the item's join_status from the response and redraws the button.
 */
package com.global.live.ui.family.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.ext.gone
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.visible
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.event.CreateFamilyEvent
import com.global.live.ui.family.FamilyDetailsActivity
import com.global.live.widget.WebImageView
import com.global.live.widget.user.AvatarView
import org.greenrobot.eventbus.EventBus

/**
 * from defaults to an empty string and is passed unchanged to both the details screen and the join
 * request.
 */
class FamilyAdapter(context: Context, from: String = "") : HeaderAdapter<FamilyBaseInfoJson>(context) {
    private val from: String
    fun getFrom(): String {
        return from
    }

    init {
        this.from = from
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FamilyBaseInfoJson> {
        return FamilyHolder(parent, R.layout.item_family_staggered)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<FamilyBaseInfoJson>?, position: Int) {
        // The same position is handed to bind, which keeps it for the join click event.
        holder?.bind(mDataList!![position], position)
    }

    inner class FamilyHolder(parent: ViewGroup, layoutRes: Int) : BaseViewHolder<FamilyBaseInfoJson>(parent, layoutRes) {
        /**
         * Written on every bind and read later by setStatus and the click listeners, so they
         * always see the most recently bound item.
         */
        private var mItem: FamilyBaseInfoJson? = null
        var mPosition = 0
        val wiv_cover = itemView.findViewById<View>(R.id.wiv_cover) as WebImageView
        val tv_family_name = itemView.findViewById<View>(R.id.tv_family_name) as TextView
        val wiv_level = itemView.findViewById<View>(R.id.wiv_level) as WebImageView
        val tv_desc = itemView.findViewById<View>(R.id.tv_desc) as TextView
        val tv_rec_msg = itemView.findViewById<View>(R.id.tv_rec_msg) as TextView
        val tv_user_cnt = itemView.findViewById<View>(R.id.tv_user_cnt) as TextView
        val tv_tag_1 = itemView.findViewById<View>(R.id.tv_tag_1) as TextView
        val tv_tag_2 = itemView.findViewById<View>(R.id.tv_tag_2) as TextView
        val tv_tag_3 = itemView.findViewById<View>(R.id.tv_tag_3) as TextView
        val avatar_view = itemView.findViewById<View>(R.id.avatar_view) as AvatarView
        val ll_join = itemView.findViewById<View>(R.id.ll_join)
        val iv_join = itemView.findViewById<View>(R.id.iv_join)
        val tv_join = itemView.findViewById<View>(R.id.tv_join) as TextView
        val tv_recruit = itemView.findViewById<View>(R.id.tv_recruit)
        /**
         * Lazy, so each holder creates its API object only on its first join tap.
         */
        val familApi by lazy {
            FamilyApi()
        }

        override fun bind(item: FamilyBaseInfoJson?, position: Int) {
            mItem = item
            mPosition = position
            wiv_cover.setImageURI(mItem?.cover?.lowResolution)
            tv_family_name.setText(mItem?.name)
            // INVISIBLE rather than GONE keeps the icon's space in the layout when a family has no
            // level icon.
            if (mItem?.level_info?.icon.isNullOrEmpty()) {
                wiv_level.visibility = View.INVISIBLE
            } else {
                wiv_level.visibility = View.VISIBLE
                wiv_level.setImageURI(mItem?.level_info?.icon)
            }
            tv_desc.setText(mItem?.desc)
            // The recommendation line is shown only when isNNNEmpty() returns true for it;
            // otherwise it takes no space.
            if (mItem?.recommend_msg.isNNNEmpty()) {
                tv_rec_msg.visible()
                tv_rec_msg.setText(mItem?.recommend_msg)
            } else {
                tv_rec_msg.gone()
            }
            // Must run after mItem is assigned, because setStatus reads join_status from mItem.
            setStatus()
            tv_user_cnt.setText(mItem?.cur_cnt.toString())
            // Reset to visible on every bind because the no-tag branch below hides it, and a
            // recycled holder would otherwise keep it hidden.
            tv_recruit.setVisibility(View.VISIBLE)
            // A null tag list counts as zero. For example, five tags show the first three, two
            // tags show two and hide the third, and zero tags hide all three and make the recruit
            // view invisible.
            val size = mItem?.tags?.size ?: 0
            if (size >= 3) {
                tv_tag_1.setVisibility(View.VISIBLE)
                tv_tag_2.setVisibility(View.VISIBLE)
                tv_tag_3.setVisibility(View.VISIBLE)
                tv_tag_1.setText(mItem?.tags?.get(0))
                tv_tag_2.setText(mItem?.tags?.get(1))
                tv_tag_3.setText(mItem?.tags?.get(2))
            } else if (size == 2) {
                tv_tag_1.setVisibility(View.VISIBLE)
                tv_tag_2.setVisibility(View.VISIBLE)
                tv_tag_3.setVisibility(View.GONE)
                tv_tag_1.setText(mItem?.tags?.get(0))
                tv_tag_2.setText(mItem?.tags?.get(1))
            } else if (size == 1) {
                tv_tag_1.setVisibility(View.VISIBLE)
                tv_tag_2.setVisibility(View.GONE)
                tv_tag_3.setVisibility(View.GONE)
                tv_tag_1.setText(mItem?.tags?.get(0))
            } else {
                tv_tag_1.setVisibility(View.GONE)
                tv_tag_2.setVisibility(View.GONE)
                tv_tag_3.setVisibility(View.GONE)
                tv_recruit.setVisibility(View.INVISIBLE)
            }
            avatar_view.setAvatar(mItem?.owner_member)
        }

        /**
         * A join_status of 0 gives the accent Join style with its icon. A status of 1 gives the
         * muted In Review style. Any other value, including null, gives the muted Joined style.
         */
        fun setStatus() {
            val status = mItem?.join_status
            when (status) {
                0 -> {
                    ll_join.setBackgroundResource(R.drawable.bg_radius25_cm_8)
                    iv_join.setVisibility(View.VISIBLE)
                    tv_join.setTextColor(mContext.resources.getColor(R.color.CM))
                    tv_join.setText(mContext.resources.getString(R.string.Join))
                }
                else -> {
                    ll_join.setBackgroundResource(R.drawable.bg_radius25_cl3)
                    iv_join.setVisibility(View.GONE)
                    tv_join.setTextColor(mContext.resources.getColor(R.color.CB))
                    if (status == 1) {
                        tv_join.setText(mContext.resources.getString(R.string.In_Review))
                    } else {
                        tv_join.setText(mContext.resources.getString(R.string.Joined))
                    }
                }
            }
        }

        init {
            itemView.setOnClickListener { FamilyDetailsActivity.open(mContext, mItem?.family_id, from) }
            ll_join.setOnClickListener {
                // The analytics payload carries the family id and the adapter position from the
                // last bind.
                val extension = HashMap<String, Any?>()
                extension.put("family_id", mItem?.family_id)
                extension.put("position", mPosition)
                liveEvent(mContext, "click", "join_family_recommend", extension)
                // Captured at tap time so the response updates the family that was tapped, even if
                // the holder is rebound before the request returns.
                val joinItem = mItem
                familApi.join(joinItem?.family_id, from).mainThread().subscribe({ statusJson ->
                    when (statusJson.status) {
                        0 -> {
                            ToastUtil.showLENGTH_SHORT(R.string.In_Review)
                            joinItem?.join_status = 1
                        }
                        1 -> {
                            ToastUtil.showLENGTH_SHORT(R.string.Success)
                            joinItem?.join_status = 2
                            EventBus.getDefault().post(CreateFamilyEvent())
                        }
                    }
                    // Redraws the button whatever status came back, if the holder still shows that family.
                    if (mItem === joinItem) {
                        setStatus()
                    }
                }, { e -> ToastUtil.showLENGTH_SHORT(e) })
            }
        }
    }
}
