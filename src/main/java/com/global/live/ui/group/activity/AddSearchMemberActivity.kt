/*
 * Shows a searchable, paged list of members and hands the chosen member back to the screen that
 * opened it. The starting query, preselected ids, group id and a `type` mode arrive as intent
 * extras. Input from Enter, the search key or the search button is trimmed in `clickSearch`.
 * `getList` then fetches a page from `GroupApi` and passes it to `setData`, which fills
 * `AddMemberAdapter` and updates the load-more footer and the empty view. Either adapter callback
 * posts an `AddSearchMemberEvent` on EventBus, with `true` from the first and `false` from the
 * second, and then closes the screen. Clearing the text field also closes it.
 */
package com.global.live.ui.group.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.live.accont.AccountManager
import com.global.live.api.group.GroupApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.event.AddSearchMemberEvent
import com.global.live.ui.group.adapter.AddMemberAdapter
import kotlinx.android.synthetic.main.activity_add_member.*
import org.greenrobot.eventbus.EventBus

class AddSearchMemberActivity : BaseActivity(), View.OnClickListener {

    private val groupApi by lazy {
        GroupApi()
    }
    /**
     * Cleared before `finish()` in the text watcher, so an empty field finishes the activity only
     * once.
     */
    var isSearch = true
    var key: String? = null
    /**
     * Paging cursor saved from the last response and sent only on load-more; a refresh sends null
     * instead.
     */
    var offset: Long? = null
    var selectId: LongArray? = null
    var group_id: Long = 0L
    var adapter: AddMemberAdapter? = null
    /**
     * Mode from the intent: 1 uses `recentlyChatList`. Any other value uses `atList`. Mode 2 hides
     * the invite button and drops the current account from results, and mode 3 relabels that
     * button to OK.
     */
    var type = 0
    override fun getLayoutResId(): Int {
        return R.layout.activity_add_member
    }

