/*
 * Lists members and chat groups that can be invited into the current room's game, and gives each
 * row an invite button. getViewType picks the group layout for items that carry group_info and the
 * member layout for all others, and each holder reads only its own part of the ShareMemberAndGroup
 * item. Tapping an enabled invite button builds an InviteEnterGameJson from the room and game
 * singletons and sends it through GameApi. When the request completes, the id is recorded in
 * inviteMap or inviteGroupMap and the button switches to Invited. bind reads those maps, so the
 * invited state is kept through row reuse for as long as this adapter lives.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.collection.ArrayMap
import com.global.base.ext.mainThread
import com.global.base.json.EmptyJson
import com.global.base.json.account.MemberJson
import com.global.base.json.game.InviteEnterGameJson
import com.global.base.json.group.ShareMemberAndGroup
import com.global.base.json.live.ChatGroupJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.live.accont.AccountManager
import com.global.live.api.game.GameApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.family.FamilyDetailsActivity
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView
import com.xl.basic.coreutils.log.XLLog
import rx.Observable
import rx.Observer

class RoomFriendAdapter(context: Context) :
    HeaderAdapter<ShareMemberAndGroup>(context) {
    /**
     * Created on first access, which is the first invite tap, and shared by every row of this
     * adapter.
     */
    private val gameApi: GameApi by lazy { GameApi() }
    /**
     * Member ids whose invite completed; only true is ever stored, and an id with no entry counts
     * as not yet invited.
     */
    val inviteMap = ArrayMap<Long, Boolean>()
    /**
     * The same record for groups, keyed by group_id, which may be null.
     */
    val inviteGroupMap = ArrayMap<Long?, Boolean>()
    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<ShareMemberAndGroup> {
        // getViewType returns 1 for items with group_info; every other type, including 0, gets the
        // member row.
        return when (viewType) {
            1 -> {
                GroupHolder(parent, R.layout.item_share_group)
            }
            else -> {
                Holder(parent, R.layout.item_share_user)
            }
        }

    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<ShareMemberAndGroup>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    /**
     * Example: an item whose group_info is set gives 1, and an item carrying only member gives 0.
     */
    override fun getViewType(position: Int): Int {
        val mItem = data[position]
        if (mItem?.group_info != null) {
            return 1
        }
        return 0
    }

    inner class Holder(parent: ViewGroup?,layoutId:Int) :
        BaseViewHolder<ShareMemberAndGroup>(parent, layoutId), View.OnClickListener {

        /**
         * The whole row and its invite button both route to onClick, which tells them apart by the
         * view passed in.
         */
        init {
            itemView.setOnClickListener(this)
            val tv_invite:FilletTextView=itemView.findViewById(R.id.tv_invite)
            tv_invite.setOnClickListener(this)
        }

        /**
         * Set on each bind, and read by onClick and by the invite callback to learn which member
         * the row shows now.
         */
        var mItem: MemberJson? = null

        override fun bind(item: ShareMemberAndGroup?, position: Int) {
            mItem = item?.member
            itemView.apply {
                val iv_icon=itemView.findViewById<AvatarView>(R.id.iv_avatar)
                iv_icon.setAvatar(mItem)
                val tv_user_name:FakeBoldTextView=itemView.findViewById(R.id.tv_user_name)
                tv_user_name.setText(mItem?.name ?: "")

                val tv_invite:FilletTextView=itemView.findViewById(R.id.tv_invite)
                // Selected means an invite is still possible: a member with no true entry gets a
                // selected button labelled Invite, and an invited member gets an unselected button
                // labelled Invited.
                tv_invite.setSelected(inviteMap[mItem?.id] != true)

                if(tv_invite.isSelected){
                    tv_invite.setText(R.string.Invite)
                } else {

                    tv_invite.setText(R.string.Invited)
                }
            }
        }

        override fun onClick(v: View?) {
            // A row bound to an item without a member ignores taps.
            if (mItem == null) return
            // The tap is handled only when FastClickUtils.isFastClick() returns true.
            if (!FastClickUtils.isFastClick()) {
                return
            }
            // A tap on the row body opens the member's profile, passing the fixed argument 23.
            if (v == itemView ) {
                UserDetails3Activity.open(
                    mContext,
                    mItem!!.id,
                    23
                )
            }else {
                val tv_invite:FilletTextView=itemView.findViewById(R.id.tv_invite)
                // An unselected button means this member was already invited through this adapter,
                // so the tap sends nothing.
                if(tv_invite == v && tv_invite.isSelected()){
                    //发送邀请
                    val json = InviteEnterGameJson()
                    // A missing room id, game id or round id is sent as 0.
                    json.room_id = RoomInstance.getInstance().roomId ?: 0
                    json.game_id =  RoomViewInstance.getInstance().gameInfo?.game_id ?: 0
                    json.round_id =  RoomViewInstance.getInstance().gameInfo?.round_id ?: 0
                    json.invite_id = mItem?.id ?: 0
                    // The member invited now; the row may be bound to another before the answer.
                    val invited = mItem!!
                    json.type = 2 //group 为1
                    // The request is composed with RxLifecycleUtil.bindUntilEvent on mContext
                    // before it is subscribed.
                    val api: Observable<EmptyJson> = gameApi.invite_inter_game(json).compose(
                        RxLifecycleUtil.bindUntilEvent(
                            mContext
                        )
                    )
                    api.mainThread().subscribe(object : Observer<EmptyJson> {
                        override fun onCompleted() {
                            // The map is written as well as the button, so a later bind of this
                            // member still shows "Invited". The button changes only while the row
                            // still shows that member.
                            inviteMap[invited.id] = true
                            //刷新原来内容
                            if (mItem?.id == invited.id) {
                                tv_invite.isSelected = false
                                tv_invite.setText(R.string.Invited)
                            }
                        }

                        // A failed request is only logged; the map and the button stay as they
                        // were, so the button still reads Invite and can be tapped again.
                        override fun onError(e: Throwable?) {
                            XLLog.i("invite_inter_game", "serverce problem")
                        }

                        override fun onNext(t: EmptyJson?) {}
                    })
                }

            }

        }
    }


    /**
     * Row for a chat group. It works like Holder, but it keys invites by group_id, sends type 1,
     * and opens family details instead of a profile.
     */
    inner class GroupHolder(parent: ViewGroup?,layoutId:Int) :
        BaseViewHolder<ShareMemberAndGroup>(parent, layoutId), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
            val tv_group_invite:FilletTextView=itemView.findViewById(R.id.tv_group_invite)
            tv_group_invite.setOnClickListener(this)
        }

        /**
         * Kept per bind so that onClick and the invite callback can compare group ids.
         */
        var mItem: ChatGroupJson? = null

        override fun bind(item: ShareMemberAndGroup?, position: Int) {
            mItem = item?.group_info
            itemView.apply {
                val win_group_cover:WebImageView=itemView.findViewById(R.id.win_group_cover)
                win_group_cover.setImageURI(mItem?.cover?.lowResolution)
                // The family badge shows only for groups with a positive family_id. Its icon comes
                // from the signed-in account's family level info, not from the group item.
                if ((mItem?.family_id ?: 0) > 0) {
                    val wiv_family_icon:WebImageView=itemView.findViewById(R.id.wiv_family_icon)
                    wiv_family_icon.setImageURI(AccountManager.getInstance().getUserInfo()?.family?.level_info?.icon)
                    itemView.findViewById<LinearLayout>(R.id.ll_family_icon).visibility= View.VISIBLE
                } else {
                    // Hidden explicitly so that a reused row which last showed a family group
                    // loses the badge.
                    itemView.findViewById<LinearLayout>(R.id.ll_family_icon).visibility= View.GONE
                }



                val tv_group_name:FakeBoldTextView=itemView.findViewById(R.id.tv_group_name)
                tv_group_name.setText(mItem?.name ?: "")

                val tv_group_invite:FilletTextView=itemView.findViewById(R.id.tv_group_invite)
                // Uses the same selected/Invite convention as the member row, looked up by
                // group_id.
                tv_group_invite.setSelected(inviteGroupMap[mItem?.group_id] != true)

                if(tv_group_invite.isSelected){
                    tv_group_invite.setText(R.string.Invite)
                } else {

                    tv_group_invite.setText(R.string.Invited)
                }
            }
        }

        override fun onClick(v: View?) {
            if (mItem == null) return
            if (!FastClickUtils.isFastClick()) {
                return
            }
            val tv_group_invite:FilletTextView=itemView.findViewById(R.id.tv_group_invite)
            // Any tap other than one on the invite button, including a tap on the row body, goes
            // to the else branch.
            if (tv_group_invite == v)  {
                if(tv_group_invite.isSelected()) {
                    val json = InviteEnterGameJson()
                    json.room_id = RoomInstance.getInstance().roomId ?: 0
                    json.game_id = RoomViewInstance.getInstance().gameInfo?.game_id ?: 0
                    json.round_id = RoomViewInstance.getInstance().gameInfo?.round_id ?: 0
                    json.invite_id = mItem?.group_id ?: 0
                    // Captured so the callback records and checks the group invited now, even if
                    // the row is rebound before the answer arrives.
                    val invited = mItem!!
                    json.type = 1 //group 为1
                    val api: Observable<EmptyJson> = gameApi.invite_inter_game(json).compose(
                        RxLifecycleUtil.bindUntilEvent(
                            mContext
                        )
                    )
                    api.mainThread().subscribe(object : Observer<EmptyJson> {
                        override fun onCompleted() {
                            // Stored first so that later binds of this group show Invited; the
                            // button itself changes only if the row still shows the same group_id.
                            inviteGroupMap[invited.group_id] = true
                            //刷新原来内容
                            if (mItem?.group_id == invited.group_id) {
                                tv_group_invite.isSelected = false
                                tv_group_invite.setText(R.string.Invited)
                            }
                        }

                        override fun onError(e: Throwable?) {
                            XLLog.i("invite_inter_game", "serverce problem")
                        }

                        override fun onNext(t: EmptyJson?) {}
                    })
                }
            } else {
                // A row tap on a group without a positive family_id does nothing.
                if ((mItem?.family_id ?: 0) > 0) {
                    FamilyDetailsActivity.open(
                        mContext,
                        mItem!!.family_id,
                        "ludo_friends_list"
                    )
                }
            }


        }
    }

}
