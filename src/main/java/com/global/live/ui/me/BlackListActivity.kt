/*
 * Shows the current user's blocked members, paged through `userApi.myBlocks`. Refresh asks for the
 * first page, and load-more asks with the stored `offset`. Tapping remove on a row sends an
 * unblock request, and the row is dropped after success if the same member is still at that index.
 * Unblock changes made elsewhere arrive as `UserBlockEvent`s, which are cached and applied in
 * `onResume`.
 */
package com.global.live.ui.me

import android.content.Context
import android.content.Intent
import com.android.compat.statusbar.StatusBarCompat
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.UserMemberDataJson
import com.global.base.json.account.MemberJson
import com.global.live.app.R
import com.global.live.ui.me.adapter.BlackListAdapter
import com.global.live.ui.user.event.UserBlockEvent
import com.global.live.widget.Loading
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observable

/**
 * 黑名单列表
 */
class BlackListActivity : BaseUserListActivity() {

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, BlackListActivity::class.java))
        }
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        super.initView()
        // Called after `super.initView` because the adapter is created inside it by `setAdapter`.
        refreshLayout?.setAdapter(adapter)
        (adapter as BlackListAdapter).setOnReomveListener(object : BlackListAdapter.OnReomveListener{
            override fun remove(item: MemberJson, position: Int) {
                unblock(item, position)
            }
        })
        // The base activity's `initView` does not load, so the first page is requested here.
        getList(true)
    }

    override fun setAdapter() {
        adapter = BlackListAdapter(this)
    }

    override fun getLayoutResId() = R.layout.activity_black_list

    /**
     * Holds only the latest event; a newer one replaces an older one not yet applied.
     */
    var userBlockEvent: UserBlockEvent? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userBlockEvent(event: UserBlockEvent?) {
        event?.let {
            userBlockEvent = it
        }
    }

    override fun onResume() {
        super.onResume()
        // Drop the entry that was unblocked elsewhere while this screen was hidden
        userBlockEvent?.let {
            if (!it.isBlock) {
                // The event position counts header rows, so subtracting `headViewCount` gives the
                // data index, e.g. position 3 with one header gives index 2.
                val i = it.position - adapter.headViewCount
                if (i >= 0 && i < adapter.data.size) {
                    val get = adapter.data[i]
                    // The id check keeps a stale position from removing a different member if the
                    // list changed.
                    if (get != null && get.id == it.id) {
                        adapter.remove(i)
                        showEmpty()
                    }
                }
            }
        }
        // Cleared whether or not it matched, so each event is applied at most once.
        userBlockEvent = null
    }

    fun unblock(item: MemberJson, position: Int) {
        userApi.unblock(item.id).mainThread().compose(bindUntilEvent())
            .progressSubscribe({
                Loading.dismiss(this)
                // The list may change while the request is in flight, so removal needs the index
                // still in range and the same member still there, e.g. `position` 3 with 3 rows is
                // skipped.
                if (adapter.data.size > position) {
                    var get = adapter.data[position]
                    if (get != null && get.id == item.id) {
                        adapter.remove(position)
                        showEmpty()
                    }
                }
            }, this)
    }

    override fun onSuccess(datajson: UserMemberDataJson?, isRefresh: Boolean) {
        // A refresh replaces the rows; load-more appends them.
        if (isRefresh) adapter.setData(datajson?.list)
        else adapter.addData(datajson?.list)
    }

    override fun getObservable(isRefresh: Boolean): Observable<UserMemberDataJson> {
        // A null offset on refresh restarts from the first page.
        return userApi.myBlocks(if (isRefresh) null else offset)
    }

    /**
     * Same as the base version, but with a block-specific empty message and image.
     */
    override fun showEmpty() {
        refreshLayout?.finishRefresh()
        if (!adapter.data.isNullOrEmpty()) getEmptyView()?.hideEmpty()
        else getEmptyView()?.showEmpty(
            getString(R.string.Block_the_bad_guys),
            R.drawable.ic_empty_no_data_blocked
        )
    }
}
