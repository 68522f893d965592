/*
 * Builds the home room list for a RecyclerView from RoomJson entries whose type field picks one of
 * four row layouts: plain room cards, a rotating rank strip, a game broadcast carousel and a
 * promotional banner carousel. getViewType turns the entry type into a view type and
 * onCreateAdapterViewHolder turns that into a holder, so the two mappings must change together.
 * Each holder draws the bound RoomJson, and the rank and banner rows read their content from its
 * ext field cast to a list. Room card clicks write tab, position and country filters into
 * RoomEventInstance before opening the room, and the rank row runs its own 5 second timer that is
 * stopped through release.
 */
package com.global.base.home

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.RoomEventInstance
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.json.game.GameBroadcastJson
import com.global.base.json.live.LiveBannerJson
import com.global.base.json.live.RankItemJson
import com.global.base.json.live.RoomJson
import com.global.base.utils.GlideLoader
import com.global.base.utils.TBUtils
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.utils.TabData
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarView
import com.global.live.widget.user.ListAvatarView
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator

import org.json.JSONArray
import org.json.JSONObject
import org.libpag.PAGFile

/**
 * Holders are inner classes that read the adapter's mContext, from and inRoom when a click
 * happens, so changing from after the holders exist also changes what later clicks report.
 */
class RoomsHomeListAdapter(mContext: Context) : HeaderAdapter<RoomJson>(mContext) {
    /**
     * Passed unchanged to HiyaBase.openRoomUtilsOpenRoom on every room card click.
     */
    var inRoom: (() -> Unit)? = null
    /**
     * Source tag written to RoomEventInstance, to the click event and to the room opening call.
     */
    var from: String = "live_page"
    /**
     * Lets callers outside the adapter reach a rank row holder, for example to call release.
     */
    var bannerHolder: RankHolder? = null

