/*
 * Shows one topic's detail page: a collapsing header with the topic's cover, name, counts and
 * member avatars above two pager tabs of TopicFragment lists, plus a floating create-post button.
 * initView reads the topic or id from the intent, sizes the title bar and header around the status
 * bar, builds the pager and indicator, and starts getData. Each successful load stores the detail
 * in topicJson, then setData fills the header and re-measures it through initHeaderHeight. Scroll
 * offsets from the AppBarLayout fade in the title bar, flatten the indicator's corners and slide
 * the post button away. Pull-to-refresh stretches the header.
 */
package com.global.live.ui.post

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.post.SimpleTopicJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.post.PostApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.adapter.BaseFragmentPagerAdapter2
import com.global.live.ui.indicator.TopicDetailsNavigatorAdapter
import com.global.live.utils.NumberUtils
import com.global.live.utils.RtlUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.RtlImageView
import com.global.live.widget.ViewWrapper
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.fillet.FilletWebImageView
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener

/**
 * 话题详情
 */
class TopicDetailsActivity : BaseActivity(), View.OnClickListener,RefreshCallback ,SlideHideCallback{
    /**
     * Null until a topic arrives in the intent or from a load; the empty, error and loading states
     * are chosen by whether this is still null.
     */
    var topicJson: SimpleTopicJson? = null
    /**
     * Taken from topicJson when present, otherwise from the KEY_TID extra with -1 as the default.
     */
    var tid: Long? = null
    private var dark = false //是否是暗转状态栏
    /**
     * Status bar height in pixels, set in initView.
     */
    private var extraHeight = 0
    /**
     * Status bar height plus 44dp; used as the height of the fixed title bar.
     */
    private var tabHeight = 0
    private var dp4 = UIUtils.dpToPx(4F)


    /**
     * Header image height when nothing is pulled: the measured top area plus 14dp.
     */
    private var imgMaxHeight = 0
    /**
     * Current pull distance from the refresh layout, positive for the header and negative for the
     * footer, so a re-measure can keep an ongoing stretch.
     */
    var smartRefreshOffset = 0
    var from: String? = null
    private var ivTopWrapper: ViewWrapper? = null
    var appbarTopHeight = 0
    /**
     * Scroll distance at which the title bar becomes fully opaque; it stays 0 until the header has
     * been measured.
     */
    private var topHeight = 0
    /**
     * True while a topicDetail request is in flight, so onResume does not start a second one.
     */
    var isLoad = false
    /**
     * Index 0 is the "Hot" tab and index 1 is the "New" tab, matching the titles list and the
     * position passed to TopicFragment.newInstance.
     */
    private val fragments = ArrayList<Fragment>()
    private val postApi by lazy { PostApi() }
    private val dpf05 by lazy { UIUtils.dpToPxF(0.5F) }
    private val dpf14 by lazy { UIUtils.dpToPxF(14F) }
    private val dp10 by lazy { UIUtils.dpToPx(10F) }
    private val dp18 by lazy { UIUtils.dpToPx(18F) }
    private val dp44 by lazy { UIUtils.dpToPx(44F) }
    private val dp58 by lazy { UIUtils.dpToPx(58F) }
    private val dp400 by lazy { UIUtils.dpToPx(400F) }

