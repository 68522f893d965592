/*
 * Shows a mixed list of search results, choosing a room, family or user row layout from each
 * item's type code. Every row holder extends a base holder that shows the section title only at
 * the start of a run of same-typed items, then binds its own payload. Each holder stores its
 * payload in mItem on every bind, and the click listeners registered once in init read it at click
 * time. Room rows open the room, user rows open a profile or the member's live room, and family
 * rows open details or send a join request whose result rewrites the row's join state.
 */
package com.global.base.home.search

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.setTextColorRes
import com.global.base.home.api.BaseLiveApi
import com.global.base.json.account.MemberJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.json.live.RoomJson
import com.global.base.json.live.SearchItemJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.OfficialUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.TBUtils
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.event.CreateFamilyEvent
import com.global.live.widget.LevelTextView
import com.global.live.widget.UserGenderAndVipLayout
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarView
import com.global.live.widget.user.UserGradeTextLayout

import org.json.JSONObject
import org.libpag.PAGFile
import org.greenrobot.eventbus.EventBus

/**
 * 搜索主播适配器
 */
class SearchRoomUserAdapter(context: Context) :
    HeaderAdapter<SearchItemJson>(context) {

    /**
     * Created on first use by a family row's join() and shared by all family holders of this
     * adapter.
     */
    private val baseLiveApi by lazy { BaseLiveApi() }

    override fun onBindAdapterViewHolder(
        holder: BaseViewHolder<SearchItemJson>?,
        position: Int
    ) {
        // position indexes mDataList directly, and the same index is passed on so the base holder
        // can compare with the previous item.
        holder?.bind(mDataList[position], position)
    }

    override fun getViewType(position: Int): Int {
        // The item's own type field is the view type, so every code other than 1 or 2 shares one
        // user layout.
        return mDataList[position].type
    }

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): BaseViewHolder<SearchItemJson> {
        // For example, type 1 gives a room row, 2 a family row, and 0 or 5 both give a user row.
        return when (viewType) {
            1 -> SearchRoomHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_search_room, parent, false)
            )
            2 -> SearchFamilyHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_search_family, parent, false)
            )
            else -> {
                SearchUserHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.item_search_user, parent, false)
                )
            }
        }

    }

    /**
     * Subclasses must call super.bind first so the section title visibility is set before their
     * own binding.
     */
    abstract inner class BaseSearchHolder(itemView: View) :
        BaseViewHolder<SearchItemJson>(itemView) {
        val tv_search_title = itemView.findViewById<View>(R.id.tv_search_title)


        override fun bind(item: SearchItemJson?, position: Int) {
            // Types [1, 1, 2, 3, 3] show titles at positions 0, 2 and 3 and hide them at 1 and 4.
            // A null item always shows the title, and position 0 never reads data[-1].
            if (position != 0 && (item != null && data[position - 1].type == item.type)) {
                //不为第一条并且不是第一条数据类型一致 不显示标题
                tv_search_title.visibility = View.GONE
            } else {
                //为第一条或者数据类型不一致则显示当前标题
                tv_search_title.visibility = View.VISIBLE
            }
        }
    }


    /**
     * 搜索房间ViewHolder实现
     */
    inner class SearchRoomHolder(itemView: View) : BaseSearchHolder(itemView) {
        val cl_search_root = itemView.findViewById<View>(R.id.cl_search_root)
        val wiv_cover: WebImageView = itemView.findViewById(R.id.wiv_cover)
        val tv_user_theme: TextView = itemView.findViewById(R.id.tv_user_theme)
        val tv_title: TextView = itemView.findViewById(R.id.tv_title)
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var iv_gender: ImageView = itemView.findViewById(R.id.iv_gender)
        var tv_count: TextView = itemView.findViewById(R.id.tv_count)
        var iv_voice: MyPAGView = itemView.findViewById(R.id.iv_voice)
        var ll_tag: View = itemView.findViewById(R.id.ll_tag)
        var iv_right_tag: WebImageView = itemView.findViewById(R.id.iv_right_tag)
        var wiv_region: WebImageView = itemView.findViewById(R.id.wiv_region)
        var iv_turntable: ImageView = itemView.findViewById<ImageView>(R.id.iv_turntable)
        var tv_level: LevelTextView = itemView.findViewById(R.id.tv_level)
        var tag_card_view: View = itemView.findViewById(R.id.tag_card_view)
        var iv_lock: View = itemView.findViewById(R.id.iv_lock)
        var wiv_cover_ext: ImageView = itemView.findViewById(R.id.wiv_cover_ext)
        var iv_rocket_status: ImageView = itemView.findViewById(R.id.iv_rocket_status)
        /**
         * Captured once from the inflated layout so a recycled row whose previous item had a
         * custom theme color can return to the layout's look.
         */
        private val defaultTagBackground = ll_tag.background?.constantState
        private val defaultThemeTextColors = tv_user_theme.textColors

        init {
            // The listener reads mItem when clicked, so it always opens the room of the most
            // recent bind, falling back to room id 0.
            cl_search_root?.setOnClickListener {

                val jsonObject = JSONObject()
                // Rows with show_box_icon == 1 pass an extra JSONObject {"type": 2} to the room
                // opener; other rows use the three-argument call.
                if (mItem?.show_box_icon == 1) {
                    jsonObject.put("type", 2)
                    HiyaBase.openRoomUtilsOpenRoom(
                        itemView.context,
                        mItem?.room_id ?: 0,
                        "search_page",
                        jsonObject
                    )
                } else {
                    HiyaBase.openRoomUtilsOpenRoom(
                        itemView.context,
                        mItem?.room_id ?: 0,
                        "search_page"
                    )
                }
            }
        }

        var mItem: RoomJson? = null
        override fun bind(item: SearchItemJson?, position: Int) {
            super.bind(item, position)
            mItem = item?.room_info
            // An empty or missing cover falls back to the owner's low-resolution avatar.
            if (mItem?.cover?.isNotEmpty() == true) {
                wiv_cover.setImageURI(mItem?.cover)
            } else {
                wiv_cover.setImageURI(mItem?.member?.avatar_urls?.lowResolution)
            }

            when {
                // Only the first matching status shows an icon, in this order: red packet, PK
                // info, turntable, scoreboard, box, then pk_status. A room with both
                // red_packet_status 1 and turntable_status 1 shows the red packet icon.
                mItem?.red_packet_status == 1 -> {
                    iv_turntable.visibility = View.VISIBLE
                    iv_turntable.setImageResource(R.drawable.ic_red_packet_list)
                }
                mItem?.pk_info?.status == 1 -> {
                    iv_turntable.visibility = View.VISIBLE
                    iv_turntable.setImageResource(R.drawable.ic_pk_list)
                }
                mItem?.turntable_status == 1 -> {
                    iv_turntable.visibility = View.VISIBLE
                    iv_turntable.setImageResource(R.drawable.ic_turntable_list)
                }
                mItem?.scoreboard_status == 1 -> {
                    iv_turntable.visibility = View.VISIBLE
                    iv_turntable.setImageResource(R.drawable.ic_score_list)
                }
                else -> {
                    if (mItem?.show_box_icon == 1) {
                        iv_turntable.visibility = View.VISIBLE
                        iv_turntable.setImageResource(R.drawable.ic_box_list)
                    } else {
                        if (item?.room_info?.pk_status == 1) {
                            iv_turntable.visibility = View.VISIBLE
                            iv_turntable.setImageResource(R.drawable.ic_pk_room_list)
                        } else {
                            iv_turntable.visibility = View.GONE
                        }
                    }

                }
            }

            // Rocket levels 1 to 3 each get their own icon; null or any other value hides the
            // view.
            when (mItem?.rocket_status) {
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
            // A null theme_list makes the safe call yield null, and null == false is false, so
            // null and empty lists both hide the tag.
            if (mItem?.theme_list?.isNullOrEmpty() == false) {
                //显示主题
                tag_card_view.visibility = View.VISIBLE
                tv_user_theme.text = mItem?.theme_list?.get(0)?.name //展示第一个主题
                if (!TextUtils.isEmpty(mItem?.theme_list?.get(0)?.color)) {
                    // The color string must be one Color.parseColor accepts, such as "#RRGGBB";
                    // otherwise parseColor throws during bind.
                    ll_tag.setBackgroundColor((Color.parseColor(mItem?.theme_list?.get(0)?.color)))
                } else {
                    // newDrawable gives each row its own drawable built from the saved state
                    // instead of sharing one instance.
                    ll_tag.background = defaultTagBackground?.newDrawable()
                }
                if (!TextUtils.isEmpty(mItem?.theme_list?.get(0)?.txt_color)) {
                    tv_user_theme.setTextColor((Color.parseColor(mItem?.theme_list?.get(0)?.txt_color)))
                } else {
                    tv_user_theme.setTextColor(defaultThemeTextColors)
                }
            } else {
                //不显示主题
                tag_card_view.visibility = View.GONE
            }

            if (mItem?.tag_url?.isNotEmpty() == true) {
                iv_right_tag.visibility = View.VISIBLE
                iv_right_tag.setImageURI(mItem?.tag_url)
            } else {
                iv_right_tag.visibility = View.GONE
                iv_right_tag.setImageURI(mItem?.tag_url)
            }
            // A missing level is shown as 0.
            tv_level.setData(mItem?.room_exp?.level ?: 0)
            val url = mItem?.flag?.url
            wiv_region.setImageURI(url)
            tv_title.text = mItem?.title // 房间title

            tv_name.text = mItem?.member?.name

            //显示声音
            if (mItem?.live_on == 0) {
                tv_count.visibility = View.INVISIBLE
                iv_voice.visibility = View.INVISIBLE
                iv_voice.stop()
            } else {
                tv_count.visibility = View.VISIBLE
                iv_voice.visibility = View.VISIBLE
                // The voice animation is loaded from assets again on every bind of a live room.
                val file = PAGFile.Load(itemView.context.assets, "anim/live/voice.pag")
                iv_voice.setComposition(file)
                iv_voice.setRepeatCount(0)
                // play is posted to the view's queue, so it runs after the current bind returns.
                iv_voice.post { iv_voice.play() }
                // The viewer count is formatted by TBUtils.getNumStyle, with 0 when missing.
                tv_count.text = TBUtils.getNumStyle(mItem?.member_cnt ?: 0)
                //观众人数 格式化显示
            }

            // A null has_password hides the lock like false does.
            if (mItem?.has_password == true) {
                iv_lock.visibility = View.VISIBLE
            } else {
                iv_lock.visibility = View.GONE
            }

            //处理cover_frame视图
            if (mItem?.cover_frame?.isNotEmpty() == true) {
                wiv_cover_ext.visibility = View.VISIBLE
                // The frame is loaded as a WebP through GlideLoader, on top of the cover.
                GlideLoader.loadWebP(wiv_cover_ext,mItem?.cover_frame)
            } else {
                wiv_cover_ext.visibility = View.GONE
            }
        }
    }

    /**
     * 搜索主播ViewHolder实现
     */
    inner class SearchUserHolder(itemView: View) :
        BaseSearchHolder(itemView) {
        var ll_search_root = itemView.findViewById<View>(R.id.ll_search_root)
        var avatar_view: AvatarView = itemView.findViewById(R.id.avatar_view)
        var wiv_avatar_ext: WebImageView = itemView.findViewById(R.id.wiv_avatar_ext)
        var tv_name: UserGradeTextLayout = itemView.findViewById(R.id.tv_name)
        var userGenderAndVipLayout: UserGenderAndVipLayout =
            itemView.findViewById(R.id.userGenderAndVipLayout)
        var iv_voice: MyPAGView = itemView.findViewById(R.id.iv_voice)


        var mItem: MemberJson? = null

        init {
            // Opens the profile for mItem's id (0 when missing) with code 7, then finishes the
            // host screen only when mContext is an Activity.
            ll_search_root?.setOnClickListener {
                HiyaBase.UserDetails3ActivityOpen(mContext, mItem?.id ?: 0, 7)
                if (mContext is Activity) {
                    (mContext as Activity).finish()
                }
            }
            // Does nothing unless the member currently has a show_room, whose room_id is then
            // opened.
            iv_voice.setOnClickListener {
                if (mItem?.show_room != null) {
                    HiyaBase.openRoomUtilsOpenRoom(
                        itemView.context,
                        mItem?.show_room?.room_id ?: 0,
                        "search_page"
                    )
                }
            }
        }

        override fun bind(item: SearchItemJson?, position: Int) {
            super.bind(item, position)
            mItem = item?.member
            // With no member, the method returns before any view is touched, so the row keeps what
            // the previous bind set.
            if (mItem == null) {
                return
            }
            avatar_view.setAvatar(mItem)
            tv_name.setNick(
                mItem?.name,
                mItem?.live_privilege?.profile,
                R.color.TC_1
            )
            userGenderAndVipLayout.setOfficial(
                OfficialUtils.isOfficial(mItem?.id)
            )
            userGenderAndVipLayout.setAristocracy(mItem?.aristocracy)
            userGenderAndVipLayout.setRaXunzhangContainer(
                mItem?.live_privilege
            )
            userGenderAndVipLayout.setVipXunzhangContainer(
                mItem?.live_privilege
            )
            userGenderAndVipLayout.setCountry(mItem?.flag)
            // Missing level ids count as 0 and a tie favors wealth: wealth 5 and charm 5 shows
            // wealth, wealth 2 and charm 4 shows charm. The other level is set to null so a
            // recycled row never shows both.
            if (item?.member?.wealth_level?.id ?:0 >= (item?.member?.charm_level?.id?:0)) {
                //展示富豪榜
                userGenderAndVipLayout.setWealthLevel(item?.member?.wealth_level)
                userGenderAndVipLayout.setCharmLevel(null)
            }else {
                //展示魅力榜
                userGenderAndVipLayout.setCharmLevel(item?.member?.charm_level)
                userGenderAndVipLayout.setWealthLevel(null)
            }

            userGenderAndVipLayout.setNewUser(mItem?.is_new_user)
            // Called after every setter above, so all the new values are set before it runs.
            userGenderAndVipLayout.updateView()
            // The live animation is set only when the member has a show_room; INVISIBLE keeps the
            // icon's space in the row.
            if (mItem?.show_room != null) {
                iv_voice.visibility = View.VISIBLE
                iv_voice.setComposition(
                    PAGFile.Load(mContext.assets, "anim/user_live.pag")
                )
                iv_voice.setRepeatCount(0)
            } else {
                iv_voice.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 搜索家族ViewHolder实现
     */
    inner class SearchFamilyHolder(itemView: View) :
        BaseSearchHolder(itemView), View.OnClickListener {
        var ll_search_root = itemView.findViewById<View>(R.id.ll_search_root)
        var wiv_cover: WebImageView = itemView.findViewById(R.id.wiv_cover)
        var tv_family_title: TextView = itemView.findViewById(R.id.tv_family_title)
        var tv_family_join_num: TextView = itemView.findViewById(R.id.tv_family_join_num)
        var tv_show_content: TextView = itemView.findViewById(R.id.tv_show_content)

        var fll_join: FilletLinearLayout = itemView.findViewById(R.id.fll_join)
        var tv_join: TextView = itemView.findViewById(R.id.tv_join)
        var iv_join: ImageView = itemView.findViewById(R.id.iv_join)
        var wiv_family_icon: WebImageView = itemView.findViewById(R.id.wiv_family_icon)
        var mItem: FamilyBaseInfoJson? = null

        init {
            // The row and the join button share onClick, which tells them apart by the clicked
            // view.
            ll_search_root?.setOnClickListener(this)
            fll_join.setOnClickListener(this)
        }

        override fun bind(item: SearchItemJson?, position: Int) {
            super.bind(item, position)
            mItem = item?.family
            if (mItem == null) {
                return
            }
            wiv_cover.setImageURI(mItem?.cover?.lowResolution)
            tv_family_title.text = mItem?.name
            // Shown as current over maximum members, for example 12 of 50 gives "12/50"; missing
            // counts show as 0.
            tv_family_join_num.text = "${mItem?.cur_cnt ?: 0}/${mItem?.max_cnt ?: 0}"
            tv_show_content.visibility = View.VISIBLE
            tv_show_content.text = mItem?.desc ?: ""
            // The level icon is hidden when the URL is null or empty.
            if (!mItem?.level_info?.icon.isNullOrEmpty()) {
                wiv_family_icon.visibility = View.VISIBLE
                wiv_family_icon.setImageURI(mItem?.level_info?.icon)
            } else {
                wiv_family_icon.visibility = View.GONE
            }
            setJoinStatus()
        }

        /**
         * join_status 1 shows the "In Review" style without the join icon, 2 hides the button, and
         * any other value shows the "Join" style with its icon. It is called from bind and again
         * from join()'s response handler.
         */
        fun setJoinStatus() {
            when {
                mItem?.join_status == 1 -> {
                    fll_join.visibility = View.VISIBLE
                    iv_join.visibility = View.GONE
                    fll_join.filletViewModel.fillColor =
                        ContextCompat.getColor(mContext, R.color.CL_3)
                    tv_join.setTextColorRes(R.color.CB)
                    tv_join.setText(R.string.In_Review)
                }
                mItem?.join_status == 2 -> {
                    fll_join.visibility = View.GONE
                }
                else -> {
                    fll_join.visibility = View.VISIBLE
                    iv_join.visibility = View.VISIBLE
                    fll_join.filletViewModel.fillColor =
                        ContextCompat.getColor(mContext, R.color.CG2)
                    tv_join.setTextColorRes(R.color.CM)
                    tv_join.setText(R.string.Join)
                }
            }
        }

        override fun onClick(view: View?) {
            // The action runs only when a family is bound and FastClickUtils.isFastClick() returns
            // true.
            if (mItem != null && FastClickUtils.isFastClick()) {
                // The "from" value in the join_search event is 1 for the join button and 2 for a
                // row click.
                var from = 1
                if (view == fll_join) {
                    // While a request is pending, the button opens the family details instead of
                    // sending another join.
                    if (mItem?.join_status == 1) {
                        HiyaBase.familyDetailsActivityOpen(mContext, mItem?.family_id, "search")
                    } else {
                        join()
                    }
                } else {
                    HiyaBase.familyDetailsActivityOpen(mContext, mItem?.family_id, "search")
                    // Only a row click finishes the host Activity; a click on the join button
                    // keeps the list open.
                    if (mContext is Activity) {
                        (mContext as Activity).finish()
                    }
                    from = 2
                }

                val hashMap: HashMap<String, Any> = HashMap()
                hashMap["from"] = from
                liveEvent(mContext, "click", "join_search", hashMap)
            }
        }

        //加入家族
        fun join() {
            // Keeps the family object the request was sent for, so the response updates that
            // object even if the holder is rebound meanwhile.
            val joinItem = mItem
            baseLiveApi.join(joinItem?.family_id, null, "family_search")
                .mainThread().compose(RxLifecycleUtil.bindUntilEvent(mContext))
                .progressSubscribe({
                    // Status 0 marks the request as pending (join_status 1); status 1 marks
                    // membership (join_status 2), shows a toast and posts CreateFamilyEvent. Any
                    // other status leaves join_status unchanged.
                    if (it?.status == 0) {
                        joinItem?.join_status = 1
                    } else if (it?.status == 1) {
                        joinItem?.join_status = 2
                        ToastUtil.showLENGTH_SHORT_CENTER(R.string.Join_successfully)
                        EventBus.getDefault().post(CreateFamilyEvent())
                    }
                    // The row is refreshed only if it still shows the same family object, so a
                    // recycled row is not repainted with another family's state.
                    if (mItem === joinItem) {
                        setJoinStatus()
                    }
                }, mContext)
        }
    }
}
