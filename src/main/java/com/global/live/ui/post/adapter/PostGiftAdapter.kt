/*
 * Shows the ranked list of users who sent gifts to a post. Each row gets a medal image for the
 * first three positions and a 1-based number for the rest, plus avatar, name and formatted score.
 * Tapping a row opens that user's details page and logs a "supporter" click event. The event's
 * post id and topic ids come from postJson, which callers set before clicks happen.
 */
package com.global.live.ui.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.global.base.json.post.GiftUserJson
import com.global.base.json.post.PostJson
import com.global.base.utils.FastClickUtils
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.utils.NumberUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.user.AvatarView

class PostGiftAdapter(context: Context) : HeaderAdapter<GiftUserJson?>(context) {

    /**
     * Read only by the click handler, so while it is null the event carries a null post_id and no
     * ids entry.
     */
    var postJson: PostJson? = null
    override fun onBindAdapterViewHolder(holder: BaseViewHolder<GiftUserJson?>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<GiftUserJson?> {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_post_gift, parent, false)
        return RoomHolder(view)
    }


    inner class RoomHolder(view: View) :
        BaseViewHolder<GiftUserJson?>(view) {
        /**
         * The listener is installed once in init, so it reads mItem, which bind refreshes on every
         * bind, to act on the row currently shown rather than the first row this holder was bound
         * to.
         */
        var mItem: GiftUserJson? = null
        override fun bind(item: GiftUserJson?, position: Int) {
            mItem = item
            // Both views' visibility is reset on every bind because holders are recycled; a holder
            // moved from position 1 to 5 must hide the medal image and show the text again.
            if (position < 3) {
                itemView.findViewById<ImageView>(R.id.iv_item_rank).visibility = View.VISIBLE
                itemView.findViewById<FakeBoldTextView>(R.id.tv_item_rank).visibility = View.GONE
                when (position) {
                    0 -> {
                        itemView.findViewById<ImageView>(R.id.iv_item_rank).setImageResource(R.drawable.ic_post_gift_rank1)
                    }
                    1 -> {
                        itemView.findViewById<ImageView>(R.id.iv_item_rank).setImageResource(R.drawable.ic_post_gift_rank2)

                    }
                    2 -> {
                        itemView.findViewById<ImageView>(R.id.iv_item_rank).setImageResource(R.drawable.ic_post_gift_rank3)
                    }
                }
            } else {
                itemView.findViewById<ImageView>(R.id.iv_item_rank).visibility = View.GONE
                itemView.findViewById<FakeBoldTextView>(R.id.tv_item_rank).visibility = View.VISIBLE
                // The number is 1-based, so position 4 shows "5".
                itemView.findViewById<FakeBoldTextView>(R.id.tv_item_rank)
                    .setText((position + 1).toString())
            }

            itemView.findViewById<AvatarView>(R.id.item_avatar).setAvatar(item?.avatar)
            itemView.findViewById<FakeBoldTextView>(R.id.item_name)
                .setText(if (item == null || item.name == null) "" else item.name)
            itemView.findViewById<FakeBoldTextView>(R.id.tv_score)
                .setText(NumberUtils.getTwoStepStr(item?.score ?: 0))

        }

        init {
            itemView.setOnClickListener {
                // The rest of the handler runs only when FastClickUtils.isFastClick is true.
                if (FastClickUtils.isFastClick) {
                    // An item without a mid opens the page with 0 as the id.
                    UserDetails3Activity.open(mContext, mItem?.mid?:0, 30)
                    val map = hashMapOf<String,Any?>()
                    // The ids entry is added only when the topic list is non-null and non-empty,
                    // as the list of topic ids in order.
                    postJson?.topic_list?.let {
                        if (it.isNotEmpty()){
                            val list = it.map { topic-> topic.id  }
                            map["ids"] = list
                        }
                    }
                    map["post_id"] = postJson?.fid
                    map["user_o_mid"] = mItem?.mid
                    map["from"] = "supporter_list"
                    liveEvent("click","supporter",map)
                }
            }
        }
    }
}
