/*
 * Turns a list of RoomJson entries into two kinds of list row and opens the chosen room when a row
 * is tapped. getViewType picks the PK layout only for items with style 1 that also carry a
 * pk_room_info; every other item gets the single-room layout. Each holder keeps the item it last
 * bound in mItem, and its click handler reads that item, so bind must run before any tap. Both
 * holders pass the adapter's shared from value and kind_id into OpenRoomUtils.openRoom and the
 * "fourth_room" analytics event.
 */
package com.global.live.ui.home

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.global.base.json.live.RoomJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.StringUtil
import com.global.base.utils.TBUtils
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.LiveConfig
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.LevelTextView
import com.global.live.widget.SafeLottieAnimationView
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletTextView
import org.json.JSONObject

/**
 * kind_id is optional and only compared against 100002 in the click handlers, where it decides
 * whether the analytics event is sent.
 */
class RoomAdapter(context: Context, var kind_id: Int? = null) :
    HeaderAdapter<RoomJson>(context) {

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): BaseViewHolder<RoomJson> {

        // The 1 here must match the value returned by getViewType for PK items; any other type
        // falls through to the plain room layout.
        if (viewType == 1) {
            val view =
                LayoutInflater.from(mContext).inflate(R.layout.item_room_pk, parent, false)
            return RoomPkHolder(view)
        } else {
            val view =
                LayoutInflater.from(mContext).inflate(R.layout.item_room, parent, false)
            return RoomHolder(view)
        }
    }

    override fun onBindAdapterViewHolder(
        holder: BaseViewHolder<RoomJson>?,
        position: Int
    ) {
        // Items are read from mDataList by the position given, so position must be a valid index
        // into that list.
        holder?.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        val item = mDataList[position]
        // Both conditions are required, so RoomPkHolder is only ever bound to items whose
        // pk_room_info is non-null; a style-1 item without it is shown as an ordinary room.
        if (item.style == 1 && item.pk_room_info != null) {
            return 1
        }

        return super.getViewType(position)
    }

    /**
     * Sent to OpenRoomUtils.openRoom as the source on every tap from either holder; it defaults to
     * "live_page" and is read at click time, so later changes affect rows already on screen.
     */
    var from = "live_page"
    inner class RoomHolder(view: View) : BaseViewHolder<RoomJson>(view) {
        val wiv_cover: WebImageView = view.findViewById(R.id.wiv_cover)
        val tv_user_theme: TextView = view.findViewById(R.id.tv_user_theme)
        val tv_title: TextView = view.findViewById(R.id.tv_title)
        var tv_name: TextView = view.findViewById(R.id.tv_name)
        var iv_gender: ImageView = view.findViewById(R.id.iv_gender)
        var tv_count: TextView = view.findViewById(R.id.tv_count)
        var iv_voice: SafeLottieAnimationView = view.findViewById(R.id.iv_voice)
        var ll_tag: View = view.findViewById(R.id.ll_tag)
        var iv_right_tag: WebImageView = view.findViewById(R.id.iv_right_tag)
        var wiv_region: WebImageView = view.findViewById(R.id.wiv_region)

        var iv_turntable: WebImageView = view.findViewById(R.id.iv_turntable)
        var tv_mark_info: FilletTextView = view.findViewById(R.id.tv_mark_info)
        var tv_level: LevelTextView = view.findViewById(R.id.tv_level)
        var tag_card_view: View = view.findViewById(R.id.tag_card_view)
        var iv_lock: View = view.findViewById(R.id.iv_lock)

        var wiv_cover_ext: ImageView = view.findViewById(R.id.wiv_cover_ext)

        var iv_rocket_status: ImageView = view.findViewById(R.id.iv_rocket_status)
        /**
         * Captured once at construction, before any bind changes the tag colours, so a recycled
         * row whose theme has no colour can go back to the layout's own background and text
         * colours. This line and the next read ll_tag and tv_user_theme, so they must stay below
         * those declarations.
         */
        private val defaultTagBackground = ll_tag.background?.constantState
        private val defaultThemeTextColors = tv_user_theme.textColors
        var iv_room_type: ImageView = view.findViewById(R.id.iv_room_type)

        var fl_region: View = view.findViewById(R.id.fl_region)
        var view_margin: View = view.findViewById(R.id.view_margin)

        init {
            view.setOnClickListener {
                // Sends the event only in kind 100002 and only for the row whose adapterPosition,
                // minus headViewCount, is 3; type 1 marks a plain room row, while the PK row sends
                // 0.
                if (kind_id == 100002 && adapterPosition - headViewCount == 3) {
                    val event_properties = HashMap<String, Any?>()
                    event_properties["type"] = 1
                    event_properties["pk_id"] = mItem?.pk_id
                    liveEvent(
                        mContext,
                        "click",
                        "fourth_room",
                        event_properties
                    )
                }
                val jsonObject: JSONObject = JSONObject()
                // index and mItem are declared after this init block, but the lambda reads them
                // only when tapped, after bind has set them.
                jsonObject.put("position", index)
                // Both branches open the same room; the only difference is that "type" = 2 is
                // added to the extras when the item shows the box icon. A null item opens room id
                // 0.
                if (mItem?.show_box_icon == 1) {
                    jsonObject.put("type", 2)
                    OpenRoomUtils.openRoom(
                        view.context,
                        mItem?.room_id ?: 0L,
                        from,
                        jsonObject
                    )
                } else {
                    OpenRoomUtils.openRoom(
                        view.context,
                        mItem?.room_id ?: 0L,
                        from,
                        jsonObject
                    )
                }
            }
        }

        var index = 0
        var mItem: RoomJson? = null

        override fun bind(item: RoomJson?, position: Int) {
            index = position
            this.mItem = item
            // Uses the room cover when present and otherwise falls back to the owner's
            // low-resolution avatar.
            if (!item?.cover.isNullOrEmpty()) {
                wiv_cover.setImageURI(mItem?.cover)
            } else {
                wiv_cover.setImageURI(mItem?.member?.avatar_urls?.lowResolution)
            }

            // Visibility is reset to VISIBLE first because recycled rows may have been hidden by
            // an earlier bind. The chain below is a priority order, so only one badge is shown:
            // for example, an item with both red_packet_status 1 and pk_info.status 1 gets the
            // red-packet icon.
            iv_turntable.visibility = View.VISIBLE
            if (item?.type == 1001) {
                iv_turntable.setImageResource(R.drawable.ic_list_song_icon)
            } else if (item?.red_packet_status == 1) {
                iv_turntable.setImageResource(R.drawable.ic_red_packet_list)
            } else if (item?.pk_info?.status == 1) {
                iv_turntable.setImageResource(R.drawable.ic_pk_list)
            } else if (item?.turntable_status == 1) {
                iv_turntable.setImageResource(R.drawable.ic_turntable_list)
            } else if (item?.scoreboard_status == 1) {
                iv_turntable.setImageResource(R.drawable.ic_score_list)
            } else if (item?.show_box_icon == 1) {
                iv_turntable.setImageResource(R.drawable.ic_box_list)
            } else if (item?.pk_status == 1) {
                iv_turntable.setImageResource(R.drawable.ic_pk_room_list)
            } else {
                iv_turntable.visibility = View.GONE
            }

            // Only rocket_status values 1, 2 and 3 have icons; null or any other value hides the
            // view.
            when (item?.rocket_status) {
                1 -> {
                    iv_rocket_status.setImageResource(R.drawable.ic_room_list_rocket1)
                    iv_rocket_status.visibility = View.VISIBLE
                }
                2 -> {
                    iv_rocket_status.setImageResource(R.drawable.ic_room_list_rocket2)
                    iv_rocket_status.visibility = View.VISIBLE
                }
                3 -> {
                    iv_rocket_status.setImageResource(R.drawable.ic_room_list_rocket3)
                    iv_rocket_status.visibility = View.VISIBLE
                }
                else -> {
                    iv_rocket_status.visibility = View.GONE
                }
            }

            // Only the first theme in theme_list is shown. Its colour strings go to
            // Color.parseColor when non-empty; when a colour is empty, the defaults captured at
            // construction are restored so a previous item's colours do not carry over.
            if (!mItem?.theme_list.isNullOrEmpty()) {
                tag_card_view.visibility = View.VISIBLE
                tv_user_theme.text = mItem?.theme_list?.get(0)?.name
                val color = mItem?.theme_list?.get(0)?.color
                if (!TextUtils.isEmpty(color)) {
                    ll_tag.setBackgroundColor(Color.parseColor(color))
                } else {
                    ll_tag.background = defaultTagBackground?.newDrawable()
                }
                val txtColor = mItem?.theme_list?.get(0)?.txt_color
                if (!TextUtils.isEmpty(txtColor)) {
                    tv_user_theme.setTextColor(Color.parseColor(txtColor))
                } else {
                    tv_user_theme.setTextColor(defaultThemeTextColors)
                }
            } else {
                tag_card_view.visibility = View.GONE
            }

            wiv_region.setImageURI(mItem?.flag?.url)

            if (!mItem?.tag_url.isNullOrEmpty()) {
                iv_right_tag.visibility = View.VISIBLE
                iv_right_tag.setImageURI(mItem?.tag_url)
            } else {
                iv_right_tag.visibility = View.GONE
                iv_right_tag.setImageURI(mItem?.tag_url)
            }

            tv_title.text = mItem?.title
            tv_name.text = mItem?.member?.name
            tv_level.setData(mItem?.room_exp?.level ?: 0)
            // Only an explicit 0 counts as offline. A null live_on takes the live branch, which
            // loops the voice animation and shows member_cnt, or 0 when that is null.
            if (mItem?.live_on == 0) {
                tv_count.text = mContext.resources.getString(R.string.room_off)
                iv_voice.visibility = View.INVISIBLE
                iv_voice.cancelAnimation()
            } else {
                iv_voice.visibility = View.VISIBLE
                iv_voice.repeatCount = ValueAnimator.INFINITE
                iv_voice.playAnimation()
                tv_count.text = TBUtils.getNumStyle(mItem?.member_cnt ?: 0L)
            }

            if (mItem?.mark_info != null) {
                tv_mark_info.filletViewModel.setFillColor(ColorUtils.parseColor(mItem?.mark_info?.color))
                StringUtil.setText(tv_mark_info, mItem?.mark_info?.txt)
            } else {
                tv_mark_info.visibility = View.GONE
            }

            // A null has_password is treated the same as false.
            if (mItem?.has_password == true) {
                iv_lock.visibility = View.VISIBLE
            } else {
                iv_lock.visibility = View.GONE
            }

            // The frame is drawn as a WebP overlay on top of the cover through GlideLoader; it is
            // hidden when cover_frame is null or empty.
            if (!item?.cover_frame.isNullOrEmpty()) {
                wiv_cover_ext.visibility = View.VISIBLE
                GlideLoader.loadWebP(wiv_cover_ext, item?.cover_frame)
            } else {
                wiv_cover_ext.visibility = View.GONE
            }

            if (item?.type == 100) {
                iv_room_type.visibility = View.VISIBLE
                iv_room_type.setImageResource(R.drawable.ic_mvp_icon)
            } else {
                iv_room_type.visibility = View.GONE
            }

            // Runs last so that it overrides visibility set earlier in this bind: café and store
            // rooms drop the region, theme tag, right tag and level, and show room_desc in place
            // of the owner's name. INVISIBLE on the badge and rocket views keeps their space in
            // the layout. The else branch restores only the views that nothing earlier in this
            // bind resets.
            if (item?.type == RoomInstance.TYPE_COFF || item?.type == RoomInstance.TYPE_STORE) {
                fl_region.visibility = View.GONE
                tag_card_view.visibility = View.GONE
                iv_right_tag.visibility = View.GONE
                tv_level.visibility = View.GONE
                tv_title.text = item.title
                tv_name.text = item.room_desc
                view_margin.visibility = View.GONE
                iv_turntable.visibility = View.INVISIBLE
                iv_rocket_status.visibility = View.INVISIBLE
            } else {
                fl_region.visibility = View.VISIBLE
                tv_level.visibility = View.VISIBLE
                view_margin.visibility = View.VISIBLE
            }
        }

        /**
         * Looks up the item's gaming_game_id among LiveConfig's ludo game entries and loads that
         * entry's room-list icon into the badge view. Every entry is checked, so the last match
         * wins, and the view's visibility is left unchanged.
         */
        fun setGameIcon(item: RoomJson?) {
            val liveConfig = LiveConfig.getLiveConfig()
            liveConfig.ludo_game_infos?.let {
                for (i in it.indices) {
                    if (item?.gaming_game_id == it[i].game_id) {
                        iv_turntable.setImageURI(
                            Uri.parse(
                                it[i].game_icons?.room_list
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Draws two rooms in one row: the left side is the item itself and the right side is its
     * pk_room_info. Taps on view_left and view_right both come to onClick, which tells the two
     * sides apart by the view it receives.
     */
    inner class RoomPkHolder(view: View) : BaseViewHolder<RoomJson>(view), View.OnClickListener {
        val wiv_cover1: WebImageView = view.findViewById(R.id.wiv_cover1)
        var tv_count1: TextView = view.findViewById(R.id.tv_count1)
        var iv_voice1: SafeLottieAnimationView = view.findViewById(R.id.iv_voice1)

        var wiv_cover_ext1: ImageView = view.findViewById(R.id.wiv_cover_ext1)
        var iv_lock1: View = view.findViewById(R.id.iv_lock1)

        val wiv_cover2: WebImageView = view.findViewById(R.id.wiv_cover2)
        var tv_count2: TextView = view.findViewById(R.id.tv_count2)
        var iv_voice2: SafeLottieAnimationView = view.findViewById(R.id.iv_voice2)

        var wiv_cover_ext2: ImageView = view.findViewById(R.id.wiv_cover_ext2)
        var iv_lock2: View = view.findViewById(R.id.iv_lock2)

        var iv_room_list_pk_pro_icon: View = view.findViewById(R.id.iv_room_list_pk_pro_icon)
        var view_left: View = view.findViewById(R.id.view_left)
        var view_right: View = view.findViewById(R.id.view_right)

        init {
            view_left.setOnClickListener(this)
            view_right.setOnClickListener(this)
        }

        var mItem: RoomJson? = null

        override fun bind(item: RoomJson?, position: Int) {

            // The left half repeats RoomHolder's cover, live-state, lock and frame rules for the
            // item itself.
            this.mItem = item
            if (!mItem?.cover.isNullOrEmpty()) {
                wiv_cover1.setImageURI(mItem?.cover)
            } else {
                wiv_cover1.setImageURI(mItem?.member?.avatar_urls?.lowResolution)
            }

            if (mItem?.live_on == 0) {
                tv_count1.text = mContext.resources.getString(R.string.room_off)
                iv_voice1.visibility = View.INVISIBLE
                iv_voice1.cancelAnimation()
            } else {
                iv_voice1.visibility = View.VISIBLE
                iv_voice1.repeatCount = ValueAnimator.INFINITE
                iv_voice1.playAnimation()
                tv_count1.text = TBUtils.getNumStyle(mItem?.member_cnt ?: 0L)
            }

            if (mItem?.has_password == true) {
                iv_lock1.visibility = View.VISIBLE
            } else {
                iv_lock1.visibility = View.GONE
            }

            if (!item?.cover_frame.isNullOrEmpty()) {
                wiv_cover_ext1.visibility = View.VISIBLE
                GlideLoader.loadWebP(wiv_cover_ext1, item?.cover_frame)
            } else {
                wiv_cover_ext1.visibility = View.GONE
            }

            // The right half applies the same rules to the opponent room. getViewType only routes
            // items with a non-null pk_room_info here, so this block runs on every bind.
            mItem?.pk_room_info?.let { info ->

                if (!info.cover.isNullOrEmpty()) {
                    wiv_cover2.setImageURI(info.cover)
                } else {
                    wiv_cover2.setImageURI(info.member?.avatar_urls?.lowResolution)
                }

                if (info.live_on == 0) {
                    tv_count2.text = mContext.resources.getString(R.string.room_off)
                    iv_voice2.visibility = View.INVISIBLE
                    iv_voice2.cancelAnimation()
                } else {
                    iv_voice2.visibility = View.VISIBLE
                    iv_voice2.repeatCount = ValueAnimator.INFINITE
                    iv_voice2.playAnimation()
                    tv_count2.text = TBUtils.getNumStyle(info.member_cnt)
                }

                if (info.has_password == true) {
                    iv_lock2.visibility = View.VISIBLE
                } else {
                    iv_lock2.visibility = View.GONE
                }

                if (!info.cover_frame.isNullOrEmpty()) {
                    wiv_cover_ext2.visibility = View.VISIBLE
                    GlideLoader.loadWebP(wiv_cover_ext2, info.cover_frame)
                } else {
                    wiv_cover_ext2.visibility = View.GONE
                }

            }

            // Place the PK progress marker by this room's share of the combined score
            val c1 = item?.pk_score ?: 0L
            val c2 = item?.pk_room_info?.pk_score ?: 0L
            // Equal scores, including 0 and 0, give 0.5 and avoid dividing by zero. Otherwise the
            // bias is this room's share of the total: pk_score 30 against 10 gives 30 / 40 = 0.75,
            // which moves the marker three quarters of the way across.
            val bias =
                if (c1 == c2) 0.5f else c1 * 1f / (c1 + (item?.pk_room_info?.pk_score ?: 0L))
            val params = iv_room_list_pk_pro_icon.layoutParams as ConstraintLayout.LayoutParams
            params.horizontalBias = bias
            // Changing horizontalBias on the existing params has no visible effect until a new
            // layout pass is requested.
            iv_room_list_pk_pro_icon.requestLayout()
        }

        override fun onClick(v: View?) {
            // The tap goes on only when FastClickUtils.isFastClick() returns true; otherwise it is
            // dropped before any event or navigation.
            if (!FastClickUtils.isFastClick()) {
                return
            }

            // Same position and kind check as RoomHolder. Here this item is reported as the blue
            // room and the opponent as the red room.
            if (kind_id == 100002 && adapterPosition - headViewCount == 3) {
                val event_properties = HashMap<String, Any?>()
                event_properties["type"] = 0
                event_properties["pk_id"] = mItem?.pk_id
                event_properties["blue_room_id"] = mItem?.room_id
                event_properties["red_room_id"] = mItem?.pk_room_info?.room_id
                liveEvent(
                    mContext,
                    "click",
                    "fourth_room",
                    event_properties
                )
            }

            // A tap on the right half opens the opponent room and falls back to the item itself if
            // pk_room_info is null; any other view opens the item itself.
            val data = if (v == view_right) {
                if (mItem?.pk_room_info != null) mItem?.pk_room_info else mItem
            } else {
                mItem
            }

            // data is known to be non-null inside this branch because the comparison with 1 fails
            // on null. Unlike RoomHolder, no "position" extra is sent, and the non-box branch
            // passes no JSON at all.
            if (data?.show_box_icon == 1) {
                val jsonObject = JSONObject()
                jsonObject.put("type", 2)
                OpenRoomUtils.openRoom(
                    itemView.context,
                    data.room_id,
                    from,
                    jsonObject
                )
            } else {
                OpenRoomUtils.openRoom(
                    itemView.context,
                    data?.room_id ?: 0L,
                    from
                )
            }
        }
    }
}
