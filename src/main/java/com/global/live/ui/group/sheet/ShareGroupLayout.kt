/*
 * A FrameLayout that inflates layout_share_group and lists recent groups and members to share to,
 * paging through GroupApi.recentlyChatList filtered by the current share type. Setting
 * shareTypeJson pushes its share_type into the adapter and starts a refresh. Pull-to-refresh and
 * the empty view's retry also refresh, while load-more continues from the stored offset. Response
 * handling matches ShareFamilyPkSheet, except that share_type is sent and the empty view shows a
 * share-friend text.
 */
package com.global.live.ui.group.sheet

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.group.ShareMemberAndGroup
import com.global.base.json.live.ShareTypeJson
import com.global.base.utils.RxLifecycleUtil
import com.global.live.api.group.GroupApi
import com.global.live.app.R
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.group.adapter.ShareGroupAdapter
import kotlinx.android.synthetic.main.layout_share_group.view.*

/**
 * 分享家族
 */
class ShareGroupLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, val room_id: Long? = null) : FrameLayout(context, attrs, defStyle) {

    // room_id from the constructor goes to the adapter; it defaults to null when inflated from
    // XML.
    var adapter: ShareGroupAdapter = ShareGroupAdapter(context, room_id)

    private val groupApi: GroupApi by lazy {
        GroupApi()
    }
    // Cursor taken from each response and sent only on load-more; a refresh sends null.
    var offset: Long? = null

    // Every assignment, including null or a repeated value, resets the adapter's share_type and
    // reloads the list from the start.
    var shareTypeJson: ShareTypeJson? = null
        set(value) {
            field = value
            adapter.share_type = value?.share_type
            getList(true)
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_share_group, this)
        refreshLayout.setAdapter(adapter)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }

        })
        // Clears the empty view's background so the parent shows through.
        emptyView?.setBackgroundColor(resources.getColor(R.color.transparent))
        emptyView?.setOnRefreshClick {
            getList(true)
        }

    }

    fun getList(isRefresh: Boolean) {
        if (adapter.data.isEmpty()) {
            emptyView?.showLoading()
        }
        // share_type is null until shareTypeJson has been set.
        val observable = groupApi.recentlyChatList(1, if (isRefresh) null else offset, share_type = shareTypeJson?.share_type)
                .mainThread()
                .compose(RxLifecycleUtil.bindUntilEvent(context))
        observable.progressSubscribe({
            offset = it?.offset
            // A refresh replaces all rows, with groups first and then members.
            if (isRefresh) {
                val list = ArrayList<ShareMemberAndGroup>()
                it.group_list?.forEach {
                    list.add(ShareMemberAndGroup(group = it))
                }
                it.list?.forEach {
                    list.add(ShareMemberAndGroup(it))
                }
                adapter.setData(list)
                showEmpty()
            } else {
                // Paging adds only members; group_list is ignored and an empty page adds nothing.
                if (!it?.list.isNullOrEmpty()) {
                    val list = ArrayList<ShareMemberAndGroup>()
                    it.list?.forEach {
                        list.add(ShareMemberAndGroup(it))
                    }
                    adapter.addData(list)
                }
            }
            if (it?.more == true) {
                refreshLayout?.finishLoadMore()
            } else {
                // With no further pages, 6 rows give an empty footer and 7 or more show
                // no_more_data.
                if (adapter.data.size < 7) {
                    adapter.setNo_more_data("")
                } else {
                    adapter.setNo_more_data(context.getString(R.string.no_more_data))
                }
                refreshLayout?.finishLoadMoreWithNoMoreData()

            }
        }, onError = {
            showError()
        })
    }

    // After a refresh, an empty adapter shows the share-friend empty text; otherwise the empty
    // view is hidden.
    private fun showEmpty() {
        refreshLayout?.finishRefresh()
        if (adapter.data.isNullOrEmpty()) {
            emptyView?.showEmpty(resources.getString(R.string.hiya_share_friend_empty_text))
        } else {
            emptyView?.hideEmpty()
        }
    }

    // A failure stops both spinners and shows the error view only if no rows are displayed.
    private fun showError() {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadmoreWithError()
        if (adapter.data.isNullOrEmpty()) {
            emptyView?.showError()
        } else {
            emptyView?.hideEmpty()
        }
    }

}
