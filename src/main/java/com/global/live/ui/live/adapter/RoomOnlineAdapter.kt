/*
 * Shows a room's online users as a list that mixes title rows (aristocracy or audience headings
 * with counts) and member rows, chosen by each item's titleType. Member rows show the avatar,
 * badges, the higher of wealth or charm level, an aristocracy gradient background, a game-invite
 * button and a mic-invite icon. The mic icon follows each item's mic_invite_status, which is
 * written by the room listeners, by bind and by the click handlers. The listeners are registered
 * with RoomInstance in init, so destroy must be called when the list goes away to unregister them.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.global.base.HiyaBase
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.EmptyJson
import com.global.base.json.live.MemberDataJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.game.InviteEnterGameJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.Language2Util
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.game.GameApi
import com.global.live.api.room.RoomApi
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.utils.NumberUtils
import com.xl.basic.coreutils.log.XLLog
import kotlinx.android.synthetic.main.item_live_online.view.*
import kotlinx.android.synthetic.main.item_live_online_title.view.*
import org.greenrobot.eventbus.EventBus
import rx.Observer

/**
 * pos is passed unchanged to liveInviteMicV2 as the mic position; needGameInvite and needMicInvite
 * only gate whether the game-invite button and the mic-invite icon may be shown.
 */
