/*
 * Lists friends (type 0) and groups (type 1) that a post can be shared to, each row with its own
 * share button. A button calls GroupApi.shareFeed for that single target. The adapter-wide
 * shareFriend list records each target shared successfully. Both holders consult that list through
 * isContain when binding, so a recycled row shows the shared state again. After a friend share,
 * notifyChange receives the post's share count from the response.
 */
package com.global.live.ui.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.post.FriendOrGroupJson
import com.global.base.json.post.PostJson
import com.global.base.utils.ToastUtil
import com.global.live.api.group.GroupApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView

/**
 * 分享给好友 适配器
 * @property postData PostJson
 * @property shareFriend ArrayList<FriendOrGroupJson>
 * @property notifyChange Function1<[@kotlin.ParameterName] Long, Unit>?
 */
class PostShareFriendAdapter(context: Context, var postData: PostJson) :
    HeaderAdapter<FriendOrGroupJson>(context) {
    override fun onBindAdapterViewHolder(holder: BaseViewHolder<FriendOrGroupJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    /**
     * Any type other than 0 maps to 1, so an unrecognised type is shown with the group layout.
     */
    override fun getViewType(position: Int): Int {
        return if (data[position].type == 0) {
            0
        } else {
            1
        }
    }

    /**
     * View type 0 gets the friend layout and holder, and every other type gets the group layout
     * and holder.
     */
    override fun onCreateAdapterViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): BaseViewHolder<FriendOrGroupJson> = if (viewType == 0) {
        PostTopicHolder(
            LayoutInflater.from(mContext).inflate(
                R.layout.item_share_friend_list_select,
                parent,
                false
            )
        )
    } else {
        PostGroupShareHolder(
            LayoutInflater.from(mContext).inflate(
                R.layout.item_share_group_list_select,
                parent,
                false
            )
        )
    }

    /**
     * Called only after a friend share succeeds. It receives share_cnt from the response, or 0
     * when any link in that path is null.
     */
    var notifyChange: ((count: Long) -> Unit)? = null

    companion object {
        const val MAX_SELECT_COUNT = 30
    }

    /**
     * Holds the targets shared while this adapter lives. It grows by one per successful share and
     * is read by isContain.
     */
    var shareFriend = arrayListOf<FriendOrGroupJson>()

    /**
     * Created on the first share tap and reused for later ones.
     */
    val groupApi by lazy { GroupApi() }

    /**
     * Returns true for a null item, so a row without data shows as already shared. A match needs
     * the same type, plus equal friend ids for type 0 or equal group ids for type 1. Example: a
     * type 0 entry with friend id 7 matches a stored type 0 entry with id 7, but never a type 1
     * entry. Types other than 0 and 1 never match.
     */
    fun isContain(data: FriendOrGroupJson?): Boolean {
        if (data == null) return true
        shareFriend.forEach { shareFriend ->
            //同一ID
            if (data.type == shareFriend.type && data.type == 0 && (data?.friend?.id == shareFriend?.friend?.id)) {
                return true
            }
            if (data.type == shareFriend.type && data.type == 1 && (data?.group?.group_id == shareFriend?.group?.group_id)) {
                return true
            }
        }
        return false
    }

    /**
     * 分享给好友
     */
    inner class PostTopicHolder(itemView: View) : BaseViewHolder<FriendOrGroupJson>(itemView) {
        val wiv_image: AvatarView = itemView.findViewById(R.id.wiv_image)
        val tv_name: TextView = itemView.findViewById(R.id.tv_name)
        val tv_select: FilletTextView = itemView.findViewById(R.id.tv_select)
        /**
         * Holds the last bound item; the click listener, set once in init, reads it to know which
         * friend to share to.
         */
        var mItem: FriendOrGroupJson? = null
        var mPosition = 0
        /**
         * True while the row is styled as shared; a tap then only reapplies that styling and sends
         * no request.
         */
        var isShare = false

        init {
            tv_select.setOnClickListener {
                if (!isShare) {
                    mItem?.let {
                       // The id is narrowed to Int for the API's friend list; with no friend or no
                       // id, the tap does nothing.
                       it.friend?.id?.toInt()?.let { friendId ->
                           groupApi.shareFeed(
                               postData.fid, arrayListOf(friendId), null, null, postData.topic_list?.map { it.id })
                               .mainThread()
                               .progressSubscribe({ shareData ->
                               ToastUtil.showLENGTH_SHORT(itemView.resources.getString(R.string.Share_successfully))
                               // The item is recorded in shareFriend, so a later bind restores
                               // the state from isContain.
                               shareFriend.add(it)
                               // Restyles this row at once, without waiting for a rebind.
                               isShareSet()
                                   notifyChange?.let {
                                       it.invoke(shareData.feed?.post?.post_ext?.share_cnt ?: 0L)
                                   }
                           },itemView.context)
                       }

                    }
                } else {
                    isShareSet()
                }

            }
        }


        override fun bind(item: FriendOrGroupJson?, position: Int) {
            mItem = item
            mPosition = position
            wiv_image.setAvatar(item?.friend)
            tv_name.text = item?.friend?.name
            // The shared state is recomputed from shareFriend on each bind, because holders are
            // recycled and isShare would otherwise carry over from the previous item.
            if (isContain(item)) {
                isShareSet()
            } else {
                tv_select.setTextColor(itemView.resources.getColor(R.color.CM))
                isShare = false
                tv_select.text = itemView.resources.getString(R.string.share)
                // tv_select is declared non-null, so the safe call only guards filletViewModel.
                tv_select?.filletViewModel?.strokeColor = itemView.resources.getColor(R.color.CM_60)
            }

        }

        /**
         * Sets isShare together with the grey shared styling; this is what blocks further share
         * calls from the row.
         */
        private fun isShareSet() {
            tv_select.setTextColor(itemView.resources.getColor(R.color.CT_4))
            isShare = true
            tv_select.text = itemView.resources.getString(R.string.Shared)
            tv_select?.filletViewModel?.strokeColor = itemView.resources.getColor(R.color.CT_4_60)
        }
    }

    /**
     * 分享给群组
     */
    inner class PostGroupShareHolder(itemView: View) : BaseViewHolder<FriendOrGroupJson>(itemView) {
        val wiv_image: WebImageView = itemView.findViewById(R.id.wiv_image)
        val tv_name: TextView = itemView.findViewById(R.id.tv_name)
        val tv_select: FilletTextView = itemView.findViewById(R.id.tv_select)
        val wiv_icon: WebImageView = itemView.findViewById(R.id.wiv_icon)
        var mItem: FriendOrGroupJson? = null
        var mPosition = 0
        var isShare = false

        init {
            tv_select.setOnClickListener {
                if (!isShare) {
                    // Groups are shared by group id, with the friend-id argument left null.
                    mItem?.let { items ->
                        items.group?.group_id?.let { groupId ->
                            groupApi.shareFeed(
                                postData.fid,
                                null,
                                groupId,
                                null,
                                postData.topic_list?.map { it.id }
                            )
                                .mainThread()
                                .progressSubscribe({
                                    ToastUtil.showLENGTH_LONG(itemView.resources.getString(R.string.Share_successfully))
                                    // The item is recorded in shareFriend, so a later bind
                                    // restores the state from isContain.
                                    shareFriend.add(items)
                                    // Unlike the friend holder, this path reports no share count
                                    // through notifyChange.
                                    isShareSet()
                                },itemView.context)
                        }
                    }
                } else {
                    isShareSet()
                }
            }
        }


        override fun bind(item: FriendOrGroupJson?, position: Int) {
            mItem = item
            mPosition = position
            wiv_image.setImageURI(item?.group?.cover?.originUrl)
            // The level icon is read from the item's family field rather than from group.
            wiv_icon.setImageURI(item?.family?.level_info?.icon)
            tv_name.text = item?.group?.name
            // As with friends, the state comes from shareFriend, so a recycled row never keeps a
            // stale isShare.
            if (isContain(item)) {
                isShareSet()
            } else {
                tv_select.setTextColor(itemView.resources.getColor(R.color.CM))
                isShare = false
                tv_select.text = itemView.resources.getString(R.string.share)
                tv_select?.filletViewModel?.strokeColor = itemView.resources.getColor(R.color.CM_60)
            }


        }

        private fun isShareSet() {
            tv_select.setTextColor(itemView.resources.getColor(R.color.CT_4))
            isShare = true
            tv_select.text = itemView.resources.getString(R.string.Shared)
            tv_select?.filletViewModel?.strokeColor = itemView.resources.getColor(R.color.CT_4_60)
        }
    }

}
