/*
 * Shows one member's privilege list and plays a privilege's entrance effect on demand. `open`
 * passes the member as a parcelable extra, which `initView` reads before it builds the adapter and
 * starts the first `getList`. Each load asks `secondaryProfile` for the member's id with the code
 * 4. The returned list goes through `setPrvilegeList`, and `showEmpty` or `showError` then stop
 * the refresh and switch the empty view. `clickPrivilege` writes the chosen effect into the shared
 * `member` object, and `showEnter` plays it on `live_enter_view`.
 */
package com.global.live.ui.user

import android.content.Context
import android.content.Intent
import android.view.View
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.live.PrivilegeJson
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.live.activity.ShopBagActivity
import com.global.live.ui.user.adapter.PrivilegeAdapter
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.activity_profile.*

class PrivilegeActivity : BaseActivity() {
    var member: MemberJson?=null
    private val accountApi by lazy { AccountApi() }
    private lateinit var adapter: PrivilegeAdapter
    // Extra item appended after the member's own privileges
    val privilegeSend=PrivilegeJson(0L, sendType = 1)
    override fun getLayoutResId(): Int {
        return R.layout.activity_profile
    }

    override fun initView() {
        member = intent.getParcelableExtra(KEY_MEMBER)
        adapter= PrivilegeAdapter(this)
        adapter.memberJson = member
        refreshLayout.setAdapter(adapter)
        // Only pull-to-refresh is enabled, and each refresh reloads the whole list through
        // `getList`.
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnBHRefreshListener(object :OnBHRefreshListener{
            override fun onRefresh() = getList()

            override fun onLoadMore() {}
        })
        getList()
        getEmptyView()?.setOnRefreshClick { getList() }
        // The button opens the shop bag for every viewer, although its label depends on whether
        // the member is the current user.
        getEmptyView()?.setOnBtnClick{
            ShopBagActivity.open(this,"car_more",0)
        }
        if (AccountManager.getInstance().isSelf(member?.id)){
            titleView.setTitleMsg(R.string.My_cars)
        }else{
            titleView.setTitleMsg(getString(R.string.car_title,member?.name ?:""))
        }
    }

    fun getList(){
        // The loading state is shown only when nothing is listed yet, so a refresh over existing
        // items leaves them visible.
        if (adapter.data.isNullOrEmpty())
            getEmptyView()?.showLoading()
        accountApi.secondaryProfile(member?.id,4).mainThread().compose(this.bindUntilEvent()).progressSubscribe({
            setPrvilegeList(it?.vfx_privilege_list)
            showEmpty()
        },onError = {
            ToastUtil.showLENGTH_LONG(it)
            showError()
        })
    }

    private fun setPrvilegeList(lists: List<PrivilegeJson>?) {
        // A null or empty result clears the adapter rather than showing `privilegeSend` alone,
        // which lets `showEmpty` display the empty state.
        if (lists.isNullOrEmpty()){
            adapter.data=null
            return
        }
        val list= ArrayList<PrivilegeJson>()
        list.addAll(lists)
        // If the server returns 3 privileges, the adapter gets 4 items, with `privilegeSend` last.
        list.add(privilegeSend)
        adapter.data=list
    }

    private fun showEmpty() {
        refreshLayout.finishRefresh()
        if (adapter.data.isNullOrEmpty()){
            getEmptyView()?.showBtnEmpty(getString(R.string.No_cars_yet),
                R.drawable.ic_empty_no_data_visitors,
                if (AccountManager.getInstance().isSelf(member?.id)) getString(R.string.Buy_a_cool_car) else getString(R.string.Send)
            )
        }else{
            getEmptyView()?.hideEmpty()
        }
    }

    private fun showError() {
        refreshLayout.finishRefresh()
        // A failed reload keeps any list already shown and hides the error state.
        if (adapter.data.isNullOrEmpty()){
            getEmptyView()?.showError()
        }else{
            getEmptyView()?.hideEmpty()
        }
    }

    override fun isNeedLec(): View  = refreshLayout

    companion object {
        const val KEY_MEMBER = "member"
        @JvmStatic
        fun open(context: Context, member: MemberJson? = null) {
            val intent = Intent(context, PrivilegeActivity::class.java)
            intent.putExtra(KEY_MEMBER, member)
            context.startActivity(intent)
        }
    }
    fun clickPrivilege(privilegeJson: PrivilegeJson?){
        // If `member` or its `live_privilege` is null, nothing is stored and `showEnter` plays
        // nothing.
        member?.live_privilege?.vfx=privilegeJson?.vfx
        member?.live_privilege?.vfx?.profile_show=true
        showEnter()
    }

    private fun showEnter() {
        if (member?.live_privilege?.vfx?.profile_show == true) {
            // The check above can only pass when `member` is non-null.
            live_enter_view.onEnter(member!!)
            live_enter_view.checkQueue()
        }
    }

    override fun onDestroy() {
        // The entrance view is released before the base class tears the activity down.
        live_enter_view.destroy()
        super.onDestroy()
    }
}
