/*
 * A bottom sheet that lists recent groups and members for sharing a family PK message, loading
 * them page by page from GroupApi.recentlyChatList. The first load runs when the sheet attaches to
 * a window. Pull-to-refresh and the empty view's retry also reload from the start, while load-more
 * sends the stored offset. Each response updates offset, then either replaces or extends the
 * adapter's rows, and finally sets the list footer and the empty or error view.
 */
package com.global.live.ui.group.sheet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.group.ShareMemberAndGroup
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.api.group.GroupApi
import com.global.live.app.R
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.group.adapter.ShareFamilyPkAdapter
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import kotlinx.android.synthetic.main.sheet_share_family_group.view.*

/**
 * 分享家族pk
 */
class ShareFamilyPkSheet(activity: Activity, private val share_url: String?, msg_id: Int, share_data: String?, callback: CallBackFunction?) : BaseBottomSheet(activity), View.OnClickListener {

    // Supplies the rows shown by refreshLayout and receives msg_id, share_data and callback
    // straight from the constructor.
    var adapter: ShareFamilyPkAdapter = ShareFamilyPkAdapter(activity as Context, msg_id, share_data, callback)

    private val groupApi: GroupApi by lazy {
        GroupApi()
    }
    // Paging cursor copied from every successful response; a refresh requests with null, while a
    // load-more sends this value.
    var offset: Long? = null

    init {
        val params = mSheetDialog?.layoutParams
        // The sheet takes 53.6% of the screen height, so a 2000 px screen gives a 1072 px sheet.
        params?.height = (UIUtils.getScreenHeight() * 0.536f).toInt()
        fl_share_to_other_platforms.setOnClickListener(this)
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
        emptyView?.setOnRefreshClick {
            getList(true)
        }
        fl_share_to_other_platforms.visibility=View.GONE
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_share_family_group
    }

    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            when (v) {
                fl_share_to_other_platforms -> {
                    try {
                        // Builds a plain-text ACTION_SEND chooser carrying share_url;
                        // FLAG_ACTIVITY_NEW_TASK allows starting it from a context that is not an
                        // Activity, and any exception is swallowed.
                        val intent = Intent()
                        intent.action = Intent.ACTION_SEND
                        intent.putExtra(Intent.EXTRA_TEXT, share_url)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.type = "text/plain"
                        context.startActivity(Intent.createChooser(intent, resources.getString(R.string.Share)))
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }

    fun getList(isRefresh: Boolean) {
        // The loading state shows only when there are no rows yet, so a refresh over existing data
        // keeps the list visible.
        if (adapter.data.isEmpty()) {
            emptyView?.showLoading()
        }
        val observable = groupApi.recentlyChatList(1, if (isRefresh) null else offset)
                .mainThread()
                .compose(bindUntilEvent())
        observable.progressSubscribe({
            // Offset is overwritten before branching, even when a load-more page brings no
            // members.
            offset = it?.offset
            // A refresh rebuilds the whole list with every group first, then every member.
            if (isRefresh) {
                val list = ArrayList<ShareMemberAndGroup?>()
                it.group_list?.forEach {
                    list.add(ShareMemberAndGroup(group = it))
                }
                it.list?.forEach {
                    list.add(ShareMemberAndGroup(it))
                }
                adapter.setData(list)
                showEmpty()
            } else {
                // Load-more appends only the member list and ignores group_list; an empty page
                // leaves the adapter untouched.
                if (!it?.list.isNullOrEmpty()) {
                    val list = ArrayList<ShareMemberAndGroup?>()
                    it.list?.forEach {
                        list.add(ShareMemberAndGroup(it))
                    }
                    adapter.addData(list)
                }
            }
            // When more is not true, the footer text depends on the row count: 5 rows give an
            // empty footer, while 10 rows show no_more_data.
            if (it?.more == true) {
                refreshLayout?.finishLoadMore()
            } else {
                if (adapter.data.size < 7) {
                    adapter.setNo_more_data("")
                } else {
                    adapter.setNo_more_data(mActivity.getString(R.string.no_more_data))
                }
                refreshLayout?.finishLoadMoreWithNoMoreData()

            }
        }, onError = {
            showError()
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        getList(true)
    }

    // Ends the refresh spinner, then shows the empty view only if the refresh produced no rows.
    private fun showEmpty() {
        refreshLayout?.finishRefresh()
        if (adapter.data.isNullOrEmpty()) {
            emptyView?.showEmpty()
        } else {
            emptyView?.hideEmpty()
        }
    }

    // Ends both refresh and load-more, and shows the error view only when there is nothing on
    // screen, so existing rows survive a failed page.
    private fun showError() {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadmoreWithError()
        if (adapter.data.isNullOrEmpty()) {
            emptyView?.showError()
        } else {
            emptyView?.hideEmpty()
        }
    }

    override fun isNeedLec(): View? {
        return refreshLayout
    }

}
