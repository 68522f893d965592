/*
 * Pages through followers with the load, refresh and paging of BaseUserListFragment. getObservable
 * asks attentionFans with a null offset on refresh and the stored offset otherwise, and onSuccess
 * replaces or appends rows to match. The follow button in a row calls onFollow, which picks add or
 * cancel from the member's atted value.
 */
package com.global.live.ui.me

import com.global.base.ext.progressSubscribe
import com.global.base.json.UserMemberDataJson
import com.global.base.json.account.MemberJson
import com.global.base.ext.mainThread
import com.global.live.app.R
import com.global.live.ui.me.adapter.FollowersAdapter
import rx.Observable

/**
 * The own followers, to pick the receiver of a decoration; a tap on a row goes to onItemClick.
 */
class SendFollowersFragment : BaseUserListFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_me_see

    override fun setAdapter() {
        // The adapter's follow button leads to onFollow, and row taps are forwarded to this
        // fragment's onItemClick, which does nothing while that is null.
        val followersAdapter = FollowersAdapter(requireContext(), { onFollow(it) })
        followersAdapter.onItemClick = { item, position -> onItemClick?.invoke(item, position) }
        adapter = followersAdapter
        refreshLayout?.setAdapter(adapter)
    }

    override fun getObservable(isRefresh: Boolean): Observable<UserMemberDataJson> =
        userApi.attentionFans(if (isRefresh) null else offset, null)

    override fun onSuccess(datajson: UserMemberDataJson?, isRefresh: Boolean) {
        if (isRefresh) {
            // A refresh replaces the rows and a next page appends to them; a null datajson passes
            // null to either call.
            adapter.setData(datajson?.list)
        } else {
            adapter.addData(datajson?.list)
        }
    }

    /**
     * Follows a member not followed yet (atted null or 0), unfollows otherwise.
     */
    private fun onFollow(item: MemberJson) {
        // A member with atted 1 gets attentionCancel, and one with atted null or 0 gets
        // attentionAdd.
        val api = if (item.atted == null || item.atted == 0) userApi.attentionAdd(item.id) else userApi.attentionCancel(item.id)
        // The reply is delivered on the main thread and goes to SendFollowersOnFollowCallback,
        // which is given the member and this fragment.
        api.mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe(SendFollowersOnFollowCallback(item, this), context)
    }

    companion object {
        fun newInstance(): SendFollowersFragment = SendFollowersFragment()
    }
}
