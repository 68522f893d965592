/*
 * Lets the user look up another user by typed ID and shows the matches in a SearchFriendsAdapter
 * list. initView wires the search box: the Enter or search key and the search icon both call
 * clickSearch, input is capped at 20 characters, touches hide the keyboard, and the empty view can
 * retry. clickSearch either starts search or clears the results. search calls
 * BaseLiveApi.liveSearch, observes on the main thread and switches emptyView between loading,
 * empty and error. isSearch blocks new searches while one is running, searchId keeps the last
 * query for retry, and an OpenRoomEvent closes the screen.
 */
package com.global.base.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import com.android.compat.statusbar.StatusBarCompat
import com.global.base.R
import com.global.base.ext.mainThread
import com.global.base.home.api.BaseLiveApi
import com.global.base.home.search.SearchFriendsAdapter
import com.global.base.utils.ToastUtil
import com.global.base.view.BaseParentActivity
import com.global.live.analytics.liveEvent
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.ui.live.event.OpenRoomEvent
import com.global.live.widget.CleanableEditText
import com.global.live.widget.EmptyView
import com.solvevio.util.AndroidPlatformUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FriendsSearchActivity : BaseParentActivity() {

    /**
     * Created in initView; null before that, so the calls through ?. do nothing then.
     */
    var adapter: SearchFriendsAdapter? = null
    /**
     * Built lazily on first use, which is the first search.
     */
    val baseLiveApi by lazy {
        BaseLiveApi()
    }
    /**
     * Set at the start of search and cleared in either callback. While it is true, the key and
     * icon handlers ignore requests.
     */
    var isSearch = false
    /**
     * The last ID searched, reused by the empty view's retry. It is reset to null when the box is
     * cleared and searched.
     */
    var searchId: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_friends_search
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)

        findViewById<CleanableEditText>(R.id.et_search).hint = resources.getString(R.string.user_id)
        adapter = SearchFriendsAdapter(this)
        // Refresh and load-more are off, so the list only changes through search and clickSearch.
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(false)

        // The key action is not checked, so the down and up events of one Enter press both reach
        // clickSearch. If the first starts a search, isSearch makes this listener consume the
        // second.
        findViewById<CleanableEditText>(R.id.et_search)?.setOnKeyListener { v, keyCode, event ->
            if (isSearch) return@setOnKeyListener true

            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                clickSearch()
                return@setOnKeyListener true
            }

            false
        }

        findViewById<CleanableEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Limit the input to 20 characters
                if ((s?.toString()?.length ?: 0) > 20) {
                    val str = s?.toString()?.substring(0, 20)
                    findViewById<CleanableEditText>(R.id.et_search).setText(str)
                    findViewById<CleanableEditText>(R.id.et_search).setSelection(str?.length ?: 0)
                }
            }

        })

        findViewById<ImageView>(R.id.tv_search).setOnClickListener {
            if (isSearch) return@setOnClickListener

            clickSearch()
        }
        // Returning false leaves the touch unconsumed, so the list still scrolls and clicks after
        // the keyboard is hidden.
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.setOnTouchListener { v, event ->
            AndroidPlatformUtil.hideSoftInput(
                this,
                findViewById<CleanableEditText>(R.id.et_search)
            )
            false
        }
        // Same as above: hides the keyboard and leaves the touch to the empty view's own handling.
        emptyView?.setOnTouchListener { v, event ->
            AndroidPlatformUtil.hideSoftInput(
                this,
                findViewById<CleanableEditText>(R.id.et_search)
            )
            false
        }
        // Shows the keyboard 300 ms after initView, posted through the refresh layout's message
        // queue.
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).postDelayed(
            {
                AndroidPlatformUtil.showSoftInput(
                    findViewById<CleanableEditText>(R.id.et_search),
                    this
                )
            },
            300
        )

        liveEvent(this, "exposure", "search_page")
        emptyView?.setBackgroundColor(Color.TRANSPARENT)
        // Retry re-runs the last non-empty searchId. Unlike the key and icon handlers, it does not
        // check isSearch.
        emptyView?.setOnRefreshClick {
            if (searchId?.isNotEmpty() == true) {
                search(searchId!!)
            }
        }
    }

    fun clickSearch() {
        val text = findViewById<CleanableEditText>(R.id.et_search).text
        // Blank input drops searchId, so retry does nothing, and it hides the empty view and
        // clears the list. The keyboard is hidden on both paths.
        if (text?.isNotEmpty() == true) {
            search(text.toString())
        } else {
            searchId = null
            emptyView?.hideEmpty()
            adapter?.clear()
        }

        AndroidPlatformUtil.hideSoftInput(this, findViewById<CleanableEditText>(R.id.et_search))
    }

    override fun isNeedLec(): View? {
        return findViewById(R.id.refreshLayout)
    }

    /**
     * Finishes the screen on the main thread when an OpenRoomEvent arrives while this activity is
     * subscribed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun shopEvent(event: OpenRoomEvent) {
        finish()
    }

    /**
     * Marks the search as running and shows loading before the request starts. searchId is stored
     * first, so an error can be retried with the same ID.
     */
    private fun search(id: String) {
        isSearch = true
        emptyView?.showLoading()
        searchId = id
        baseLiveApi.liveSearch(id)
            .mainThread()
            .compose(bindUntilEvent())
            .subscribe({
                // The response list is cast unchecked to List<SearchItemJson?>, and a null list
                // goes to setData as null.
                adapter?.setData(it.list as List<com.global.base.json.live.SearchItemJson?>?)
                isSearch = false
                // A null or empty list counts as no result: a toast plus the No_Result empty view.
                if (it.list?.isNotEmpty() == true) {
                    emptyView?.hideEmpty()
                } else {
                    ToastUtil.showLENGTH_SHORT("搜索的用户不存在")
                    emptyView?.showEmpty(
                        resources.getString(R.string.No_Result),
                        R.drawable.ic_empty_no_data_visitors
                    )
                }
            }, {
                // On failure the throwable is shown in a toast and the error view appears. Retry
                // from there uses searchId.
                ToastUtil.showLENGTH_SHORT(it)
                isSearch = false
                emptyView?.showError()
            })
    }

    /**
     * Only calls super; this screen adds nothing on resume.
     */
    override fun onResume() {
        super.onResume()
    }

    companion object {
        /**
         * Starts the screen with a plain Intent that carries no extras.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, FriendsSearchActivity::class.java))
        }
    }
}
