/*
 * Adapts a list of RoomJson entries for the home room feed, choosing one of four row layouts from
 * each entry's style value: a banner carousel, a broadcast-topic card, a room card showing
 * listeners' avatars, or the default room card. onCreateAdapterViewHolder and getViewType agree on
 * the style constants in the companion object, and each inner holder reads the adapter's mContext,
 * from and inRoom. Holders find their views once, attach their click listener once in init, and
 * then rebind recycled views on every bind call. The click listeners read the item and position
 * saved by the last bind. They log an analytics event and open the room through HiyaBase.
 */
package com.global.base.home

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.RoomEventInstance
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.setTextColorRes
import com.global.base.ext.thanZero
import com.global.base.json.live.BroadCastTopicItemJson
import com.global.base.json.live.LiveBannerJson
import com.global.base.json.live.RoomJson
import com.global.base.json.live.RoomTypesAssetsItem
import com.global.base.json.live.ThemeAssets
import com.global.base.utils.ColorUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.TBUtils
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.utils.LiveConfig
import com.global.live.utils.TabData
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletLabelLayout
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarView
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import org.json.JSONArray
import org.json.JSONObject
import org.libpag.PAGFile

/**
 * Extends HeaderAdapter, which owns mDataList and mContext. onBindAdapterViewHolder indexes
 * mDataList with the position it is given, so that position must already be within mDataList.
 */
