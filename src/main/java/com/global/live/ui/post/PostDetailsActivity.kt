/*
 * Shows one post and its paged comments, lets the viewer comment, reply, delete or report, and
 * reports changes back to the list it was opened from. A caller opens it through one of the two
 * open() helpers, with either a post id or a full FeedJson. initView reads those extras, builds
 * the comment adapter with a PostDetailHeaderLayout as header and wires the callbacks. It then
 * draws any passed feed, calls refreshDetail for the post and getComment for the first page. The
 * shared fields feedJson, offset, cid and replyCommentJson carry state between these calls. The
 * one-shot flags isToComment and isShowInput are consumed by initToComment once both the feed and
 * the header container height are known.
 */
package com.global.live.ui.post

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.post.AtUserSt
import com.global.base.json.post.CommentJson
import com.global.base.json.post.FeedJson
import com.global.base.json.post.PostExtJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.post.PostApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.common.AppController
import com.global.live.ui.post.adapter.CommentAdapter
import com.global.live.ui.post.event.DeletePostEvent
import com.global.live.ui.post.event.UpdatePostEvent
import com.global.live.ui.post.view.InputPostCommentView
import com.global.live.ui.post.view.PostDetailHeaderLayout
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.ui.user.event.UserFollowEvent
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import com.global.live.utils.ReportUtils
import kotlinx.android.synthetic.main.activity_post_details.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.JvmStatic

/** 动态详情 */
class PostDetailsActivity : BaseActivity(), View.OnClickListener, FilldataCallback {

    companion object {

        const val KEY_FEED = "feed"
        const val KEY_FID = "fid"
        const val KEY_FROM = "from"
        const val KEY_POSITION = "position"
        const val KEY_TO_COMMENT = "ToComment"
        const val KEY_SHOW_INPUT = "ShowInput"
        const val KEY_CID = "cid"
        const val KEY_SHOW_GIFT = "showGift"
        const val KEY_ATTED_ID= "atted_id"
        /**
         * * @param fid 动态id
         * @param position 动态在列表中的位置
         * @param isToComment 是否滚动至评论列表
         * @param cid 定位评论
         */
        @JvmStatic
        fun open(context: Context, fid: Long = 0, from: String? = null, position: Int? = -1,
                 isToComment: Boolean? = false, isShowInput: Boolean? = false, cid: Long? = 0,
                 showGift: Boolean = false, atted_id: Long? = null) {
            // Launch by post id only; initView then gets the post body from refreshDetail. A null
            // atted_id leaves no usable long, so initView reads it back as -1.
            val intent = Intent(context, PostDetailsActivity::class.java)
            intent.putExtra(KEY_FID, fid)
            intent.putExtra(KEY_FROM, from)
            intent.putExtra(KEY_POSITION, position)
            intent.putExtra(KEY_TO_COMMENT, isToComment)
            intent.putExtra(KEY_SHOW_INPUT, isShowInput)
            intent.putExtra(KEY_CID, cid)
            intent.putExtra(KEY_SHOW_GIFT,showGift)
            intent.putExtra(KEY_ATTED_ID,atted_id)
            context.startActivity(intent)
        }
        /**
         * * @param fid 动态id
         * @param position 动态在列表中的位置
         * @param isToComment 是否滚动至评论列表
         * @param isShowInput 是否显示键盘
         * @param cid 定位评论
         */
        @JvmStatic
        fun open(context: Context, feed: FeedJson?, from: String? = null, position: Int? = -1,
                 isToComment: Boolean? = false, isShowInput: Boolean? = false, cid: Long = 0,
                 showGift: Boolean = false,atted_id: Long? = null) {
            // Launch with an already loaded feed, so initView can draw the header at once and take
            // fid from feed.post.fid.
            val intent = Intent(context, PostDetailsActivity::class.java)
            intent.putExtra(KEY_FEED, feed)
            intent.putExtra(KEY_FROM, from)
            intent.putExtra(KEY_POSITION, position)
            intent.putExtra(KEY_TO_COMMENT, isToComment)
            intent.putExtra(KEY_SHOW_INPUT, isShowInput)
            intent.putExtra(KEY_CID, cid)
            intent.putExtra(KEY_SHOW_GIFT,showGift)
            intent.putExtra(KEY_ATTED_ID, atted_id)
            context.startActivity(intent)
        }
    }

