/*
 * Shows one post in a detail container, using a holder chosen by the feed's layoutType. The init
 * block configures the holder, binds the feed if there is one, replaces the container's children
 * with the holder's view and marks the view as attached. refresh rebinds the same holder instead
 * of creating a new one.
 */
package com.global.live.ui.post

import android.widget.FrameLayout
import com.global.base.json.post.FeedJson
import com.global.live.ui.post.adapter.PostBaseHolder
import com.global.live.ui.post.adapter.PostHolderFactory

class PostDetailController(
    container: FrameLayout,
    var feedJson: FeedJson?,
    var sourceFrom: String?
) {
    var baseViewHolder: PostBaseHolder?
    var toGift: (() -> Unit)? = null

    init {
        baseViewHolder = PostHolderFactory.generateViewHolder(
            container,
            feedJson?.layoutType
        )?.apply {
            from = "post_detial_page"
            sayhi_from = "sayhi_detial_discover"
            sourceFrom = this@PostDetailController.sourceFrom
            isDetail = true
            // The gift callback reads the controller's toGift each time it is invoked, so toGift
            // can be assigned after construction.
            toGift = {
                this@PostDetailController.toGift?.invoke()
            }
        }
        // The post is bound at position 0 because it is the only item.
        feedJson?.let { baseViewHolder?.bind(it, 0) }
        container.removeAllViews()
        container.addView(baseViewHolder?.itemView)
        baseViewHolder?.onViewAttachedToWindow()
    }

    fun refresh(feedJson: FeedJson) {
        this.feedJson = feedJson
        baseViewHolder?.bind(feedJson, 0)
    }

}
