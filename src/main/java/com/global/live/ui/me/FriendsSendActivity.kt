/*
 * Lists friends so the user can pick one for the PrivilegeJson handed in through open. Tapping a
 * row passes that row, the PrivilegeJson and the from string to EquipSendUtils.equipSend. Paging
 * works through a pull-to-refresh layout. getList calls userFriendList with 1 as its first
 * argument and chains pages through the offset returned by each reply. initView must read the
 * intent extras before any row can be tapped, because the click handler depends on them.
 */
package com.global.live.ui.me

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import com.android.compat.statusbar.StatusBarCompat
import com.global.base.ext.mainThread
import com.global.base.json.live.PrivilegeJson
import com.global.base.utils.ToastUtil
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.me.adapter.FriendsSendAdapter
import com.global.live.utils.EquipSendUtils
import kotlinx.android.synthetic.main.activity_habi_list.*

class FriendsSendActivity : BaseActivity() {
    companion object {
        const val INTENT_CURRENT_ITEM = "currentItem"
        const val INTENT_PRIVILEGE_ITEM = "privilegeJson"
        const val INTENT_FROM = "from"
        /**
         * Puts the from tag, the Parcelable PrivilegeJson and currentItem into the intent under
         * the keys declared above. initView reads back the first two.
         */
        fun open(context: Context, from: String?, privilegeJson: PrivilegeJson, currentItem: Int = 0) {
            val intent = Intent(context, FriendsSendActivity::class.java)
            intent.putExtra(INTENT_FROM, from);
            intent.putExtra(INTENT_PRIVILEGE_ITEM, privilegeJson);
            intent.putExtra(INTENT_CURRENT_ITEM, currentItem)
            context.startActivity(intent)
        }
    }

    var adapter: FriendsSendAdapter? = null
    // Next-page offset: it is set to 0 on refresh and replaced by the offset in each reply, so a
    // null reply leaves it null.
    var offset: Int? = null
    val userApi = UserApi()
    // Set from the intent extra in initView. The row click handler unwraps it with !!, so it has
    // to be present before a row is tapped.
    private var privilegeJson: PrivilegeJson? = null
    private var from: String? = null

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        privilegeJson = intent.getParcelableExtra(INTENT_PRIVILEGE_ITEM)
        from = intent.getStringExtra(INTENT_FROM)
        iv_left.setOnClickListener { onBackPressed() }
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                // Load-more is re-enabled on refresh, so a list that earlier reached its last page
                // can page again.
                refreshLayout.setEnableLoadMore(true)
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }

        })
        adapter = FriendsSendAdapter(this@FriendsSendActivity)
        // Each tap forwards the clicked row with the stored privilegeJson and from, with true as
        // the last argument.
        adapter?.setOnItemClick {
            EquipSendUtils.equipSend(this@FriendsSendActivity, it, privilegeJson!!, from, true)
        }
        refreshLayout.setAdapter(adapter)
        getEmptyView()?.setBackgroundColor(Color.TRANSPARENT)
        getEmptyView()?.setOnRefreshClick { getList(true) }
        getList(true)
    }

    fun getList(isRefresh: Boolean) {
        if (isRefresh) {
            offset = 0
        }
        // A refresh asks for offset 0, and a load-more sends the stored offset. For example, if
        // the last reply gave offset 40, the next load-more asks from 40.
        userApi.userFriendList(1, if (isRefresh) {
            0
        } else {
            offset
        }).mainThread()
                .subscribe({
                    if (isRefresh) {
                        adapter?.setData(it?.list)
                        // Only a refresh decides between the empty view and the list. An empty
                        // load-more page just appends nothing.
                        if (it == null || it.list.isNullOrEmpty()) {
                            //显示空界面
                            getEmptyView()?.showEmpty(resources.getString(R.string.hiya_friend_list_empty_text), R.drawable.ic_empty_no_data_notifications)
                        } else getEmptyView()?.hideEmpty()
                    } else {
                        adapter?.addData(it?.list)
                    }
                    offset = it?.offset
                    if (isRefresh) {
                        refreshLayout?.finishRefresh()
                    } else {
                        refreshLayout?.finishLoadMore()
                    }
                    // more == false switches to the no-more-data state. A null reply or a null
                    // more keeps load-more available.
                    if (it?.more == false) {
                        refreshLayout?.finishLoadMoreWithNoMoreData()
                    } else {
                        refreshLayout?.finishLoadMore()
                    }
                }, {
                    ToastUtil.showLENGTH_SHORT(it)
                    if (isRefresh) {
                        refreshLayout?.finishRefresh()
                    } else {
                        refreshLayout?.finishLoadMore()
                    }
                    // On failure the error view replaces the screen only if the adapter holds no
                    // rows. Otherwise the rows already loaded stay and only the toast reports the
                    // error.
                    if (adapter?.data?.isNullOrEmpty() == true) {
                        getEmptyView()?.showError()
                    } else getEmptyView()?.hideEmpty()
                })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_habi_list
    }

    override fun isNeedLec(): View {
        return refreshLayout
    }
}