    /**
     * Post id sent to every PostApi call; initView takes it from the feed extra when present,
     * otherwise from KEY_FID with default 0.
     */
    var fid: Long? = null
    /**
     * Comment id to anchor the list on; it is -1 when absent and is reset to -1 on pull-to-refresh
     * so a manual refresh no longer anchors.
     */
    var cid: Long? = null
    var from: String? = null
    var feedJson: FeedJson? = null
    var headerLayout: PostDetailHeaderLayout? = null
    var adapter: CommentAdapter? = null
    var atted_id:Long? = null

    var showAtSheet = false
    var showGift = false
    var isToComment = false
    var isShowInput = false

    /**
     * Paging cursor from the last commentList response; it is sent only on load-more, while a
     * refresh sends null.
     */
    var offset: Long? = null
    /**
     * Comment being replied to, or null when writing a top-level comment; its replyText keeps a
     * per-comment draft.
     */
    var replyCommentJson: CommentJson? = null
    /**
     * Index of this post in the caller's list; only values >= 0 cause UpdatePostEvent, and
     * DeletePostEvent carries it as is.
     */
    var position: Int? = -1
    var startTime: Long = 0L
    var isFirstRefresh = true

    /**
     * Scroll distance over which the toolbar name fades in; updateScollY divides the header scroll
     * by this value to get alpha.
     */
    val dp50 by lazy { UIUtils.dpToPxF(60f) }

    private val postApi by lazy { PostApi() }

    override fun getLayoutResId(): Int {
        return R.layout.activity_post_details
    }

    override fun initView() {
        position = intent.getIntExtra(KEY_POSITION, -1)
        feedJson = intent.getParcelableExtra(KEY_FEED)
        from = intent.getStringExtra(KEY_FROM)
        isToComment = intent.getBooleanExtra(KEY_TO_COMMENT, false)
        isShowInput = intent.getBooleanExtra(KEY_SHOW_INPUT, false)
        cid = intent.getLongExtra(KEY_CID, -1)
        showGift = intent.getBooleanExtra(KEY_SHOW_GIFT,false);
        atted_id = intent.getLongExtra(KEY_ATTED_ID,-1)

        // A passed feed wins over KEY_FID, so the id always matches the feed shown by setData
        // below.
        fid = if (feedJson != null) feedJson?.post?.fid else intent.getLongExtra(KEY_FID, 0)
        adapter = CommentAdapter(this)
        refreshLayout.setAdapter(adapter as CommentAdapter);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);

