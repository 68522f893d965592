/*
 * Shows a paged list of the users someone follows, with a follow toggle on each row and a sort
 * choice in the title bar. Each page request sends the target id and the current sort value, where
 * 0 means most recent first and 1 means earliest first. Picking a sort option stores the new value
 * and reloads from the first page. Row toggles go through onFollow, which writes the server's
 * isFollow back into the row. Member updates from the event bus are recorded by updateUser and
 * applied in onResume.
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
import com.global.live.widget.CommonTitleView
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import rx.Observable

/**
 * 关注列表
 */
class FollowingActivity: BaseUserListActivity() {
    companion object {
        private const val KEY_MID = "mid"
        fun open(context: Context, mid: Long? = null) {
            val intent = Intent(context, FollowingActivity::class.java)
            // The own id is left out of the intent, so for the signed-in user's own list mid ends
            // up as 0L in initView, not null.
            if (!AccountManager.getInstance().isSelf(mid)) {
                intent.putExtra(KEY_MID, mid)
            }
            context.startActivity(intent)
        }
    }

    var mid: Long? = null
    /**
     * Sort code sent with every page request: 0 for the "recent" option and 1 for the "earliest"
     * option, with 0 as the default.
     */
    var sort = 0
    var updateMember: MemberJson? = null
    private var updateMemberPosition = 0

    override fun initView() {
        // Read before super.initView() so the first getList(true) already queries the right user.
        mid = intent.getLongExtra(KEY_MID, 0L)
        super.initView()
        refreshLayout?.setAdapter(adapter)
        getList(true)
        // A new sheet is built on every title-bar tap. Each option's string resource id doubles as
        // its tag, and that tag is what the click handler compares.
        findViewById<CommonTitleView>(R.id.titleView).setRightClickListener {
            var items = ArrayList<BaseSelectBottomSheet.OptionItem>()
            items.add(BaseSelectBottomSheet.OptionItem(getString(R.string.Hiya_following_list_sortby_recent), R.string.Hiya_following_list_sortby_recent))
            items.add(BaseSelectBottomSheet.OptionItem(getString(R.string.Hiya_following_list_sortby_earliest), R.string.Hiya_following_list_sortby_earliest))
            val option = SelectBottomSheet(this@FollowingActivity, object : BaseSelectBottomSheet.OnSheetItemClickListener {
                override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                    if (tag == R.string.Hiya_following_list_sortby_recent) {
                        sort = 0
                        // Reloads with isRefresh = true, so the offset is dropped and the rows are
                        // replaced in the new order.
                        getList(true)
                    } else if (tag == R.string.Hiya_following_list_sortby_earliest) {
                        sort = 1
                        getList(true)
                    }

                }

            })
            option.addItems(items)
            option.showOption()
        }
    }

    override fun setAdapter() {
        adapter = FollowersAdapter(this, { onFollow(it) })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_following
    }

    /**
     * Rows with atted null or 0 are followed, and any other value is unfollowed. Whatever isFollow
     * the server returns becomes the row's new atted.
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
            .progressSubscribe({
                val isFollow = it?.optInt("isFollow", 0)
                item.atted = isFollow
                adapter.notifyDataSetChanged()
                // Only a positive isFollow counts as a follow. An unfollow or a null reply sends
                // no tracking event and opens no permission dialog.
                if ((isFollow ?: 0) > 0) AdjustEventUtils.sendFollow()
                if ((isFollow ?: 0)  > 0) {
                    NotificationDialogUtils.openNotificationPermissionDialog(this)
                }
            }, this)
    }

    /**
     * On a refresh the data is set anew, so a sort change or pull-to-refresh drops the old rows.
     * Later pages are appended.
     */
    override fun onSuccess(datajson: UserMemberDataJson?, isRefresh: Boolean) {
        if (isRefresh) {
            adapter.setData(datajson?.list)
        } else {
            adapter.addData(datajson?.list)
        }
    }

    /**
     * Passing null on refresh restarts paging, and every request carries the current sort so all
     * pages follow one order.
     */
    override fun getObservable(isRefresh: Boolean): Observable<UserMemberDataJson> = userApi.attentionAtts(if (isRefresh) null else offset, mid, sort)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUser(event: UpdateMemberEvent?) {
        event?.apply {
            // Header rows are subtracted from the event's adapter position. For example, with 2
            // headers, position 2 becomes data index 0.
            val pos = event.position - adapter.headViewCount
            if (pos >= 0 && pos < adapter.data.size) {
                val json: MemberJson? = adapter.data[pos]
                // Only an event whose member id matches the row at that index is stored for
                // onResume, and an event whose id does not match is dropped.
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
            updateMember()
            // Cleared after one attempt, so a stale update is never retried on later resumes.
            updateMember = null
        }
    }

    private fun updateMember() {
        // The list may have been refreshed or re-sorted since the event, so the bounds and the id
        // are checked again here.
        if (updateMemberPosition < adapter.data.size) {
            val json: MemberJson? = adapter.data[updateMemberPosition]
            if (json != null && updateMember != null && json.id == updateMember!!.id) {
                MemberUtils.updateMember(json, updateMember!!)
                // The header count is added back so the adapter refreshes the right visible row.
                adapter.notifyItemChanged(updateMemberPosition + adapter.headViewCount)
            }
        }
    }

    override fun showEmpty() {
        // The refresh animation stops first, and then the empty view is hidden or shown depending
        // on whether any rows loaded.
        refreshLayout?.finishRefresh()
        if (!adapter.data.isNullOrEmpty()) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showEmpty(getString(R.string.Start_following_people_now), R.drawable.ic_empty_no_data_following)
        }
    }
}
