/*
 * Shows a family's member list, with paging, a badge for pending applications, and a mode for
 * deleting several members at once. The Activity is opened through `open` and reads the family id
 * and role from the intent. `onResume` and pull-to-refresh call `refresh(true)`, and load-more
 * calls `refresh(false)`; both paths share `offset`, `memberSet` and each member's `extra`
 * position. The delete button, the title's right button and the badge change the adapter's
 * `managerMode` and `deleteList` and open other screens.
 */
package com.global.live.ui.family

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.family.adapter.FamilyMemberListAdapter
import com.xl.basic.coreutils.log.XLLog
import com.global.live.widget.GLAlertDialog
import kotlinx.android.synthetic.main.activity_family_member_list.*

class FamilyMemberListActivity : BaseActivity() {
    // Holds the loaded members, the manage-mode flag and the selected `deleteList`; it is null
    // only before `initView` runs.
    var adapter: FamilyMemberListAdapter? = null

    companion object {
        /**
         * Created once on first use and shared by all instances of this screen.
         */
        val familyApi: FamilyApi by lazy {
            FamilyApi()
        }

        /**
         * A role of -2 means "no role known". In that case the first successful refresh logs the
         * page view using the role from the server.
         */
        fun open(context: Context, family_id: Long? = null, role: Int? = -2) {
            context.startActivity(
                Intent(context, FamilyMemberListActivity::class.java)
                    .putExtra("family_id", family_id)
                    .putExtra("role", role)
            )
        }
    }

    // Set from the intent in `initView`; a missing extra becomes -1.
    var family_id: Long? = null

    // Number of members loaded so far, sent as the paging offset on load-more. It always equals
    // the `extra` of the last member in the list.
    var offset: Long = 0

    // Makes sure the "show_page" event is logged only once, either here or on the first refresh.
    var isFirst = true
    override fun getLayoutResId(): Int {
        return R.layout.activity_family_member_list
    }

    @SuppressLint("ResourceAsColor")
    override fun initView() {

        val familyId = intent.getLongExtra("family_id", -1)
        family_id = familyId
        val role = intent.getIntExtra("role", -2)
        // A caller-supplied role is logged right away, so the refresh must not log the event
        // again.
        if (role > -2) {
            isFirst = false
            liveEvent(
                this, "show_page", "family_list", hashMapOf(
                    "family_id" to family_id,
                    "action" to role
                )
            )
        }

        adapter = FamilyMemberListAdapter(this)
        refreshLayout.setAdapter(adapter)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                refresh(true)
            }

