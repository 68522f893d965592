/*
 * Search screen where the user types a room or user id and gets matching results in a list.
 * Pressing Enter or Search, or tapping the search button, goes through clickSearch. That method
 * either starts search or clears the list when the field is empty. The isSearch flag blocks a new
 * request while one is in flight and is cleared on both success and error. searchId keeps the last
 * query so the empty view's retry can repeat it. An OpenRoomEvent received on the main thread
 * closes the screen.
 */
package com.global.base.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import com.android.compat.statusbar.StatusBarCompat
import com.global.base.R
import com.global.base.ext.mainThread
import com.global.base.home.api.BaseLiveApi
import com.global.base.home.search.SearchRoomUserAdapter
import com.global.base.utils.ToastUtil
import com.global.base.view.BaseParentActivity
import com.global.live.analytics.liveEvent
import com.global.live.ui.live.event.OpenRoomEvent
import com.solvevio.util.AndroidPlatformUtil
import kotlinx.android.synthetic.main.activity_search.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveSearchActivity : BaseParentActivity() {

    val baseLiveApi by lazy {
        BaseLiveApi()
    }

    var adapter: SearchRoomUserAdapter? = null
    /**
     * Last id sent to search. It is null after the field is cleared and is read by the retry
     * handler.
     */
    var searchId: String? = null

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, LiveSearchActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_search
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        et_search.hint = "${resources.getString(R.string.room_id)}/${resources.getString(R.string.user_id)}"
        adapter = SearchRoomUserAdapter(this)
        refreshLayout.setAdapter(adapter)
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
        // While a request is running, every key event reaching the field is consumed, so Enter
        // cannot start a second search.
        et_search?.setOnKeyListener { _, keyCode, _ ->
            if (isSearch){
                return@setOnKeyListener true
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                clickSearch()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Caps input at 20 characters. The setText here fires this callback again, but the
            // length is then exactly 20, so it does not loop. The cursor is moved to the end
            // because setText resets it.
            override fun afterTextChanged(s: Editable?) {
                if ((s?.toString()?.length ?: 0) > 20) {
                    val text = s?.toString()?.substring(0, 20)
                    et_search.setText(text)
                    et_search.setSelection(text?.length ?: 0)
                }
            }
        })
        tv_search.setOnClickListener {
            if (!isSearch){
                clickSearch()
            }
        }
        // Opens the keyboard after a 300 ms delay instead of immediately in initView.
        refreshLayout.postDelayed({
            AndroidPlatformUtil.showSoftInput(et_search, this)
        }, 300)
        liveEvent("exposure", "search_page")
        emptyView?.setBackgroundColor(Color.TRANSPARENT)
        // Retry repeats the last query only if one exists, so a cleared search does nothing here.
        emptyView?.setOnRefreshClick {
            if (searchId?.isNotEmpty() == true) {
                search(searchId!!)
            }
        }
    }

    /**
     * An empty field resets the screen instead of searching. The keyboard is hidden in both cases.
     */
    fun clickSearch(){
        if ((et_search.text?.isNotEmpty() == true)) {
            search(et_search.text.toString())
        } else {
            searchId = null
            emptyView?.hideEmpty()
            adapter?.data?.clear()
        }
        AndroidPlatformUtil.hideSoftInput(this, et_search)
    }

    override fun isNeedLec(): View? {
        return refreshLayout
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun shopEvent(event: OpenRoomEvent) {
        finish()
    }

    var isSearch = false

    /**
     * Sets isSearch and shows loading before the request. The result replaces the adapter data,
     * and an empty or null list switches to the No_Result empty state.
     */
    private fun search(searchId: String) {
        isSearch = true
        emptyView?.showLoading()
        this.searchId = searchId
        baseLiveApi.liveSearch(searchId)
            .mainThread()
            .compose(this.bindUntilEvent())
            .subscribe({ json ->
                adapter?.setData(json.list)
                isSearch = false
                if (json.list.isNullOrEmpty()) {
                    emptyView?.showEmpty(resources.getString(R.string.No_Result), R.drawable.ic_empty_no_data_visitors)
                } else {
                    emptyView?.hideEmpty()
                }
            }, { e ->
                ToastUtil.showLENGTH_SHORT(e)
                isSearch = false
                emptyView?.showError()
            })
    }

    override fun onResume() {
        super.onResume()
    }
}
