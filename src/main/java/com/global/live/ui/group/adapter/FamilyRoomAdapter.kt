/*
 * Binds family room list entries to item views: each row shows a cover, an activity badge, rocket
 * and lock markers, a theme tag, level, region, title, live state and a horizontal strip of
 * members. The adapter inflates a single row layout and hands each FamilHomeItemJson to its
 * holder's bind. A holder looks up its views, captures the layout's default tag colours and loads
 * the voice animation once, then rewrites every view on each bind so that a recycled row keeps
 * nothing from its previous item. A tap opens the room through OpenRoomUtils, using the last bound
 * item and the adapter's from value.
 */
package com.global.live.ui.group.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.family.FamilHomeItemJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.StringUtil
import com.global.base.utils.TBUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.LevelTextView
import com.global.live.widget.StretchedImageView
import com.global.live.widget.WebImageView
import com.global.live.widget.card.CenterLayoutManager
import com.global.live.widget.fillet.FilletImageView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.pag.MyPAGView
import org.json.JSONObject
import org.libpag.PAGFile

/**
 * The context reaches the holders through the base class's mContext, which they use to inflate
 * rows and build member adapters.
 */
class FamilyRoomAdapter(context: Context) : HeaderAdapter<FamilHomeItemJson>(context) {
    /**
     * Source label passed unchanged to OpenRoomUtils.openRoom on every tap; set it before rows are
     * clicked, or it stays empty.
     */
    var from: String = ""
    /**
     * viewType is ignored, so every position, whatever its type, gets a RoomHolder built from
     * item_family_room.
     */
    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<FamilHomeItemJson> = run {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_family_room, parent, false)
        RoomHolder(view)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<FamilHomeItemJson>?, position: Int) {
        // The position is used directly as an index into mDataList, and a null holder is skipped.
        holder?.bind(mDataList[position], position)
    }

    inner class RoomHolder(view: View) : BaseViewHolder<FamilHomeItemJson>(view) {
        /**
         * Written only by bind and read by the click listener, so a tap always acts on the item
         * most recently bound; before the first bind the room id falls back to 0.
         */
        var mItem: FamilHomeItemJson? = null
        /**
         * Each holder owns one member adapter, created here and refilled by bind from
         * room_members.
         */
        var memberAdpter: FamilyRoomMemberAdapter? = FamilyRoomMemberAdapter(mContext)
        /**
         * Captures the tag's layout-defined background once, before any bind can replace it with a
         * flat colour, so themes without a colour can restore it.
         */
        private val tagBgState = itemView.findViewById<LinearLayout>(R.id.ll_tag).background?.constantState
        /**
         * Same idea for the theme text: keeps the original colour list so a recycled row can drop
         * a colour set by an earlier item.
         */
        private val themeTextColors = itemView.findViewById<TextView>(R.id.tv_user_theme).textColors

        init {
            itemView.setOnClickListener {
                // Box rooms are opened with an extra JSON argument whose type is 2; all other
                // rooms use the shorter openRoom overload.
                if (mItem?.room_info?.show_box_icon == 1) {
                    val jsonObject = JSONObject()
                    jsonObject.put("type", 2)
                    OpenRoomUtils.openRoom(view.context, mItem?.room_info?.room_id ?: 0, from, jsonObject)
                } else {
                    OpenRoomUtils.openRoom(view.context, mItem?.room_info?.room_id ?: 0, from)
                }
            }
            // The member strip scrolls horizontally and has overscroll and nested scrolling turned
            // off inside the outer list.
            val linearLayoutManager = CenterLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            val recyclerView = itemView.findViewById<RecyclerView>(R.id.onlineRecyclerView)
            recyclerView.layoutManager = linearLayoutManager
            recyclerView.adapter = memberAdpter
            recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            recyclerView.isNestedScrollingEnabled = false
            // The voice animation file is loaded once per holder here; bind then only starts or
            // stops it.
            itemView.findViewById<MyPAGView>(R.id.iv_voice).composition = PAGFile.Load(itemView.context.assets, "anim/live/voice.pag")
            itemView.findViewById<MyPAGView>(R.id.iv_voice).setRepeatCount(0)
        }

        override fun bind(item: FamilHomeItemJson?, position: Int) {
            mItem = item
            // An empty or null cover falls back to the member's low-resolution avatar.
            if (mItem?.room_info?.cover?.isNotEmpty() == true) {
                itemView.findViewById<WebImageView>(R.id.wiv_cover).setImageURI(mItem?.room_info?.cover)
            } else {
                //头像
                itemView.findViewById<WebImageView>(R.id.wiv_cover).setImageURI(mItem?.member?.avatar_urls?.lowResolution)
            }
            val red_packet_status = mItem?.room_info?.red_packet_status
            // Only one badge is shown, chosen by the first match in this order: red packet,
            // pk_info, turntable, scoreboard, box, pk_status. For example, a room with
            // turntable_status 1 and scoreboard_status 1 shows the turntable icon. With no match
            // the badge becomes INVISIBLE, so it still takes up its space.
            if (red_packet_status == 1) {
                itemView.findViewById<ImageView>(R.id.iv_turntable).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_turntable).setImageResource(R.drawable.ic_red_packet_list)
            } else if (mItem?.room_info?.pk_info?.status == 1) {
                itemView.findViewById<ImageView>(R.id.iv_turntable).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_turntable).setImageResource(R.drawable.ic_pk_list)
                //大转盘和计分板
            } else if (mItem?.room_info?.turntable_status == 1) {
                itemView.findViewById<ImageView>(R.id.iv_turntable).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_turntable).setImageResource(R.drawable.ic_turntable_list)
            } else if (mItem?.room_info?.scoreboard_status == 1) {
                itemView.findViewById<ImageView>(R.id.iv_turntable).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_turntable).setImageResource(R.drawable.ic_score_list)
            } else if (mItem?.room_info?.show_box_icon == 1) {
                itemView.findViewById<ImageView>(R.id.iv_turntable).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_turntable).setImageResource(R.drawable.ic_box_list)
            } else if (item?.room_info?.pk_status == 1) {
                itemView.findViewById<ImageView>(R.id.iv_turntable).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_turntable).setImageResource(R.drawable.ic_pk_room_list)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_turntable).visibility = View.INVISIBLE
            }
            // A null is_family_pk_room counts as false; the background drawable is cleared when
            // hidden rather than only hidden.
            val flag = (item?.room_info?.is_family_pk_room == true)
            if (flag) {
                itemView.findViewById<StretchedImageView>(R.id.iv_pk_room_bg).setImageResource(R.drawable.ic_family_pk_bg)
                itemView.findViewById<StretchedImageView>(R.id.iv_pk_room_bg).visibility = View.VISIBLE
            } else {
                itemView.findViewById<StretchedImageView>(R.id.iv_pk_room_bg).setImageDrawable(null)
                itemView.findViewById<StretchedImageView>(R.id.iv_pk_room_bg).visibility = View.GONE
            }
            // Values 1 to 3 select one of three rocket drawables; any other value, null included,
            // removes the view from layout.
            val statusRocket = mItem?.room_info?.rocket_status
            //火箭状态
            if (statusRocket == 1) {
                itemView.findViewById<ImageView>(R.id.iv_rocket_status).setImageResource(R.drawable.ic_room_list_rocket1)
                itemView.findViewById<ImageView>(R.id.iv_rocket_status).visibility = View.VISIBLE
            } else if (statusRocket == 2) {
                itemView.findViewById<ImageView>(R.id.iv_rocket_status).setImageResource(R.drawable.ic_room_list_rocket2)
                itemView.findViewById<ImageView>(R.id.iv_rocket_status).visibility = View.VISIBLE
            } else if (statusRocket == 3) {
                itemView.findViewById<ImageView>(R.id.iv_rocket_status).setImageResource(R.drawable.ic_room_list_rocket3)
                itemView.findViewById<ImageView>(R.id.iv_rocket_status).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_rocket_status).visibility = View.GONE
            }
            // Only the first theme in the list is displayed; a null or empty list hides the whole
            // tag card.
            if (mItem?.room_info?.theme_list.isNullOrEmpty()) {
                itemView.findViewById<CardView>(R.id.tag_card_view).visibility = View.GONE
            } else {
                itemView.findViewById<CardView>(R.id.tag_card_view).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_user_theme).text = mItem?.room_info?.theme_list?.get(0)?.name

                val color = mItem?.room_info?.theme_list?.get(0)?.color
                // A non-empty colour must be a string Color.parseColor accepts, such as "#RRGGBB";
                // an empty or null one restores the captured default background as a fresh
                // drawable.
                if (!TextUtils.isEmpty(color)) itemView.findViewById<LinearLayout>(R.id.ll_tag).setBackgroundColor(Color.parseColor(color))
                else itemView.findViewById<LinearLayout>(R.id.ll_tag).background = tagBgState?.newDrawable()

                val txt_color = mItem?.room_info?.theme_list?.get(0)?.txt_color
                if (!TextUtils.isEmpty(txt_color))
                    itemView.findViewById<TextView>(R.id.tv_user_theme).setTextColor(Color.parseColor(txt_color))
                else
                    itemView.findViewById<TextView>(R.id.tv_user_theme).setTextColor(themeTextColors)

            }

            // 等级
            itemView.findViewById<LevelTextView>(R.id.tv_level).setData(mItem?.room_info?.room_exp?.level ?: 0)
            //地区
            itemView.findViewById<WebImageView>(R.id.wiv_region).setImageURI(mItem?.room_info?.flag?.url)

            val tag_url = mItem?.room_info?.tag_url
            if (tag_url?.isNotEmpty() == true) {
                itemView.findViewById<WebImageView>(R.id.iv_right_tag).visibility = View.VISIBLE
                itemView.findViewById<WebImageView>(R.id.iv_right_tag).setImageURI(tag_url)
            } else {
                itemView.findViewById<WebImageView>(R.id.iv_right_tag).visibility = View.GONE
                itemView.findViewById<WebImageView>(R.id.iv_right_tag).setImageURI(tag_url)
            }
            itemView.findViewById<FakeBoldTextView>(R.id.tv_title).text = mItem?.room_info?.title
            // Only live_on equal to 0 counts as offline: the count is cleared and the animation
            // stopped. Any other value, null included, shows the formatted member_cnt and plays
            // the animation.
            if (mItem?.room_info?.live_on == 0) {
                itemView.findViewById<TextView>(R.id.tv_count).text = ""
                itemView.findViewById<MyPAGView>(R.id.iv_voice).visibility = View.INVISIBLE
                itemView.findViewById<MyPAGView>(R.id.iv_voice).stop()
            } else {
                itemView.findViewById<MyPAGView>(R.id.iv_voice).visibility = View.VISIBLE
                // play is posted to the view's queue, so it runs after the current bind pass
                // instead of inside it.
                itemView.findViewById<MyPAGView>(R.id.iv_voice).post {
                    itemView.findViewById<MyPAGView>(R.id.iv_voice).play()
                }
                itemView.findViewById<TextView>(R.id.tv_count).text = TBUtils.getNumStyle(mItem?.room_info?.member_cnt ?: 0)
            }
            // A non-null mark_info shows the label, filled with its parsed colour and showing its
            // text; null hides it.
            val markinfo = mItem?.room_info?.mark_info
            if (markinfo != null) {
                itemView.findViewById<FilletTextView>(R.id.tv_mark_info).visibility = View.VISIBLE
                itemView.findViewById<FilletTextView>(R.id.tv_mark_info).filletViewModel.fillColor = ColorUtils.parseColor(markinfo.color)
                StringUtil.setText(itemView.findViewById<TextView>(R.id.tv_mark_info), markinfo.txt)
            } else {
                itemView.findViewById<FilletTextView>(R.id.tv_mark_info).visibility = View.GONE
            }

            // A null has_password is treated as no password, so the lock is hidden.
            if (mItem?.room_info?.has_password == true) {
                itemView.findViewById<FilletImageView>(R.id.iv_lock).visibility = View.VISIBLE
            } else {
                itemView.findViewById<FilletImageView>(R.id.iv_lock).visibility = View.GONE
            }

            val cover_frame = mItem?.room_info?.cover_frame
            // The frame overlay is loaded as WebP through GlideLoader only when cover_frame is
            // non-empty; otherwise the view is removed from layout.
            if (cover_frame?.isNotEmpty() == true) {
                itemView.findViewById<ImageView>(R.id.wiv_cover_ext).visibility = View.VISIBLE
                GlideLoader.loadWebP(itemView.findViewById(R.id.wiv_cover_ext), cover_frame)
            } else {
                itemView.findViewById<ImageView>(R.id.wiv_cover_ext).visibility = View.GONE
            }

            val members = item?.room_members
            // When the member list is null or empty, the strip is hidden and the member adapter
            // keeps whatever data it held before.
            if (members != null && members.isNotEmpty()) {
                memberAdpter?.setData(members)
                itemView.findViewById<RecyclerView>(R.id.onlineRecyclerView).visibility = View.VISIBLE
            } else {
                itemView.findViewById<RecyclerView>(R.id.onlineRecyclerView).visibility = View.GONE
            }
        }

    }
}
