/*
 * Full-screen list of type 1 friends, fetched through UserApi and shown by a FriendsAdapter set to
 * type 1. Pull-to-refresh and load-more are both turned off and no refresh listener is set. The
 * list is requested by initView and by the empty view's refresh click, each time as a refresh from
 * offset 0. getList follows the fragment's fetch logic for type 1, without the view check.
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
import com.global.live.analytics.liveEvent
import com.global.live.api.user.UserApi
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.ui.me.adapter.FriendsAdapter
import com.global.live.app.R

class FriendsListActivity : BaseParentActivity() {
    /**
     * Cursor from the last response; only the load-more path of getList reads it.
     */
    var offset: Int? = null
    var adapter: FriendsAdapter? = null
    val userApi: UserApi = UserApi()
    override fun getLayoutResId(): Int {
        return R.layout.activity_friends_list
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        adapter = FriendsAdapter(this)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        adapter?.setType(1)

        // Reports an exposure event labelled search_page each time the view is set up.
        liveEvent(this, "exposure", "search_page")
        getEmptyView()?.setBackgroundColor(Color.TRANSPARENT)
        getEmptyView()?.setOnRefreshClick {
            getList(true)
        }
        getList(true)

    }

    companion object {
        fun open(context: Context) {
            val intent = Intent(context, FriendsListActivity::class.java)
            context.startActivity(intent)
        }
    }

    fun getList(isRefresh: Boolean) {
        if (isRefresh) {
            offset = 0
        }
        // Type is fixed at 1, the same list the fragment shows for type 1.
        userApi.userFriendList(1, if (isRefresh) 0 else offset).mainThread()
            .subscribe({
                if (isRefresh) {
                    adapter?.setData(it?.list)
                    if (it?.list?.isNotEmpty() == true) {
                        getEmptyView()?.hideEmpty()
                    } else {
                        getEmptyView()?.showEmpty(resources.getString(R.string.hiya_friend_list_empty_text), R.drawable.ic_empty_no_data_notifications)
                    }
                } else {
                    adapter?.addData(it?.list)
                }
                offset = it?.offset
                if (isRefresh) {
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                // When the server reports no more data, the layout is marked finished, though
                // load-more is already off here.
                if (it?.more == false) {
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
            }, {
                ToastUtil.showLENGTH_SHORT(it)
                if (isRefresh) {
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                // A failed request shows the error state only when the adapter holds no items;
                // otherwise the existing items stay visible.
                if (adapter?.data?.isEmpty() == true) {
                    getEmptyView()?.showError()
                } else {
                    getEmptyView()?.hideEmpty()
                }
            })
    }

    /**
     * Hands the refresh layout itself to the base class's isNeedLec hook, where the fragment hands
     * over its fl_fresh container instead.
     */
    override fun isNeedLec(): View {
        return findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
    }

    override fun onResume() {
        super.onResume()
    }
}
