/*
 * Shows a paged list of the account's devices, with a fixed explanatory header above the entries.
 * initView sets up the adapter, wires pull-to-refresh and load-more to refresh, and starts the
 * first load. Each response saves its offset, so the next load-more continues where the last page
 * ended. showEmpty and showError then close the refresh and load-more indicators and pick the
 * empty-view state based on whether the adapter still holds any rows.
 */
package com.global.live.ui.auth

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.setTextColorRes
import com.global.base.utils.UIUtils
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.auth.adapter.DeviceManagementAdapter
import com.global.live.widget.FakeBoldTextView
import kotlinx.android.synthetic.main.activity_device_management.*

class DeviceManagementActivity : BaseActivity() {
    private val accountApi: AccountApi by lazy {
        AccountApi()
    }
    var adapter: DeviceManagementAdapter? = null
    // Paging cursor from the last response; a refresh ignores it and sends null, and every
    // successful response overwrites it.
    var offset: Long? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_device_management
    }

    override fun initView() {
        adapter = DeviceManagementAdapter(this)
        this.refreshLayout.setAdapter(adapter)
        this.refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                refresh(true)
            }

            override fun onLoadMore() {
                refresh(false)
            }
        })
        // The initial load runs as a refresh, so it fetches the first page with a null offset.
        refresh(true)
        emptyView?.setOnRefreshClick {
            refresh(true)
        }
        val start = UIUtils.dpToPx(15f)
        val end = UIUtils.dpToPx(22f)
        val bottom = UIUtils.dpToPx(24f)
        val textView = FakeBoldTextView(this)
        textView.textSize = 14f
        textView.setTextColorRes(R.color.CT_5)
        textView.setLineSpacing(0f, 1.1f)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the full width and
        // sizes its height to the text.
        textView.layoutParams = ViewGroup.LayoutParams(-1, -2)
        textView.setText(R.string.The_following_are_the_devices_that)
        // Order is start, top, end, bottom: 22dp on both sides, 15dp on top (the value named
        // start) and 24dp at the bottom.
        textView.setPaddingRelative(end, start, end, bottom)
        adapter?.addHeaderView(textView)
    }

    private fun refresh(isRefresh: Boolean) {
        // The loading state appears only when no rows are shown yet, so a load-more or a refresh
        // over existing rows keeps the list visible.
        if (adapter?.data?.isEmpty() == true) {
            emptyView?.showLoading()
        }
        accountApi.didList(if (isRefresh) null else this.offset)
            .mainThread()
            .progressSubscribe({
                this.offset = it?.offset
                if (isRefresh) {
                    refreshLayout.finishRefresh()
                    // A refresh replaces the whole list, while a load-more appends the new page.
                    adapter?.data = it?.list
                } else {
                    adapter?.addData(it?.list)
                }
                showEmpty()
                // Further loading stays enabled only if the server reports more and the page held
                // at least 8 items; for example, more=true with 5 items still marks the end.
                if (it?.more == true && (it.list?.size ?: 0) >= 8) {
                    refreshLayout.finishLoadMore()
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }) {
                showError()
            }
    }

    fun showEmpty() {
        this.refreshLayout.finishRefresh()
        // Rows are checked after the response is applied, so the empty view shows only when the
        // final list has nothing.
        if (adapter?.data?.isNotEmpty() == true) {
            this.emptyView?.hideEmpty()
        } else {
            this.emptyView?.showEmpty()
        }
    }

    fun showError() {
        this.refreshLayout.finishRefresh()
        this.refreshLayout.finishLoadmoreWithError()
        // When rows are already shown, a failure leaves them visible and only the load-more footer
        // reports the error; the full error page appears only when the list is empty.
        if (adapter?.data?.isNotEmpty() == true) {
            this.emptyView?.hideEmpty()
        } else {
            this.emptyView?.showError()
        }
    }

    override fun isNeedLec(): View? {
        return this.findViewById(R.id.refreshLayout)
    }

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, DeviceManagementActivity::class.java))
        }
    }
}