    override fun initView() {
        type = intent.getIntExtra("type", 0)
        key = intent.getStringExtra("key")
        selectId = intent.getLongArrayExtra("selectId")
        group_id = intent.getLongExtra("group_id", 0)
        et_search.setText(key)
        // Puts the cursor after the prefilled query, or at 0 when the text is null.
        et_search.setSelection(et_search.text?.length?:0)
        tv_search.setOnClickListener(this)
        adapter = AddMemberAdapter(this, { member ->
            EventBus.getDefault()
                .post(AddSearchMemberEvent(member, true))
            finish()
        }, { member ->
            EventBus.getDefault()
                .post(AddSearchMemberEvent(member, false))
            finish()
        }, type).apply {
            // Hands the caller's preselected ids to the adapter.
            selectId = this@AddSearchMemberActivity.selectId
        }
        refreshLayout.setAdapter(adapter)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }

        })
        // The empty or error view's retry reloads from the first page.
        getEmptyView()?.setOnRefreshClick {
            getList(true)
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }


            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Emptying the search field closes the screen instead of showing an unfiltered list.
            override fun afterTextChanged(s: Editable?) {
                if (isSearch && s.toString().isEmpty()) {
                    isSearch = false
                    finish()
                }
            }

        })
        tv_search.setOnClickListener(this)
        et_search?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                when (keyCode) {
                    // Enter and the search key start a search and consume the event; returning
                    // false for other keys leaves normal typing to the field.
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_SEARCH -> {
                        clickSearch()
                        return true
                    }
                }
                return false
            }
        })
        if (type == 2) {
            tv_invite.visibility = View.GONE
            titleView.setTitleMsg(R.string.Member_list)
        } else if (type == 3) {
            tv_invite.setText(R.string.button_ok)
            titleView.setTitleMsg(R.string.Member_list)
        }
    }

    override fun isNeedLec(): View {
        return refreshLayout
    }

    override fun onClick(v: View?) {
        // Searches only when `isFastClick()` returns true and the click came from `tv_search`.
        if (FastClickUtils.isFastClick() && v == tv_search) {
            clickSearch()
        }
    }

    fun clickSearch() {
        val str = et_search.text.toString()
        // Strip leading and trailing whitespace/control characters
        var st = 0
        var end = str.length - 1
        var b = false
        // Walks inward from both ends, dropping characters with code 0x20 or below. For example, "
        // ab " ends with st=2 and end=3, which gives "ab". An all-blank or empty input leaves st
        // past end, so the key becomes "".
        while (st <= end) {
            val index = if (b) end else st
            val ch = str[index].code <= 0x20
            if (b) {
                if (!ch) break
                end--
            } else {
                if (!ch) b = true else st++
            }
        }
        key = str.subSequence(st, end + 1).toString()
        // Emptying the adapter first makes `getList` show the loading view for the new query.
        adapter?.clear()
        getList(true)
    }

    fun getList(isRefresh: Boolean) {
        val mdata = adapter?.data
        // The full-screen loading view appears only when nothing is already listed, so load-more
        // keeps the current rows visible.
        if (adapter == null || mdata == null || mdata.isEmpty()) {
            getEmptyView()?.showLoading()
        }
        if (type == 1) {
            val body = groupApi.recentlyChatList(type, if (isRefresh) null else offset, group_id, key)
                .mainThread()
                .compose(bindUntilEvent())
            body.progressSubscribe(onNext = { ob ->
                setData(isRefresh, ob?.list, ob?.offset, ob?.more)
            }, onError = {
                showError()
            })
        } else {
            // The first argument is 0 in mode 2 and 1 in every other non-1 mode.
            val body = groupApi.atList(if (type != 2) 1 else 0, group_id, if (isRefresh) null else offset, key)
                .mainThread()
                .compose(bindUntilEvent())
            body.progressSubscribe(onNext = { ob ->
                setData(isRefresh, ob?.list, ob?.offset, ob?.more)
            }, onError = {
                showError()
            })
        }
    }

    fun setData(isRefresh: Boolean, list: List<MemberJson>?, offset: Long?, more: Boolean?) {
        // In mode 2, the current account's own entry is removed from the page before it is shown.
        if (type == 2 && list != null && !list.isEmpty()) {
            val iterator = list.iterator() as MutableIterator<MemberJson>
            while (iterator.hasNext()) {
                val member = iterator.next()
                if (AccountManager.getInstance().isSelf(member.id)) {
                    iterator.remove()
                }
            }
        }
        // Stored on refresh as well, so the next load-more continues after this page.
        this.offset = offset
        if (isRefresh) {
            adapter?.setData(list)
            // A refresh replaces the rows and ends the refresh animation through `showEmpty`.
            showEmpty()
        } else if (list != null && !list.isEmpty()) {
            adapter?.addData(list)
        }

        if (more == true) {
            refreshLayout?.finishLoadMore()
        } else {
            // With fewer than 7 rows the end-of-list text is blank; for example, 5 rows give ""
            // and 12 rows give the no-more-data string.
            if (adapter?.data?.size ?: 0 < 7) {
                adapter?.setNo_more_data("")
            } else {
                adapter?.setNo_more_data(getString(R.string.no_more_data))
            }
            refreshLayout?.finishLoadMoreWithNoMoreData()
        }
    }

    /**
     * The first page is requested once the window is attached, not in `initView`.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        getList(true)
    }

    private fun showEmpty() {
        refreshLayout?.finishRefresh()
        // True only when the adapter exists and holds at least one row.
        val isData = adapter != null && (adapter?.data != null && !adapter?.data.orEmpty().isEmpty())
        if (isData) {
            getEmptyView()?.hideEmpty()
        } else {
            getEmptyView()?.showEmpty()
        }
    }

    private fun showError() {
        refreshLayout?.finishRefresh()
        // An error stops both the refresh and the load-more indicators, so neither keeps spinning.
        refreshLayout?.finishLoadmoreWithError()
        val isData = adapter != null && (adapter?.data != null && !adapter?.data.orEmpty().isEmpty())
        if (isData) {
            getEmptyView()?.hideEmpty()
        } else {
            getEmptyView()?.showError()
        }
    }

    companion object {
        @JvmStatic
        fun open(type: Int, context: Context, key: String, selectId: LongArray, group_id: Long? = null) {
            val intent = Intent(context, AddSearchMemberActivity::class.java).apply {
                putExtra("type", type)
                putExtra("key", key)
                putExtra("selectId", selectId)
                putExtra("group_id", group_id)
            }
            context.startActivity(intent)
        }
    }

}
