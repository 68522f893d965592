/*
 * Lists pending applications to join a family, loaded page by page with an offset the server
 * returns. initView reads the family id from the intent, hands it to the adapter and starts the
 * first load. Pull-to-refresh, load-more and the empty view's retry all go through refresh. An
 * EventBus event for the same family switches the screen to its empty state.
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
import com.global.live.event.ApplyMemberEmptyEvent
import com.global.live.ui.family.adapter.ApplyMemberAdapter
import kotlinx.android.synthetic.main.activity_family_apply_member_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ApplyMemberActivity : BaseActivity() {

    var adapter: ApplyMemberAdapter? = null

    var family_id: Long? = null

    /**
     * Paging cursor, reset to 0 on refresh and replaced by the offset returned with each page.
     */
    var offset = 0L

    val familyApi = FamilyApi()

    override fun getLayoutResId() = R.layout.activity_family_apply_member_list

    override fun initView() {
        // A missing extra yields 0, so family_id is non-null from here on.
        family_id = intent.getLongExtra("family_id", 0L)

        adapter = ApplyMemberAdapter(this)
        adapter?.familyId = family_id ?: 0L
        refreshLayout.setAdapter(adapter)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                refresh(true)
            }

            override fun onLoadMore() {
                refresh(false)
            }
        })
        refresh(true)

        emptyView?.setOnRefreshClick {
            refresh(true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun applyMemberEmpty(event: ApplyMemberEmptyEvent?) {
        // Events for other families are ignored. A null event gives null here, which never equals
        // the id set in initView.
        if (event?.family_id == family_id) {
            emptyView?.showEmpty()
        }
    }

    private fun refresh(isRefresh: Boolean) {
        // The loading state is shown only while nothing is listed, so existing rows stay visible
        // during a reload.
        if (adapter?.data?.isEmpty() == true)
            emptyView?.showLoading()
        if (isRefresh) offset = 0
        familyApi.apply_list(family_id, offset)
            .mainThread()
            .subscribe({
                // A null offset falls back to 0, so the next load-more would start again from the
                // first page.
                offset = it.offset ?: 0L
                if (isRefresh) {
                    refreshLayout.finishRefresh()
                    // A refresh replaces the rows, while a load-more appends to them.
                    adapter?.data = it.list
                    if (it.list.isNullOrEmpty())
                        emptyView?.showEmpty()
                    else
                        emptyView?.hideEmpty()
                } else {
                    adapter?.addData(it.list)
                    refreshLayout.finishLoadMore()
                }
            }, {
                // Stops whichever indicator this request started before the error state and toast
                // are shown.
                if (isRefresh) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
                emptyView?.showError()
                ToastUtil.showLENGTH_SHORT(it)
            })
    }

    companion object {
        fun open(context: Context, family_id: Long? = null) {
            context.startActivity(Intent(context, ApplyMemberActivity::class.java).apply {
                putExtra("family_id", family_id)
            })
        }
    }

    override fun isNeedLec(): View = refreshLayout
}
