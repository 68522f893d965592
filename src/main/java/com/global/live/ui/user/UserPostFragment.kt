/*
 * Shows one user's posts as a paged list, with a UserPostTopLayout header that shows the profile
 * and the loading, empty, error and block states. onViewCreated builds a PostAdapter, wires
 * load-more to getList and asks for the first page. getList pages through the feed with an offset
 * cursor and then runs showEmpty and showBlock, or showError if the request fails. loadingState,
 * memberJson and the header are shared, so setData can arrive before or after the list.
 * setUserVisibleHint, onResume and onPause pair onShow and onHidden for exposure reports and
 * reload the list when it is empty.
 */
package com.global.live.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.BaseDataJson4
import com.global.base.json.account.MemberJson
import com.global.base.json.post.FeedJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.event.SendPostEvent
import com.global.live.ui.post.PostBaseFragment
import com.global.live.ui.post.PostUtils
import com.global.live.ui.post.SlideHideCallback
import com.global.live.ui.post.adapter.PostAdapter
import com.global.live.ui.user.view.UserPostTopLayout
import kotlinx.android.synthetic.main.fragment_user_post.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 用户帖子列表
 */
class UserPostFragment : PostBaseFragment() {
    /**
     * Java callers see this setter as setId. The value drives the feed request, the remind request
     * and the self checks for analytics and the adapter tag.
     */
    @set:JvmName("setId")
    var userId: Long = 0L

    /**
     * 用户信息
     */
    var memberJson: MemberJson? = null

    /**
     * 用户信息布局
     */
    var userPostTopLayout: UserPostTopLayout? = null

    /**
     * 是否是头像框
     */
    var isDress: Boolean? = null
        set(value) {
            field = value
            // If the header does not exist yet, only the field is stored, and addTopLayout applies
            // it when it builds the header.
            userPostTopLayout?.setDress(value)
        }

    /**
     * 数据来源
     */
    var from: Int? = -1

    /**
     * 自己拉黑的人
     */
    var block: Int = 0

    /**
     * Forwarded to the header, either now or later when addTopLayout creates it.
     */
    var minHeight: Int = 0
        set(value) {
            field = value
            userPostTopLayout?.setMinHeight(minHeight)
        }

    /**
     * 游标
     */
    var offset: Long? = null

    /**
     * 已经请求到的数据
     */
    var postDataJson4: BaseDataJson4<FeedJson>? = null

    /**
     * 数据加载状态
     * 0.默认 1.loading 2.加载成功 3.加载失败
     */
    var loadingState = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fragment built without newInstance keeps the userId set through setId.
        userId = arguments?.getLong(KEY_ID, userId) ?: userId
        val adapter = PostAdapter(requireActivity())
        this.adapter = adapter
        // After a post is deleted, fewer than 4 remaining items closes load-more and re-checks the
        // empty state. For example, with 3 items left the footer text is blank, because 3 is under
        // the limit of 5.
        adapter?.delete = { _, _ ->
            val size = adapter?.getData()?.size ?: 0
            if (size < 4) {
                finishLoadMoreWithNoMoreData()
                showEmpty()
            }
        }
        adapter?.setFooterPadding(UIUtils.dpToPx(60f))
        postRefreshLayout.setAdapter(adapter)
        postRefreshLayout.setEnableLoadMore(true)
        postRefreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            // Pull-to-refresh does nothing here. Refreshes only happen through getList(true), from
            // onViewCreated and onShow.
            override fun onRefresh() {
            }