    override fun getLayoutResId(): Int {
        return R.layout.activity_topic_details
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 21 and 22 the status bar is made transparent before super.onCreate runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
        }
        if (isFullScreen()) {
            setFullScreenFlag(window)
        }
        super.onCreate(savedInstanceState)
        // dark starts false, so the first call uses the non-dark setting until scrolling changes
        // it.
        StatusBarCompat.setLightStatusBar(window, dark)
    }

    //页面是否显示发布按钮
    var isShow = true;

    //显示发布按钮的任务是否已安排
    var isShowRunnable = true;

    /**
     * 显示悬浮发布按钮
     */
    override fun showPublic(delayMillis: Long) {
        // The flag is already true at start, so this does nothing until hidePublic has cleared it.
        // During a scroll, each call reposts the runnable, which brings the button back 700ms
        // after the last offset change.
        if (isShowRunnable) return;
        isShowRunnable = true
        findViewById<ImageView>(R.id.iv_post_create)?.removeCallbacks(showPublicRunnable)
        findViewById<ImageView>(R.id.iv_post_create)?.postDelayed(showPublicRunnable, delayMillis)
    }

    /**
     * 隐藏悬浮发布按钮
     */
    override fun hidePublic() {
        // Only acts when a show is pending or done, so repeated hides while hidden do not restart
        // the animation.
        if (!isShowRunnable) return;
        isShowRunnable = false
        findViewById<ImageView>(R.id.iv_post_create)?.removeCallbacks(showPublicRunnable)
        // The slide-out runs only if the button is currently shown; cancelling the show animator
        // first stops the two animators from fighting over translationX.
        if (isShow) {
            isShow = false;
            showPublicPostAnimator.cancel()
            hidePublicPostAnimator.start()
        }
    }

    /**
     * Resets the button to its resting state: animators and pending runnable cancelled, both flags
     * true and no offset. It then hides the view.
     */
    override fun hidePublicView() {
        showPublicPostAnimator.cancel()
        hidePublicPostAnimator.cancel()
        findViewById<ImageView>(R.id.iv_post_create)?.removeCallbacks(showPublicRunnable)
        isShow = true;
        isShowRunnable = true;
        findViewById<ImageView>(R.id.iv_post_create).translationX = 0F
        findViewById<ImageView>(R.id.iv_post_create).visibility = View.GONE
    }

    override fun showPublicView() {
        // Only changes visibility; translation and flags keep whatever state they had.
        findViewById<ImageView>(R.id.iv_post_create).visibility = View.VISIBLE
    }

    //显示动画
    val showPublicPostAnimator by lazy {
        // Slides the button back to translationX 0 over 500ms from wherever it currently is.
        ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.iv_post_create),
            "translationX",
            0F
        ).setDuration(500)
    }

    //隐藏动画
    val hidePublicPostAnimator by lazy {

        // Slides the button 76dp off toward the end edge: positive in LTR and negative in RTL.
        ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.iv_post_create),
            "translationX",
            UIUtils.dpToPxF(if (RtlUtils.isRtl()) -76F else 76F)
        ).setDuration(500)

    }

    //显示悬停按钮
    val showPublicRunnable by lazy {
        // Posted on the button view by showPublic; it marks the button as shown before animating,
        // so a click during the animation already opens the composer.
        Runnable {
            isShow = true
            hidePublicPostAnimator.cancel()
            showPublicPostAnimator.start()
        }
    }

    override fun initView() {
        topicJson = intent.getParcelableExtra(KEY_TOPIC)
        from = intent.getStringExtra(KEY_FROM)
        // A topic parcel wins over the id extra; if neither gives a positive id the activity
        // finishes.
        tid = if (topicJson != null) topicJson!!.id else intent.getLongExtra(KEY_TID, -1)
        if ((tid ?: 0L) <= 0) {
            finish()
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
        //计算顶部间距
        extraHeight = StatusBarHeightUtil.getStatusBarHeight(this);

        // Example: a 72px status bar with dp44 = 132px gives a 204px title bar, padded down by
        // 72px so its content sits below the status bar.
        tabHeight = extraHeight + dp44;
        findViewById<FrameLayout>(R.id.fl_title).layoutParams.height = tabHeight
        findViewById<FrameLayout>(R.id.fl_title).setPadding(0, extraHeight, 0, 0)
        // The title bar starts invisible; the AppBarLayout offset listener fades it in.
        findViewById<FrameLayout>(R.id.fl_title).alpha = 0F
        findViewById<ClassicsHeader>(R.id.classicsHeader).setPadding(0, tabHeight, 0, 0)
        findViewById<LinearLayout>(R.id.view_appbar_top).setPadding(0, tabHeight, 0, 0)
        var paramsIndicator = findViewById<FilletLayout>(R.id.fl_indicator).layoutParams as ViewGroup.MarginLayoutParams
        // The indicator's top margin is 4dp less than the title bar height.
        paramsIndicator.topMargin = tabHeight - dp4;
        var paramTitle = findViewById<LinearLayout>(R.id.view_appbar_top).layoutParams as ViewGroup.MarginLayoutParams
        // The negative bottom margin pulls the view's bottom edge up by tabHeight plus 4dp.
        paramTitle.bottomMargin = -tabHeight - dp4;
        // Wraps the header container so the refresh listeners and initHeaderHeight can set its
        // height directly.
        ivTopWrapper = ViewWrapper(findViewById<FrameLayout>(R.id.ll_header))
        initScrll();
        findViewById<RtlImageView>(R.id.ic_arrow_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_post_create).setOnClickListener(this)

        var titles = ArrayList<String>()
        titles.add(resources.getString(R.string.Hot))
        titles.add(resources.getString(R.string.New))
        // The Hot and New tabs both use TopicFragment for the same tid, with the position as the
        // second argument.
        fragments.add(TopicFragment.newInstance(tid, 0))
        fragments.add(TopicFragment.newInstance(tid, 1))
        findViewById<ViewPager2>(R.id.viewpager).setAdapter(BaseFragmentPagerAdapter2(this, fragments))

        var adapter = TopicDetailsNavigatorAdapter(titles)
        adapter.registerViewPager(findViewById<ViewPager2>(R.id.viewpager))
        var commonNavigator = CommonNavigator(this);
        commonNavigator.setAdjustMode(true)
        commonNavigator.setAdapter(adapter);
        findViewById<MagicIndicator>(R.id.indicator).setNavigator(commonNavigator);

        // The ViewPager2 callbacks are forwarded by hand to the MagicIndicator so the tab
        // highlight follows swipes.
        findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                findViewById<MagicIndicator>(R.id.indicator).onPageScrolled(
                    position,
                    positionOffset,
                    positionOffsetPixels
                )
            }

            override fun onPageSelected(position: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageSelected(position);
                // Page-show analytics are sent only after the topic has loaded; "inactive" is 1
                // when the topic's activity flag is true.
                if (topicJson != null) {
                    var param = HashMap<String, Any?>();
                    param["tab"] = if (position == 0) "feed" else "new";
                    param["tag_id"] = tid;
                    param["from"] = from;
                    param["inactive"] = if (topicJson?.activity == true) 1 else 0
                    liveEvent("show", "tag_detail_page", param);
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageScrollStateChanged(state);
            }
        })

        // Pull-to-refresh reloads the topic header and also tells the visible tab's fragment to
        // reload, using the pager's current item as the index into fragments.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            getData()
            var curFragment = fragments[findViewById<ViewPager2>(R.id.viewpager).currentItem]
            if (curFragment is TopicFragment) {
                curFragment.getData(true)
            }
        }
        // The retry on the empty or error view reloads the header and calls onRefresh on the
        // visible fragment, not getData(true).
        getEmptyView()?.setOnRefreshClick {
            getData()
            var curFragment = fragments[findViewById<ViewPager2>(R.id.viewpager).currentItem]
            if (curFragment is TopicFragment) {
                curFragment.onRefresh()
            }
        }
        getData()
    }

    /**
     * 初始化滑动
     */
    private fun initScrll() {
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnMultiListener(object :
            SimpleMultiListener() {
            // While the header is pulled down, the header image grows by the pull offset. For
            // example, imgMaxHeight 600 and offset 80 gives a height of 680.
            override fun onHeaderMoving(
                header: RefreshHeader?,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                headerHeight: Int,
                maxDragHeight: Int
            ) {
                super.onHeaderMoving(
                    header,
                    isDragging,
                    percent,
                    offset,
                    headerHeight,
                    maxDragHeight
                )
                smartRefreshOffset = offset
                if (ivTopWrapper != null) {
                    ivTopWrapper?.setTrueHeight(imgMaxHeight + offset)
                }
            }

            override fun onFooterMoving(
                footer: RefreshFooter?,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                footerHeight: Int,
                maxDragHeight: Int
            ) {
                super.onFooterMoving(
                    footer,
                    isDragging,
                    percent,
                    offset,
                    footerHeight,
                    maxDragHeight
                )

                // Footer offsets are stored negated and shrink the image by the same amount.
                smartRefreshOffset = -offset
                if (ivTopWrapper != null) {
                    ivTopWrapper?.setTrueHeight(imgMaxHeight - offset)
                }
            }
        })
        // Last seen collapse distance in pixels, held by the closure; it starts at 0.
        var oldOffset: Int = 0;
        findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            var alphaHeight = topHeight * 0.8F
            // Any change in offset while the button is visible slides it out and schedules its
            // return in 700ms.
            if (findViewById<ImageView>(R.id.iv_post_create).visibility == View.VISIBLE && oldOffset != -verticalOffset) {
                hidePublic()
                showPublic(700);
            }
            oldOffset = -verticalOffset
            if (oldOffset > alphaHeight) {
                // Between 80% and 100% of topHeight, alpha rises linearly and the indicator radius
                // falls from 14dp to 0. For example, offset 180 with topHeight 200 gives
                // (180-160)/40 = 0.5 and a radius of 7dp.
                var alphaNew = if (oldOffset < topHeight) ((oldOffset - alphaHeight) / (topHeight - alphaHeight)) else 1F
                findViewById<FrameLayout>(R.id.fl_title).alpha = alphaNew;
                findViewById<FilletLayout>(R.id.fl_indicator).filletViewModel.radius = ((1 - alphaNew) * dpf14)
                findViewById<FilletLayout>(R.id.fl_indicator).invalidate()
                // At alpha 0.5 and above the status bar switches to the dark setting and the title
                // bar becomes clickable. The dark flag makes each switch happen only once per
                // crossing.
                if (alphaNew < 0.5) {
                    if (dark) {
                        dark = false;
                        findViewById<FrameLayout>(R.id.fl_title).isClickable = false
                        StatusBarCompat.setLightStatusBar(window, dark);
                    }
                } else {
                    if (!dark) {
                        dark = true;
                        findViewById<FrameLayout>(R.id.fl_title).isClickable = true
                        StatusBarCompat.setLightStatusBar(window, dark);
                    }
                }
            } else {
                // Below the fade start, the title bar is fully transparent and the indicator
                // radius goes back to 14dp. The invalidate happens only when the radius actually
                // changed.
                if (dark) {
                    dark = false;
                    StatusBarCompat.setLightStatusBar(window, dark);
                }
                findViewById<FrameLayout>(R.id.fl_title).alpha = 0F
                if (findViewById<FilletLayout>(R.id.fl_indicator).filletViewModel.radius != dpf14) {
                    findViewById<FilletLayout>(R.id.fl_indicator).filletViewModel.radius = dpf14
                    findViewById<FilletLayout>(R.id.fl_indicator).invalidate()
                }
            }
        })

    }

    /**
     * 初始化顶部高度
     */
    private fun initHeaderHeight() {
        // Waits for the next layout pass to read the measured height of the top area; setData
        // calls this after each load.
        findViewById<LinearLayout>(R.id.view_appbar_top).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so each registration runs once. Nothing is
                // recomputed if the height is unchanged.
                findViewById<LinearLayout>(R.id.view_appbar_top).viewTreeObserver.removeGlobalOnLayoutListener(this)
                if (appbarTopHeight != findViewById<LinearLayout>(R.id.view_appbar_top).measuredHeight) {
                    appbarTopHeight = findViewById<LinearLayout>(R.id.view_appbar_top).measuredHeight
                    imgMaxHeight = (appbarTopHeight + dpf14).toInt()
                    // topHeight leaves out the status bar and 58dp. For example, appbarTopHeight
                    // 600, a 72px status bar and dp58 = 174px give 354.
                    topHeight = appbarTopHeight - extraHeight - dp58 //fl_title(44dp) + dp14
                    if (ivTopWrapper != null) {
                        ivTopWrapper?.setTrueHeight(imgMaxHeight + smartRefreshOffset)
                    }
                    // Each tab's minimum height is the screen height less the title bar and the
                    // top area, and never less than 400dp. For example, 2000 - 204 - 600 = 1196px.
                    var fragHeight = UIUtils.getScreenHeight() - tabHeight - appbarTopHeight
                    if (fragHeight < dp400) {
                        fragHeight = dp400
                    }
                    fragments.forEach {
                        if (it is TopicFragment) {
                            it.minHeight = fragHeight
                        }
                    }

                }
            }
        })
    }

    /**
     * 设置数据
     */
    fun setData() {
        if (topicJson == null) return;
        // Both the blurred background and the cover use the topic image's low-resolution URL.
        findViewById<WebImageView>(R.id.win_header_bg).showUrlBlur(topicJson?.img?.lowResolution, 8,6);
        findViewById<WebImageView>(R.id.win_cover).setImageURI(topicJson?.img?.lowResolution)
        findViewById<FakeBoldTextView>(R.id.tv_topic_name2).setText(topicJson?.name ?: "");
        findViewById<FakeBoldTextView>(R.id.tv_topic_name).setText(topicJson?.name ?: "");

        // Old avatars are cleared first because setData runs again on every reload.
        findViewById<FrameLayout>(R.id.fl_user).removeAllViews()
        if (topicJson?.avatar_list.isNullOrEmpty()) {
            findViewById<FrameLayout>(R.id.fl_user).visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.fl_user).visibility = View.VISIBLE
            // Each 18dp circular avatar has a 0.5dp white stroke. Each is offset 10dp more than
            // the previous one, so neighbours overlap by 8dp. Inserting at index 0 draws earlier
            // avatars on top of later ones.
            topicJson?.avatar_list?.forEachIndexed { index, urlStruct ->
                var fil = FilletWebImageView(this)
                fil.filletViewModel.radiusMatch = 1
                fil.filletViewModel.radiusWidth = dpf05
                fil.filletViewModel.strokeColor = Color.WHITE
                fil.hierarchy = createAvatarHierarchy()
                val params = FrameLayout.LayoutParams(dp18, dp18)
                params.marginStart = dp10 * index;
                params.gravity = Gravity.NO_GRAVITY
                fil.setImageURI(urlStruct.lowResolution)
                fil.layoutParams = params
                findViewById<FrameLayout>(R.id.fl_user).addView(fil, 0)
            }
        }
        findViewById<FakeBoldTextView>(R.id.tv_desc).setText(topicJson?.desc ?: "");
        // The view count goes through NumberUtils.getTwoStepStr, followed by a space and the
        // "Join" string.
        findViewById<FakeBoldTextView>(R.id.tv_look_count).setText(StringBuilder().append(NumberUtils.getTwoStepStr(topicJson?.view_cnt ?: 0L)).append(" ").append(getString(R.string.Join)))
        findViewById<FakeBoldTextView>(R.id.tv_post_count).setText(getString(R.string.topic_Posts, NumberUtils.getTwoStepStr(topicJson?.send_cnt ?: 0L)))
        showPublicView();
        // Re-measures the header now that its text and images may have changed its height.
        initHeaderHeight()

        if (topicJson != null) {
            var param = HashMap<String, Any?>();
            // After each load, a page-show event is sent for the current tab. Unlike the
            // page-change event, it has no "from" value.
            param["tab"] = if (findViewById<ViewPager2>(R.id.viewpager).currentItem == 0) "feed" else "new";
            param["tag_id"] = tid;
            param["inactive"] = if (topicJson?.activity == true) 1 else 0
            liveEvent("show", "tag_detail_page", param);
        }


    }

    override fun onClick(v: View?) {
        // Clicks are handled only when FastClickUtils.isFastClick returns true.
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<RtlImageView>(R.id.ic_arrow_left)) {
                onBackPressed()
            } else if (v == findViewById<ImageView>(R.id.iv_post_create)) {
                // A tap on the hidden, slid-out button brings it back at once instead of opening
                // the post composer; only the shown button opens it.
                if (isShow) {
                    PostCreateActivity.open(this, topicJson?.id ?: 0L, topicJson?.name ?: "", "tag_detail_page");
                } else {
                    showPublic(0)
                }
            }
        }
    }

    /**
     * Sent with the first request and cleared after the first successful response.
     */
    var isFirst = true;
    override fun finishRefresh() {
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
    }

    fun getData() {
        if (topicJson == null) {
            // The loading state is shown only when there is no topic to display yet, so refreshes
            // keep the current content on screen.
            getEmptyView()?.showLoading()
        }
        isLoad = true;
        // On success, detail replaces topicJson, which may be null. showEmpty then picks the empty
        // state or hides it, and setData fills the page only when there is a topic. On error the
        // error state appears only if nothing was ever loaded.
        postApi.topicDetail(tid, isFirst).mainThread().compose(bindUntilEvent()).progressSubscribe(onNext = {
            isFirst=false;
            topicJson = it?.detail
            showEmpty();
            setData();
            isLoad=false;
        },onError= {
            showError()
            isLoad=false;
        });
    }

    //显示内容 错误页面显示逻辑
    fun showError() {
        // When a topic is already shown, a failed reload just hides the overlay and keeps the old
        // content.
        if (topicJson == null) {
            getEmptyView()?.showError()
        } else {
            getEmptyView()?.hideEmpty()
        }
    }

    //获取数据时 空数据页面的显示逻辑
    fun showEmpty() {
        // A response without detail and no earlier topic shows the "empty" message with the
        // no-data image.
        if (topicJson == null) {
            getEmptyView()?.showEmpty(
                getString(R.string.empty),
                R.drawable.ic_empty_no_data_notifications
            )
        } else {
            getEmptyView()?.hideEmpty()
        }
    }

    /**
     * Returns the refresh layout as this activity's view for the base class.
     */
    override fun isNeedLec(): View {
        return findViewById<SmartRefreshLayout>(R.id.smartRefresh)
    }

    /**
     * Builds a new hierarchy per avatar: a circle crop, a 300ms fade and a centre-cropped
     * placeholder.
     */
    private fun createAvatarHierarchy(): GenericDraweeHierarchy {
        return GenericDraweeHierarchyBuilder(resources).setFadeDuration(300).setRoundingParams(
            RoundingParams().setRoundAsCircle(true)
        ).setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            .setPlaceholderImage(R.drawable.ic_post_item_place_ava).build()
    }

    override fun onResume() {
        super.onResume()


        // initView has already started a load, so the first resume is skipped while it is in
        // flight; later resumes reload the topic.
        if (!isLoad) {
            getData();
        }
    }

    companion object {
        const val KEY_TOPIC = "topic"
        const val KEY_TID = "tid"
        const val KEY_FROM = "from"

        /**
         * 打开话题页面
         * @param context
         * @param topic
         */
        @JvmStatic
        fun open(context: Context, topic: SimpleTopicJson? = null,from:String?=null) {
            // A null topic is ignored, so nothing is started.
            if(topic == null) return;
            val intent = Intent(context, TopicDetailsActivity::class.java)
            intent.putExtra(KEY_TOPIC, topic)
            intent.putExtra(KEY_FROM, from)
            context.startActivity(intent)
        }

        /**
         * 打开话题页面
         * @param context
         * @param tid
         */
        @JvmStatic
        fun open(context: Context, tid: Long?=0L,from:String?=null) {
            // A null, zero or negative id is ignored; initView also finishes on the same
            // condition.
            if((tid?:0L)<=0) return;
            val intent = Intent(context, TopicDetailsActivity::class.java)
            intent.putExtra(KEY_TID, tid)
            intent.putExtra(KEY_FROM, from)
            context.startActivity(intent)
        }
    }

}
