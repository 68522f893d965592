/*
 * Shows a paged friend list in a pull-to-refresh layout, opened through a static helper that needs
 * only a Context. initView ties the refresh and load-more gestures to getList, attaches the
 * adapter and starts the first load. getList calls userFriendList with 0 as its first argument. It
 * keeps the offset from each reply in a field and sends it with the next load-more, so pages
 * follow one another in call order.
 */
package com.global.live.ui.me

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import com.android.compat.statusbar.StatusBarCompat
import com.global.base.ext.mainThread
import com.global.base.utils.ToastUtil
import com.global.base.view.BaseParentActivity
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.me.adapter.FriendsAdapter
import kotlinx.android.synthetic.main.activity_friends_request.*

/**
 * 好友请求
 */
class FriendsRequestActivity : BaseParentActivity() {
    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, FriendsRequestActivity::class.java))
        }
    }

    var adapter: FriendsAdapter? = null
    // Offset for the next page, taken from the last successful reply. It is null before the first
    // reply and becomes null again if a reply is null.
    var offset: Int? = null
    val userApi = UserApi()

    override fun getLayoutResId(): Int {
        return R.layout.activity_friends_request
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        adapter = FriendsAdapter(this)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                // Load-more is turned back on here, so a list that earlier hit
                // finishLoadMoreWithNoMoreData can page again after a pull-to-refresh.
                refreshLayout.setEnableLoadMore(true)
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }

        })
        adapter = FriendsAdapter(this).apply {
            setUserApi(userApi)
        }
        adapter?.setType(0)
        refreshLayout.setAdapter(adapter)
        getEmptyView()?.setBackgroundColor(Color.TRANSPARENT)
        // Retry on the empty or error view starts again from the first page.
        getEmptyView()?.setOnRefreshClick { getList(true) }
        getList(true)
    }

    override fun isNeedLec(): View {
        return refreshLayout
    }

    fun getList(isRefresh: Boolean) {
        if (isRefresh) {
            offset = 0
        }
        // A refresh always asks for offset 0, while a load-more sends the stored offset. For
        // example, if the first reply carries offset 20, the next load-more passes 20.
        userApi.userFriendList(0, if (isRefresh) {
            0
        } else {
            offset
        }).mainThread()
                .subscribe({
                    if (isRefresh) {
                        adapter?.setData(it?.list)
                        // Only a refresh decides between the empty view and the list. A load-more
                        // that returns nothing leaves the rows already shown.
                        if (it == null || it.list.isNullOrEmpty()) {
                            //显示空界面
                            getEmptyView()?.showEmpty(resources.getString(R.string.empty), R.drawable.ic_empty_no_data_notifications)
                        } else getEmptyView()?.hideEmpty()
                    } else {
                        adapter?.addData(it?.list)
                    }
                    offset = it?.offset
                    if (isRefresh) {
                        refreshLayout?.finishRefresh()
                    } else {
                        refreshLayout?.finishLoadMore()
                    }
                    // Only more == false stops further load-more. A null reply or a null more
                    // leaves paging open.
                    if (it?.more == false) {
                        refreshLayout?.finishLoadMoreWithNoMoreData()
                    } else {
                        refreshLayout?.finishLoadMore()
                    }
                }, {
                    ToastUtil.showLENGTH_SHORT(it)
                    if (isRefresh) {
                        refreshLayout?.finishRefresh()
                    } else {
                        refreshLayout?.finishLoadMore()
                    }
                    // A failure shows the error view only when no rows are loaded. Otherwise the
                    // rows already loaded stay visible and only a toast reports the error.
                    if (adapter?.data?.isNullOrEmpty() == true) {
                        getEmptyView()?.showError()
                    } else getEmptyView()?.hideEmpty()
                })
    }
}
