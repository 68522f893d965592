/*
 * Base for post-list fragments that keep their adapter in step with post update and delete events
 * from EventBus. An update is only recorded when its event arrives and is applied in onResume,
 * while a delete removes the row at once. Event positions count header views, so each handler
 * subtracts the header count before indexing the data. The fid comparison makes sure the row still
 * holds the same post.
 */
package com.global.live.ui.post

import com.global.live.api.post.PostApi
import com.global.live.base.BaseFragment
import com.global.live.ui.post.adapter.PostAdapter
import com.global.live.ui.post.event.DeletePostEvent
import com.global.live.ui.post.event.UpdatePostEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.global.base.json.post.FeedJson

abstract class PostBaseFragment : BaseFragment() {
    var adapter: PostAdapter? = null
    val postApi: PostApi by lazy { PostApi() }
    /**
     * Pending update from the last matching event, with -1 in the position meaning nothing is
     * pending.
     */
    private var updateFeed: FeedJson? = null
    private var updatePostPosition: Int = -1
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updatePost(event: UpdatePostEvent?) {
        if (event != null && adapter != null) {
            // For example, event position 3 with one header view gives data index 2.
            val position = event.position - (adapter?.getHeadViewCount() ?: 0)
            if (position >= 0 && position < adapter?.data?.size ?: 0) {
                if (event.feedJson.post?.fid == adapter?.data?.get(position)?.post?.fid) {
                    updateFeed = event.feedJson
                    updatePostPosition = position
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updatePost(event: DeletePostEvent?) {
        if (event != null && adapter != null) {
            val position = event.position - (adapter?.getHeadViewCount() ?: 0)
            if (position >= 0 && position < adapter?.data?.size ?: 0) {
                if (adapter?.data?.get(position)?.post?.fid == event.fid) {
                    // A delete drops any pending update, because the rows after the removed one
                    // shift to new indices.
                    updateFeed = null
                    updatePostPosition = -1
                    adapter?.remove(position)
                    showEmpty()
                }

            }
        }
    }

    private fun updatePost() {
        if (updatePostPosition >= 0 && updatePostPosition < adapter?.data?.size ?: 0) {
            val feedJson = adapter?.data?.get(updatePostPosition)
            PostUtils.updateFeed(feedJson, updateFeed)
            // The header count is added back to turn the data index into an adapter position.
            adapter?.notifyItemChanged(updatePostPosition + (adapter?.getHeadViewCount() ?: 0))
            // Reset so that a later resume does not apply the same update again.
            updatePostPosition = -1
        }
    }

    override fun onResume() {
        super.onResume()
        updatePost()
    }

    /**
     * Called after a delete so subclasses can show their own empty state.
     */
    open fun showEmpty() {}


}