            override fun onLoadMore() {
                refresh(false)
            }

        })

        // Hides the badge before opening the application list. The next `onResume` refresh sets
        // the badge again from the server count.
        ll_count.setOnClickListener {
            tv_count.visibility = View.GONE
            ApplyMemberActivity.open(this, family_id)
        }

        emptyView?.setOnRefreshClick {
            refresh(true)
        }

        titleView.setRightVisible(View.INVISIBLE)
        titleView.setRightClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The title's `isSelected` state is the manage-mode flag, so this button toggles
                // between the two modes.
                if (titleView.isSelected) {
                    cancelManagerMemberList()
                } else {
                    managerMemberList()
                }
            }
        })

        //确认删除
        fl_delete_member.setOnClickListener {
            // Does nothing when no member is selected. One selection uses a singular message; more
            // selections use a message that includes the count.
            if ((adapter?.deleteList?.size ?: 0) > 0) {
                val msg = if (adapter?.deleteList?.size == 1) {
                    resources.getString(R.string.Hiya_family_delete_confirm)
                } else {
                    resources.getString(
                        R.string.Hiya_family_delete_count,
                        adapter?.deleteList?.size
                    )
                }
                GLAlertDialog.Builder(this)
                    .setMessage(msg)
                    .setCancel(R.string.cancel, null)
                    .setConfirm(R.string.Delete) {
                        // Sends operation code 5 with the selected member ids. Null members or ids
                        // are dropped by `mapNotNull`.
                        mainThread(
                            familyApi.operate(
                                family_id,
                                null,
                                5,
                                ArrayList(adapter?.deleteList?.mapNotNull { it?.id }.orEmpty())
                            )
                        ).progressSubscribe {
                            adapter?.removeList(adapter?.deleteList)
                            adapter?.deleteList?.clear()
                            // After removal, renumbers `extra` from 1 so `offset` matches the
                            // remaining count. For example, 30 loaded minus 2 deleted gives extras
                            // 1..28 and offset 28.
                            offset = 0
                            adapter?.data?.forEach { member ->
                                offset += 1L
                                member.extra = offset
                            }
                            adapter?.notifyDataSetChanged()
                            // Leaves manage mode, which also clears the now-empty selection again.
                            cancelManagerMemberList()
                        }
                    }.show()
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    fun managerMemberList() {
        titleView.isSelected = true
        fl_delete_member.visibility = View.VISIBLE
        titleView.setRightText(resources.getString(R.string.Hiya_family_member_exit))
        titleView.setRightTextColor(ContextCompat.getColor(this, R.color.CC_71))
        // Lets the adapter show its selection controls; `notifyDataSetChanged` redraws every row.
        adapter?.managerMode = true //添加多选操作模式
        adapter?.notifyDataSetChanged()
    }

    @SuppressLint("ResourceAsColor")
    fun cancelManagerMemberList() {
        // Clears the selection so it does not carry into the next manage session.
        adapter?.deleteList?.clear()
        titleView.isSelected = false
        fl_delete_member.visibility = View.GONE
        titleView.setRightText(resources.getString(R.string.Hiya_family_member_manage))
        titleView.setRightTextColor(ContextCompat.getColor(this, R.color.CT_1))
        adapter?.managerMode = false
        adapter?.notifyDataSetChanged()
    }

    // Ids loaded since the last full refresh. Load-more uses it to skip members that are already
    // shown.
    var memberSet = mutableSetOf<Long>()

    override fun onResume() {
        super.onResume()
        // Reloads from the first page every time the screen comes back, for example from the
        // application list or after a delete.
        refresh(true)

    }

    private fun refresh(isRefresh: Boolean) {
        if (isRefresh) {
            // The loading view appears only when nothing is on screen yet, so a refresh over
            // existing rows does not blank them.
            if (adapter?.data.isNullOrEmpty()) {
                emptyView?.showLoading()
            }
        }
        // A refresh sends a null offset to fetch the first page; load-more sends the count loaded
        // so far.
        mainThread(familyApi.memberList(family_id, if (isRefresh) null else offset))
            .compose(bindUntilEvent())
            .subscribe({
                var last = 0L
                when (isRefresh) {
                    true -> {

                        if (isFirst) {
                            isFirst = false
                            liveEvent(
                                this, "show_page", "family_list", hashMapOf(
                                    "family_id" to family_id,
                                    "action" to it?.family?.role
                                )
                            )
                        }
                        adapter?.familyJson = it?.family

                        //族长和长老可以看到申请列表
                        if (it?.family?.role == 1 || it?.family?.role == 2) {
                            titleView.setRightVisible(View.VISIBLE)
                            ll_count.visibility = View.VISIBLE
                            view_line_user.visibility = View.VISIBLE
                            val apply_count = it?.apply_count ?: 0
                            // Counts above 99 show as "99+". A zero count uses INVISIBLE, which
                            // keeps the badge's space in the layout.
                            if (apply_count > 99) {
                                tv_count.visibility = View.VISIBLE
                                tv_count.text = "99+"
                            } else if (apply_count > 0) {
                                tv_count.visibility = View.VISIBLE
                                tv_count.text = "$apply_count"
                            } else {
                                tv_count.visibility = View.INVISIBLE
                            }
                        } else {

                            tv_count.visibility = View.GONE
                            ll_count.visibility = View.GONE
                            view_line_user.visibility = View.GONE
                            //普通成员不能进行管理
                            titleView.setRightVisible(View.INVISIBLE)
                        }

                        refreshLayout.finishRefresh()
                        val data = mutableListOf<MemberJson>()
                        memberSet.clear()
                        // Numbers members from 1 and rebuilds `memberSet`. For example, 20 items
                        // get extras 1..20, and `offset` becomes 20.
                        it.list?.forEach { item ->
                            last += 1L
                            item.extra = last
                            memberSet.add(item.id)
                            data.add(item)
                            XLLog.i("FamilyMemberListActivity", "添加的id ${item.id}")
                        }
                        adapter?.setData(data)
                        showEmpty()

                        offset = last
                    }
                    else -> {
                        // Load-more with an empty list is ignored; a pull-to-refresh is expected
                        // to fill the list first.
                        if (!adapter?.data.isNullOrEmpty()) {
                            val data = mutableListOf<MemberJson>()
                            // Continues numbering from the last row's `extra`. For example, with
                            // last = 20 and 20 new items of which 3 are already known, 17 are
                            // added with extras 21..37, and `offset` becomes 37.
                            val item = adapter!!.data[adapter!!.data.size - 1]
                            last = item.extra ?: 0
                            it.list?.forEach { item ->
                                if (!memberSet.contains(item.id)) {
                                    last += 1L
                                    item.extra = last
                                    data.add(item)
                                    memberSet.add(item.id)
                                    XLLog.i("FamilyMemberListActivity", "添加的id ${item.id}")
                                } else {
                                    XLLog.i("FamilyMemberListActivity", "没有添加的id ${item.id}")
                                }
                            }
                            adapter?.addData(data)
                            offset = last
                        }
                    }
                }
                // A null response or `more == false` ends paging. This runs for refreshes too.
                if (it == null || !it.more) {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout?.finishLoadMore()
                }
            }, {
                // Shows the error as a toast and stops both spinners. The full error view appears
                // only when no rows are loaded.
                ToastUtil.showLENGTH_SHORT(it)
                showError()
            })
    }

    fun showEmpty() {
        // Shows the empty message when the list has no members, and hides the empty view
        // otherwise.
        if (adapter?.data.isNullOrEmpty()) {
            emptyView?.showEmpty(
                getString(R.string.No_one_in_family),
                R.drawable.ic_empty_no_data_notifications
            )

        } else {
            emptyView?.hideEmpty()
        }
    }

    fun showError() {
        this.refreshLayout?.finishRefresh()
        this.refreshLayout?.finishLoadmoreWithError()
        if (adapter?.data.isNullOrEmpty()) {
            emptyView?.showError()
        } else {
            emptyView?.hideEmpty()
        }
    }

    override fun isNeedLec(): View? {
        return refreshLayout
    }
}