            override fun onLoadMore() {
                getList(false)
            }
        })
        postRefreshLayout.recyclerView.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val context = context
                // Only a host that implements SlideHideCallback reacts. Dragging hides its public
                // controls, and going idle calls showPublic with 700.
                if (context is SlideHideCallback) {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING -> context.hidePublic()
                        RecyclerView.SCROLL_STATE_IDLE -> context.showPublic(700)
                    }
                }
            }
        })
        // The adapter's tag depends on whether userId is the logged-in account.
        if (AccountManager.getInstance().isSelf(userId)) {
            adapter?.from = "discover_own_my_sapce"
        } else {
            adapter?.from = "discover_own_other_sapce"
        }
        // The header must exist before getList, so that showLoading has a view to act on.
        addTopLayout()

        //获取list 数据
        getList(true)
    }

    fun setData(memberJson: MemberJson) {
        if (isDetached) {
            return
        }
        this.memberJson = memberJson
        // A null postRefreshLayout means the view is not created yet. memberJson is already
        // stored, so addTopLayout will apply it later.
        if (postRefreshLayout == null) {
            return
        }
        userPostTopLayout?.setData(memberJson)
        // showEmpty returns early while memberJson is null, so it is run again here once a load
        // has finished.
        if (loadingState == 2) {
            showEmpty()
        }
    }

    /**
     * 添加用户信息布局
     */
    fun addTopLayout() {
        // The header is created only once. It takes every stored field, because the setters skip a
        // null header.
        if (userPostTopLayout == null) {
            userPostTopLayout = UserPostTopLayout(requireActivity())
            userPostTopLayout?.setMinHeight(minHeight)
            userPostTopLayout?.setDress(isDress)
            userPostTopLayout?.setFrom(from)
            userPostTopLayout?.setData(memberJson)
            userPostTopLayout?.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            adapter?.addHeaderView(userPostTopLayout)
        }
    }

    /**
     * 移除用户信息布局
     */
    fun removeTopLayout() {
        // The header is dropped only in the dress case. Otherwise it stays as the list header so
        // it can keep showing states.
        if (isDress == true && userPostTopLayout != null) {
            adapter?.removeHeaderView(userPostTopLayout)
            userPostTopLayout = null
        }
    }

    /**
     * 请求 list
     *
     * @param isRefresh true - 刷新，false - 加载更多
     */
    fun getList(isRefresh: Boolean) {
        if (adapter?.getData().isNullOrEmpty()) {
            addTopLayout()
            userPostTopLayout?.showLoading()
        }
        loadingState =1
        // A refresh sends a null offset to start from the first page, and load-more sends the
        // cursor from the last response. bindUntilEvent ties the request to the fragment
        // lifecycle.
        mainThread(postApi.userFeedList(userId, if (isRefresh) null else offset))
            .compose(bindUntilEvent())
            .progressSubscribe({ json ->
                offset = json?.offset
                //初始化数据
                PostUtils.initPostData(json.list)
                if (isRefresh) {
                    // Only a refresh replaces the list and keeps the page as postDataJson4, which
                    // showEmpty passes to the header on the user's own page.
                    postRefreshLayout.MoveToPosition(0)
                    adapter?.setData(json.list)
                    postDataJson4 = json//刷新时覆盖第一页数据
                } else {
                    adapter?.addData(json.list)
                }
                // A missing response or a more flag that is false or null both end load-more.
                if (json?.more != true) {
                    finishLoadMoreWithNoMoreData()
                } else {
                    postRefreshLayout?.finishLoadMore()
                }
                showEmpty()
                // This runs after showEmpty, so a block state clears whatever list showEmpty left.
                showBlock()
            }, onError = {
                showError()
            })
    }

    fun showBlock() {
        // A when expression takes the first matching branch, so block 3 shows text_3 and block 2
        // shows text_4.
        when (block) {
            1, 3 -> {
                //导致列表数据为空，把列表数据清空了
                adapter?.clear()
                userPostTopLayout?.showBlockEmpty(resources.getString(R.string.Hiya_block_text_3))
            }
            2, 3 -> {
                //导致列表数据为空，把列表数据清空了
                adapter?.clear()
                userPostTopLayout?.showBlockEmpty(resources.getString(R.string.Hiya_block_text_4))
            }
        }
    }

    /**
     * 数据为空时显示
     */
    override fun showEmpty() {
        // The state is set before the memberJson check, so a later setData can complete the empty
        // handling.
        loadingState = 2
        if (memberJson == null) return
        // With posts present, the empty view is hidden on whatever header remains.
        if (!adapter?.getData().isNullOrEmpty()) {
            //隐藏空布局 数据正常显示
            removeTopLayout()
            userPostTopLayout?.hideEmpty()
        } else {
            addTopLayout()
            //展示空布局
            if (AccountManager.getInstance().isSelf(memberJson?.id)) {
                //自己的主页，有跳转发帖
                userPostTopLayout?.showEmpty(postDataJson4)
            } else {
                //他人的主页，没有跳转发帖，只有提醒发帖，
                val hashMap = HashMap<String, Any>()
                hashMap["page_name"] = "remind_other_discover_publish"
                hashMap["from"] = "space_other"
                // The show event is logged every time another user's empty page is displayed.
                liveEvent(requireContext(), "show", "client_pages", hashMap)
                userPostTopLayout?.showBtnEmpty()
                // Each click sends remindPost. The server's toast is shown if it has one,
                // otherwise the default success text, and a failure shows the error message.
                userPostTopLayout?.setOnBtnClick {
                    //提醒发帖，给出请求成功和请求失败的toast
                    mainThread(postApi.remindPost(userId)).subscribe({
                        if (!it.toast.isNullOrEmpty()) {
                            ToastUtil.showLENGTH_SHORT(it.toast)
                        } else {
                            ToastUtil.showLENGTH_SHORT(R.string.Remind_successfully)
                        }
                    }, {
                        ToastUtil.showLENGTH_SHORT(it.message)
                    })
                }
            }
        }
    }

    /**
     * 数据状态异常
     */
    fun showError() {
        loadingState = 3
        // A failed load-more keeps the list as it is. The error view appears only when nothing is
        // loaded.
        if (!adapter?.getData().isNullOrEmpty()) {
            //数据不为空，隐藏错误布局
            userPostTopLayout?.hideEmpty()
        } else {
            userPostTopLayout?.showError()
        }
    }

    /**
     * 没有更多数据
     */
    fun finishLoadMoreWithNoMoreData() {
        val size = adapter?.getData()?.size ?: 0
        // The no-more-data text appears only when there are at least 5 items. For example, 4 items
        // gives a blank footer and 5 gives the text.
        if (size < 5) {
            //最后一个item不需要显示 没有更多数据了
            adapter?.setNo_more_data("")
        } else {
            adapter?.setNo_more_data(getString(R.string.no_more_data))
        }
        postRefreshLayout?.finishLoadMoreWithNoMoreData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This acts only while the fragment is resumed. onResume and onPause cover lifecycle
        // changes while visible, so each onShow is matched by an onHidden.
        if (!isResumed || context == null) return
        if (isVisibleToUser) {
            onShow()
        } else {
            onHidden()
        }
    }

    override fun onResume() {
        super.onResume()
        if (adapter == null || context == null) return
        if (userVisibleHint) {
            onShow()
        }
    }

    override fun onPause() {
        super.onPause()
        if (adapter == null || context == null) return
        if (userVisibleHint) {
            onHidden()
        }
    }

    /**
     * A value of 0 means no exposure is open, so onHidden reports only after an onShow.
     */
    var startTime = 0L

    /**
     * 曝光上报
     */
    fun onShow() {
        startTime = System.currentTimeMillis()
        val hashMap = HashMap<String, Any>()
        hashMap["from"] = if (AccountManager.getInstance().isSelf(userId)) "my_space" else "other_space"
        liveEvent(requireContext(),"show","discover_own",hashMap)

        // An empty list is fetched again, unless the header's getState returns 1.
        if (adapter?.getData().isNullOrEmpty() && userPostTopLayout?.getState() != 1) {
            getList(true)
        }
    }

    /**
     * 曝光结束上报
     */
    fun onHidden() {
        if (startTime > 0L) {
            val hashMap = HashMap<String, Any>()
            hashMap["from"] = if (AccountManager.getInstance().isSelf(userId)) "my_space" else "other_space"
            // Whole seconds rounded down by integer division. For example, 65,400 ms gives 65.
            hashMap["dur_s"] = (System.currentTimeMillis() - startTime) / 1000
            liveEvent(requireContext(), "leave", "discover_own", hashMap)
            startTime = 0L
        }
    }

    /**
     * Delivered by EventBus on the main thread. A newly published post is prepared, put first in
     * the list and scrolled to, and the empty state is re-checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun SendPostEvent(event: SendPostEvent?) {
        if (event?.getFeed() != null) {
            PostUtils.initPostData(event.getFeed()!!)
            adapter?.insertFirst(event.getFeed())
            postRefreshLayout.MoveToPosition(0)
            showEmpty()
        }
    }

    companion object {

        const val KEY_ID = "id"

        /**
         * The id is stored under KEY_ID, and onViewCreated reads it back into userId.
         */
        fun newInstance(id: Long) = UserPostFragment().apply {
            arguments = Bundle().apply {
                putLong(KEY_ID, id)
            }
        }
    }

}
