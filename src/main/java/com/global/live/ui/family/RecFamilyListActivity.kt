/*
 * Shows a paged, two-column list of recommended families under a banner header, plus a create
 * button that either shows a message from the server or opens the create-family screen. initView
 * connects the refresh layout's refresh and load-more callbacks, and the empty view's retry, to
 * getList, then loads the first page. On success getList replaces or appends adapter items,
 * updates the header and offset, and closes the load-more state. On failure it shows a toast and
 * calls showError. Either family-creation event, delivered on the main thread, closes the screen.
 */
package com.global.live.ui.family

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.BaseDataJson4
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.base.refresh.StaggeredSmartRefreshLoadLayout
import com.global.live.event.CreateFamilyEvent
import com.global.live.event.FinishCreateFamilyEvent
import com.global.live.ui.family.adapter.FamilyAdapter
import com.global.live.ui.family.width.RecFamilyHeaderLayout
import com.global.live.widget.fillet.FilletTextView

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecFamilyListActivity : BaseActivity(), View.OnClickListener {

    lateinit var adapter: FamilyAdapter

    var from: String? = null
    /**
     * Holds the response from the latest refresh; onClick reads its content to decide whether
     * creating a family is blocked.
     */
    var data: BaseDataJson4<FamilyBaseInfoJson>? = null
    var recFamilyHeaderLayout: RecFamilyHeaderLayout? = null
    /**
     * Paging cursor from the latest successful response. It stays null until then, and a refresh
     * never sends it.
     */
    var offset: Long? = null
    private val familyApi: FamilyApi by lazy { FamilyApi() }

    override fun getLayoutResId(): Int {
        return R.layout.activity_rec_family_list
    }

    override fun initView() {
        from = intent.getStringExtra(INTENT_FROM)
        val params: HashMap<String, String?> = hashMapOf()
        params[INTENT_FROM] = from
        liveEvent(this, "show_page", "family_recommend", params)
        // A missing from extra reaches the adapter as an empty string.
        adapter = FamilyAdapter(this, from ?: "")
        findViewById<FilletTextView>(R.id.tv_create_family)
            .setOnClickListener(this)
        val refresh: StaggeredSmartRefreshLoadLayout? = findViewById(R.id.refreshLayout)
        refresh?.setEnableRefresh(true)
        refresh?.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }
        })
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout).getRecyclerView().layoutManager =
            layoutManager
        recFamilyHeaderLayout = RecFamilyHeaderLayout(this)
        recFamilyHeaderLayout?.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        // This header shows the banners and receives the rank and family URLs that getList sets.
        adapter.addHeaderView(recFamilyHeaderLayout)
        getEmptyView()?.setOnRefreshClick {
            getList(true)
        }
        findViewById<StaggeredSmartRefreshLoadLayout?>(R.id.refreshLayout)?.setAdapter(adapter)
        getList(true)
    }

    fun getList(isRefresh: Boolean) {
        val data = adapter.data
        // The loading state appears only when no items are shown, so a refresh over an existing
        // list does not hide it.
        if (data.isNullOrEmpty()) {
            getEmptyView()?.showLoading()
        }
        familyApi
            .recommendList(offset = if (isRefresh) null else offset)
            .mainThread()
            .compose(this.bindUntilEvent())
            .progressSubscribe({
                // Only a refresh stores the response, reveals the create button and sets the
                // header URLs. Banners are replaced on every page, load-more included.
                if (isRefresh) {
                    this@RecFamilyListActivity.data = it
                    findViewById<FilletTextView>(R.id.tv_create_family).visibility = View.VISIBLE
                    recFamilyHeaderLayout?.rankUrl = it.rank_url
                    recFamilyHeaderLayout?.familyUrl = it.url
                }
                recFamilyHeaderLayout?.setData(it.banners)
                // A refresh swaps in the new list, while load-more appends it to the current
                // items.
                if (isRefresh) {
                    adapter.data = it.list
                } else {
                    adapter.addData(it.list)
                }
                showEmpty()
                // Stored for the next load-more. For example, if a page returns offset 20, the
                // next onLoadMore requests from 20.
                offset = it.offset
                // When more is false the layout is told there is no more data; otherwise the
                // load-more spinner simply ends.
                if (!it.more) {
                    findViewById<StaggeredSmartRefreshLoadLayout?>(R.id.refreshLayout)
                        ?.finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<StaggeredSmartRefreshLoadLayout?>(R.id.refreshLayout)
                        ?.finishLoadMore()
                }
            }) {
                ToastUtil.showLENGTH_LONG(it)
                showError()
            }
    }

    override fun onClick(v: View?) {
        // The click is handled only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<FilletTextView>(R.id.tv_create_family)) {
                // A non-empty content from the last refresh is shown as a centered toast instead
                // of opening CreateFamilyV2Activity.
                if (!data?.content.isNullOrEmpty()) {
                    ToastUtil.showLENGTH_LONG_CENTER(
                        data?.content
                    )
                } else {
                    CreateFamilyV2Activity.open(this)
                }
            }
        }
    }

    /**
     * 显示失败布局
     */
    fun showError() {
        // Ends both the refresh and load-more states. The error view appears only when no items
        // are shown; otherwise the existing list stays visible.
        findViewById<StaggeredSmartRefreshLoadLayout?>(R.id.refreshLayout)?.finishRefresh()
        findViewById<StaggeredSmartRefreshLoadLayout?>(R.id.refreshLayout)?.finishLoadmoreWithError()
        val data = adapter.data
        if (data.isNullOrEmpty()) {
            getEmptyView()?.showError()
        } else {
            getEmptyView()?.hideEmpty()
        }
    }

    /**
     * 显示没有数据布局
     */
    fun showEmpty() {
        // Ends only the refresh; getList closes the load-more state itself after calling this.
        findViewById<StaggeredSmartRefreshLoadLayout?>(R.id.refreshLayout)?.finishRefresh()
        val data = adapter.data
        if (data.isNullOrEmpty()) {
            getEmptyView()?.showEmpty(
                getString(R.string.no_more_data),
                R.drawable.ic_empty_no_data_notifications
            )
        } else {
            getEmptyView()?.hideEmpty()
        }
    }

    override fun isNeedLec(): View? {
        return findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout)

    }

    /**
     * Both family-creation events close this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun createFamilyEvent(event: CreateFamilyEvent?) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finshActivity(event: FinishCreateFamilyEvent) {
        finish()
    }


    companion object {
        const val INTENT_FROM = "from"

        @JvmStatic
        fun open(context: Context, from: String? = null) {
            val intent = Intent(context, RecFamilyListActivity::class.java)
            intent.putExtra(INTENT_FROM, from)
            context.startActivity(intent)
        }
    }


}
