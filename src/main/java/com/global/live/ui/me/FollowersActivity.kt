/*
 * Shows a paged list of a user's followers, where each row has a follow toggle. Every row toggle
 * goes through onFollow, which picks the add or cancel call, writes the server's result back into
 * the row and redraws the list. Member updates posted on the event bus are only recorded by
 * updatePost. They are applied in onResume, once the screen is visible again. The target user id
 * is read from the intent in initView before super.initView(), so it is set before the first
 * getList(true) request.
 */
package com.global.live.ui.me

import android.content.Context
import android.content.Intent
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.UserMemberDataJson
import com.global.base.json.account.MemberJson
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.ui.me.adapter.FollowersAdapter
import com.global.live.ui.user.event.UpdateMemberEvent
import com.global.live.utils.MemberUtils
import com.global.live.utils.NotificationDialogUtils
import com.global.live.utils.adjust.AdjustEventUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observable

/**
 * 粉丝列表
 */
class FollowersActivity: BaseUserListActivity() {
    companion object {
        private const val KEY_MID = "mid"
        fun open(context: Context, mid: Long? = null) {
            val intent = Intent(context, FollowersActivity::class.java)
            // The id goes into the intent only when it is not the signed-in user's own id. For the
            // own list, initView's getLongExtra then falls back to 0L, so mid is 0 rather than
            // null.
            if (!AccountManager.getInstance().isSelf(mid)) {
                intent.putExtra(KEY_MID, mid)
            }
            context.startActivity(intent)
        }
    }

    var mid: Long? = null
    var updateMember: MemberJson? = null
    private var updateMemberPosition = 0

    override fun initView() {
        // Runs before super.initView() so that mid is already set when getObservable is called for
        // the first page.
        mid = intent.getLongExtra(KEY_MID, 0L)
        super.initView()
        refreshLayout?.setAdapter(adapter)
        getList(true)
    }

    override fun setAdapter() {
        adapter = FollowersAdapter(this, { onFollow(it) })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_followers
    }

    /**
     * A null or 0 atted sends attentionAdd, and any other value sends attentionCancel. For
     * example, atted = 1 cancels, and a reply of isFollow = 0 turns the row back to not-followed.
     */
    fun onFollow(item: MemberJson) {
        val api = if (item.atted != null) {
            if (item.atted == 0) {
                userApi.attentionAdd(item.id)
            } else {
                userApi.attentionCancel(item.id)
            }
        } else {
            userApi.attentionAdd(item.id)
        }
        api.mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe(
                {
                    // A null response leaves isFollow null, so atted becomes null and the row is
                    // treated as not-followed on the next tap.
                    val isFollow = it?.optInt("isFollow", 0)
                    item.atted = isFollow
                    adapter.notifyDataSetChanged()

                    // The follow tracking event and the notification permission dialog fire only
                    // when the reply reports a follow, never after an unfollow.
                    if ((isFollow ?: 0) > 0) AdjustEventUtils.sendFollow()

                    if ((isFollow ?: 0)  > 0) {
                        NotificationDialogUtils.openNotificationPermissionDialog(this)
                    }
                },
                this
            )
    }

    /**
     * A refresh replaces the adapter's rows, and any other page is appended after the rows already
     * loaded.
     */
    override fun onSuccess(datajson: UserMemberDataJson?, isRefresh: Boolean) {
        if (isRefresh) {
            adapter.setData(datajson?.list)
        } else {
            adapter.addData(datajson?.list)
        }
    }

    /**
     * A refresh sends a null offset so the list starts over. Later pages send the stored offset.
     */
    override fun getObservable(isRefresh: Boolean): Observable<UserMemberDataJson> = userApi.attentionFans(if (isRefresh) null else offset, mid)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updatePost(event: UpdateMemberEvent?) {
        event?.apply {
            // The event position counts header rows, so they are subtracted to index into data.
            // For example, with 1 header, position 3 maps to data index 2.
            val pos = event.position - adapter.headViewCount
            if (pos >= 0 && pos < adapter.data.size) {
                val json: MemberJson? = adapter.data[pos]
                // The update is kept only if the row at that index is still the same member, and
                // it waits here until onResume.
                if (json != null && event.memberJson.id == json.id) {
                    updateMember = event.memberJson
                    updateMemberPosition = pos
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (updateMember != null) {
            // The pending update is cleared right after the attempt, so it is applied at most
            // once, even if updateMember() finds the row has changed.
            updateMember()
            updateMember = null
        }
    }

    private fun updateMember() {
        // The list may have been refreshed since the event, so the bounds and the id are checked
        // again here.
        if (updateMemberPosition < adapter.data.size) {
            val json: MemberJson? = adapter.data[updateMemberPosition]
            if (json != null && updateMember != null && json.id == updateMember!!.id) {
                MemberUtils.updateMember(json, updateMember!!)
                // The header count is added back because notifyItemChanged takes adapter
                // positions, not data indices.
                adapter.notifyItemChanged(updateMemberPosition + adapter.headViewCount)
            }
        }
    }

    override fun showEmpty() {
        // The refresh indicator is stopped before the empty state is chosen, whether the list has
        // rows or not.
        refreshLayout?.finishRefresh()
        if (!adapter.data.isNullOrEmpty()) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showEmpty(getString(R.string.Play_with_others_and_you_get_fans), R.drawable.ic_empty_no_data_following)
        }
    }
}