class RoomOnlineAdapter(
        context: Context,
        var pos: Int = -1,
        var needGameInvite: Boolean = false,
        var needMicInvite: Boolean = false
) : HeaderAdapter<MemberDataJson>(context) {
    /**
     * Created on first use, which happens only in userOff or inviteUpMic.
     */
    val roomApi: RoomApi by lazy { RoomApi() }

    /**
     * On every room detail update, recomputes each row's mic state: members now on mic get 2, and
     * any other value except a pending invite (1) is reset to 0. For example, a member who was 2
     * and has left the mic becomes 0 and can be invited again.
     */
    private val onRoomChangedListener: BaseRoomInstance.OnRoomChangedListener = object : BaseRoomInstance.OnRoomChangedListener() {
        override fun updateDetail(newsDetailJson: RoomDetailJson) {
            super.updateDetail(newsDetailJson)
            for (memberDataJson in data) {
                when {
                    RoomInstance.getInstance().isInMic(memberDataJson?.member?.id) -> memberDataJson?.mic_invite_status = 2
                    memberDataJson?.mic_invite_status != 1 -> memberDataJson?.mic_invite_status = 0
                }
            }
            notifyDataSetChanged()
        }
    }
    /**
     * Resets only the first row whose member id equals mid back to 0, then redraws and stops
     * scanning. Rows with no member or id count as a match when mid is null.
     */
    private val onRoomExpandListener: RoomInstance.OnRoomExpandListener = object : RoomInstance.OnRoomExpandListener() {
        override fun refuseInvite(mid: Long?) {
            super.refuseInvite(mid)
            for (memberDataJson in data) {
                if (memberDataJson?.member?.id != mid) {
                    continue
                }
                memberDataJson?.mic_invite_status = 0
                notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * Registration holds these listeners in RoomInstance until destroy removes them; without
     * destroy the adapter stays referenced by the room singleton.
     */
    init {
        RoomInstance.getInstance().registerOnChangedListener(onRoomChangedListener)
        RoomInstance.getInstance().registerOnExpandListener(onRoomExpandListener)
    }

    fun destroy() {
        RoomInstance.getInstance().unregisterOnChangedListener(onRoomChangedListener)
        RoomInstance.getInstance().unregisterOnExpandListener(onRoomExpandListener)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MemberDataJson> {
        // View type 0 is a member row; any other value is a title row.
        if (viewType == 0) {
            return RoomOnlineHolder(parent, R.layout.item_live_online)
        } else {
            return TitleHolder(parent, R.layout.item_live_online_title)
        }
    }

    /**
     * A positive titleType (1 or 2) makes a title row; a null item or null titleType gives 0, a
     * member row.
     */
    override fun getViewType(position: Int): Int {
        var memberDataJson = data[position]
        var type: Int = memberDataJson?.titleType ?: 0
        return if (type > 0) 1 else 0

    }

    /**
     * Binds from mDataList, while getViewType reads data, so both must index the same list.
     */
    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MemberDataJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    inner class TitleHolder constructor(parent: ViewGroup, @LayoutRes layoutRes: Int) : BaseViewHolder<MemberDataJson>(parent, layoutRes) {
        private var onlineMemberJson: MemberDataJson? = null
        override fun bind(data: MemberDataJson?, i: Int) {
            onlineMemberJson = data
            var itemView = itemView
            // Only titleType 1 and 2 set text; any other value leaves the recycled view's previous
            // text in place.
            if (onlineMemberJson?.titleType == 1) {
                // A missing member_cnt shows as 0 inside full-width parentheses, e.g. the
                // Aristocracy label followed by "（12）".
                itemView.tv_online_title.text = itemView.context.getString(R.string.Aristocracy) + "（" + (data?.member_cnt ?: 0) + "）"
            } else if (onlineMemberJson?.titleType == 2) {
                itemView.tv_online_title.text = itemView.context.getString(R.string.Audience) + "（" + (data?.member_cnt ?: 0) + "）"
            }
        }
    }

    inner class RoomOnlineHolder constructor(parent: ViewGroup, layoutId: Int) : BaseViewHolder<MemberDataJson>(parent, layoutId), View.OnClickListener {
        var onlineMemberJson: MemberDataJson? = null
        override fun bind(data: MemberDataJson?, position: Int) {
            onlineMemberJson = data
            itemView.apply {
                avatar_view.setAvatar(data?.member)
                // The avatar frame is shown and loaded as WebP only when the privilege icon is
                // non-empty; otherwise it is hidden.
                if (!data?.member?.live_privilege?.avatar?.icon.isNullOrEmpty()) {
                    itemView.wiv_avatar_ext.visibility = View.VISIBLE
                    GlideLoader.loadWebP(itemView.wiv_avatar_ext, data?.member?.live_privilege?.avatar?.icon)
                } else {
                    itemView.wiv_avatar_ext.visibility = View.GONE
                }
                userNameGendeLayout.setData(data?.member, R.color.CB)

                userNameGendeLayout.setIvFangzhuImg(data?.group_role, data?.joined)
                // A positive contribution is shortened by getOneStepStr; null, zero or negative
                // values all show "0".
                if (data?.contribution != null && data.contribution!! > 0) {
                    tv_gold.text = NumberUtils.getOneStepStr(data.contribution!!)
                } else {
                    tv_gold.text = "0"
                }

                userGenderAndVipLayout.setAristocracy(data?.member?.aristocracy)
                userGenderAndVipLayout.setRaXunzhangContainer(data?.member?.live_privilege)
                userGenderAndVipLayout.setVipXunzhangContainer(data?.member?.live_privilege)
                userGenderAndVipLayout.setXunzhangContainer(data?.member?.live_privilege)
                // Only one level badge is shown: wealth if its id is at least the charm id,
                // otherwise charm. Missing levels count as 0, so wealth 5 vs charm 3 shows wealth,
                // and a 4–4 tie also shows wealth.
                if ((data?.member?.wealth_level?.id ?: 0L) >= (data?.member?.charm_level?.id
                                ?: 0L)) {
                    userGenderAndVipLayout.setWealthLevel(data?.member?.wealth_level)
                    userGenderAndVipLayout.setCharmLevel(null)
                } else {
                    userGenderAndVipLayout.setCharmLevel(data?.member?.charm_level)
                    userGenderAndVipLayout.setWealthLevel(null)
                }
                userGenderAndVipLayout.setNewUser(data?.member?.is_new_user)
                userGenderAndVipLayout.updateView()
                // Both left and right colors present: a two-stop gradient whose order is swapped
                // in RTL so the visual left stays the left color.
                if (!data?.member?.aristocracy?.online_left_color.isNullOrEmpty() && !data?.member?.aristocracy?.online_right_color.isNullOrEmpty()) {
                    val colors: IntArray
                    if (Language2Util.isRtl()) {
                        colors = intArrayOf(ColorUtils.parseColor(data?.member?.aristocracy?.online_right_color), ColorUtils.parseColor(data?.member?.aristocracy?.online_left_color))
                    } else {
                        colors = intArrayOf(ColorUtils.parseColor(data?.member?.aristocracy?.online_left_color), ColorUtils.parseColor(data?.member?.aristocracy?.online_right_color))
                    }
                    fll_online_bg.filletViewModel.colors = colors
                    fll_online_bg.visibility = View.VISIBLE
                    win_online_aristocracy_bg.setImageURI(data?.member?.aristocracy?.online_bg_icon)
                } else if (data?.member?.aristocracy?.online_colors?.isNNNEmpty() == true) {
                    var list = data?.member?.aristocracy?.online_colors!!.map {
                        ColorUtils.parseColor(it)
                    }
                    if (!Language2Util.isRtl()) {
                        list = list.reversed()
                    }
                    fll_online_bg.filletViewModel.colors = list.toIntArray()
                    fll_online_bg.visibility = View.VISIBLE
                    win_online_aristocracy_bg.setImageURI(data?.member?.aristocracy?.online_bg_icon)
                } else {
                    fll_online_bg.visibility = View.GONE
                }

                // The game-invite button appears only when the member has a game_status, is not
                // the current user, and the adapter allows game invites.
                if (data?.game_status != null && !HiyaBase.isSelf(data.member?.id) && needGameInvite) {
                    tv_invite.visibility = View.VISIBLE
                    setTv_inviteText()
                    setTv_inviteClick()
                } else {
                    tv_invite.visibility = View.GONE
                }


                // The mic-invite icon needs all four: the target fails the isFangzhu check, is not
                // the current user, the current user passes isManager, and needMicInvite is set.
                if (!RoomInstance.getInstance().isFangzhu(onlineMemberJson?.member?.id) && !HiyaBase.isSelf(onlineMemberJson?.member?.id) && RoomInstance.getInstance().isManager() && (needMicInvite)) {
                    itemView.iv_invite_up.visibility = View.VISIBLE
                } else {
                    itemView.iv_invite_up.visibility = View.GONE
                }
                // Writes the on-mic state back into the model so later clicks see status 2 even
                // before the next detail update.
                if (RoomInstance.getInstance().isInMic(data?.member?.id)) {
                    onlineMemberJson?.mic_invite_status = 2
                }
                // Mic invite status: 0 can be invited, 1 invited, 2 on mic, 3 is reset to 0
                when (onlineMemberJson?.mic_invite_status) {
                    0 -> itemView.iv_invite_up.setImageResource(R.drawable.ic_invite_up_mic)
                    1 -> itemView.iv_invite_up.setImageResource(R.drawable.ic_live_user_mic_up)
                    2 -> itemView.iv_invite_up.setImageResource(R.drawable.ic_live_user_mic_down)
                    // Status 3 is normalised to 0 in the model and drawn as invitable.
                    3 -> {
                        onlineMemberJson?.mic_invite_status = 0
                        itemView.iv_invite_up.setImageResource(R.drawable.ic_invite_up_mic)
                    }
                }

            }
        }

        /**
         * Posts ClickUserEvent with the "online_users" source only when the adapter's context is a
         * LiveRoomActivity; otherwise tapping does nothing.
         */
        override fun onClick(v: View?) {
            val member = onlineMemberJson?.member
            if (null != member) {
                val id = member.id
                val activity = mContext
                if (activity is LiveRoomActivity) {
                    EventBus.getDefault().post(ClickUserEvent(id, "online_users"))
                }
            }
        }

        /**
         * game_status 2 shows a dimmed "Joined"; any other non-null status shows a fully opaque
         * "Invite".
         */
        fun setTv_inviteText() {
            if (onlineMemberJson?.game_status == 2) {
                itemView.tv_invite.text = itemView.context.getString(R.string.Joined)
                itemView.tv_invite.alpha = 0.7f
                return
            } else {
                itemView.tv_invite.text = itemView.context.getString(R.string.Invite)
                itemView.tv_invite.alpha = 1f
            }
        }

        /**
         * For joined members the listener is replaced by an empty one so an earlier invite
         * listener on the recycled view cannot fire.
         */
        fun setTv_inviteClick() {
            if (onlineMemberJson?.game_status == 2) {
                itemView.tv_invite.setOnClickListener { }
                return
            } else {
                itemView.tv_invite.setOnClickListener {
                    val map = HashMap<String, Any>()
                    when {
                        // Analytics type is 1 for the member passing isFangzhu, 2 for one passing
                        // isAdmin, else 0; a missing id is checked as 0.
                        RoomInstance.getInstance().isFangzhu(onlineMemberJson?.member?.id
                                ?: 0) -> map["type"] = 1
                        RoomInstance.getInstance().isAdmin(onlineMemberJson?.member?.id
                                ?: 0) -> map["type"] = 2
                        else -> map["type"] = 0
                    }

                    liveEvent(mContext, "click", "game_invite_user", map)
                    // Missing room, game or round ids are sent as 0, and type is always 0.
                    val json = InviteEnterGameJson()
                    json.room_id = RoomInstance.getInstance().roomId ?: 0L
                    json.game_id = RoomViewInstance.getInstance().gameInfo?.game_id
                            ?: 0L
                    json.round_id = RoomViewInstance.getInstance().gameInfo?.round_id
                            ?: 0L
                    json.type = 0
                    json.invite_id = onlineMemberJson?.member?.id ?: 0L
                    // The request is tied to mContext's lifecycle. Only completion marks the
                    // button as "Invited", dims it and disables it; an error is just logged and
                    // the button stays clickable.
                    GameApi().invite_inter_game(json).compose(RxLifecycleUtil.bindUntilEvent(mContext)).mainThread().subscribe(object : Observer<EmptyJson> {
                        override fun onCompleted() {
                            itemView.tv_invite.text = itemView.context.getString(R.string.Invited)
                            itemView.tv_invite.alpha = 0.7f
                            itemView.tv_invite.setOnClickListener { }
                        }

                        override fun onError(e: Throwable?) {
                            XLLog.i("invite_inter_game", "serverce problem")
                        }

                        override fun onNext(empty: EmptyJson?) {}
                    })
                }

            }
        }

        /**
         * getMicIndex returns -1 when the user holds no seat, so nothing happens.
         */
        private fun userOff(userId: Long) {
            val index = RoomInstance.getInstance().getMicIndex(userId)
            if (index == -1) {
                return
            }
            // In non-birthday rooms, for a non-host, the seat is blocked through RoomHeartManager;
            // otherwise the user is taken down via roomDownMic.
            if (RoomInstance.TYPE_BIRTHDAY != RoomInstance.getInstance().type && !RoomInstance.getInstance().isHost(userId)) {
                RoomHeartManager.getInstance().liveBlockMic(index, "block", mContext, userId, 1)
            } else {
                roomApi.roomDownMic(userId, "anchor", RoomInstance.getInstance().roomId ?: 0L, index).mainThread().progressSubscribe(
                        {
                            // If the current user removed themselves, the room instance is told
                            // they left before the detail is refreshed.
                            if (HiyaBase.isSelf(userId)) {
                                RoomInstance.getInstance().onLeave()
                            }
                            RoomHeartManager.getInstance().refreshDetail(false)
                        },
                        mContext)
            }
        }

        /**
         * Invites only this row's member, at the adapter's pos; a null id sends an empty list. On
         * success the icon and model switch to invited (1) and a toast is shown.
         */
        private fun inviteUpMic() {
            roomApi.liveInviteMicV2(RoomInstance.getInstance().roomId
                    ?: 0L, ArrayList(listOfNotNull(onlineMemberJson?.member?.id)), this@RoomOnlineAdapter.pos).mainThread().progressSubscribe({
                itemView.iv_invite_up.setImageResource(R.drawable.ic_live_user_mic_up)
                onlineMemberJson?.mic_invite_status = 1
                ToastUtil.showLENGTH_SHORT(R.string.Invited_successfully)
            }, mContext)
        }

        /**
         * Listeners are attached once per holder and read onlineMemberJson at click time, so they
         * act on whatever row is currently bound.
         */
        init {
            itemView.setOnClickListener(this)
            if (Language2Util.isRtl()) {
                // Mirrors the aristocracy background image for RTL layouts.
                itemView.win_online_aristocracy_bg.rotationY = 180f
            }
            itemView.iv_invite_up.setOnClickListener {
                // Status 0 sends an invite and 2 takes the member off the mic; 1, 3 and missing
                // data (-1) do nothing.
                when (onlineMemberJson?.mic_invite_status ?: -1) {
                    0 -> inviteUpMic()
                    2 -> {
                        onlineMemberJson?.member?.let { userOff(it.id) }
                    }
                }
            }
            // Gives the invite button a listener before the first bind; bind sets it again only
            // when the button is shown.
            setTv_inviteClick()
        }
    }

}
