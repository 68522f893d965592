/*
 * Lists friends and groups as selectable share rows, and both row kinds read and write one
 * selection list. A tap on a row either removes its entry from selectList or, while fewer than ten
 * are chosen, adds it. It then passes the whole list to selectChangeListener and logs a click
 * event. On bind, each row asks isContain whether its item is already chosen and sets the check
 * mark from that, so marks follow selectList whenever rows are rebound. Matching compares type
 * plus friend id or group id, not the objects themselves.
 */
package com.global.live.ui.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.json.post.FriendOrGroupJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.WebImageView
import com.global.live.widget.user.AvatarView

class PostSimpleFriendAdapter(context: Context) : HeaderAdapter<FriendOrGroupJson>(context) {
    /**
     * Both holder types share this list, and it goes as-is to the listener after each change; taps
     * can grow it to at most 10 entries.
     */
    var selectList = ArrayList<FriendOrGroupJson>()
    var selectChangeListener: SelectChangeListener? = null
    override fun onBindAdapterViewHolder(holder: BaseViewHolder<FriendOrGroupJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    /**
     * Type 0 uses the friend row; every other type uses the group row, including values other than
     * 1.
     */
    override fun getViewType(position: Int): Int {
        return when (getData()[position].type) {
            0 -> 0 //type  0 朋友   1 群组
            else -> 1
        }
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FriendOrGroupJson> {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_share_friend, parent, false)
                PostShareHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_sample_share_group, parent, false)
                PostShareGroupHolder(view)
            }
        }
    }

    inner class PostShareHolder(view: View) : BaseViewHolder<FriendOrGroupJson>(view) {
        val tv_name = view.findViewById<TextView>(R.id.tv_name)
        val iv_icon = view.findViewById<AvatarView>(R.id.iv_icon)
        val iv_select = view.findViewById<ImageView>(R.id.iv_select)
        var mItem: FriendOrGroupJson? = null
        var mPosition = 0
        override fun bind(item: FriendOrGroupJson?, position: Int) {
            mItem = item
            mPosition = position
            iv_icon.setAvatar(item?.friend?.avatar_urls)
            tv_name.text = item?.friend?.name
            // The mark is recomputed from selectList on every bind, because a tap only flips the
            // tapped row's own view.
            if (isContain(mItem)){
               iv_select.visibility = View.VISIBLE
            }else{
                iv_select.visibility = View.GONE
            }


        }

        init {
            view.setOnClickListener { onItemClick(this@PostSimpleFriendAdapter,this, it) }
        }

        /**
         * Toggles this row's item in selectList and updates its mark in place without notifying
         * the adapter.
         */
        private fun onItemClick(adapter: PostSimpleFriendAdapter,holder: PostShareHolder, view: View) {
            if (adapter.isContain(holder.mItem)) {
                holder.iv_select.visibility = View.GONE

                adapter.selectList.remove(holder.mItem)

                adapter.selectChangeListener?.change(adapter.selectList)
            }else{
                // Blocks the add once 10 entries are chosen: with 9 selected the tap adds a tenth,
                // and with 10 it shows the toast and returns before the listener or the event
                // fires.
                if (adapter.selectList.size > 9){
                    ToastUtil.showLENGTH_SHORT(holder.itemView.resources.getString(R.string.Select_much_friend))
                    return
                }
                holder.iv_select.visibility = View.VISIBLE
                holder.mItem?.apply {
                    adapter.selectList.add(this)
                }
                adapter.selectChangeListener?.change(adapter.selectList)
        }
            // Sent after both the add and the remove path, but not when the limit stops the tap.
            holder.itemView.context.liveEvent(
                "click",
                "share_member",

            )
        }

    }

    inner class PostShareGroupHolder(view: View) : BaseViewHolder<FriendOrGroupJson>(view) {
        val tv_name = view.findViewById<TextView>(R.id.tv_name)
        val iv_icon = view.findViewById<WebImageView>(R.id.iv_icon)
        val iv_select = view.findViewById<ImageView>(R.id.iv_select)

        var mItem: FriendOrGroupJson? = null
        var mPosition = 0
        override fun bind(item: FriendOrGroupJson?, position: Int) {
            mItem = item
            mPosition = position
            iv_icon.setImageURI(item?.group?.cover?.originUrl)
            tv_name.text = item?.group?.name
            if (isContain(mItem)){
                iv_select.visibility = View.VISIBLE
            }else{
                iv_select.visibility = View.GONE
            }

        }

        init {
            view.setOnClickListener {
                onItemClick(this@PostSimpleFriendAdapter,this, it)
            }
        }

        /**
         * Same toggle as the friend row, working on the same selectList, so friends and groups
         * share one 10-entry limit.
         */
        private fun onItemClick(adapter: PostSimpleFriendAdapter,holder: PostShareGroupHolder, view: View) {
            if (adapter.isContain(holder.mItem)) {
                holder.iv_select.visibility = View.GONE

                adapter.selectList.remove(holder.mItem)

                adapter.selectChangeListener?.change(adapter.selectList)
            }else{
                if (adapter.selectList.size > 9){
                    ToastUtil.showLENGTH_SHORT(holder.itemView.resources.getString(R.string.Select_much_friend))
                    return
                }
                holder.iv_select.visibility = View.VISIBLE
                holder.mItem?.apply {
                    adapter.selectList.add(this)
                }
                adapter.selectChangeListener?.change(adapter.selectList)
            }
            holder.itemView.context.liveEvent(
                "click",
                "share_member",
            )
        }

    }

    /**
     * Returns true for a null item, so a row bound without an item shows as selected and a tap on
     * it takes the removal path. Otherwise an entry matches when both types are 0 with equal
     * friend ids, or both are 1 with equal group_ids; items of any other type never match.
     */
    fun isContain(data: FriendOrGroupJson?): Boolean {
        data?:return true
        selectList.forEach {
            if (data.type == it.type && data.type == 0 && data.friend?.id == it.friend?.id) {
                return true
            } else if (data.type == it.type && data.type == 1 && data.group?.group_id == it.group?.group_id) {
                return true
            }
        }
        return false
    }
    /**
     * Receives the adapter's own selectList instance after each add or remove.
     */
    interface SelectChangeListener {
        fun change(newValue:ArrayList<FriendOrGroupJson>)
    }
}