    /**
     * View types 1, 2 and 8001 get their own layouts; every other value, including 0 from
     * getViewType, falls back to a room card.
     */
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<RoomJson> {
        val holder: BaseViewHolder<RoomJson>
        when (viewType) {
            1 -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_room_rank, parent, false)
                holder = RankHolder(view)
                // Overwritten each time another rank row is inflated, so only the latest one stays
                // referenced here.
                bannerHolder = holder
            }
            2 -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_home_list_broadcast, parent, false)
                holder = BroadCastHolder(view)
            }
            8001 -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_home_list_banner, parent, false)
                holder = BannerListHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_rooms_home_list, parent, false)
                holder = RoomHolder(view)
            }
        }
        return holder
    }

    /**
     * Maps the entry type to a view type: 8001 stays 8001, -2 becomes 2 (broadcast), -1 becomes 1
     * (rank), and anything else or a null entry becomes 0. For example type 1000, a game room, is
     * still drawn as a room card.
     */
    override fun getViewType(position: Int): Int {
        return if (data[position]?.type == 8001) {
            8001
        } else if (data[position]?.type == -2) {
            2
        } else if (data[position]?.type == -1) {
            1
        } else {
            0
        }
    }

    /**
     * The position passed here is what RoomHolder later reports in its click analytics and room
     * opening extras.
     */
    override fun onBindAdapterViewHolder(holder: BaseViewHolder<RoomJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    /**
     * item 样式
     */
    inner class RoomHolder(view: View) : BaseViewHolder<RoomJson>(view) {
        /**
         * Last bound entry and position; the click listener reads them at click time, so a
         * recycled view reports the room it currently shows.
         */
        var mItem: RoomJson? = null
        var mPosition = 0

        init {
            view.setOnClickListener {
                // Stored globally before the room opens; the values stay in RoomEventInstance
                // until the next click overwrites them.
                RoomEventInstance.instance.event_tab_type = from
                RoomEventInstance.instance.event_position = mPosition
                liveEvent(mContext, "click", "room_item_homepage", hashMapOf<String, Any?>().apply {
                    put("room_id", mItem?.room_id)
                    put("room_type", mItem?.type)
                    put("position", mPosition)
                    put("from", from)
                    put("user_count", mItem?.member_cnt)
                })
                // Extra payload for the room opening call: it always carries the position, plus
                // country_ids only when at least one country is selected.
                val jsonExtra = JSONObject()
                jsonExtra.put("position", mPosition)
                val ids = JSONArray()
                TabData.select_country?.forEach {
                    ids.put(it.kind_id)
                }
                // With no selected countries (null or empty), neither jsonExtra nor
                // event_country_ids is written, so an id array stored by an earlier click stays in
                // RoomEventInstance.
                if (ids.length() > 0) {
                    jsonExtra.put("country_ids", ids)
                    RoomEventInstance.instance.event_country_ids = ids
                }
                // A missing item or room id is passed as 0L.
                HiyaBase.openRoomUtilsOpenRoom(view.context, mItem?.room_id ?: 0L, from, jsonExtra, mItem, inRoom)
            }
            // The voice animation file is loaded once per holder; bind only calls play, so
            // recycled holders reuse the same composition.
            itemView.findViewById<MyPAGView>(R.id.iv_voice).run {
                setRepeatCount(0)
                setComposition(PAGFile.Load(mContext.assets, "anim/live/voice.pag"))
            }
        }

        /**
         * Every view is set in both branches of each check, because holders are recycled and would
         * otherwise keep values from an earlier room.
         */
        override fun bind(item: RoomJson?, position: Int) {
            this.mItem = item
            this.mPosition = position
            itemView.run {
                // Without a cover, the host's low resolution avatar fills both image views; both
                // get null when the member or its avatar urls are missing.
                if (item?.cover?.isNotEmpty() == true) {
                    findViewById<WebImageView>(R.id.iv_bg_avatar).setImageURI(item?.cover)
                    findViewById<WebImageView>(R.id.wiv_cover).setImageURI(item?.cover)
                } else {
                    findViewById<WebImageView>(R.id.iv_bg_avatar).setImageURI(item?.member?.avatar_urls?.lowResolution)
                    findViewById<WebImageView>(R.id.wiv_cover).setImageURI(item?.member?.avatar_urls?.lowResolution)
                }
                findViewById<WebImageView>(R.id.wiv_region).setImageURI(item?.flag?.url)
                findViewById<FakeBoldTextView>(R.id.tv_title).text = item?.title
                // Type 1000 is shown as a game room; every other type, including null, is shown as
                // chat.
                if (item?.type == 1000) {
                    findViewById<ImageView>(R.id.iv_room_type).setImageResource(R.drawable.ic_habi_home_game)
                    findViewById<TextView>(R.id.tv_room_type).text=resources.getString(R.string.Game)
                } else {
                    findViewById<ImageView>(R.id.iv_room_type).setImageResource(R.drawable.ic_habi_home_chat)
                    findViewById<TextView>(R.id.tv_room_type).text=resources.getString(R.string.chat)
                }

                findViewById<MyPAGView>(R.id.iv_voice).play()
                // A missing member count is formatted as 0.
                findViewById<TextView>(R.id.tv_count).text = TBUtils.getNumStyle(item?.member_cnt ?: 0L)
                // The cover frame overlay is loaded as WebP through GlideLoader and hidden when
                // absent, so a recycled card does not keep the previous frame.
                if (item?.cover_frame_1?.isNotEmpty() == true) {
                    findViewById<ImageView>(R.id.wiv_cover_ext).visibility = View.VISIBLE
                    GlideLoader.loadWebP(findViewById<ImageView>(R.id.wiv_cover_ext), mItem?.cover_frame_1)
                } else {
                    findViewById<ImageView>(R.id.wiv_cover_ext).visibility = View.GONE
                }
                if (item?.is_pk_room == true) {
                    findViewById<ImageView>(R.id.iv_pk).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_pk).visibility = View.GONE
                }
                if (item?.type == 1000) {
                    findViewById<ImageView>(R.id.iv_game_icon).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_game_icon).glideLoad(item?.game_icon)
                    findViewById<LinearLayout>(R.id.ll_type).setBackgroundResource(R.drawable.bg_home_game)
                } else {
                    findViewById<ImageView>(R.id.iv_game_icon).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_type).setBackgroundResource(R.drawable.bg_home_chat)
                }
                // The rocket icon is loaded and shown when isNNNEmpty returns true for it,
                // otherwise hidden.
                if (item?.rocket_icon.isNNNEmpty()) {
                    findViewById<ImageView>(R.id.iv_rocket_icon).glideLoad(item?.rocket_icon)
                    findViewById<ImageView>(R.id.iv_rocket_icon).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_rocket_icon).visibility = View.GONE
                }
                setAvatarContainer(roomJson = item)
            }
        }

        /**
         * Rebuilds the avatar row from scratch on every bind: the container is emptied first, then
         * at most the first six urls (indexes 0 to 5) are added as 20dp views, each 22dp further
         * from the start edge than the one before, leaving a 2dp gap. For example index 3 gets a
         * start margin of 66dp; a null or empty list leaves the container empty.
         */
        fun setAvatarContainer(roomJson: RoomJson?) {
            itemView.findViewById<FrameLayout>(R.id.fl_avatar_user).removeAllViews()
            val maxSize = roomJson?.online_avatar_list?.size ?: 0
            if (maxSize > 0) {
                roomJson?.online_avatar_list?.forEachIndexed { index: Int, url: String? ->
                    if (index <= 5) {
                        val imageView = ListAvatarView(mContext).apply {
                            setAvatar(url)
                        }
                        val params = FrameLayout.LayoutParams(UIUtils.dpToPx(20f), UIUtils.dpToPx(20f))
                        if (index > 0) {
                            params.marginStart = UIUtils.dpToPx(22f) * index
                        }
                        itemView.findViewById<FrameLayout>(R.id.fl_avatar_user)?.addView(imageView, params)
                    }
                }
            }
        }
    }


    /**
     * Shows one ranking entry at a time from at least three RankItemJson in ext and every 5
     * seconds slides the shown row up by 48dp while the other row slides in and the rank frames
     * cross fade. The two row layouts swap roles after each switch, so view_top, view_bottom,
     * view_rank_first and view_rank_second point at the currently shown and currently hidden views
     * rather than at fixed ones.
     */
    inner class RankHolder(val view: View) : BaseViewHolder<RoomJson>(view) {
        var mItem: RoomJson? = null
        /**
         * Start out as the top row and first rank frame; reassigned after every switch and reset
         * in bind.
         */
        var view_top = view.findViewById<LinearLayout>(R.id.ll_avatar_top)
        var view_bottom = view.findViewById<LinearLayout>(R.id.ll_avatar_bottom)
        var view_rank_first = view.findViewById<FrameLayout>(R.id.fl_rank_1)
        var view_rank_second = view.findViewById<FrameLayout>(R.id.fl_rank_2)
        /**
         * Only indexes 0 to 2 are ever read, so entries past the third never appear.
         */
        var data: ArrayList<RankItemJson>? = null
        var animTranTopY: ObjectAnimator? = null
        var animTranBottomY: ObjectAnimator? = null
        var animAlphaIn: ObjectAnimator? = null
        var animAlphaOut: ObjectAnimator? = null
        /**
         * curIndex is the shown entry, nextIndex the entry preloaded into the hidden row, and
         * curCount the number of finished switches, whose parity decides which row layout is
         * currently shown.
         */
        var curIndex = 0
        var curCount = 0
        var nextIndex = 1
        var curItem: RankItemJson? = null

        init {
            itemView.setOnClickListener {
                // Opens the url of the entry currently shown; nothing happens when data is null or
                // has no entry at curIndex.
                if (curIndex < data?.size ?: 0) {
                    curItem = data?.get(curIndex)
                    HiyaBase.openActivityByUrl(mContext, curItem?.url)
                }
            }
        }

        /**
         * Each animator is tied to the view object referenced when it is built, which is why the
         * runnable rebuilds all four before every switch after the roles swap. All four run 150ms
         * linearly: the shown row moves from 0 to -48dp, the hidden row from 48dp to 0, the shown
         * rank frame fades out and the hidden one fades in.
         */
        fun initAnim() {
            animTranTopY = ObjectAnimator.ofFloat(view_top, "translationY", 0f, -UIUtils.dpToPxF(48f))
            animTranTopY?.apply {
                duration = 150
                interpolator = LinearInterpolator()
            }
            animTranBottomY = ObjectAnimator.ofFloat(view_bottom, "translationY", UIUtils.dpToPxF(48f), 0f)
            animTranBottomY?.run {
                duration = 150
                interpolator = LinearInterpolator()
            }

            animAlphaIn = ObjectAnimator.ofFloat(view_rank_second, "alpha", 0f, 1f)
            animAlphaIn?.apply {
                duration = 150
                interpolator = LinearInterpolator()
            }

            animAlphaOut = ObjectAnimator.ofFloat(view_rank_first, "alpha", 1f, 0f)
            animAlphaOut?.run {
                duration = 150
                interpolator = LinearInterpolator()
                // The end of the fade-out, which runs alongside the other three for the same
                // 150ms, is the single point where the rotation state advances.
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    // Swaps the roles of the two rank rows and loads the next entry into the hidden one
                    override fun onAnimationEnd(animation: Animator) {
                        // Both indexes wrap after 2. Trace: start curIndex 0, nextIndex 1; the
                        // first switch gives 1 and 2 and preloads data[2]; the second gives 2 and
                        // 0 and preloads data[0]; the third gives 0 and 1 and preloads data[1],
                        // closing a three entry cycle.
                        curCount++
                        nextIndex++
                        curIndex++
                        if (nextIndex > 2) {
                            nextIndex = 0
                        }
                        if (curIndex > 2) {
                            curIndex = 0
                        }
                        // Odd counts mean the bottom row layout is now the shown one, so the
                        // references swap; even counts restore the original assignment.
                        if (curCount % 2 == 1) {
                            view_top = view.findViewById(R.id.ll_avatar_bottom)
                            view_bottom = view.findViewById(R.id.ll_avatar_top)
                            view_rank_first = view.findViewById(R.id.fl_rank_2)
                            view_rank_second = view.findViewById(R.id.fl_rank_1)
                        } else {
                            view_top = view.findViewById(R.id.ll_avatar_top)
                            view_bottom = view.findViewById(R.id.ll_avatar_bottom)
                            view_rank_first = view.findViewById(R.id.fl_rank_1)
                            view_rank_second = view.findViewById(R.id.fl_rank_2)
                        }
                        // Odd counts write data[nextIndex] into the views ending in 1 and the top
                        // avatars, even counts into those ending in 2 and the bottom avatars.
                        if (data?.size ?: 0 >= 3) {
                            val json = data!![nextIndex]
                            if (curCount % 2 == 1) {
                                setData(json, true)
                            } else {
                                setData(json, false)
                            }
                        }
                        // Snaps the shown row back to 0 and the hidden row to 48dp below, with
                        // alpha 1 and 0, so the next switch starts from the same positions as the
                        // first.
                        view_top.translationY = 0f
                        view_bottom.translationY = UIUtils.dpToPxF(48f)
                        view_rank_first.alpha = 1f
                        view_rank_second.alpha = 0f
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }

                })
            }
        }

        // Restarts the switch animations and schedules itself again every 5 seconds
        val runnable = object : Runnable {
            override fun run() {
                // Old animators are cancelled and dropped, then rebuilt against the current role
                // assignment.
                animTranTopY?.cancel()
                animTranBottomY?.cancel()
                animAlphaIn?.cancel()
                animAlphaOut?.cancel()
                animTranTopY = null
                animTranBottomY = null
                animAlphaIn = null
                animAlphaOut = null
                initAnim()
                animTranTopY?.start()
                animTranBottomY?.start()
                animAlphaIn?.start()
                animAlphaOut?.start()
                // Removing before posting keeps at most one pending run of this runnable on
                // itemView.
                itemView.removeCallbacks(this)
                itemView.postDelayed(this, 5000)
            }

        }

        /**
         * Fewer than three entries, or an ext that is not an ArrayList, hides the whole row;
         * otherwise the rotation restarts from entry 0 with entry 1 preloaded into the second row.
         * The cast checks only that ext is an ArrayList, not the element type.
         */
        @Suppress("UNCHECKED_CAST")
        override fun bind(item: RoomJson?, position: Int) {
            mItem = item
            data = item?.ext as? ArrayList<RankItemJson>
            if ((data?.size ?: 0) >= 3) {
                curCount = 0
                curIndex = 0
                nextIndex = 1
                itemView.visibility = View.VISIBLE
                curCount = 0
                setData(data!![0], top = true)
                setData(data!![1], top = false)
                curItem = data!![0]
                // Animators, offsets and view references are reset because a recycled holder may
                // have stopped mid-cycle with its rows swapped.
                animTranTopY?.cancel()
                animTranBottomY?.cancel()
                animAlphaIn?.cancel()
                animAlphaOut?.cancel()
                animTranTopY = null
                animTranBottomY = null
                animAlphaIn = null
                animAlphaOut = null
                itemView.findViewById<FrameLayout>(R.id.fl_rank_1).alpha = 1f
                itemView.findViewById<FrameLayout>(R.id.fl_rank_2).alpha = 0f
                itemView.findViewById<LinearLayout>(R.id.ll_avatar_top).translationY = 0f
                itemView.findViewById<LinearLayout>(R.id.ll_avatar_bottom).translationY = UIUtils.dpToPxF(48f)
                view_top = view.findViewById(R.id.ll_avatar_top)
                view_bottom = view.findViewById(R.id.ll_avatar_bottom)
                view_rank_first = view.findViewById(R.id.fl_rank_1)
                view_rank_second = view.findViewById(R.id.fl_rank_2)
                // The first switch comes 5 seconds after binding, and rebinding restarts that
                // delay.
                itemView.removeCallbacks(runnable)
                itemView.postDelayed(runnable, 5000)
            } else {
                itemView.visibility = View.GONE
            }
        }

        /**
         * Fills one of the two rank rows: top=true writes the views ending in 1 and the top
         * avatars, false those ending in 2 and the bottom avatars. Up to three avatars are shown
         * and missing slots get the empty rank drawable, so a list of two fills slots 1 and 2 and
         * empties slot 3; a null list counts as empty.
         */
        fun setData(json: RankItemJson, top: Boolean) {
            if (top) {
                itemView.findViewById<ImageView>(R.id.wiv_rank_bg_1).glideLoad(json.icon)
                itemView.findViewById<TextView>(R.id.tv_rank_name_1).text = json.rank_name
                if ((json.avatar_list?.size ?: 0) == 0) {
                    itemView.findViewById<AvatarView>(R.id.avatar_view_top_1).setAvatar(R.drawable.ic_habi_rank_empty)
                    itemView.findViewById<AvatarView>(R.id.avatar_view_top_2).setAvatar(R.drawable.ic_habi_rank_empty)
                    itemView.findViewById<AvatarView>(R.id.avatar_view_top_3).setAvatar(R.drawable.ic_habi_rank_empty)
                } else if ((json.avatar_list?.size ?: 0) == 1) {
                    itemView.findViewById<AvatarView>(R.id.avatar_view_top_1).setAvatar(json.avatar_list?.get(0))
                    itemView.findViewById<AvatarView>(R.id.avatar_view_top_2).setAvatar(R.drawable.ic_habi_rank_empty)
                    itemView.findViewById<AvatarView>(R.id.avatar_view_top_3).setAvatar(R.drawable.ic_habi_rank_empty)
                } else if ((json.avatar_list?.size ?: 0) == 2) {
                    itemView.findViewById<AvatarView>(R.id.avatar_view_top_1).setAvatar(json.avatar_list?.get(0))
                    itemView.findViewById<AvatarView>(R.id.avatar_view_top_2).setAvatar(json.avatar_list?.get(1))
                    itemView.findViewById<AvatarView>(R.id.avatar_view_top_3).setAvatar(R.drawable.ic_habi_rank_empty)
                } else if ((json.avatar_list?.size ?: 0 >= 3)) {
                    itemView.findViewById<AvatarView>(R.id.avatar_view_top_1).setAvatar(json.avatar_list?.get(0))
                    itemView.findViewById<AvatarView>(R.id.avatar_view_top_2).setAvatar(json.avatar_list?.get(1))
                    itemView.findViewById<AvatarView>(R.id.avatar_view_top_3).setAvatar(json.avatar_list?.get(2))
                }
            } else {
                itemView.findViewById<ImageView>(R.id.wiv_rank_bg_2).glideLoad(json.icon)
                itemView.findViewById<TextView>(R.id.tv_rank_name_2).text = json.rank_name
                if ((json.avatar_list?.size ?: 0) == 0) {
                    itemView.findViewById<AvatarView>(R.id.avatar_view_bottom_1).setAvatar(R.drawable.ic_habi_rank_empty)
                    itemView.findViewById<AvatarView>(R.id.avatar_view_bottom_2).setAvatar(R.drawable.ic_habi_rank_empty)
                    itemView.findViewById<AvatarView>(R.id.avatar_view_bottom_3).setAvatar(R.drawable.ic_habi_rank_empty)
                } else if ((json.avatar_list?.size ?: 0) == 1) {
                    itemView.findViewById<AvatarView>(R.id.avatar_view_bottom_1).setAvatar(json.avatar_list?.get(0))
                    itemView.findViewById<AvatarView>(R.id.avatar_view_bottom_2).setAvatar(R.drawable.ic_habi_rank_empty)
                    itemView.findViewById<AvatarView>(R.id.avatar_view_bottom_3).setAvatar(R.drawable.ic_habi_rank_empty)
                } else if ((json.avatar_list?.size ?: 0) == 2) {
                    itemView.findViewById<AvatarView>(R.id.avatar_view_bottom_1).setAvatar(json.avatar_list?.get(0))
                    itemView.findViewById<AvatarView>(R.id.avatar_view_bottom_2).setAvatar(json.avatar_list?.get(1))
                    itemView.findViewById<AvatarView>(R.id.avatar_view_bottom_3).setAvatar(R.drawable.ic_habi_rank_empty)
                } else if ((json.avatar_list?.size ?: 0 >= 3)) {
                    itemView.findViewById<AvatarView>(R.id.avatar_view_bottom_1).setAvatar(json.avatar_list?.get(0))
                    itemView.findViewById<AvatarView>(R.id.avatar_view_bottom_2).setAvatar(json.avatar_list?.get(1))
                    itemView.findViewById<AvatarView>(R.id.avatar_view_bottom_3).setAvatar(json.avatar_list?.get(2))
                }
            }
        }

        /**
         * Detaching stops the timer and animations; the loop starts again only when bind runs
         * again.
         */
        override fun onViewDetachedFromWindow() {
            super.onViewDetachedFromWindow()
            release()
        }

        /**
         * Cancels the pending run and all animators; counters and view references are left as they
         * are until bind resets them.
         */
        fun release() {
            itemView.removeCallbacks(runnable)
            animTranTopY?.cancel()
            animTranBottomY?.cancel()
            animAlphaIn?.cancel()
            animAlphaOut?.cancel()
            animTranTopY = null
            animTranBottomY = null
            animAlphaIn = null
            animAlphaOut = null
        }

    }

    /**
     * Shows a promotional banner carousel whose items come from ext as a LiveBannerJson list.
     */
    inner class BannerListHolder(view: View) : BaseViewHolder<RoomJson>(view) {
        var mItem: RoomJson? = null

        @Suppress("UNCHECKED_CAST")
        override fun bind(item: RoomJson?, position: Int) {
            mItem = item
            itemView.run {
                // The adapter is created only on the first bind of this view, from
                // HiyaBase.getHomeBannerAdapter with an empty list and with a circle indicator; if
                // that factory is null, null is passed to setAdapter.
                if (findViewById<Banner<LiveBannerJson, BannerAdapter<LiveBannerJson, RecyclerView.ViewHolder>>>(R.id.banner_list).adapter == null) {
                    findViewById<Banner<LiveBannerJson, BannerAdapter<LiveBannerJson, RecyclerView.ViewHolder>>>(R.id.banner_list).setAdapter(HiyaBase.getHomeBannerAdapter?.invoke(arrayListOf()))
                    findViewById<Banner<LiveBannerJson, BannerAdapter<LiveBannerJson, RecyclerView.ViewHolder>>>(R.id.banner_list).setIndicator(CircleIndicator(itemView.context))
                }
                (mItem?.ext as? ArrayList<LiveBannerJson>)?.apply {
                    // Banners are replaced only when ext is a non-empty list; an empty or missing
                    // list leaves whatever an earlier bind set.
                    if (this.isNotEmpty()) {
                        findViewById<Banner<LiveBannerJson, BannerAdapter<LiveBannerJson, RecyclerView.ViewHolder>>>(R.id.banner_list).setDatas(this)
                    }
                }
            }
        }

    }

    /**
     * Shows a carousel of game broadcasts from ext, using a BroadcastBannerAdapter created on the
     * first bind of this view.
     */
    inner class BroadCastHolder(val view: View) : BaseViewHolder<RoomJson>(view) {
        var mItem: RoomJson? = null
        var data: ArrayList<GameBroadcastJson>? = null

        @Suppress("UNCHECKED_CAST")
        override fun bind(item: RoomJson?, position: Int) {
            mItem = item
            itemView.run {
                if (findViewById<Banner<GameBroadcastJson, BroadcastBannerAdapter>>(R.id.banner_list).adapter == null) {
                    findViewById<Banner<GameBroadcastJson, BroadcastBannerAdapter>>(R.id.banner_list).setAdapter(BroadcastBannerAdapter(arrayListOf()))
                }
                data = item?.ext as? ArrayList<GameBroadcastJson>
                // The carousel data is replaced only when the list is non-empty, so an empty or
                // missing ext keeps the earlier broadcasts on screen even though the data field
                // now holds the new value.
                if (data != null && data?.isNotEmpty() == true) {
                    findViewById<Banner<GameBroadcastJson, BroadcastBannerAdapter>>(R.id.banner_list).setDatas(data)
                }
            }

        }
    }
}
