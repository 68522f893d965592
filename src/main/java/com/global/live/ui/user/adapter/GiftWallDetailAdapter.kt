/*
 * Binds a list of gift suits into rows, each with a framed background, corner images, a name, a
 * star row for the suit level and a four-column grid of its gifts run by GiftWallAdapter. At bind
 * time each GiftHolder runs checkNeedAvatar to compute isDiff. That value controls the naming
 * avatar overlay and is pushed into the inner grid adapter before its data. Taps on the row open
 * jump_url, taps on the tip image open profile_jump_url, and short taps on the inner grid are
 * turned into row taps by a touch listener.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.ext.isNNNEmpty
import com.global.base.json.live.GiftSuitJson
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.user.AvatarView

class GiftWallDetailAdapter(context: Context) : HeaderAdapter<GiftSuitJson>(context) {

    /**
     * viewType is ignored; every row is inflated from item_user_gift_guide_wall.
     */
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<GiftSuitJson> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_gift_guide_wall, parent, false)
        return GiftHolder(view)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<GiftSuitJson>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    /**
     * Inner so it can read the adapter's mContext; its fields hold per-row state that each bind
     * overwrites.
     */
    inner class GiftHolder(itemView: View) : BaseViewHolder<GiftSuitJson>(itemView), View.OnClickListener {
        private var giftWallAdapter: GiftWallAdapter? = null
        /**
         * True hides the avatar container; checkNeedAvatar recomputes it on every bind.
         */
        private var isDiff = true
        private var mItem: GiftSuitJson? = null
        /**
         * Grid touch tracking: the time of ACTION_DOWN, the last pointer position, and the
         * distance travelled on each axis since the down event.
         */
        private var currentMS: Long = 0
        private var downX = 0f
        private var downY = 0f
        private var moveX = 0f
        private var moveY = 0f

        init {
            itemView.setOnClickListener(this)
            itemView.findViewById<WebImageView>(R.id.iv_gift_wall_tip).setOnClickListener(this)
            giftWallAdapter = GiftWallAdapter(mContext)
            // Four gifts per grid row.
            val manager = GridLayoutManager(mContext, 4)
            itemView.findViewById<RecyclerView>(R.id.ryv_gift_wall).layoutManager = manager
            itemView.findViewById<RecyclerView>(R.id.ryv_gift_wall).adapter = giftWallAdapter
            itemView.findViewById<RecyclerView>(R.id.ryv_gift_wall).overScrollMode = View.OVER_SCROLL_NEVER
            itemView.findViewById<RecyclerView>(R.id.ryv_gift_wall).isNestedScrollingEnabled = false
            itemView.findViewById<RecyclerView>(R.id.ryv_gift_wall).addItemDecoration(GiftHolderItemDecoration())
            // A short tap with little movement on the grid is forwarded as a click on the whole item
            itemView.findViewById<RecyclerView>(R.id.ryv_gift_wall).setOnTouchListener { _, event ->
                itemView.findViewById<RecyclerView>(R.id.ryv_gift_wall).performClick()
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.x
                        downY = event.y
                        moveX = 0f
                        moveY = 0f
                        currentMS = System.currentTimeMillis()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Adds the step since the previous event and then moves the reference
                        // point, so moveX and moveY are path lengths rather than net displacement:
                        // moving right 12 px and back 12 px counts as 24 px.
                        moveX += Math.abs(event.x - downX)
                        moveY += Math.abs(event.y - downY)
                        downX = event.x
                        downY = event.y
                    }
                    MotionEvent.ACTION_UP -> {
                        // A tap lasting 150 ms with 8 px of movement on each axis counts as a row
                        // click and consumes the event. At 250 ms, or with 20 px on either axis,
                        // the event falls through to the grid.
                        if (System.currentTimeMillis() - currentMS < 200 && moveX < 20 && moveY < 20) {
                            itemView.performClick()
                            return@setOnTouchListener true
                        }
                    }
                }
                // Returning false leaves all other events to the RecyclerView's own handling.
                false
            }
        }

        override fun bind(item: GiftSuitJson?, position: Int) {
            // A null item leaves the previous row's images and text in place.
            if (item == null) return
            mItem = item
            // Must run before the avatar check and before giftWallAdapter.isDiff is set, since
            // both read the isDiff it computes.
            checkNeedAvatar()
            itemView.findViewById<WebImageView>(R.id.wiv_frame1).setImageURI(item.frame1)
            itemView.findViewById<WebImageView>(R.id.wiv_frame2).setImageURI(item.frame2)
            itemView.findViewById<WebImageView>(R.id.wiv_gift_wall_bg).setImageURI(item.bg_url)
            itemView.findViewById<WebImageView>(R.id.wiv_left_top).setImageURI(item.corner1)
            itemView.findViewById<WebImageView>(R.id.wiv_left_bottom).setImageURI(item.corner2)
            itemView.findViewById<WebImageView>(R.id.wiv_right_top).setImageURI(item.corner3)
            itemView.findViewById<WebImageView>(R.id.wiv_right_bottom).setImageURI(item.corner4)
            // The overlay needs a naming avatar and a suit in which every gift shares one avatar.
            if (item.naming_avatar.isNNNEmpty() && !isDiff) {
                itemView.findViewById<AvatarView>(R.id.av_gift_wall).setAvatar(item.naming_avatar)
                itemView.findViewById<FrameLayout>(R.id.fl_avatar_container).visibility = View.VISIBLE
            } else {
                itemView.findViewById<FrameLayout>(R.id.fl_avatar_container).visibility = View.GONE
            }
            itemView.findViewById<WebImageView>(R.id.iv_gift_wall_tip).setImageURI(item.jump_img)
            itemView.findViewById<FakeBoldTextView>(R.id.tv_gift_wall_name).text = item.name
            // Holders are reused, so the old stars are cleared before the row is rebuilt; without
            // this, stars from earlier binds would pile up.
            itemView.findViewById<LinearLayout>(R.id.ll_level_container).removeAllViews()
            // With level 2 and max_level 5 this adds five 18 dp stars, two filled and three empty,
            // each after the first overlapping the previous one by 4 dp. A null max_level adds no
            // stars but still shows the shadow.
            if ((item.level ?: 0) > 0) {
                for (i in 1..(item.max_level ?: 0)) {
                    val imageView = ImageView(mContext)
                    val params = LinearLayout.LayoutParams(UIUtils.dpToPx(18f), UIUtils.dpToPx(18f))
                    if (i > 1) {
                        params.marginStart = UIUtils.dpToPx(-4f)
                    }
                    imageView.layoutParams = params
                    if ((item.level ?: 0) >= i) {
                        imageView.setImageResource(R.drawable.ic_gift_bagde_star)
                    } else {
                        imageView.setImageResource(R.drawable.ic_gift_bagde_unstar)
                    }
                    itemView.findViewById<LinearLayout>(R.id.ll_level_container).addView(imageView)
                }
                itemView.findViewById<ImageView>(R.id.iv_shadow).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_shadow).visibility = View.INVISIBLE
            }
            // isDiff is set before setData so the grid binds its gifts with the current value.
            giftWallAdapter?.isDiff = isDiff
            giftWallAdapter?.setData(item.gift_list)
        }

        /**
         * isDiff stays true unless the suit has a level and every gift carries the same avatar as the first one.
         */
        private fun checkNeedAvatar() {
            // Reset first, because the holder still holds isDiff from its previous bind.
            isDiff = true
            if ((mItem?.level ?: 0) < 1) return
            // The reference is the first gift whenever the list is not empty.
            val item = if ((mItem?.gift_list?.size ?: 0) > 0) mItem!!.gift_list!![0] else null
            // With a level of at least 1 and an empty gift list the loop never runs, so isDiff
            // ends up false.
            for (item1 in mItem?.gift_list.orEmpty()) {
                // The first avatar that differs from the reference leaves isDiff true and ends the
                // check.
                if (item?.avatar != item1.avatar) return
            }
            isDiff = false
        }

        /**
         * The row and the tip image share this listener and are told apart by identity.
         */
        override fun onClick(v: View) {
            if (v == itemView) {
                // mItem is null until the first bind, so a click before then passes a null url.
                SchemeUtils.openActivityByUrl(mContext, mItem?.jump_url)
            } else if (v == itemView.findViewById<WebImageView>(R.id.iv_gift_wall_tip)) {
                SchemeUtils.openActivityByUrl(mContext, mItem?.profile_jump_url)
            }
        }
    }
}
