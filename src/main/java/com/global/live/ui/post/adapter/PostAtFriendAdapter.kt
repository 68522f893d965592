/*
 * Lists members to pick for mentioning, keeping the picks in the caller's selectAtFriend list,
 * which the adapter changes in place. Tapping a row adds its member to that list or removes it, up
 * to MAX_SELECT_COUNT picks. bind marks the row as selected whenever isContain finds the member in
 * the list, so reused rows always show the right state. The id text is shown only on the row whose
 * member id equals searchId.
 */
package com.global.live.ui.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.json.account.MemberJson
import com.global.base.utils.ToastUtil
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.user.AvatarView

class PostAtFriendAdapter(context: Context, var selectAtFriend: ArrayList<MemberJson>) :
    HeaderAdapter<MemberJson>(context) {

    /**
     * Only the row whose member id equals this value shows its id text.
     */
    var searchId = 0L

    override fun onBindAdapterViewHolder(
        holder: BaseViewHolder<MemberJson>?,
        position: Int
    ) {
        holder?.apply {
            bind(mDataList[position], position)
        }
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<MemberJson> {
        return PostTopicHolder(LayoutInflater.from(mContext).inflate(R.layout.item_at_friend_list_select, parent, false))
    }


    inner class PostTopicHolder(view: View) : BaseViewHolder<MemberJson>(view) {
        val wiv_image: AvatarView
        val tv_name: TextView
        val iv_select: ImageView
        val tv_id: TextView
        var mItem: MemberJson? = null
        var mPosition = 0

        init {
            wiv_image = view.findViewById(R.id.wiv_image)
            tv_name = view.findViewById(R.id.tv_name)
            iv_select = view.findViewById(R.id.iv_select)
            tv_id = view.findViewById(R.id.tv_id)
            view.setOnClickListener {
                // The cap only blocks adding: with 10 picked, tapping an unpicked row shows a
                // toast, while tapping a picked row still removes it.
                if (selectAtFriend.size >= MAX_SELECT_COUNT && !iv_select.isSelected) {
                    ToastUtil.showLENGTH_SHORT(mContext.resources.getString(R.string.Select_much_friend))
                    return@setOnClickListener
                }
                // The icon's selected state decides between remove and add, so it has to match the
                // list; bind keeps the two in step.
                if (iv_select.isSelected) {
                    run {
                        // Entries are matched by id rather than by object, and the loop breaks
                        // right after the remove so it never iterates the list it has just
                        // changed.
                        for (json in selectAtFriend) {
                            if (json.id == mItem?.id) {
                                selectAtFriend.remove(json)
                                break
                            }
                        }
                    }
                } else {
                    mItem?.apply {
                        // The bound member object itself goes into the shared list.
                        selectAtFriend.add(this)
                    }
                }
                iv_select.isSelected = !iv_select.isSelected
            }
        }

        override fun bind(item: MemberJson?, position: Int) {
            // Example: with searchId 12345 and item.id 12345 the row shows "12345"; any other id,
            // or a null item, hides the text.
            if (item != null && item.id == searchId) {
                tv_id.text = item.id.toString()
                tv_id.visibility = View.VISIBLE
            } else {
                tv_id.visibility = View.GONE
            }
            mItem = item
            mPosition = position
            wiv_image.setAvatar(item)
            tv_name.text = item?.name
            // Recomputed on every bind because holders are reused for other members.
            iv_select.isSelected = isContain(item)
        }
    }

    /**
     * Checks by id against the current picks; a null member counts as contained.
     */
    fun isContain(data: MemberJson?): Boolean {
        if (data == null) return true
        for (json in selectAtFriend) {
            if (data.id == json.id)
                return true
        }
        return false
    }


    companion object {
        /**
         * Upper limit on picked members, checked before each add.
         */
        const val MAX_SELECT_COUNT = 10
    }
}