class RoomStaggeredAdapter(
    context: Context, var kind_id: Int? = null,
) : HeaderAdapter<RoomJson>(context) {

    /**
     * Source label sent as "from" in click analytics and passed to HiyaBase.openRoomUtilsOpenRoom.
     * RoomHolder also stores it in RoomEventInstance.event_tab_type. Owners can reassign it per
     * tab.
     */
    var from = "live_page"
    /**
     * Optional callback handed to HiyaBase.openRoomUtilsOpenRoom, but only by RoomHolder clicks.
     * RoomUserHolder and RoomBroadCastHolder clicks do not pass it.
     */
    var inRoom: (() -> Unit)? = null
    /**
     * Binds through the holder's own bind, handing it the entry and its position. Each holder
     * keeps that position for its click listener.
     */
    override fun onBindAdapterViewHolder(holder: BaseViewHolder<RoomJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    /**
     * Maps each view type from getViewType to a layout and holder class. Any type other than the
     * three style constants falls to RoomHolder with the staggered room card layout. That includes
     * whatever super.getViewType returns.
     */
    override fun onCreateAdapterViewHolder(
        parent: ViewGroup, viewType: Int
    ): BaseViewHolder<RoomJson> {
        return when (viewType) {
            BANNER_TYPE -> BannerHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_room_banner, parent, false)
            )
            BROADCAST_TYPE -> RoomBroadCastHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_home_broadcast, parent, false)
            )
            ROOM_USER_TYPE -> RoomUserHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_home_room_user, parent, false)
            )
            else -> RoomHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_room_staggered, parent, false)
            )
        }
    }

    /**
     * Picks the row type from RoomJson.style. For example, style 1002 yields ROOM_USER_TYPE and a
     * RoomUserHolder, while style null or 5 falls through to the base adapter's type.
     */
    override fun getViewType(position: Int): Int {
        val obj = mDataList[position]
        if (obj.style != null && obj.style == BANNER_TYPE) {
            return BANNER_TYPE
        } else if (obj.style != null && obj.style == ROOM_USER_TYPE) {
            return ROOM_USER_TYPE
        } else if (obj.style != null && obj.style == BROADCAST_TYPE) {
            return BROADCAST_TYPE
        }
        // Entries without a recognised style use the base adapter's type, which
        // onCreateAdapterViewHolder sends to the default RoomHolder branch.
        return super.getViewType(position)
    }

    /**
     * Banner row whose content comes from LiveConfig's global banner list, not from the bound
     * RoomJson. The item is only stored in mItem.
     */
    inner class BannerHolder(view: View) : BaseViewHolder<RoomJson>(view) {
        val bannerView: Banner<LiveBannerJson, BannerAdapter<LiveBannerJson, RecyclerView.ViewHolder>>
        var mItem: RoomJson? = null

        /**
         * Last list given to the banner, kept so a rebind with the same banners skips setDatas.
         */
        var curBanner: ArrayList<LiveBannerJson>? = null
        /**
         * Rebuilds a fresh LiveBannerJson list from LiveConfig banners on every bind. It then
         * compares that list with curBanner before touching the banner view, so scrolling the row
         * back into view does not reset the carousel.
         */
        override fun bind(item: RoomJson?, position: Int) {
            mItem = item
            val listBanner: ArrayList<LiveBannerJson> = arrayListOf()
            // A null banners list in LiveConfig gives an empty listBanner, which takes the empty
            // branch below.
            LiveConfig.getLiveConfig().banners?.forEach {
                listBanner.add(LiveBannerJson(it.id, it.cover, it.cover_v2, it.frame,it.link,it.webview))
            }
            // In game builds each banner's cover is replaced by cover_v2. This happens before the
            // comparison, so curBanner holds the swapped covers too.
            if (HiyaBase.isGame) {
                listBanner.forEach {
                    it.cover = it.cover_v2
                }
            }
            // Counts as unchanged only if the sizes match and curBanner contains every new
            // element, tested with containsAll. With curBanner null the size test compares null to
            // a number and fails, so the method never returns here on a first bind.
            if (curBanner?.size == listBanner.size && curBanner?.containsAll(listBanner) == true) {
                return
            }
            // Only a non-empty list is pushed to the banner and remembered.
            if (listBanner.isNotEmpty()) {
                bannerView.setDatas(listBanner)
                curBanner = listBanner
            } else {
                // An empty config list clears curBanner, so the next non-empty list always fails
                // the sameness check and is applied.
                curBanner = null
            }
        }

        /**
         * The adapter comes from the HiyaBase.getHomeBannerAdapter factory, called with an empty
         * list. If the factory is null, setAdapter receives null. Data arrives later through
         * setDatas in bind.
         */
        init {
            bannerView = view.findViewById(R.id.banner)
            bannerView.setAdapter(HiyaBase.getHomeBannerAdapter?.invoke(arrayListOf()))
            bannerView.setIndicator(CircleIndicator(mContext))
        }

    }

    /**
     * Default room card. Its content depends on the room's theme assets and type: party, 2P, sing,
     * game, coffee or store, with an extra status badge for PK, turntable or rocket.
     */
    inner class RoomHolder(view: View) : BaseViewHolder<RoomJson>(view) {
        /**
         * Adapter position saved by bind. The click listener, attached once in init, reads it for
         * analytics and for RoomEventInstance.event_position.
         */
        var index = 0
        val wiv_cover: WebImageView
        var tv_count: TextView
        var wiv_region: WebImageView
        var ll_room_type: ConstraintLayout
        var fl_room_type: FilletLabelLayout
        var iv_room_type: WebImageView
        var tv_room_type: TextView
        val tv_title: TextView
        var iv_rocket_status: ImageView
        var iv_rocket_status_new: ImageView
        var ll_text: View
        var iv_text_img: ImageView
        var tv_text: TextView
        var ll_game_status: View
        var tv_game_status: TextView
        var bg_party: View

        // 2P
        var bg_2P: View
        var ll_2P_mic: View
        var wiv_mic_1: AvatarView
        var fl_gender_1: View
        var iv_gender_1: ImageView
        var wiv_mic_2: AvatarView
        var fl_gender_2: View
        var iv_gender_2: ImageView
        var fl_empty: View
        var ll_item_bottom: View
        var wiv_cover_ext: ImageView
        var iv_bottom: ImageView
        var fl_new_welcome: View

        /**
         * Room bound most recently. The click listener, setRockStatus and set2PMic read it instead
         * of taking a parameter, so bind must set it before calling them.
         */
        var mItem: RoomJson? = null
        /**
         * Resets every view that setThemeTag may change and only then applies the item. Recycled
         * holders would otherwise keep a previous room's 2P, game or text views visible.
         */
        override fun bind(item: RoomJson?, position: Int) {
            index = position
            mItem = item

            // Status icons use INVISIBLE, not GONE, so their space in the layout is kept while
            // hidden.
            iv_rocket_status.visibility = View.INVISIBLE
            iv_rocket_status_new.visibility = View.INVISIBLE
            ll_text.visibility = View.GONE
            ll_game_status.visibility = View.GONE
            bg_party.visibility = View.VISIBLE
            bg_2P.visibility = View.GONE
            ll_2P_mic.visibility = View.GONE
            wiv_region.visibility = View.VISIBLE
            // The light item background and title colour are applied only when dark_mode_ab is 1.
            // No other value sets them here.
            if (TabData.dark_mode_ab == 1) {
                ll_item_bottom.setBackgroundResource(R.drawable.bg_home_room_item_light)
                tv_title.setTextColor(mContext.resources.getColor(R.color.CT_1))
            }
            // This is a plain let on a nullable, so the block also runs when item is null. In that
            // case it loads the member avatar URL, which is also null.
            item?.cover.let {
                if (!it.isNullOrEmpty()) {
                    wiv_cover.setImageURI(it)
                } else {
                    wiv_cover.setImageURI(item?.member?.avatar_urls?.lowResolution)
                }
            }

            // Theme assets are looked up by the room's theme_type. When none are found,
            // setThemeTag is skipped, and with it the type-specific text, game status and status
            // badges, which stay in their reset state.
            val themeAssets = HiyaBase.getRoomThemeTypeAssets(item?.theme_type)
            if (themeAssets != null) {
                setThemeTag(themeAssets, item)
            }

            // The welcome tag replaces the room-type tag. This check runs after setThemeTag, so it
            // overrides the VISIBLE that setThemeTag gave ll_room_type.
            if (mItem?.show_welcome_tag == true) {
                fl_new_welcome.visibility = View.VISIBLE
                ll_room_type.visibility = View.GONE
            } else {
                fl_new_welcome.visibility = View.GONE
                // Without a welcome tag, the type tag shows exactly when theme assets exist.
                ll_room_type.visibility = if (themeAssets != null) View.VISIBLE else View.GONE
            }
            // The optional cover frame overlay and bottom frame background are loaded as WebP
            // through GlideLoader. An empty or null URL hides each one.
            item?.cover_frame_1.let {
                if (!it.isNullOrEmpty()) {
                    wiv_cover_ext.visibility = View.VISIBLE
                    GlideLoader.loadWebP(wiv_cover_ext, it)
                } else wiv_cover_ext.visibility = View.GONE
            }
            item?.cover_frame_bg.let {
                if (!it.isNullOrEmpty()) {
                    iv_bottom.visibility = View.VISIBLE
                    GlideLoader.loadWebP(iv_bottom, it)

                } else iv_bottom.visibility = View.GONE
            }
            // The region flag loads from flag.url. Coffee and store rooms later hide it in
            // setThemeTag.
            wiv_region.setImageURI(item?.flag?.url)

            // Only live_on equal to 0 shows the room-off text. Any other value, including null,
            // shows member_cnt formatted by TBUtils.getNumStyle, with null counted as 0.
            if (item?.live_on == 0) {
                tv_count.text = mContext.resources.getString(R.string.room_off)
            } else {
                tv_count.text = TBUtils.getNumStyle(item?.member_cnt ?: 0L)
            }
            tv_title.text = item?.title
        }

        /**
         * Fills the type tag from the theme's gradient colours, title and icon, then fills the
         * type-specific area. For TYPE_GAME that is the game status. For TYPE_2P it is the host
         * name plus the two mic seats. For TYPE_SING it is the song text plus a PK or status
         * badge. Any other type gets the status badge plus either the room description or the
         * free-seat count.
         */
        private fun setThemeTag(themeAssets: ThemeAssets, item: RoomJson?) {
            ll_room_type.visibility = View.VISIBLE
            // The label background is drawn as a two-colour gradient from feed_start_color to
            // feed_end_color, each parsed by ColorUtils.parseColor.
            fl_room_type.filletViewModel.setColors(
                intArrayOf(
                    ColorUtils.parseColor(themeAssets.feed_start_color),
                    ColorUtils.parseColor(themeAssets.feed_end_color)
                )
            )
            // A null feed_title shows an empty label rather than stale text from a recycled row.
            tv_room_type.text = themeAssets.feed_title ?: ""
            iv_room_type.setImageURI(themeAssets.feed_icon)

            // With item null, no type branch matches, so the else branch runs and shows the seat
            // text.
            when (item?.type) {
                HiyaBase.TYPE_GAME -> {
                    //Ludo
                    ll_game_status.visibility = View.VISIBLE
                    // ludo_info.status 1 shows Playing. Every other value, including a missing
                    // ludo_info, shows Waiting.
                    val status = item.ludo_info?.status
                    if (status == 1) {
                        tv_game_status.text = mContext.resources.getString(R.string.Playing)
                    } else tv_game_status.text = mContext.resources.getString(R.string.Waiting)

                }
                // 2P rooms swap the party background for the 2P background, show the host's name
                // with no leading icon, and fill the two mic seats.
                HiyaBase.TYPE_2P -> {
                    // 2P
                    ll_text.visibility = View.VISIBLE
                    tv_text.text = item.member?.name
                    iv_text_img.visibility = View.GONE
                    bg_party.visibility = View.GONE
                    bg_2P.visibility = View.VISIBLE
                    ll_2P_mic.visibility = View.VISIBLE
                    set2PMic()
                }
                // A sing room with song_in_room_pk_status 1 shows the song-PK icon in
                // iv_rocket_status_new and hides iv_rocket_status. Otherwise the shared badge
                // rules in setRockStatus apply.
                HiyaBase.TYPE_SING -> {
                    // 唱歌
                    if (mItem?.song_in_room_pk_status == 1) {
                        iv_rocket_status_new.visibility = View.VISIBLE
                        iv_rocket_status_new.setImageResource(R.drawable.ic_song_pk)
                        iv_rocket_status.visibility = View.INVISIBLE
                    } else {
                        setRockStatus()
                    }
                    ll_text.visibility = View.VISIBLE
                    // When isNNNEmpty accepts song_name, the song name is shown. Otherwise the
                    // come_to_sing string is shown.
                    if (isNNNEmpty(item.song_name)) {
                        tv_text.text = item.song_name
                    } else tv_text.text = mContext.resources.getString(R.string.come_to_sing)

                    iv_text_img.visibility = View.VISIBLE
                    iv_text_img.setImageResource(R.drawable.ic_home_text_sing)
                }
                else -> {
                    setRockStatus()
                    // Coffee and store rooms show room_desc without an icon and hide the region
                    // flag using INVISIBLE.
                    if (item?.type == HiyaBase.TYPE_COFF || item?.type == HiyaBase.TYPE_STORE) {
                        ll_text.visibility = View.VISIBLE
                        iv_text_img.visibility = View.GONE
                        tv_text.text = item.room_desc
                        wiv_region.visibility = View.INVISIBLE
                    } else {
                        ll_text.visibility = View.VISIBLE
                        // When thanZero passes for empty_mic_count, the n_seat string is formatted
                        // with the count as text. For example, a count of 3 fills the placeholder
                        // with "3". Otherwise the no-seats string is used.
                        if (thanZero(item?.empty_mic_count)) {
                            tv_text.text = mContext.resources.getString(
                                R.string.n_seat, item?.empty_mic_count.toString()
                            )
                        } else tv_text.text =
                            mContext.resources.getString(R.string.There_are_null_seats_left)
                        iv_text_img.visibility = View.VISIBLE
                        iv_text_img.setImageResource(R.drawable.ic_home_text_party)
                    }

                }
            }
        }

        private fun setSimpleTag(assetsItem: RoomTypesAssetsItem?, item: RoomJson?) {
            if (assetsItem != null) {
                ll_room_type.visibility = View.VISIBLE
                fl_room_type.filletViewModel.setColors(
                    intArrayOf(
                        ColorUtils.parseColor(assetsItem.feed_start_color),
                        ColorUtils.parseColor(assetsItem.feed_end_color)
                    )
                )
                tv_room_type.text = assetsItem.feed_title ?: ""

                val currency = item?.feed_game_info?.currency
                if (item?.type == HiyaBase.TYPE_GAME && currency != null && currency in 0..1) {
                    if (currency == CURRENCY_CHIPS) {
                        iv_room_type.setImageResource(R.drawable.ic_game_chips)
                    } else iv_room_type.setImageResource(R.drawable.ic_game_coins)
                } else {
                    iv_room_type.setImageURI(assetsItem.feed_icon)
                }

                when (item?.type) {
                    HiyaBase.TYPE_GAME -> {
                        //Ludo
                        ll_game_status.visibility = View.VISIBLE
                        val status = item.ludo_info?.status
                        if (status == 1) {
                            tv_game_status.text = mContext.resources.getString(R.string.Playing)
                        } else tv_game_status.text = mContext.resources.getString(R.string.Waiting)

                    }
                    HiyaBase.TYPE_2P -> {
                        // 2P
                        ll_text.visibility = View.VISIBLE
                        tv_text.text = item.member?.name
                        iv_text_img.visibility = View.GONE
                        bg_party.visibility = View.GONE
                        bg_2P.visibility = View.VISIBLE
                        ll_2P_mic.visibility = View.VISIBLE
                        set2PMic()
                    }
                    HiyaBase.TYPE_SING -> {
                        // 唱歌
                        if (mItem?.song_in_room_pk_status == 1) {
                            iv_rocket_status_new.visibility = View.VISIBLE
                            iv_rocket_status_new.setImageResource(R.drawable.ic_song_pk)
                            iv_rocket_status.visibility = View.INVISIBLE
                        } else {
                            setRockStatus()
                        }
                        ll_text.visibility = View.VISIBLE
                        if (isNNNEmpty(item.song_name)) {
                            tv_text.text = item.song_name
                        } else tv_text.text = mContext.resources.getString(R.string.come_to_sing)

                        iv_text_img.visibility = View.VISIBLE
                        iv_text_img.setImageResource(R.drawable.ic_home_text_sing)
                    }
                    else -> {
                        setRockStatus()
                        if (item?.type == HiyaBase.TYPE_COFF || item?.type == HiyaBase.TYPE_STORE) {
                            ll_text.visibility = View.VISIBLE
                            iv_text_img.visibility = View.GONE
                            tv_text.text = item.room_desc
                            wiv_region.visibility = View.INVISIBLE
                        } else {
                            ll_text.visibility = View.VISIBLE
                            if (thanZero(item?.empty_mic_count)) {
                                tv_text.text = mContext.resources.getString(
                                    R.string.n_seat, item?.empty_mic_count.toString()
                                )
                            } else tv_text.text =
                                mContext.resources.getString(R.string.There_are_null_seats_left)
                            iv_text_img.visibility = View.VISIBLE
                            iv_text_img.setImageResource(R.drawable.ic_home_text_party)
                        }

                    }
                }
            } else ll_room_type.visibility = View.GONE
        }

        /**
         * Fills the two 2P seats. Seat one is always the room's member. Seat two is the member of
         * the first mic_list entry, or an empty placeholder when isNNNEmpty rejects mic_list.
         */
        private fun set2PMic() {
            wiv_mic_1.setAvatar(mItem?.member)
            fl_gender_1.visibility = View.VISIBLE
            // Gender 1 shows the girl icon and 2 the boy icon. Any other value hides the badge
            // frame but keeps its space. fl_gender_1 is made visible first so a recycled hidden
            // badge returns.
            val g1 = mItem?.member?.gender
            when (g1) {
                1 -> iv_gender_1.setImageResource(R.drawable.ic_live_girl)
                2 -> iv_gender_1.setImageResource(R.drawable.ic_live_boy)
                else -> fl_gender_1.visibility = View.INVISIBLE
            }

            fl_gender_2.visibility = View.VISIBLE
            // fl_gender_2 is reset to VISIBLE before the branch. Each outcome below then hides it
            // again where needed.
            val list = mItem?.mic_list
            if (isNNNEmpty(list)) {
                fl_empty.visibility = View.GONE
                wiv_mic_2.visibility = View.VISIBLE

                // Only index 0 of mic_list is read, so any further entries are not shown.
                val mic = list?.get(0)?.member
                wiv_mic_2.setAvatar(mic)
                val g2 = mic?.gender
                when (g2) {
                    1 -> iv_gender_2.setImageResource(R.drawable.ic_live_girl)
                    2 -> iv_gender_2.setImageResource(R.drawable.ic_live_boy)
                    else -> fl_gender_2.visibility = View.INVISIBLE
                }

            } else {
                fl_empty.visibility = View.VISIBLE
                wiv_mic_2.visibility = View.GONE
                fl_gender_2.visibility = View.INVISIBLE
            }

        }

        /**
         * Chooses one badge for iv_rocket_status. The later checks overwrite the earlier image, so
         * the order of precedence is rocket_status 1 to 3, then pk_info.status, then
         * turntable_status, then pk_status. Each else-branch hides the icon only if no earlier
         * flag has shown it. For example, pk_status 1 with turntable_status 1 ends with the
         * turntable icon visible.
         */
        private fun setRockStatus() {
            if (mItem?.pk_status == 1) {
                iv_rocket_status.visibility = View.VISIBLE
                iv_rocket_status.setImageResource(R.drawable.ic_pk_room_list)
            } else iv_rocket_status.visibility = View.INVISIBLE

            if (mItem?.turntable_status == 1) {
                iv_rocket_status.visibility = View.VISIBLE
                iv_rocket_status.setImageResource(R.drawable.ic_turntable_list)
            } else if (mItem?.pk_status != 1) iv_rocket_status.visibility = View.INVISIBLE

            // An active pk_info replaces any PK-list or turntable image set above.
            if (mItem?.pk_info?.status == 1) {
                iv_rocket_status.visibility = View.VISIBLE
                iv_rocket_status.setImageResource(R.drawable.ic_pk_list)
            } else if (mItem?.pk_status != 1 && mItem?.turntable_status != 1) iv_rocket_status.visibility = View.INVISIBLE

            // Rocket levels 1, 2 and 3 each have their own icon and override every earlier badge.
            when (mItem?.rocket_status) {
                1 -> {
                    iv_rocket_status.visibility = View.VISIBLE
                    iv_rocket_status.setImageResource(R.drawable.ic_room_list_rocket1)
                }
                2 -> {
                    iv_rocket_status.visibility = View.VISIBLE
                    iv_rocket_status.setImageResource(R.drawable.ic_room_list_rocket2)
                }
                3 -> {
                    iv_rocket_status.visibility = View.VISIBLE
                    iv_rocket_status.setImageResource(R.drawable.ic_room_list_rocket3)
                }
                else -> {
                    // With no rocket, the icon is hidden only when none of the three earlier flags
                    // is active, so a badge set above is kept.
                    if (mItem?.pk_status != 1 && mItem?.turntable_status != 1 && mItem?.pk_info?.status != 1) {
                        iv_rocket_status.visibility = View.INVISIBLE
                    }
                }
            }
        }


        init {
            wiv_cover = view.findViewById(R.id.wiv_cover)
            tv_count = view.findViewById(R.id.tv_count)
            wiv_region = view.findViewById(R.id.wiv_region)
            ll_room_type = view.findViewById(R.id.ll_room_type)
            fl_room_type = view.findViewById(R.id.fl_room_type)
            iv_room_type = view.findViewById(R.id.iv_room_type)
            tv_room_type = view.findViewById(R.id.tv_room_type)
            tv_title = view.findViewById(R.id.tv_title)

            iv_rocket_status = view.findViewById(R.id.iv_rocket_status)
            iv_rocket_status_new = view.findViewById(R.id.iv_rocket_status_new)
            ll_text = view.findViewById(R.id.ll_text)
            iv_text_img = view.findViewById(R.id.iv_text_img)
            tv_text = view.findViewById(R.id.tv_text)
            ll_game_status = view.findViewById(R.id.ll_game_status)
            tv_game_status = view.findViewById(R.id.tv_game_status)
            bg_party = view.findViewById(R.id.bg_party)

            bg_2P = view.findViewById(R.id.bg_2P)
            ll_2P_mic = view.findViewById(R.id.ll_2P_mic)
            wiv_mic_1 = view.findViewById(R.id.wiv_mic_1)
            fl_gender_1 = view.findViewById(R.id.fl_gender_1)
            iv_gender_1 = view.findViewById(R.id.iv_gender_1)
            wiv_mic_2 = view.findViewById(R.id.wiv_mic_2)
            fl_gender_2 = view.findViewById(R.id.fl_gender_2)
            iv_gender_2 = view.findViewById(R.id.iv_gender_2)
            fl_empty = view.findViewById(R.id.fl_empty)
            ll_item_bottom = view.findViewById(R.id.ll_item_bottom)
            wiv_cover_ext = view.findViewById(R.id.wiv_cover_ext)
            iv_bottom = view.findViewById(R.id.iv_bottom)
            fl_new_welcome = view.findViewById(R.id.fl_new_welcome)

            // Attached once per holder. It reads mItem and index at click time, so it acts on the
            // room bound last.
            itemView.setOnClickListener {
                RoomEventInstance.getInstance().event_tab_type = from
                // The tab label and position are stored in the RoomEventInstance singleton before
                // the room opens, for use by later room events.
                RoomEventInstance.getInstance().event_position = index
                val params = HashMap<String, Any?>()
                params["room_id"] = mItem?.room_id
                params["room_type"] = mItem?.type
                params["position"] = index
                params["from"] = from
                params["user_count"] = mItem?.member_cnt

                liveEvent(mContext, "click", "room_item_homepage", params)

                // extra always carries the position. Selected country kind_ids are added only when
                // TabData.select_country has at least one entry, and they are stored in
                // RoomEventInstance as well.
                val extra = JSONObject()
                extra.put("position", index)

                val array = JSONArray()
                TabData.select_country?.forEach {
                    array.put(it.kind_id)
                }

                if (array.length() > 0) {
                    extra.put("country_ids", array)
                    RoomEventInstance.getInstance().event_country_ids = array
                }

                // A missing room_id is passed as 0L. The item and the adapter's inRoom callback go
                // along to the room opener.
                HiyaBase.openRoomUtilsOpenRoom(
                    itemView.context, mItem?.room_id ?: 0L, from, extra, mItem,inRoom
                )
            }

        }
    }

    /**
     * Broadcast card built from the BroadCastTopicItemJson carried in RoomJson.ext. It shows the
     * poster's avatar, description, gender, up to two impression tags, an explain line or welcome
     * tag, and an optional topic label.
     */
    inner class RoomBroadCastHolder(view: View) : BaseViewHolder<RoomJson>(view) {
        /**
         * The broadcast entry from the last bind with a matching ext. The click and debug
         * listeners read it.
         */
        var mItem: BroadCastTopicItemJson? = null
        val wiv_broad_cast_bg: WebImageView = view.findViewById(R.id.wiv_broad_cast_bg)
        val avatar_view: AvatarView = view.findViewById(R.id.avatar_view)
        val tv_name: TextView = view.findViewById(R.id.tv_name)
        val iv_gender: ImageView = view.findViewById(R.id.iv_gender)
        val ll_user_tag: LinearLayout = view.findViewById(R.id.ll_user_tag)
        val wiv_topic_bg: WebImageView = view.findViewById(R.id.wiv_topic_bg)
        val iv_room_type: WebImageView = view.findViewById(R.id.iv_room_type)
        val tv_room_type: AutoResizeTextView = view.findViewById(R.id.tv_room_type)
        val ll_room_type: View = view.findViewById(R.id.ll_room_type)

        val ll_explain_icon: View = view.findViewById(R.id.ll_explain_icon)
        val wiv_explain_icon: WebImageView = view.findViewById(R.id.wiv_explain_icon)
        val tv_explain_text: TextView = view.findViewById(R.id.tv_explain_text)

        var fl_new_welcome: View = view.findViewById(R.id.fl_new_welcome)

        /**
         * Only binds when ext is a BroadCastTopicItemJson. Any other ext value leaves the views
         * and mItem as they are.
         */
        override fun bind(item: RoomJson?, position: Int) {
            // The is-check lets the cast below succeed. mItem is then read through safe calls
            // because it is a mutable property.
            if (item?.ext is BroadCastTopicItemJson) {
                mItem = item.ext as BroadCastTopicItemJson
                avatar_view.setAvatar(mItem?.member)
                tv_name.text = mItem?.desc ?: ""

                // When gender_fixed is 1 and the member is not the current user, the gender icon
                // is hidden. Otherwise gender 1 shows the girl icon, 2 the boy icon, and any other
                // value hides it.
                val g1 = mItem?.member?.gender_fixed == 1
                if (g1 && !HiyaBase.isSelf(mItem?.member?.id)) {
                    iv_gender.visibility = View.INVISIBLE
                } else {
                    when (mItem?.member?.gender) {
                        1 -> {
                            iv_gender.visibility = View.VISIBLE
                            iv_gender.setImageResource(R.drawable.ic_girl)
                        }
                        2 -> {
                            iv_gender.visibility = View.VISIBLE
                            iv_gender.setImageResource(R.drawable.ic_boy)
                        }
                        else -> {
                            iv_gender.visibility = View.INVISIBLE
                        }
                    }
                }

                // A welcome tag hides the explain row. Otherwise the explain row shows only when
                // explain_text is non-empty, together with its icon.
                if (mItem?.show_welcome_tag == true) {
                    fl_new_welcome.visibility = View.VISIBLE
                    ll_explain_icon.visibility = View.GONE
                } else {
                    fl_new_welcome.visibility = View.GONE
                    val explain = mItem?.explain_text
                    if (explain != null && explain.isNotEmpty()) {
                        tv_explain_text.text = explain
                        wiv_explain_icon.setImageURI(mItem?.explain_icon)
                        ll_explain_icon.visibility = View.VISIBLE
                    } else
                        ll_explain_icon.visibility = View.GONE
                }

                // dark_mode_ab 0 selects the dark background and light text colours. Every other
                // value selects the light variant, which is the reverse of the check RoomHolder
                // uses.
                if (TabData.dark_mode_ab == 0) {
                    wiv_broad_cast_bg.setImageResource(R.drawable.ic_broadcast_bg_dark)
                    tv_name.setTextColor(mContext.resources.getColor(R.color.CB))
                    tv_explain_text.setTextColorRes(R.color.CT_12)
                } else {
                    wiv_broad_cast_bg.setImageResource(R.drawable.ic_broadcast_bg)
                    tv_name.setTextColor(mContext.resources.getColor(R.color.CT_1))
                    tv_explain_text.setTextColorRes(R.color.CT_3)
                }

                // Keeps the words of the first two impressions only, with null words becoming an
                // empty string.
                val args = arrayListOf<String>()
                mItem?.member?.impressions?.forEachIndexed { index, model ->
                    if (index <= 1) {
                        args.add(model.words ?: "")
                    }
                }

                // Tags are padded with a joined-days tag. One impression gets joined days in
                // front, giving "Joined N days | word". None gives joined days alone. Two get no
                // joined-days tag.
                if (args.size == 1) {
                    args.add(
                        0, mContext.resources.getString(
                            R.string.Joined_days,
                            mItem?.member?.joined_days.toString()
                        )
                    )
                } else if (args.size == 0) {
                    args.add(
                        mContext.resources.getString(
                            R.string.Joined_days,
                            mItem?.member?.joined_days.toString()
                        )
                    )
                }
                // Tag views are rebuilt from scratch on each bind so recycled rows do not pile up
                // old tags.
                ll_user_tag.removeAllViews()
                args.forEachIndexed { index, s ->
                    val tv = TextView(mContext)
                    tv.maxWidth = UIUtils.dpToPx(128f)
                    tv.maxLines = 1
                    tv.ellipsize = TextUtils.TruncateAt.END
                    tv.textSize = 12f
                    tv.gravity = Gravity.CENTER
                    tv.text = s
                    if (TabData.dark_mode_ab == 0) {
                        tv.setTextColor(mContext.resources.getColor(R.color.CT_12))
                    } else {
                        tv.setTextColor(mContext.resources.getColor(R.color.CT_3))
                    }
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    ll_user_tag.addView(tv, params)

                    // A " | " separator goes after every tag except the last. Two tags give "a |
                    // b", and one tag gives no separator.
                    if (index < args.size - 1) {
                        val line = TextView(mContext)
                        line.text = " | "
                        if (TabData.dark_mode_ab == 0) {
                            line.setTextColor(mContext.resources.getColor(R.color.live_white_20))
                        } else {
                            line.setTextColor(mContext.resources.getColor(R.color.CL_3))
                        }
                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        ll_user_tag.addView(line, params)
                    }
                }


                // The topic label shows only when both topic_bg and topic are non-empty. Otherwise
                // it is hidden with INVISIBLE, which keeps its space.
                if (mItem?.topic_bg != null && mItem?.topic_bg!!.isNotEmpty() && mItem?.topic != null && mItem?.topic!!.isNotEmpty()) {
                    wiv_topic_bg.setImageURI(mItem?.topic_bg)
                    tv_room_type.setTextColor(ColorUtils.parseColor(mItem?.topic_text_color))
                    ll_room_type.visibility = View.VISIBLE

                    // resetTextSize is called on the AutoResizeTextView before the new topic text
                    // is assigned.
                    tv_room_type.resetTextSize()
                    tv_room_type.text = mItem?.topic ?: ""
                    iv_room_type.setImageURI(mItem?.img)

                } else ll_room_type.visibility = View.INVISIBLE
            }
        }

        /**
         * Listeners are attached once and read mItem when clicked, so they use the entry from the
         * last matching bind.
         */
        init {


            // Logs the entry's type as is_top, with 0 when it is absent. It then opens the room
            // with join_room_from, falling back to "broadcast". It does not pass the adapter's
            // from label, extra data or inRoom.
            itemView.setOnClickListener {
                val params = HashMap<String, Any?>()
                params["is_top"] = mItem?.type ?: 0
                liveEvent(mContext, "click", "broadcast", params)

                HiyaBase.openRoomUtilsOpenRoom(
                    itemView.context, mItem?.room_id ?: 0L, mItem?.join_room_from ?: "broadcast"
                )
            }
            // In debug builds, tapping the avatar opens a log sheet with the entry's debug data.
            // This casts mContext to Activity, so the adapter must then be created with an
            // Activity context.
            if (HiyaBase.debug) {
                avatar_view.setOnClickListener {
                    if (mItem?.debug != null) {
                        HiyaBase.showLogCenterSheet(
                            mContext as Activity, mItem?.debug, mItem?.desc
                        )
                    }
                }
            }
        }
    }

    /**
     * Room card that shows the room's mode, lock state, a live voice animation and a row of up to
     * five avatars from att_list.
     */
    inner class RoomUserHolder(view: View) : BaseViewHolder<RoomJson>(view) {
        var mItem: RoomJson? = null
        var index = 0
        val wiv_cover: WebImageView = view.findViewById(R.id.wiv_cover)
        var tv_count: TextView = view.findViewById(R.id.tv_count)
        val wiv_region: WebImageView = view.findViewById(R.id.wiv_region)
        /**
         * Assigned in init, unlike the other views, which are found in their initialisers. All are
         * ready before bind runs.
         */
        val tv_title: TextView
        var ll_user_container: LinearLayout = view.findViewById(R.id.ll_user_container)
        val fll_home_date: FilletLinearLayout = view.findViewById(R.id.fll_home_date)
        var tv_in_room: TextView = view.findViewById(R.id.tv_in_room)
        var iv_voice: MyPAGView = view.findViewById(R.id.iv_voice)
        var tv_mode: FilletTextView = view.findViewById(R.id.tv_mode)
        var wiv_cover_ext: ImageView = view.findViewById(R.id.wiv_cover_ext)
        var fl_new_welcome: View = view.findViewById(R.id.fl_new_welcome)

        var ll_user: LinearLayout = view.findViewById(R.id.ll_user)
        var fl_lock: FrameLayout = view.findViewById(R.id.fl_lock)

        /**
         * Saves the item and position for the click listener, then sets each view from the item.
         * Light colours are applied only when dark_mode_ab is 1.
         */
        override fun bind(item: RoomJson?, position: Int) {
            mItem = item
            index = position

            // 暗黑模式
            when (TabData.dark_mode_ab) {
                // Only value 1 changes colours here. Other values leave the layout's defaults, or
                // whatever an earlier bind set.
                1 -> {
                    fll_home_date.filletViewModel.fillColor = Color.WHITE
                    tv_title.setTextColor(mContext.resources.getColor(R.color.CT_1))
                    tv_in_room.setTextColor(mContext.resources.getColor(R.color.CT_3))
                    tv_count.setTextColor(mContext.resources.getColor(R.color.CT_3))
                    tv_mode.setTextColor(mContext.resources.getColor(R.color.CT_3))
                    tv_mode.filletViewModel.setStrokeColor(mContext.resources.getColor(R.color.CG))
                }
            }

            // The lock frame uses INVISIBLE when there is no password, so the card layout does not
            // shift.
            if (item?.has_password == true) {
                fl_lock.visibility = View.VISIBLE
            } else fl_lock.visibility = View.INVISIBLE

            // This card reads cover_frame, while RoomHolder reads cover_frame_1. An empty or null
            // URL hides the overlay.
            item?.cover_frame.let {
                if (!it.isNullOrEmpty()) {
                    wiv_cover_ext.visibility = View.VISIBLE
                    GlideLoader.loadWebP(wiv_cover_ext, it)
                } else wiv_cover_ext.visibility = View.GONE
            }

            // The mode tag is hidden only for public rooms, where mode_id equals COMMON. Modes 1,
            // 2 and 3 map to friend, family and lock text. A null item or an unknown mode shows
            // the public-mode text.
            if (item == null || item.mode_id != COMMON) {
                tv_mode.visibility = View.VISIBLE
                tv_mode.text = when (mItem?.mode_id) {
                    COMMON -> mContext.resources.getString(R.string.publish_mode)
                    HOUSE_CREATOR -> mContext.resources.getString(R.string.friend_mode)
                    FAMILY_ONLY -> mContext.resources.getString(R.string.family_mode)
                    LOCK -> mContext.resources.getString(R.string.lock_mode)
                    else -> mContext.resources.getString(R.string.publish_mode)
                }
            } else tv_mode.visibility = View.GONE

            // A welcome tag hides the mode tag regardless of the branch above, so this check must
            // come after it.
            if (mItem?.show_welcome_tag == true) {
                fl_new_welcome.visibility = View.VISIBLE
                tv_mode.visibility = View.GONE
            } else {
                fl_new_welcome.visibility = View.GONE
            }

            item?.cover.let {
                if (!it.isNullOrEmpty()) {
                    wiv_cover.setImageURI(it)
                } else {
                    wiv_cover.setImageURI(item?.member?.avatar_urls?.lowResolution)
                }
            }

            wiv_region.setImageURI(item?.flag?.url)
            tv_title.text = item?.title

            // Rooms with live_on 0 stop and hide the voice animation. Every other value shows it
            // and shows the formatted member count.
            if (item?.live_on == 0) {
                tv_count.text = mContext.resources.getString(R.string.room_off)
                iv_voice.visibility = View.INVISIBLE
                iv_voice.stop()
            } else {
                iv_voice.visibility = View.VISIBLE
                // The voice PAG asset is loaded from assets on every bind of a live room and set
                // as a new composition.
                val voice =
                    PAGFile.Load(mContext.assets, "anim/live/voice.pag")
                iv_voice.setComposition(voice)
                iv_voice.setRepeatCount(0)
                // Play is posted to the view's message queue, so it runs after the current bind
                // pass instead of inside it.
                iv_voice.post {
                    iv_voice.play()
                }
                tv_count.text = TBUtils.getNumStyle(item?.member_cnt ?: 0L)
            }

            // Avatars are rebuilt each bind. The container is cleared first so that recycled rows
            // hold only this room's avatars.
            ll_user_container.removeAllViews()
            if (isNNNEmpty(mItem?.att_list)) {
                ll_user.visibility = View.VISIBLE
                // Only att_list entries at indices 0 to 4 are drawn, so at most five avatars
                // appear.
                mItem?.att_list?.forEachIndexed { index, attMemberModel ->
                    if (index <= 4) {
                        val fl_item = FrameLayout(mContext)

                        val userView = AvatarView(mContext)

                        // Each avatar is 18dp, centred in a 20dp frame. The frame's background
                        // shows as a 1dp ring around it.
                        val v = UIUtils.dpToPx(18f)
                        val userParams = FrameLayout.LayoutParams(v, v)
                        userParams.gravity = Gravity.CENTER
                        userView.layoutParams = userParams
                        userView.setAvatar(attMemberModel)
                        fl_item.addView(userView)

                        val size = UIUtils.dpToPx(20f)
                        val flParams = LinearLayout.LayoutParams(size, size)
                        // Every frame after the first moves 8dp back over its neighbour. Five
                        // avatars therefore take 20 + 4 × 12 = 68dp.
                        if (index != 0) {
                            flParams.marginStart = -UIUtils.dpToPx(8f)
                        }

                        // The frame background follows dark_mode_ab, with 1 selecting the light
                        // ring.
                        if (TabData.dark_mode_ab == 1) {
                            fl_item.setBackgroundResource(R.drawable.bg_room_user_item_light)
                        } else
                            fl_item.setBackgroundResource(R.drawable.bg_room_user_item)
                        ll_user_container.addView(fl_item, flParams)
                    }
                }
            } else {
                ll_user.visibility = View.GONE
            }
        }

        /**
         * The click listener is set once and reads mItem and index from the last bind.
         */
        init {
            tv_title = view.findViewById(R.id.tv_title)

            // Logs the same room_item_homepage event as RoomHolder, but it does not write
            // RoomEventInstance fields.
            itemView.setOnClickListener {
                val params = HashMap<String, Any?>()
                params["room_id"] = mItem?.room_id
                params["room_type"] = mItem?.type
                params["position"] = index
                params["from"] = from
                params["user_count"] = mItem?.member_cnt

                liveEvent(mContext, "click", "room_item_homepage", params)

                val extra = JSONObject()
                extra.put("position", index)

                val array = JSONArray()
                TabData.select_country?.forEach {
                    array.put(it.kind_id)
                }

                // Country ids are added to extra only when at least one country is selected.
                if (array.length() > 0) {
                    extra.put("country_ids", array)
                }

                // Opens the room without the adapter's inRoom callback. A missing room_id becomes
                // 0L.
                HiyaBase.openRoomUtilsOpenRoom(
                    itemView.context, mItem?.room_id ?: 0L, from, extra, mItem
                )
            }
        }
    }

    /**
     * View-type codes that RoomJson.style is compared with, room mode_id codes for RoomUserHolder,
     * and the chips currency code.
     */
    companion object {
        /**
         * These three codes must match what getViewType compares against and what
         * onCreateAdapterViewHolder switches on.
         */
        private const val BANNER_TYPE = 1000
        private const val ROOM_USER_TYPE = 1002
        private const val BROADCAST_TYPE = 1003

        /**
         * mode_id values are Long, so these constants are Long literals to compare equal in the
         * when branches of RoomUserHolder.
         */
        private const val COMMON = 0L // 公开
        private const val LOCK = 3L // 锁房
        private const val HOUSE_CREATOR = 1L
        private const val FAMILY_ONLY = 2L // 家族
        private const val CURRENCY_CHIPS = 0
    }

}
