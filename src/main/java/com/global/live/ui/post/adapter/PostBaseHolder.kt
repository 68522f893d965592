/*
 * Base for post row holders: finds the member, text and bottom sub-layouts in the item view and
 * connects their callbacks to navigation. The page settings (isDetail, from, sourceFrom, topic_id,
 * sayhi_from) hand each new value to the sub-layouts through their setters, so values the adapter
 * assigns after construction still reach them. In a list, tapping the row, the text, comment or
 * gift opens PostDetailsActivity. In detail mode, comment goes to the hosting FilldataCallback and
 * gift to toGift. bind stores the item that these callbacks read.
 */
package com.global.live.ui.post.adapter

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.global.base.json.img.ImageJson
import com.global.base.json.post.FeedJson
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.ui.mediabrowse.MediaBrowseActivity
import com.global.live.ui.post.FilldataCallback
import com.global.live.ui.post.PostDetailsActivity
import com.global.live.ui.post.event.NotUpdateFeedEvent
import com.global.live.ui.post.view.PostBottomLayout
import com.global.live.ui.post.view.PostMemberLayout
import com.global.live.ui.post.view.PostTextLayout
import org.greenrobot.eventbus.EventBus

abstract class PostBaseHolder(parent: ViewGroup?, @LayoutRes layout: Int) :
    BaseViewHolder<FeedJson>(parent, layout) {
    val postMemberLayout: PostMemberLayout
    val postTextLayout: PostTextLayout
    val postBottomLayout: PostBottomLayout
    /**
     * Item from the latest bind; the click callbacks and openPostDetails read it at tap time.
     */
    var mItem: FeedJson? = null
    var delete: ((FeedJson?, Int) -> Unit)? = null
    var toGift: (() -> Unit)? = null
    var isDetail: Boolean = false
        set(value) {
            field = value
            // The member layout receives the same value, read back through the field just set.
            postBottomLayout.isDetail = value
            postMemberLayout.isDetail = isDetail
        }
    var from: String? = null//上个页面
        set(value) {
            field = value
            postMemberLayout.from = value
            postBottomLayout.from = value

        }
    var sourceFrom: String? = null//贴子来源来源页面
        set(value) {
            field = value
            postMemberLayout.sourceFrom = value
            postBottomLayout.sourceFrom = value
        }

    var topic_id: Long? = null
        set(value) {
            field = value
            postMemberLayout.topic_id = value
            postBottomLayout.topic_id = value

        }
    var sayhi_from: String? = null
        set(value) {
            field = value
            postMemberLayout.sayhi_from = value
            postBottomLayout.sayhi_from = value
        }

    init {
        postMemberLayout = itemView.findViewById(R.id.postMemberLayout)
        postTextLayout = itemView.findViewById(R.id.postTextLayout)
        postBottomLayout = itemView.findViewById(R.id.postBottomLayout)

        // Reads mItem and adapterPosition when tapped, so it reports the row's current item and
        // position, not the ones at construction.
        postMemberLayout.delete = {
            delete?.invoke(
                mItem,
                adapterPosition
            )
        }

        // Property initializers don't call setters, so from, topic_id and sourceFrom are still
        // null here; real values arrive later through the setters.
        postMemberLayout.from = from
        postBottomLayout.toComment = {
            if (!isDetail) {
                // From the list, the comment button opens details with the input shown instead of
                // jumping to comments.
                openPostDetails(isToComment = false, isShowInput = true)
            }else {
                // The tap does nothing unless the hosting context implements FilldataCallback; the
                // reply target is set to null before the soft input is shown.
                if (itemView.context is FilldataCallback) {
                    (itemView.context as FilldataCallback).setReplyComment(null)
                    (itemView.context as FilldataCallback).showSoftInput("detial_page_icon")
                }
            }

        }
        postBottomLayout.from = from
        postBottomLayout.toGift = {
            if (!isDetail) {
                // From the list, the gift button opens details with the gift panel requested; in
                // detail mode toGift handles it.
                openPostDetails(showGift = true)
            }else {
                toGift?.invoke()
            }

        }
        postMemberLayout.topic_id = topic_id
        postBottomLayout.topic_id = topic_id
        postMemberLayout.sourceFrom = sourceFrom
        postBottomLayout.sourceFrom = sourceFrom
        /**
         * 跳转贴子
         */
        itemView.setOnClickListener {
            // Navigation happens only when FastClickUtils.isFastClick() returns true and the
            // holder is not in detail mode.
            if (FastClickUtils.isFastClick())
                if (!isDetail) openPostDetails()
        }
        postTextLayout.setClick {
            if (FastClickUtils.isFastClick())
                if (!isDetail) openPostDetails()
        }

    }

    fun openPostDetails(showGift: Boolean = false, isToComment: Boolean = false, isShowInput: Boolean = false) {
        // Example: "discover_feed" becomes "feed"; "discover_own_my_sapce" or
        // "discover_own_other_sapce" becomes "sapce"; any other value, null included, passes
        // through unchanged.
        var kfrom: String?
        if (from == "discover_feed") {
            kfrom = "feed"
        } else if (from == "discover_own_other_sapce" || from == "discover_own_my_sapce") {
            kfrom = "sapce"
        } else {
            kfrom = from
        }
        // The current adapterPosition is passed so the details page receives the row's position
        // alongside the item.
        PostDetailsActivity.open(
            itemView.context,
            mItem,
            kfrom,
            adapterPosition,
            isToComment,
            isShowInput,
            showGift = showGift
        )
    }

    override fun bind(item: FeedJson?, position: Int) {
        mItem = item
        // The bottom layout gets every item, even null; the member and text layouts update only
        // when both the item and its post are non-null.
        postBottomLayout.setData(item)
        item?.apply {
            post?.apply {
                postMemberLayout.setPostJson(item)
                postTextLayout.setData(item)
            }
        }
    }

    /**
     * 打开图片浏览
     */
    fun openMediaBrowseActivity(list: ArrayList<ImageJson>, position: Int = 0) {
        // Opens the browser at the given image index, which defaults to 0.
        MediaBrowseActivity.open(itemView.context, list, position)
        // Only from the discover feed, a NotUpdateFeedEvent is posted on the default EventBus
        // after the browser opens; other pages post nothing.
        if (from == "discover_feed") {
            EventBus.getDefault().post(NotUpdateFeedEvent())
        }

    }
}
