/*
 * Lists a group's muted members and lets the user unmute one, and for role 1 adds a final row with
 * a switch that mutes or unmutes every member at once. Member rows come from the adapter's list;
 * the switch row is added by counting one extra item and mapping the position just past the data
 * to view type 1. The shared field all holds the group-wide mute state: the switch row reads it
 * when binding, picks the request from it when toggled, and updates it only after the server call
 * succeeds.
 */
package com.global.live.ui.group.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.EmptyJson
import com.global.base.json.group.GroupMemberInfoJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.group.GroupApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.widget.AppSwitch
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView
import java.util.HashMap

class GroupMuteAdapter(context: Context, var group_id: Long, val role: Int) : HeaderAdapter<GroupMemberInfoJson>(context) {

    /**
     * Built on first use and shared by both holder types for their unmute and mute requests.
     */
    val groupApi by lazy { GroupApi() }
    /**
     * Group-wide mute state; null is treated as not muted, so the switch shows unchecked and a
     * toggle sends a mute request.
     */
    var all: Boolean? = null

    override fun getViewType(position: Int): Int {
        // Only role 1 gets the switch row, at the position equal to data.size; for example, with 3
        // members, position 3 is type 1 and positions 0 to 2 are type 0.
        return if (role != 1 || position != data.size) {
            0
        } else {
            1
        }
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<GroupMemberInfoJson> {
        if (viewType == 1) {
            return MuteAllMembersHolder(parent, R.layout.item_group_mute_all_members)
        }
        return Holder(parent, R.layout.item_group_mute)
    }

    override fun getItemCount(): Int {
        // Adds the slot for the switch row so that the position past the last member is bound;
        // every other role uses the base count unchanged.
        return super.getItemCount() + if (role != 1) {
            0
        } else {
            1
        }
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<GroupMemberInfoJson>?, position: Int) {
        // Positions past the member list, which is the switch row, are bound with null.
        if (position < mDataList.size) {
            holder?.bind(mDataList[position], position)
        } else {
            holder?.bind(null, position)
        }
    }


    inner class Holder(parent: ViewGroup, layoutId: Int) : BaseViewHolder<GroupMemberInfoJson>(parent, layoutId), View.OnClickListener {

        private var mItem: GroupMemberInfoJson? = null

        init {
            itemView.setOnClickListener(this)
            itemView.findViewById<FilletTextView>(R.id.tv_unmute).setOnClickListener(this)
        }

        override fun bind(item: GroupMemberInfoJson?, position: Int) {
            mItem = item

            // Only the first row shows the muted-member heading, so the heading appears once,
            // above the list.
            if (position == 0) {
                itemView.findViewById<FakeBoldTextView>(R.id.tv_muted_member).visibility = View.VISIBLE
            } else {
                itemView.findViewById<FakeBoldTextView>(R.id.tv_muted_member).visibility = View.GONE
            }

            itemView.findViewById<AvatarView>(R.id.iv_avatar).setAvatar(item?.avatar_urls)
            itemView.findViewById<FakeBoldTextView>(R.id.tv_name).text = item?.name ?: ""
        }

        override fun onClick(v: View?) {
            // Rows bound with a null item do nothing when clicked.
            if (null == mItem) {
                return
            }
            // Both actions run only when FastClickUtils.isFastClick() returns true.
            if (FastClickUtils.isFastClick()) {
                if (v == itemView) {
                    UserDetails3Activity.open(mContext, mItem!!.id, -1)
                } else if (v == itemView.findViewById<FilletTextView>(R.id.tv_unmute)) {
                    unmute()
                }
            }
        }

        /**
         * 解除禁言
         */
        private fun unmute() {
            val map = HashMap<String, String>()
            map["type"] = "unmute"
            map["from"] = "set"
            liveEvent(mContext, "click", "group_chat_mute", map)

            // The member is captured before the async call, so the success callback removes that
            // member even if this holder is rebound to another item in the meantime.
            val item = mItem!!
            groupApi.unmute(group_id, item.id)
                    .mainThread()
                    .compose(RxLifecycleUtil.bindUntilEvent(mContext))
                    .progressSubscribe({ _: EmptyJson ->
                        ToastUtil.showLENGTH_SHORT(R.string.Unmute_successfully)
                        // On success the member is removed from the adapter's list, because they
                        // are no longer muted.
                        remove(item)
                    }, mContext)
        }

    }

    inner class MuteAllMembersHolder(parent: ViewGroup, layoutId: Int) : BaseViewHolder<GroupMemberInfoJson>(parent, layoutId) {

        init {
            itemView.findViewById<AppSwitch>(R.id.switch_mute_all_members).setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed.not()) {
                    return@setOnCheckedChangeListener
                }
                // The request is chosen from the stored state, not from isChecked, so a null state
                // leads to a mute request.
                if (all == true) {
                    unmute()
                } else {
                    mute()
                }
            }
        }

        override fun bind(item: GroupMemberInfoJson?, position: Int) {
            // The extra view is shown only when no muted members are listed.
            if (data.size == 0) {
                itemView.findViewById<View>(R.id.mute_all_members_view).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.mute_all_members_view).visibility = View.GONE

            }
            itemView.findViewById<AppSwitch>(R.id.switch_mute_all_members).isChecked = all == true

        }


        /**
         * 禁言
         */
        private fun mute() {
            val map = HashMap<String, String>()
            map["type"] = "mute"
            liveEvent(mContext, "click", "group_chat_mute_all", map)

            groupApi.mute(group_id, all = 1)
                    .mainThread()
                    .compose(RxLifecycleUtil.bindUntilEvent(mContext))
                    .progressSubscribe({
                        // The state changes only after the server confirms, so a failed request
                        // leaves all as it was.
                        all = true
                    }, mContext, onError = {
                        itemView.findViewById<AppSwitch>(R.id.switch_mute_all_members).isChecked = false

                    })
        }

        /**
         * 解除禁言
         */
        private fun unmute() {
            val map = HashMap<String, String>()
            map["type"] = "unmute"
            liveEvent(mContext, "click", "group_chat_mute_all", map)

            groupApi.unmute(group_id, all = 1)
                    .mainThread()
                    .compose(RxLifecycleUtil.bindUntilEvent(mContext))
                    .progressSubscribe({
                        all = false
                    }, mContext, onError = {
                        itemView.findViewById<AppSwitch>(R.id.switch_mute_all_members).isChecked = true
                    })
        }


    }

}
