/*
 * Shows one family's medals as a paged list fetched from FamilyApi, inside a pull-to-refresh
 * layout with an empty/error placeholder. Pull-to-refresh and load-more both go through refresh(),
 * and onResume reloads the first page each time the screen returns. The offset field carries the
 * server's paging cursor from one response to the next request. showEmpty and showError pick
 * between list and placeholder by whether the adapter holds any items.
 */
package com.global.live.ui.family

import android.content.Context
import android.content.Intent
import android.view.View

import com.global.base.ext.mainThread
import com.global.base.utils.ToastUtil
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.family.adapter.FamilyMedalAdapter
import kotlinx.android.synthetic.main.activity_family_media.*

class FamilyMediaActivity : BaseActivity() {

    var adapter: FamilyMedalAdapter? = null

    // Overwritten by every successful response but only sent on load-more, so a refresh always
    // starts from the first page.
    var offset: Long = 0

    var family_id: Long? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_family_media
    }

    override fun initView() {
        // A missing extra yields -1, which is then passed to the API as the family id.
        family_id = intent.getLongExtra("family_id", -1)
        adapter = FamilyMedalAdapter(this) { }
        refreshLayout.setAdapter(adapter)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                refresh(true)
            }

            override fun onLoadMore() {
                refresh(false)
            }
        })
        emptyView?.setOnRefreshClick { refresh(true) }
    }

    override fun onResume() {
        super.onResume()
        refresh(true)
    }

    private fun refresh(isRefresh: Boolean) {
        if (isRefresh) {
            // The loading state shows only when nothing is listed yet, so refreshing a filled list
            // keeps the items visible.
            if (adapter?.data.isNullOrEmpty()) emptyView?.showLoading()
        }
        // A null offset asks for the first page, and otherwise the offset from the last response
        // continues it.
        familyApi.medalList(family_id, if (isRefresh) null else offset)
            .mainThread()
            .compose(bindUntilEvent())
            .subscribe({ json ->
                offset = json.offset
                if (isRefresh) {
                    refreshLayout.finishRefresh()
                    // Refresh replaces the list, while load-more appends to it.
                    adapter?.setData(json.medal_list)
                } else {
                    adapter?.addData(json.medal_list)
                }
                showEmpty()
                // When more is false, further load-more gestures are disabled.
                if (json == null || !json.more) {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout?.finishLoadMore()
                }
            }, {
                ToastUtil.showLENGTH_SHORT(it)
                showError()
            })
    }

    fun showEmpty() {
        if (adapter?.data.isNullOrEmpty()) {
            emptyView?.showEmpty(
                getString(R.string.No_media),
                R.drawable.ic_empty_no_data_notifications
            )
        } else {
            emptyView?.hideEmpty()
        }
    }

    fun showError() {
        // Both gestures are finished because the failed call may have come from either one.
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadmoreWithError()
        if (adapter?.data.isNullOrEmpty()) {
            emptyView?.showError()
        } else {
            emptyView?.hideEmpty()
        }
    }

    override fun isNeedLec(): View? {
        return refreshLayout
    }

    companion object {
        fun open(context: Context, family_id: Long? = null) {
            val intent =
                Intent(context, FamilyMediaActivity::class.java).apply { putExtra("family_id", family_id) }
            context.startActivity(intent)
        }

        /**
         * One FamilyApi, created on first use, is shared by every instance of this screen.
         */
        val familyApi: FamilyApi by lazy { FamilyApi() }
    }
}
