/*
 * Binds feed items to view holders built by PostHolderFactory, picking each row's layout from the
 * item's layoutType. On creation each holder gets the adapter's page settings and has its delete
 * callback routed into delete. Deleting asks the post API to remove the post by fid, and only
 * after that succeeds does it drop the item locally, call the adapter's own delete listener and
 * show a toast.
 */
package com.global.live.ui.post.adapter

import android.content.Context
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.post.FeedJson
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.api.post.PostApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter

open class PostAdapter(context: Context) : HeaderAdapter<FeedJson>(context) {


    private val postApi: PostApi by lazy { PostApi() }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<FeedJson>, position: Int) {
        // mDataList is indexed directly, so position must be a data index inside the list.
        holder.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FeedJson> {

        val holder = PostHolderFactory.generateViewHolder(parent, viewType)
        holder.delete = { item, position ->
            delete(item, position)


        }
        // These values are copied once, when the holder is created, so set them on the adapter
        // before the list first lays out rows.
        holder.isDetail = isDetail
        holder.from = from
        holder.sayhi_from = sayhi_from
        holder.sourceFrom = sourceFrom
        holder.topic_id = topic_id
        return holder
    }

    override fun getViewType(position: Int): Int {
        val getData = getData()
        // A null item at this position falls back to view type 0.
        return getData.get(position)?.layoutType ?: 0
    }



    fun delete(feedJson: FeedJson?, position: Int) {
        // If the item, its post or the fid is null, no request is sent and no listener runs.
        feedJson?.post?.fid?.apply {
            postApi.delete(this).mainThread()
                .compose(RxLifecycleUtil.bindUntilEvent(mContext))
                .progressSubscribe({
                    // Runs only on success; the item is removed before the listener is called, so
                    // the listener sees the list without it.
                    remove(feedJson)
                    delete?.invoke(feedJson, position)
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.Success)
                }, mContext)

        }

    }

    var isDetail = false
    var from: String? = null//来源页面
    var sourceFrom: String? = null//贴子来源来源页面
    var sayhi_from: String? = null // 打招呼标识
    var topic_id: Long? = null//话题id
    /**
     * Called after a successful server delete with the removed item and the position the holder
     * reported.
     */
    var delete: ((FeedJson?, Int) -> Unit)? = null
}
