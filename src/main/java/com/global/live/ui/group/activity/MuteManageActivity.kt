/*
 * Shows a refreshable list of muted entries for one group, fetched with GroupApi.muteManage and
 * bound to a GroupMuteAdapter. open() passes group_id and role as extras, and initView() reads
 * them back, builds the adapter and runs the first getList(). Pull-to-refresh and the empty view's
 * retry both call getList() again. The response is kept in muteManageJson, and its all flag and
 * list go to the adapter. showEmpty() or showError() then ends the refresh and decides whether the
 * empty view is hidden or shows an empty or error state. Load-more is disabled, so each request
 * replaces the whole list.
 */
package com.global.live.ui.group.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.group.MuteManageJson
import com.global.live.api.group.GroupApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.group.adapter.GroupMuteAdapter
import kotlinx.android.synthetic.main.activity_mute_manage.*

class MuteManageActivity : BaseActivity() {

    companion object {

        /**
         * role defaults to -2, the same fallback initView uses when it reads the extra back.
         */
        fun open(context: Context, group_id: Long, role: Int? = -2) {
            val intent = Intent(context, MuteManageActivity::class.java)
            intent.putExtra("group_id", group_id)
            intent.putExtra("role", role)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_mute_manage

    private val groupApi: GroupApi by lazy { GroupApi() }

    // Filled from the launching intent in initView; both are also passed into the adapter.
    var group_id: Long = 0
    var role: Int = -2

    var adapter: GroupMuteAdapter? = null

    // Last successful response; in showEmpty and showError it counts as content when role is 1.
    var muteManageJson: MuteManageJson? = null

    override fun initView() {
       group_id = intent.getLongExtra("group_id", 0)
       role = intent.getIntExtra("role", -2)
        adapter = GroupMuteAdapter(this, group_id, role)
        refreshLayout?.setAdapter(adapter)
        refreshLayout?.let {
            it.setEnableRefresh(true)
            it.setEnableLoadMore(false)
            it.setOnBHRefreshListener(object : OnBHRefreshListener {
                override fun onRefresh() {
                    getList()
                }

                override fun onLoadMore() {
                }

            })
        }
        emptyView ?.setOnRefreshClick{
            getList()
        }
        getList()
    }

    fun getList(){
        // The loading state shows only when nothing is on screen yet, so a refresh over rows that
        // are already bound keeps them visible.
        if ((role == 1 || muteManageJson != null) && adapter != null && !adapter?.data.isNullOrEmpty()){

        }else{
            emptyView ?.showLoading()
        }

        groupApi.muteManage(group_id)
            .mainThread()
            .compose(this.bindUntilEvent())
            .progressSubscribe({
                muteManageJson = it
                // all is set before setData so the adapter has it when the new rows bind.
                adapter?.all = it.all
                adapter?.setData(it.list)
                showEmpty()
            }, showDialog = false, onError = {
                showError()
            })

    }

    override fun isNeedLec(): View? {
        return refreshLayout
    }

    fun showError(){
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadmoreWithError()
        // && binds tighter than ||, so with role 1 any loaded response hides the empty view even
        // if its list is empty; otherwise only a non-empty adapter list hides it.
        if (role == 1 && muteManageJson != null || adapter != null && !adapter?.data.isNullOrEmpty()){
            emptyView?.hideEmpty()
        }else{
            emptyView?.showError()
        }
    }

    fun showEmpty(){
        refreshLayout?.finishRefresh()
        // Same rule as showError: role 1 plus an earlier response, or any rows present, means the
        // empty placeholder stays hidden.
        if (role == 1 && muteManageJson != null || adapter != null && !adapter?.data.isNullOrEmpty()){
            emptyView?.hideEmpty()
        }else{
            emptyView?.showEmpty(getString(R.string.no_more_data), R.drawable.ic_empty_no_data_notifications)
        }
    }

}