        // The menu offers Delete for the author's own post and Report for anyone else's, and does
        // nothing until a post member is known.
        titleView.setRightClickListener { v ->
            feedJson?.post?.member?.apply {
                val options: MutableList<BaseSelectBottomSheet.OptionItem> = ArrayList()
                if (AccountManager.getInstance().isSelf(feedJson?.post?.member?.mid)) {
                    options.add(BaseSelectBottomSheet.OptionItem(AppController.instance?.getString(R.string.Delete),
                        R.string
                            .Delete, ContextCompat.getColor(this@PostDetailsActivity, R.color.live_CT_2)))
                } else {
                    options.add(BaseSelectBottomSheet.OptionItem(
                        AppController.instance?.getString(R.string.Report), R.string.Report))
                }
                val sheet = SelectBottomSheet(this@PostDetailsActivity,
                    object : BaseSelectBottomSheet.OnSheetItemClickListener {
                        override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                            if (tag == R.string.Report) {
                                ReportUtils.report(this@PostDetailsActivity, "feed"
                                    , fid = feedJson?.post?.fid)
                            } else if (tag == R.string.Delete) {
                                deletePost()
                            }
                        }
                    })
                sheet.addItems(options)
                sheet.showOption()
            }
        }
        headerLayout = PostDetailHeaderLayout(this).apply {
            // Lets the header ask for a fresh post detail after it changes something.
            this.onRefreshPost = { refreshDetail() }
        }
        headerLayout?.sourceFrom = from
        headerLayout?.post_anim_view = post_anim_view
        headerLayout?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        adapter?.addHeaderView(headerLayout)
        // The adapter reports the comment id and its adapter position, which includes header rows;
        // deleteComment subtracts headViewCount.
        adapter?.delete = { cid, i -> deleteComment(cid, i) }
        // Started here and stopped in onDestroy; it reports keyboard visibility to
        // inputPostCommentView.
        SoftInputMonitor.from(this).startMonitor(inputPostCommentView)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener{
            override fun onRefresh() {
                // Drops the comment anchor so a manual refresh loads the normal first page.
                cid = -1L
                refreshDetail()
                getComment(true)
            }
            override fun onLoadMore() {
                getComment(false)
            }
        })
        inputPostCommentView.listener = object : InputPostCommentView.OnActionListener {

            override fun onSend(content: String, at_users: java.util.ArrayList<MemberJson>?) {
               // Sending is ignored until the feed has loaded and while the post is marked
               // deleted.
               val isAble = feedJson?.post?.is_del != true
               if(isAble && feedJson != null) sendComment(content, at_users);
            }

            override fun onHeightChange(visible: Boolean, softInputHeight: Int) {
                // When the keyboard closes without a send, the reply target is dropped and its
                // draft saved. This is skipped while the @ sheet is open, since that sheet also
                // hides the keyboard.
                if ( !visible && inputPostCommentView?.isSendSelect() == false  ) {
                    if(!this@PostDetailsActivity.showAtSheet) setReplyComment(null)
                }
            }

            override fun onAtSheetChange(z: Boolean){
                this@PostDetailsActivity.showAtSheet = z;
            }
        }
        headerLayout?.getEmptyView()?.setOnRefreshClick { getComment(true) };
        emptyView?.setOnRefreshClick {
            refreshDetail()
            // Comments are reloaded only if none are shown, so a retry after a post error keeps
            // any loaded comment page.
            if(adapter?.getData().isNullOrEmpty())  getComment(true);
        };
        // Draws the passed feed, if any, before the network calls so the header is not blank while
        // loading.
        setData(feedJson, false)
        refreshDetail()
        getComment(true)

        // The delayed keyboard is used only when the feed is already known and no scroll is
        // pending. Otherwise initToComment opens it once layout is ready.
        if(!isToComment && feedJson != null && isShowInput){
            refreshLayout?.postDelayed(showInputRunnable,300);
        }

        inputPostCommentView?.showInputEnter = {
            discoverCommentEnter("detial_page_below");
        }

        rfll_username.setOnClickListener(this)
        // The header calls this when its container is shown. Scroll and keyboard actions wait for
        // that so flContainerHeight is valid, and are skipped when the header empty view is in
        // state 1.
        headerLayout?.showContainer = {
            if(feedJson != null){
                val emptyView = headerLayout?.getEmptyView();
                val isEmpty = headerLayout != null && emptyView != null &&
                        emptyView.state == 1;
                (!isEmpty).takeIf { it }?.let {
                    initToComment();
                }
            }
        }
        // Start of the stay time that onDestroy reports as dur_s.
        startTime = System.currentTimeMillis();
        // Logged here only for a passed feed; an id-only launch logs it from refreshDetail when
        // the first feed arrives.
        feedJson?.let { showPostDetialPage(it) };
    }

    fun showPostDetialPage(feedJson: FeedJson){
        val map = HashMap<String, Any?>()
        map["from"] = from
        map["post_id"] = fid

        // inactive stays null without topics and becomes 0 or 1 with them. For topics
        // [activity=false, activity=true] it ends as 1.
        val isTopic = feedJson.post?.topic_list?.isNotEmpty() == true;
        // null: no topics, 1: at least one activity topic, 0: none
        var inactive: Int? = null;
        if (isTopic) {
            inactive = 0;
            feedJson.post?.topic_list?.forEach {
                if(it.activity == true){
                    inactive = 1;
                    // This only skips to the next topic, but once inactive is 1 no later topic
                    // resets it, so the result is the same.
                    return@forEach;
                }
            }
        }
        // -1 is the value initView reads when no atted_id was passed, so the key is sent only for
        // a real id.
        if (atted_id != -1L) map["user_o_mid"] = atted_id;
        map["inactive"] = inactive
        liveEvent(this, "show", "post_detial_page", map);
    }

    fun getComment(isRefresh: Boolean) {
        // No request is made while the header empty view is in state 1; refreshDetail and initView
        // rely on this guard.
        val emptyView = headerLayout?.getEmptyView();
        val isEmpty = headerLayout != null && emptyView != null &&
                emptyView.state == 1;
        if (isEmpty) return

        val flag = adapter != null && !adapter?.data.isNullOrEmpty()
        // The header loading state is shown only when no comments are on screen, so a load-more
        // keeps the current list.
        if (!flag) headerLayout?.showLoading();

        postApi.commentList(fid, if (isRefresh) {
            null
        } else {
            offset
        }, cid).mainThread().compose(bindUntilEvent()).progressSubscribe({
            offset = it?.offset
            if (isRefresh) {
                adapter?.setData(it?.list)
                // A fresh page replaces the list, so any reply target is dropped. The input is not
                // cleared because isCleanComment is false.
                revertCommentData(isCleanComment = false)
                showEmpty()
            } else {
                // On load-more, PostUtils.removeCommentDup gets the anchor cid and the new page
                // before it is appended.
                PostUtils.removeCommentDup(cid, it.list)
                adapter?.addData(it?.list);
            }
            if (it?.more != true) {
                refreshLayout?.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout?.finishLoadMore();
            }
            // flContainerHeight > 0 means the header has been laid out, so scrolling to comments
            // can use a real offset.
            val isInit = this.feedJson != null && (headerLayout?.flContainerHeight ?: 0) > 0;
            if(isInit){
                initToComment();
            }

        }) {
            // On failure the pending scroll or keyboard still runs once the header is laid out, so
            // the user is not left waiting.
            showError();
            val isInit = this.feedJson != null && (headerLayout?.flContainerHeight ?: 0) > 0;
            if (isInit){
                initToComment();
            }
        }

    }

    fun refreshDetail() {

        // A full-screen loader is shown only when nothing is drawn yet; a later refresh keeps the
        // old post on screen.
        if(this.feedJson == null) emptyView?.showLoading()
        postApi.feedDetail(fid).mainThread().compose(bindUntilEvent()).progressSubscribe({

            // The page-show event fires once, on the first feed of an id-only launch.
            if(this.feedJson == null && it?.feed != null) showPostDetialPage(it.feed!!);

            // sayhi is copied from the old feed into the new one, so its value held here survives
            // the refresh.
            it?.feed?.post?.sayhi = this.feedJson?.post?.sayhi
            this.feedJson = it?.feed
            // PostUtils.initPostData runs before updatePost so setData and the list event see the
            // prepared feed.
            feedJson?.let { it1 -> PostUtils.initPostData(it1) }

            val isDel = this.feedJson?.post?.is_del == true;
            if(!isDel){
                showPostEmpty()
                updatePost()
                val emptyView = headerLayout?.getEmptyView();
                // Unlike getComment's guard, this treats a missing header or empty view as having
                // comments.
                val hasComment = headerLayout == null || emptyView == null ||
                        emptyView.state != 1;
                if(hasComment && (headerLayout?.flContainerHeight ?: 0) > 0) initToComment()
            }else{
                emptyView?.showEmpty(
                    getString(R.string.The_post_has_been_deleted),
                    R.drawable.ic_empty_no_data_notifications)
                // A deleted post hides the list, shows the deleted message, and closes the page
                // 500 ms later through finishRunnable.
                refreshLayout?.visibility = View.GONE;
                refreshLayout?.postDelayed(finishRunnable,500)
            }

            // The gift sheet opens only on the first detail response when the caller asked for it,
            // not on later refreshes.
            if(isFirstRefresh && showGift){
                headerLayout?.showGiftSheet();
            }
            isFirstRefresh = false
        }) {
            showPostError();
        }
    }

    fun setData(feedJson: FeedJson?, isRefresh: Boolean = false) {
        this.feedJson = feedJson
        // The flag is set on the feed before the header reads it, so the header can tell the first
        // draw from later ones.
        feedJson?.isFirstRefresh = isFirstRefresh
        headerLayout?.setData(feedJson,isRefresh)
        feedJson?.apply {
            userGenderAndVipLayout.setFeedGender(feedJson.post?.member)
            tv_name.text = post?.member?.name ?: ""
            avatar_view.setAvatar(post?.member);
            adapter?.feed = feedJson
        }
    }

    fun showError() {
        refreshLayout.finishRefresh();
        // With comments on screen, a failed request is treated as a failed load-more. With none,
        // it stops further paging and shows the header error view.
        val isLoadMore = adapter?.data?.isNotEmpty() == true;
        if(isLoadMore){
            refreshLayout?.finishLoadmoreWithError();
            headerLayout?.hideEmpty();
        } else {
            refreshLayout?.finishLoadMoreWithNoMoreData();
            headerLayout?.showError();
        }
    }

    fun showEmpty(){
        refreshLayout.finishRefresh();
        // Used after any change to the comment list. An empty list turns off load-more and shows
        // the header empty view.
        val has = adapter?.data?.isNotEmpty() == true;
        if(has){
            headerLayout?.hideEmpty();
        }else{
            refreshLayout?.finishLoadMoreWithNoMoreData();
            headerLayout?.showEmpty();
        }

    }

    fun showPostError(){
        refreshLayout.finishRefresh();
        // A load failure keeps a post already drawn and shows the full-screen error only when
        // there is none.
        if (feedJson != null) emptyView?.hideEmpty();
        else emptyView?.showError()
    }

    fun showPostEmpty(){
        refreshLayout.finishRefresh();
        if (feedJson != null) {
            emptyView?.hideEmpty()
            // The header empty view is hidden only when comments exist, so an empty comment list
            // keeps its empty state.
            val has = adapter != null && adapter?.data?.size ?: 0 > 0;
            if(has) headerLayout?.hideEmpty();
        } else {
            emptyView?.showEmpty()
        }
    }

    fun updatePost() {
        // isRefresh = true tells the header this is a redraw of a post already shown.
        setData(feedJson, isRefresh = true);
        // The listener gets a FeedJson filled by PostUtils.updateFeed, not the object held here.
        if ((position ?: -1) >= 0) EventBus.getDefault().post(UpdatePostEvent(position!!,
            FeedJson().apply { PostUtils.updateFeed(this, feedJson) }))
    }

    override fun isNeedLec(): View {
        return refreshLayout
    }

    fun updateScollY() {
        (refreshLayout.recyclerView.layoutManager as LinearLayoutManager).apply {
            // Only the header row (position 0) can give a partial fade. Any later row means the
            // header has scrolled far, so the name is fully shown. NO_POSITION (-1) finds no view
            // and changes nothing.
            val firstVisibleItemPosition = findFirstVisibleItemPosition()
            if (firstVisibleItemPosition < 1) {
                val view: View? = findViewByPosition(firstVisibleItemPosition)
                view?.let { view ->
                    val y: Int = firstVisibleItemPosition * view.height - view.top
                    if (y > dp50) {
                        showTip(1f)
                    } else {
                        showTip(y / dp50)
                    }
                }
            } else {
                showTip(1f)
            }
        }
    }

    fun showTip(f: Float) {
        rfll_username.alpha = f
    }

    fun initToComment(){
        // Both flags are cleared by the calls they start, so this acts at most once for each flag
        // set in initView.
        if (isShowInput) showSoftInput(from);
        if (isToComment) scrollToComment();
    }

    fun scrollToComment() {
        // Moves to item 0, the header, with an offset of minus its container height.
        refreshLayout.MoveToPosition(0, -(headerLayout?.flContainerHeight ?: 0))
        isToComment = false
    }


    override fun onClick(v: View) {
        // The name is clickable only once it is mostly visible (alpha above 0.6), and only when
        // FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick() && v == rfll_username && rfll_username.alpha > 0.6f) {
            feedJson?.post?.member?.let {
                UserDetails3Activity.open(this, feedJson?.post?.member?.mid ?: 0L, 16, position = 0,
                    fromPostId = fid ?: 0L);
            }
        }
    }

    override fun onDestroy() {
        // Pending delayed actions are removed so they cannot run on a destroyed activity, for
        // example the delayed finish after a deleted post.
        refreshLayout?.removeCallbacks(showInputRunnable)
        refreshLayout?.removeCallbacks(updateScollYRunnable)
        refreshLayout?.removeCallbacks(finishRunnable)
        SoftInputMonitor.from(this).stopMonitor(inputPostCommentView);
        val map = HashMap<String, Any?>()
        map["from"] = from;
        // The stay is reported in whole seconds: 95,400 ms gives 95. It is skipped if startTime
        // was never set.
        if (startTime > 0L) map["dur_s"] = (System.currentTimeMillis() - startTime) / 1000L
        liveEvent(this, "leave", "post_detial_page", map);

        super.onDestroy()
        // The header is destroyed after the base class onDestroy.
        headerLayout?.destroy();
    }

    /** 回复 */
    override fun setReplyComment(commentJson: CommentJson?) {
        try {
            // Each comment keeps its own draft. If "hi" is typed while replying to A and then B is
            // chosen, A.replyText becomes "hi" and the input shows B's draft. Choosing the same
            // comment again changes nothing.
            if (commentJson != null) {
                if (commentJson.cid != replyCommentJson?.cid) {
                    //若切换评论，则保存之前的草稿
                    inputPostCommentView.setHint("${getString(R.string.Reply)} ${commentJson.member?.name ?: ""}")
                    replyCommentJson?.replyText = inputPostCommentView.getText()
                    inputPostCommentView.setText(commentJson.replyText)
                }
            } else if (replyCommentJson != null) {
                //当前非回复状态，需要保存当前草稿
                replyCommentJson?.replyText = inputPostCommentView.getText()
                inputPostCommentView.setHint(getString(R.string.say_sommething))
                inputPostCommentView.setText(null)
            }
        } catch (e: Exception) {
        }
        // The new target is stored even if the input update above threw.
        replyCommentJson = commentJson
    }

    override fun showSoftInput(commentFrom:String?) {
        // Cancels the delayed open from initView, so the keyboard opens only once.
        refreshLayout?.removeCallbacks(showInputRunnable)
        isShowInput = false;
        inputPostCommentView?.show()
        discoverCommentEnter(commentFrom);
    }

    override fun revertCommentData(isCleanComment: Boolean) {
        // true also throws away the reply target's saved draft, as after a send or after deleting
        // that comment.
        if (isCleanComment) {
            replyCommentJson?.replyText = null;
            inputPostCommentView?.clean();
        }
        // Leaving reply mode clears the input and restores the default hint.
        if (replyCommentJson != null) {
            inputPostCommentView?.clean();
            replyCommentJson = null;
            inputPostCommentView?.setHint(getString(R.string.say_sommething))
        }
    }

    /** 删除动态 */
    fun deletePost() {
        fid?.let {
            postApi.delete(it).mainThread().compose(bindUntilEvent()).progressSubscribe({
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Success)
                finish()
                // finish() is called first; the event still carries position (-1 if unknown) and
                // fid so lists can drop the post.
                EventBus.getDefault().post(DeletePostEvent(position ?: -1, fid ?: 0))
            }, this);
        }
    }

    /** 删除评论 */
    fun deleteComment(cid: Long? = null, i: Int? = null) {
        fid?.let {
            postApi.commentRemove(fid, cid).mainThread().compose(bindUntilEvent())
                .progressSubscribe({
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.Success);
                    // Deleting the comment being replied to also clears its draft and leaves reply
                    // mode.
                    if (cid == replyCommentJson?.cid) revertCommentData(true);
                    // i must be above 0 because position 0 is the header. For example, i = 3 with
                    // one header row gives data index 2. The row is removed only if its cid still
                    // matches, so a list that changed meanwhile is left as it is.
                    if ((i ?: -1) > 0 && adapter != null && !adapter?.data.isNullOrEmpty()) {
                        val pos = i!! - (adapter?.headViewCount ?: 0)
                        if (pos >= 0 && pos < (adapter?.data?.size ?: 0)) {
                            val data = adapter!!.data[pos];
                            if (cid == data?.cid) {
                                adapter?.remove(pos)
                                showEmpty();
                            }
                        }
                    }
                    if (feedJson?.post != null) {
                        //初始化一下数据，不然会报null
                        if (feedJson?.post?.post_ext == null) {
                            feedJson?.post?.post_ext = PostExtJson()
                            feedJson?.post?.post_ext?.comment_cnt = 1L
                        }
                        feedJson?.post?.post_ext?.comment_cnt =
                            (feedJson?.post?.post_ext?.comment_cnt ?: 0L) - 1
                        updatePost()
                    }
                }, this)
        }
    }

    /** 发送评论 */
    fun sendComment(content: String, at_users: java.util.ArrayList<MemberJson>?) {
        fid?.let {
            // When a reply target is set, its cid and author mid go with the request; otherwise
            // both are null and this is a top-level comment.
            postApi.commentAdd(
                fid,
                content,
                replyCommentJson?.cid,
                replyCommentJson?.member?.mid,
                from,
                at_users?.map { AtUserSt(it.id, "@${it.name}") } as ArrayList<AtUserSt>)
                .mainThread().compose(bindUntilEvent()).progressSubscribe({
                    inputPostCommentView?.hide();
                    inputPostCommentView?.clean();
                    revertCommentData(true);
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.Success)
                    // The new comment goes to the top at once, without reloading the page.
                    adapter?.insertFirst(it.comment);
                    val emptyView = headerLayout?.getEmptyView();
                    val isEmpty = headerLayout?.let {
                        emptyView != null &&
                                emptyView.state == 3
                    } ?: false

                    // Reloads the comments when the header empty view is in state 3.
                    if (isEmpty) getComment(true);

                    //初始化一下数据，不然会报null
                    if (feedJson?.post != null) {
                        // A missing post_ext is created with count 0, so the increment below gives
                        // 1.
                        if (feedJson?.post?.post_ext == null) {
                            feedJson?.post?.post_ext = PostExtJson()
                            feedJson?.post?.post_ext?.comment_cnt = 0
                        }
                        feedJson?.post?.post_ext?.comment_cnt =
                            (feedJson?.post?.post_ext?.comment_cnt ?: 0L) + 1
                        updatePost();
                        showEmpty();
                        // Scrolls so the new comment at the top of the list is in view.
                        scrollToComment();
                    }
                }, this)
        }
    }

    fun discoverCommentEnter(commentFrom:String?) {
        if (feedJson == null) return

        // In reply mode an event is logged only when commentFrom is null. Otherwise
        // discover_comment_enter is logged only for a non-empty commentFrom, so
        // showSoftInput(null) outside reply mode logs nothing.
        if (replyCommentJson != null) {
            if (commentFrom == null) {
                val map = HashMap<String, Any?>()
                if (feedJson?.post?.topic_list?.isNotEmpty() == true) {
                    map["ids"] = feedJson?.post?.topic_list?.map { it.id }
                }
                map["post_id"] = fid
                map["click_from_mid"] = AccountManager.getInstance().id
                map["click_to_mid"] = feedJson?.post?.member?.mid
                map["replay_to_mid"] = replyCommentJson?.member?.mid
                liveEvent(this, "click", "discover_reply", map)
            }
        } else {
            if (!commentFrom.isNullOrEmpty()) {
                val map = HashMap<String, Any?>()
                map["from"] = commentFrom;
                if (feedJson?.post?.topic_list?.isNotEmpty() == true) {
                    map["ids"] = feedJson?.post?.topic_list?.map { it.id }
                }
                map["post_id"] = fid
                map["click_from_mid"] = AccountManager.getInstance().id
                map["click_to_mid"] = feedJson?.post?.member?.mid
                liveEvent(this, "click", "discover_comment_enter", map)
            }
        }
    }

    /** 关注/取消关注 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userFollow(event: UserFollowEvent?) {
        // The post is redrawn only when the author's follow state really changes.
        if (feedJson?.post?.member?.mid == event?.mid && feedJson?.post?.member?.atted != event?.isFollow) {
            feedJson?.post?.member?.atted = event?.isFollow;
            updatePost();
        }
    }

    /**
     * Only removed in onDestroy; no shown code posts it.
     */
    var updateScollYRunnable = Runnable { updateScollY() }
    var finishRunnable = Runnable { finish() }

    /**
     * Posted from initView with a 300 ms delay and removed by showSoftInput or onDestroy.
     */
    var showInputRunnable = Runnable { showSoftInput(from) }
}
