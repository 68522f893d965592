/*
 * Shows a user's profile page. The page has a header, three tabbed fragments, follow, chat, block
 * and report actions, mood status, medals, and a floating post button that slides away while
 * scrolling. getUserData fetches the member through AccountApi.accountInit and hands it to
 * setUserInfo. setUserInfo caches it in memberJson, fills the header, pushes it to the fragments
 * and starts the medal requests. Network callbacks and EventBus events then change memberJson in
 * place and redraw only the parts they affect. The isDress setter touches the lateinit fragments,
 * so it may only run after initView has created them; setUserInfo is the first place that assigns
 * it.
 */
package com.global.live.ui.user

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.facebook.drawee.drawable.ScalingUtils
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MedalJson
import com.global.base.json.account.MemberJson
import com.global.base.json.account.MoodDataJson
import com.global.base.json.img.ImageJson
import com.global.base.json.live.PrivilegeJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.OfficialUtils
import com.global.base.utils.TBUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.account.AccountApi
import com.global.live.api.dress.DressApi
import com.global.live.api.live.LiveApi
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.adapter.BaseFragmentPagerAdapter
import com.global.live.common.AppController
import com.global.live.ui.chat.ChatProxy
import com.global.live.ui.indicator.UserDetailsNavigatorAdapter
import com.global.live.ui.mediabrowse.MediaBrowseActivity
import com.global.live.ui.post.PostCreateActivity
import com.global.live.ui.post.SlideHideCallback
import com.global.live.ui.user.adapter.BigSuperMedalAdapter
import com.global.live.ui.user.event.RefreshMemberEvent
import com.global.live.ui.user.event.UpdateMemberEvent
import com.global.live.ui.user.event.UserBlockEvent
import com.global.live.ui.user.event.UserFollowEvent
import com.global.live.ui.user.event.UserRoomEvent
import com.global.live.ui.user.sheet.ChooseMoodSheet
import com.global.live.ui.user.sheet.OtherMoodCareSheet
import com.global.live.ui.user.sheet.ProfileGuideSheet
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.MemberUtils
import com.global.live.utils.NotificationDialogUtils
import com.global.live.utils.OpenRoomUtils
import com.global.live.utils.ReportUtils
import com.global.live.utils.RtlUtils
import com.global.live.utils.SchemeURIWrapper
import com.global.live.utils.UserDetailsStat
import com.global.live.utils.adjust.AdjustEventUtils
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.ViewWrapper
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener
import kotlinx.android.synthetic.main.activity_user_details2.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import org.libpag.PAGFile

/**
 * Implements SlideHideCallback; its showPublic, hidePublic, hidePublicView and showPublicView
 * methods near the end move or toggle iv_post_create. As the View.OnClickListener for the header
 * and bottom-bar views, it routes every click through onClick.
 */
class UserDetails2Activity : BaseActivity(), View.OnClickListener, SlideHideCallback {
    override fun getLayoutResId(): Int {
        return R.layout.activity_user_details2
    }

    /**
     * Each API client is created on its first request and then reused for the life of the
     * activity.
     */
    private val accountApi by lazy { AccountApi() }
    private val userApi by lazy { UserApi() }
    private val dressApi by lazy { DressApi() }
    private val liveApi by lazy { LiveApi() }

    /**
     * Caller's list index. updateMember, onBlock and unblock only post their EventBus updates when
     * it is non-null and >= 0.
     */
    var position: Int? = -1
    /**
     * Profile owner's id, read from the intent with 0 as the default; initView replaces it with
     * memberJson.id when a member is already present.
     */
    var id: Long = 0
    var from: Int? = -1
    /**
     * Requested tab in left-to-right order (0 post, 1 relation, 2 honor); -1 lets setUserInfo pick
     * one from default_tab on first load.
     */
    var tab = -1

    /**
     * Latest profile data; it stays null until the first successful load, and onClick ignores
     * every click while it is null.
     */
    var memberJson: MemberJson? = null
    private lateinit var postFragment: UserPostFragment
    private lateinit var profileFragment: ProfileFragment
    private lateinit var trackFragment: TrackFragment
    private val fragments = ArrayList<Fragment>()

    /**
     * Header height in pixels. It starts at screen width × 0.8933333, so a 1080 px wide screen
     * gives 964.8. changeBarHeight and changeBarHeightWithMedal raise it to 1.157 or 1.52 times
     * the width. It feeds topScrollHeight, the fll_user_status margin and the fragments' minimum
     * height.
     */
    private var topHeight: Float = UIUtils.getScreenWidth() * 0.8933333f
    /**
     * Status bar height, set in initView and subtracted when topScrollHeight is computed.
     */
    private var extraHeight = 0
    /**
     * App-bar scroll distance over which the title bar fades in; it stays 0 until
     * initHeaderHeight's layout callback computes it.
     */
    private var topScrollHeight = 0f
    private val dp50 by lazy { UIUtils.dpToPx(50f) }
    private val dp25 by lazy { UIUtils.dpToPx(25f) }
    private var dp201 = UIUtils.dpToPx(201f)
    private var dp147 = UIUtils.dpToPx(147f)
    private var dp58 = UIUtils.dpToPx(58f)
    private var dp4 = UIUtils.dpToPx(4f)
    private val dp49 by lazy { UIUtils.dpToPx(49f) }
    private var dp10 = UIUtils.dpToPx(10f)
    private val dp63 by lazy { UIUtils.dpToPx(63f) }
    private val dp34 by lazy { UIUtils.dpToPx(34f) }
    private val dp48 by lazy { UIUtils.dpToPx(48f) }
    private val dp16 by lazy { UIUtils.dpToPx(16f) }

    /**
     * Pixel distance that setUserInfo reserves below the status badge; the app-bar listener uses
     * it to decide when the status and CP views stop taking clicks.
     */
    var userStatusBottom = 0

    var userDressWidth = 0
    /**
     * Resting height of the header background, screen width × 9/16; 1080 px gives 607. Pull
     * gestures stretch ll_header above this value.
     */
    private var imgMaxHeight = 0
    /**
     * Wraps ll_header so trueHeight can resize it while the refresh header is dragged.
     */
    private var ivTopWrapper: ViewWrapper? = null

    //是否是装扮页
    var isDress: Boolean? = null
        set(value) {
            // The flag goes to both top layouts and all three fragments on every assignment, even
            // when the value is unchanged. The refresh configuration below is only reapplied when
            // the value actually changes.
            userDetailsTopMainLayout.setDress(value)
            userDetailsTopVisitorLayout.setDress(value)
            postFragment.isDress = value
            trackFragment.isDress = value
            profileFragment.setDress(value)
            if (field != value) {
                // Dress mode turns off pure-scroll so a pull can trigger a refresh. It uses a
                // slower 1000 ms rebound, a 0.6 drag rate and at most 1× header drag.
                if (value == true) {
                    smartRefresh.setEnablePureScrollMode(false)
                    smartRefresh.setReboundDuration(1000)
                    smartRefresh.setDragRate(0.6f)
                    ivTopWrapper?.trueHeight = UIUtils.getScreenWidth()
                    smartRefresh.setHeaderMaxDragRate(1f)
                    win_header_bg.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
                    win_header_bg.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
                    imgMaxHeight = (UIUtils.getScreenWidth() * 9f / 16f).toInt()
                    ivTopWrapper?.trueHeight = imgMaxHeight
                } else {
                    // Normal mode only lets the header stretch: pure-scroll is on, rebound is 300
                    // ms and drag reaches 2.5× the header. finishRefresh(false) ends any refresh
                    // and pull hint left over from dress mode.
                    smartRefresh.setEnablePureScrollMode(true)
                    smartRefresh.setReboundDuration(300)
                    smartRefresh.setDragRate(0.5f)
                    smartRefresh.setHeaderMaxDragRate(2.5f)
                    win_header_bg.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
                    finishRefresh(false)
                    imgMaxHeight = (UIUtils.getScreenWidth() * 9f / 16f).toInt()
                    ivTopWrapper?.trueHeight = imgMaxHeight
                }
                // Re-layout so win_header_bg follows the new wrapper height.
                win_header_bg.requestLayout()
            }
            field = value
        }

    /**
     * Set in initView; onDestroy subtracts it to report time on the page in seconds.
     */
    var startTime = 0L

    /**
     * Each change function sets its own flag, then reads the other flag to decide how tall the
     * header becomes.
     */
    private var haveBigMedal = false
    private var haveMedal = false


    /**
     * Below API 23 the status bar is only made transparent through the compat helper. The
     * full-screen flag is applied before super.onCreate. dark is still false here, so the status
     * bar starts in its light setting.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
        }
        if (isFullScreen) {
            setFullScreenFlag(window)
        }
        super.onCreate(savedInstanceState)
        StatusBarCompat.setLightStatusBar(window, dark)

    }

    /**
     * Wires up the views before any data exists. It reads the intent extras, builds the three
     * fragments and their tabs in an order that depends on layout direction, and sizes the title
     * bar from the status bar height. It picks the self or visitor layout and then starts the
     * first load through getUserData(true).
     */
    override fun initView() {
        startTime = System.currentTimeMillis()
        smartRefresh.setEnableLoadMore(false)
        smartRefresh.setEnableRefresh(true)
        // Each refresh marks isSmartRefresh and schedules the pull-up hint 4000 ms later. Removing
        // the old callback first keeps repeated refreshes from stacking hints.
        smartRefresh.setOnRefreshListener {
            isSmartRefresh = true
            smartRefresh.removeCallbacks(showDressPullUpRunnable)
            smartRefresh.postDelayed(showDressPullUpRunnable, 4000)
        }

        id = intent.getLongExtra(KEY_ID, 0)
        from = intent.getIntExtra(KEY_FROM, -1)
        position = intent.getIntExtra(KEY_POSITION, -1)
        // memberJson is normally still null at this point; if a member is already attached, its id
        // wins over the extra.
        if (this.memberJson != null) {
            memberJson!!.id?.let {
                id = it
            }
        }
        profileFragment = ProfileFragment.newInstance(id)
        postFragment = UserPostFragment.newInstance(id)
        trackFragment = TrackFragment.newInstance(id)
        postFragment.from = from

        // tabs and fragments are filled in step, so the same index names the same page. In RTL the
        // order is reversed, and left-to-right index i becomes size − 1 − i. For example, tab 2
        // (honor) is page 0 in RTL.
        val tabs = ArrayList<String>()
        if (RtlUtils.isRtl()) {
            tabs.add(resources.getString(R.string.Honor))
            fragments.add(profileFragment)
            tabs.add(resources.getString(R.string.Relation))
            fragments.add(trackFragment)
            tabs.add(resources.getString(R.string.Post))
            fragments.add(postFragment)
        } else {
            tabs.add(resources.getString(R.string.Post))
            fragments.add(postFragment)
            tabs.add(resources.getString(R.string.Relation))
            fragments.add(trackFragment)
            tabs.add(resources.getString(R.string.Honor))
            fragments.add(profileFragment)
        }
        // With three pages, a limit of 3 keeps every fragment alive while the user switches tabs.
        viewpager.offscreenPageLimit = 3

        val navigatorAdapter = UserDetailsNavigatorAdapter(tabs)
        navigatorAdapter.registerViewPager(viewpager)
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = navigatorAdapter
        commonNavigator.setmIsNeedBottomMargin(UIUtils.dpToPx(7f))

        indicator.navigator = commonNavigator
        viewpager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        // Pager events are forwarded to the indicator. The tab analytics event is only sent once
        // memberJson has loaded.
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
                memberJson?.let {
                    eventProfileTab(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                indicator.onPageScrollStateChanged(state)
            }
        })
        // Only positive tabs are applied here. setUserInfo applies this.tab again on first load,
        // including 0 and the default_tab fallback.
        tab = intent.getIntExtra(KEY_TAB, -1)
        if (tab > 0) {
            if (RtlUtils.isRtl()) {
                viewpager.currentItem = fragments.size - 1 - tab
            } else {
                viewpager.currentItem = tab
            }
        }
        // Title bar height is the status bar plus 44dp, with the status bar height as top padding
        // so its icons sit below the system bar. It starts fully transparent, and the app-bar
        // listener fades it in.
        extraHeight = StatusBarHeightUtil.getStatusBarHeight(this)
        val topBarHeight = extraHeight + UIUtils.dpToPx(44f)
        fl_title.layoutParams.height = topBarHeight
        fl_title.setPadding(0, extraHeight, 0, 0)
        fl_title.alpha = 0f

        (fl_indicator.layoutParams as ViewGroup.MarginLayoutParams).topMargin = topBarHeight
        (view_appbar_top.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
            -topBarHeight - dp4

        // Must exist before initScrll, whose header-moving callback resizes through it.
        ivTopWrapper = ViewWrapper(ll_header)
        initScrll()
        fl_follow.setOnClickListener(this)
        fl_chat.setOnClickListener(this)
        ic_arrow_left.setOnClickListener(this)
        ic_nav_edit2.setOnClickListener(this)
        wiv_cover.setOnClickListener(this)
        ll_user_id.setOnClickListener(this)
        iv_post_create.setOnClickListener(this)
        iv_lottie_liveroom.setOnClickListener(this)

        fl_information.setOnClickListener(this)
        fl_bottom_post.setOnClickListener(this)
        fll_user_status2.setOnClickListener(this)
        fl_cp_container2.setOnClickListener(this)

        // The owner gets the post bottom bar, edit icons and main top layout. Visitors get the
        // follow/chat bar, the more icon and the visitor top layout, and official accounts lose
        // the more icon. setTopData later writes to whichever top layout is visible.
        if (AccountManager.getInstance().isSelf(id)) {
            ll_bottom.visibility = GONE
            ll_bottom_me.visibility = VISIBLE
            ic_nav_edit.setImageResource(R.drawable.ic_nav_edit_white_v1)
            ic_nav_edit2.setImageResource(R.drawable.ic_nav_edit_white_v1)
            userDetailsTopMainLayout.visibility = VISIBLE
            userDetailsTopVisitorLayout.visibility = GONE
        } else {
            ll_bottom.visibility = VISIBLE
            ll_bottom_me.visibility = GONE
            ic_nav_edit.setImageResource(R.drawable.ic_nav_more_white)
            ic_nav_edit2.setImageResource(R.drawable.ic_nav_more)
            if (OfficialUtils.isOfficial(id)) {
                ic_nav_edit.visibility = GONE
                ic_nav_edit2.visibility = GONE

            }
            userDetailsTopMainLayout.visibility = GONE
            userDetailsTopVisitorLayout.visibility = VISIBLE
        }

        // Retry on the error page repeats the first-load path, including the entry effect.
        getEmptyView()?.setOnRefreshClick {
            getUserData(true)
        }

        getUserData(true)
        userGenderAndVipLayout.setMinLineHeight(UIUtils.dpToPx(22f))

        // Minimum fragment height is the screen height minus the initial topHeight, floored at
        // 400dp. For a 2340 px screen and a topHeight of 964.8 it is 1375. Later header resizes do
        // not recompute it.
        var height = UIUtils.getScreenHeight() - topHeight
        val min = UIUtils.dpToPxF(400f)
        if (height < min) {
            height = min
        }
        val minHeight = height.toInt()
        postFragment.minHeight = minHeight
        trackFragment.minHeight = minHeight

        userGenderAndVipLayout.wealthLevelView?.setOnClickListener(this)
        userGenderAndVipLayout.charmLevelView?.setOnClickListener(this)
        // Width is 201/375 of the screen in integer math, floored at 201dp. 1080 px gives 217080 /
        // 375 = 578.
        userDressWidth = (UIUtils.getScreenWidth() * 201 / 375)
        if (userDressWidth < dp201) {
            userDressWidth = dp201
        }

        userGenderAndVipLayout.charmLevelView?.setOnClickListener(this)


        //设置完善资料
        tv_complete_material.text = getString(R.string.Complete_mat).capitalize()

        // Both the worn-medal row and the medal title open the medal web page through onClick.
        ll_medal_container.setOnClickListener(this)
        ll_medal_title.setOnClickListener(this)

        initSuperMedal()

    }

    var mBigSuperMedalAdapter: BigSuperMedalAdapter? = null

    /**
     * Sets up the big title-medal grid: three columns stacked vertically, each item offset 10dp
     * from the one above.
     */
    private fun initSuperMedal() {
        mBigSuperMedalAdapter = BigSuperMedalAdapter(this)
        rcl_super_medal.adapter = mBigSuperMedalAdapter
        rcl_super_medal.layoutManager = StaggeredGridLayoutManager(3, RecyclerView.VERTICAL)
        rcl_super_medal.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.top = UIUtils.dpToPx(10f)

            }
        })

    }


    /**
     * Called on every setUserInfo, so each profile render requests the title medals again. A
     * non-empty list shows the grid and enlarges the header through changeBarHeightWithMedal. An
     * empty list hides the grid but leaves haveBigMedal as it was. body_list goes to the profile
     * fragment in both cases.
     */
    private fun setSuperMedal() {
        mBigSuperMedalAdapter?.memberJson = memberJson
        liveApi.getUserTitleMedals(id, false)
            .mainThread()
            .progressSubscribe(
                onNext = {
                    if ((it?.list?.size ?: 0) > 0) {
                        mBigSuperMedalAdapter?.setData(it?.list as List<com.global.live.json.UserTitleMedalJson?>?)
                        rcl_super_medal.visibility = VISIBLE
                        changeBarHeightWithMedal()
                    } else {
                        rcl_super_medal.visibility = GONE
                    }
                    profileFragment.setBigMedalList(it?.body_list)
                }
            )
    }

    /**
     * Rebuilds the worn-medal row from scratch on each call. The container is cleared first, so an
     * empty list or a disabled new_medal_config switch leaves it empty without changing its
     * visibility.
     */
    private fun setWearMedal(data: ArrayList<MedalJson>?) {
        ll_medal_container.removeAllViews()
        var i = 0
        if ((data?.size ?: 0) > 0) {
            LiveConfig.getLiveConfig().new_medal_config?.let {
                if (it.switch == false)
                    return
            }
            ll_medal_container.visibility = VISIBLE
            data?.forEach {
                // Five icons share the width left after 31dp of side padding and four 11dp gaps.
                // At 1080 px and 3× density that is (1080 − 93 − 132) / 5 = 171 px. Lists longer
                // than five are still all added.
                val singleWidth =
                    (UIUtils.getScreenWidth() - UIUtils.dpToPx(21f + 10f) - (UIUtils.dpToPx(11f) * 4)) / 5
                val iv = ImageView(this)
                iv.scaleType = ImageView.ScaleType.FIT_XY
                iv.glideLoad(it.icon)
                val lp = LinearLayout.LayoutParams(singleWidth, singleWidth)
                // Only the first icon has no start margin, so the gaps fall between icons.
                if (i != 0) {
                    lp.marginStart = UIUtils.dpToPx(11f)
                }
                ll_medal_container.addView(iv, lp)
                i++
            }

        }
    }


    /**
     * 个人资料页曝光事件
     */
    fun eventShowProfile() {
        val postId = intent.getLongExtra(KEY_FROM_POST_ID, 0L)
        if ((from ?: -1) > 0) {
            if (AccountManager.getInstance().isSelf(id)) {
                val params = hashMapOf<String, Any?>()
                params["from"] = from
                val pageType = if (isDress == true) {
                    "virtual"
                } else {
                    "normal"
                }
                params["page_type"] = pageType
                // The page index is first converted to left-to-right order. In RTL with three
                // fragments, currentItem 0 becomes 3 − 0 − 1 = 2, which maps to "track".
                params["tab_id"] = when (if (RtlUtils.isRtl()) {
                    fragments.size - viewpager.currentItem - 1
                } else {
                    viewpager.currentItem
                }) {
                    0 -> {
                        "post"
                    }
                    1 -> {
                        "relation"
                    }
                    2 -> {
                        "track"
                    }
                    else -> {
                        null
                    }
                }

                params["peer_complete"] = memberJson?.profile_rate
                if (postId > 0) {
                    params["from_post_id"] = postId
                }
                params["mood_id"] = memberJson?.feeling?.id
                liveEvent(this, "show", "my_profile", params)
            } else {
                val params = hashMapOf<String, Any?>()
                params["from"] = from
                val pageType = if (isDress == true) {
                    "virtual"
                } else {
                    "normal"
                }
                params["page_type"] = pageType
                // Relation codes 0–3 become labels; any other value, including null, is sent as an
                // empty string.
                params["relation"] = when (memberJson?.relation) {
                    0 -> {
                        "normal"
                    }
                    1 -> {
                        "follow"
                    }
                    2 -> {
                        "follow-back"
                    }
                    3 -> {
                        "fans"
                    }
                    else -> {
                        ""
                    }
                }
                params["tab_id"] = when (if (RtlUtils.isRtl()) {
                    fragments.size - viewpager.currentItem - 1
                } else {
                    viewpager.currentItem
                }) {
                    0 -> {
                        "post"
                    }
                    1 -> {
                        "relation"
                    }
                    2 -> {
                        "track"
                    }
                    else -> {
                        null
                    }
                }

                params["peer_complete"] = memberJson?.profile_rate
                params["peer_gender"] = memberJson?.gender
                params["peer_id"] = memberJson?.id
                if (postId > 0) {
                    params["from_post_id"] = postId
                }
                params["mood_id"] = memberJson?.feeling?.id
                liveEvent(this, "show", "other_profile", params)

            }


        }
    }

    /**
     * Converts the pager position to left-to-right order the same way as eventShowProfile and logs
     * profile_tab. Nothing is sent before memberJson exists.
     */
    fun eventProfileTab(position: Int) {
        val pageType = if (RtlUtils.isRtl()) {
            fragments.size - position - 1
        } else {
            position
        }
        memberJson?.let {
            val params = hashMapOf<String, Any?>()
            params["tab_id"] = when (pageType) {
                0 -> {
                    "post"
                }
                1 -> {
                    "relation"
                }
                2 -> {
                    "track"
                }
                else -> {
                    null
                }
            }
            liveEvent(this, "show", "profile_tab", params)
        }
    }

    /**
     * Builds the "more" sheet: Report always, plus Block or Unblock depending on is_blocked. Items
     * carry their string resource id as the tag, and the click handler compares against those ids.
     * Block waits for a confirmation dialog, but its stat is sent as soon as the dialog is shown.
     */
    private fun checkOnePerson() {
        UserDetailsStat.stat("more", memberJson, isDress, this)
        memberJson?.let {
            val sheet = mutableListOf<BaseSelectBottomSheet.OptionItem>()
            sheet.add(
                BaseSelectBottomSheet.OptionItem(
                    AppController.instance?.getString(R.string.Report),
                    R.string.Report
                )
            )
            if (it.is_blocked != true) {
                sheet.add(
                    BaseSelectBottomSheet.OptionItem(
                        AppController.instance?.getString(R.string.Block),
                        R.string.Block
                    )
                )
            } else {
                sheet.add(
                    BaseSelectBottomSheet.OptionItem(
                        AppController.instance?.getString(R.string.Unblock),
                        R.string.Unblock
                    )
                )
            }
            val selectBottomSheet =
                SelectBottomSheet(this, object : BaseSelectBottomSheet.OnSheetItemClickListener {
                    override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                        if (tag == R.string.Block) {
                            GLAlertDialog.Builder(this@UserDetails2Activity)
                                .setMessage(
                                    R.string.If_you_block_someone_unfollow_each_other,
                                    R.string.Block_this_user
                                )
                                .setConfirm(R.string.ok) {
                                    onBlock()
                                }
                                .show()
                            UserDetailsStat.stat("more_block", memberJson, isDress, this@UserDetails2Activity)
                        } else if (tag == R.string.Unblock) {
                            unblock()
                        } else if (tag == R.string.Report) {
                            ReportUtils.report(this@UserDetails2Activity, "user", id)
                            UserDetailsStat.stat("more_report", memberJson, isDress, this@UserDetails2Activity)

                        }
                    }

                })
            selectBottomSheet.addItems(sheet)
            selectBottomSheet.showOption()

        }
    }

    /**
     * Clicks are ignored until the profile loads. After that they are only handled when
     * FastClickUtils.isFastClick() returns true. Views are matched by identity, so the first
     * matching branch wins.
     */
    override fun onClick(v: View) {
        if(memberJson == null){
            return
        }
        if (FastClickUtils.isFastClick()) {
            when {
                v === fl_follow -> {
                    // A non-zero atted means the viewer already follows this user, so unfollowing
                    // asks for confirmation first. onFollow decides between add and cancel from
                    // atted.
                    val atted = memberJson?.atted
                    if (atted != null && atted != 0) {
                        GLAlertDialog.Builder(this)
                            .setMessage(R.string.Unfollow_this_user)
                            .setConfirm(R.string.Unfollow) {
                                onFollow()
                            }
                            .show()
                    } else {
                        onFollow()
                    }
                    UserDetailsStat.stat("follow", memberJson, isDress, this)
                }
                v === fl_chat -> {
                    ChatProxy.open(this, memberJson!!)
                    UserDetailsStat.stat("chat", memberJson, isDress, this)
                }
                // The owner goes to profile editing; a visitor gets the same more sheet as the nav
                // icon.
                v === fl_information -> {
                    if (AccountManager.getInstance().isSelf(id)) {
                        EditInfoActivity_V3.open(this, "profile_page")
                    } else {
                        checkOnePerson()
                    }
                    UserDetailsStat.stat("complete", memberJson, isDress, this)
                }
                v === ic_nav_edit || v === ic_nav_edit2 -> {
                    if (AccountManager.getInstance().isSelf(id)) {
                        UserBackGroundViewActivity.open(this, memberJson?.homepage_background)
                    } else {
                        checkOnePerson()
                    }
                    UserDetailsStat.stat("complete", memberJson, isDress, this)
                }
                v === ic_arrow_left -> {
                    onBackPressed()
                }
                v === ll_user_id -> {
                    // Copies the display id, falling back to the numeric id when zyid is null.
                    TBUtils.copyTxt((memberJson?.zyid ?: memberJson?.id).toString(), R.string.copied)
                }
                v === iv_lottie_liveroom -> {
                    // Only reacts while the member has a show_room, which is also the only state
                    // in which setUserInfo makes this animation visible.
                    memberJson?.show_room?.let {
                        OpenRoomUtils.openRoom(
                            this,
                            it.room_id,
                            "user_space"
                        )
                    }
                }
                // Opens the avatar in the media browser as one image of type 0. The avatar's
                // on-screen bounds go into rect. The original URL serves as both raw and download
                // link, and the low-resolution URL as thumbnail.
                v === wiv_cover -> {
                    val imgs = ArrayList<ImageJson>()
                    val avatarBounds = Rect()
                    val json = ImageJson()
                    wiv_cover.getAvatarView().getGlobalVisibleRect(avatarBounds)
                    json.type = 0
                    if (memberJson?.avatar_urls != null) {
                        json.raw_url = memberJson?.avatar_urls?.getOrigin()
                        json.down_url = memberJson?.avatar_urls?.getOrigin()
                        json.thumb_url = memberJson?.avatar_urls?.lowResolution
                    }
                    json.rect = avatarBounds
                    imgs.add(json)
                    MediaBrowseActivity.open(this, imgs)
                    UserDetailsStat.stat("head", memberJson, isDress, this)
                }
                v === iv_post_create -> {
                    // When the floating button is in its shown position, a tap opens post
                    // creation; otherwise the tap only slides it back in.
                    if (isShow) {
                        PostCreateActivity.open(this, from = "discover_own_my_sapce")
                    } else {
                        showPublic(0L)
                    }
                }
                v === fl_bottom_post -> {
                    PostCreateActivity.open(this, from = "discover_own_my_sapce")
                    UserDetailsStat.stat("post", memberJson, isDress, this)
                }
                v === userGenderAndVipLayout.wealthLevelView -> {
                    SchemeUtils.openActivityByUrl(
                        this, LiveConfig.getLiveConfig().web_url_config?.level_url
                    )
                }
                v === userGenderAndVipLayout.charmLevelView -> {
                    SchemeUtils.openActivityByUrl(
                        this, LiveConfig.getLiveConfig().web_url_config?.charm_url
                    )
                }
                // Owner with a mood: a sheet offers Change or End. End calls setFeeling(0) on the
                // server and clears the mood locally on success. Owner without a mood: the mood
                // picker opens directly and logs state_update as "new". Visitors get the care
                // sheet. mypage_state is logged on every path, with the mood id as it was when
                // tapped.
                v === fll_user_status2 -> {
                    if (AccountManager.getInstance().isSelf(id)) {
                        if (memberJson?.feeling != null) {
                            val sheet = mutableListOf<BaseSelectBottomSheet.OptionItem>()
                            sheet.add(
                                BaseSelectBottomSheet.OptionItem(
                                    getString(R.string.Change_State),
                                    R.string.Change_State
                                )
                            )
                            sheet.add(
                                BaseSelectBottomSheet.OptionItem(
                                    getString(R.string.End_State),
                                    R.string.End_State
                                )
                            )
                            val selectBottomSheet = SelectBottomSheet(
                                this,
                                object : BaseSelectBottomSheet.OnSheetItemClickListener {
                                    override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                                        if (tag == R.string.Change_State) {
                                            ChooseMoodSheet(
                                                this@UserDetails2Activity,
                                                memberJson?.feeling,
                                                false,
                                                "mood_state_mypage"
                                            ) { json: MoodDataJson? ->
                                                memberJson?.feeling = json
                                                setFeeling()
                                            }.showOption()
                                        } else if (tag == R.string.End_State) {
                                            AccountApi()
                                                .setFeeling(0)
                                                .mainThread()
                                                .compose(bindUntilEvent())
                                                .progressSubscribe(
                                                    onNext = {
                                                        memberJson?.feeling = null
                                                        setFeeling()
                                                    },
                                                    context = this@UserDetails2Activity
                                                )
                                        }
                                    }
                                })
                            selectBottomSheet.addItems(sheet)
                            selectBottomSheet.showOption()
                        } else {
                            ChooseMoodSheet(
                                this@UserDetails2Activity,
                                null,
                                false,
                                "mood_state_mypage"
                            ) { json: MoodDataJson? ->
                                memberJson?.feeling = json
                                setFeeling()
                                val params = hashMapOf<String, Any?>()
                                params["type"] = "new"
                                params["from"] = "mood_state_mypage"
                                params["mood_id"] = json?.id
                                liveEvent(this@UserDetails2Activity, "click", "state_update", params)
                            }.showOption()
                        }
                    } else {
                        OtherMoodCareSheet(
                            this@UserDetails2Activity,
                            memberJson
                        ).showOption()
                    }
                    val params = hashMapOf<String, Any?>()
                    params["mood_id"] = memberJson?.feeling?.id
                    params["me_other"] = AccountManager.getInstance().isSelf(id)
                    liveEvent(this, "click", "mypage_state", params)
                }
                // Excluded when the view is fl_cp_container2. The URL comes from new_medal_config.
                // For someone else's profile an other_info parameter with otherMid is added first,
                // and then an other_info parameter marking the source is added for everyone.
                v !== fl_cp_container2 && (v === ll_medal_container || v === ll_medal_title) -> {
                    val cpConfig = LiveConfig.getLiveConfig().new_medal_config
                    var url = cpConfig?.url
                    url = if (HiyaBase.isSelf(memberJson?.id)) {
                        url
                    } else {
                        SchemeURIWrapper.addQueryParameterDecodeValue(
                            url,
                            "other_info",
                            "{\"otherMid\":" + memberJson?.id + "}"
                        )
                    }
                    url = SchemeURIWrapper.addQueryParameterDecodeValue(
                        url,
                        "other_info",
                        "{\"from\":\"medal_me\"}"
                    )
                    SchemeUtils.openActivityByUrl(this, url)
                }
            }
        }
    }


    /**
     * True once the title bar is at least half opaque. onCreate passes it to setLightStatusBar,
     * and the app-bar listener updates it with fl_title's clickability.
     */
    private var dark = false


    fun getHaveBigMedal(): Boolean {
        return haveBigMedal
    }

    fun setHaveBigMedal(haveBigMedal: Boolean) {
        this.haveBigMedal = haveBigMedal
    }

    /**
     * Called when title medals arrive. With worn medals as well, the header becomes 1.52 × screen
     * width and the top view ratio 1.7; 1080 px gives 1641.6. Without them it becomes 1.157 ×
     * width and ratio 1.3, or 1249.56.
     */
    private fun changeBarHeightWithMedal() {
        haveBigMedal = true
        if (haveMedal) {
            topHeight = UIUtils.getScreenWidth() * 1.52f
            view_appbar_top.ratio = 1.7f
            view_appbar_top.requestLayout()
        } else {
            topHeight = UIUtils.getScreenWidth() * 1.157f
            view_appbar_top.ratio = 1.3f
            view_appbar_top.requestLayout()
        }
    }



    fun getHaveMedal(): Boolean {
        return haveMedal
    }

    fun setHaveMedal(haveMedal: Boolean) {
        this.haveMedal = haveMedal
    }

    /**
     * Mirror of changeBarHeightWithMedal for worn medals, so whichever of the two runs last sets
     * the combined size.
     */
    private fun changeBarHeight() {
        haveMedal = true
        if (haveBigMedal) {
            topHeight = UIUtils.getScreenWidth() * 1.52f
            view_appbar_top.ratio = 1.7f
            view_appbar_top.requestLayout()
        } else {
            topHeight = UIUtils.getScreenWidth() * 1.157f
            view_appbar_top.ratio = 1.3f
            view_appbar_top.requestLayout()
        }
    }

    /**
     * Three cases. Worn medals: show the title and enlarge the header. The owner without worn
     * medals: enlarge and show a hint, which reads No_medals_yet at zero medals and
     * Hiya_medal_no_here otherwise. A visitor without worn medals: hide everything when the count
     * is zero; otherwise enlarge and show No_medals_yet.
     */
    private fun setMedalList(data: MemberJson?) {
        // A null count is shown as 0.
        tv_medal_cnt.text = "${data?.medal_cnt ?: 0}"
        val haveMedal = !data?.wear_medal_list.isNullOrEmpty()
        if (haveMedal) {
            ll_medal_title.visibility = VISIBLE
            tv_you_haven_won_a_medal_yet.visibility = GONE
            changeBarHeight()
        } else if (AccountManager.getInstance().isSelf(data?.id)) {
            changeBarHeight()
            ll_medal_title.visibility = VISIBLE
            if (data?.medal_cnt ?: 0 == 0) {
                tv_you_haven_won_a_medal_yet.setText(R.string.No_medals_yet)
            } else {
                tv_you_haven_won_a_medal_yet.setText(R.string.Hiya_medal_no_here)
            }
            tv_you_haven_won_a_medal_yet.visibility = VISIBLE
        } else {
            if (data?.medal_cnt ?: 0 == 0) {
                ll_medal_title.visibility = GONE
                tv_you_haven_won_a_medal_yet.visibility = GONE
            } else {
                changeBarHeight()
                ll_medal_title.visibility = VISIBLE
                tv_you_haven_won_a_medal_yet.setText(R.string.No_medals_yet)
                tv_you_haven_won_a_medal_yet.visibility = VISIBLE
            }
        }

    }

    /**
     * 顶部滚动处理
     */
    private fun initScrll() {
        // Refresh-header callbacks stretch the header background. In dress mode they also track
        // whether the header is being dragged.
        smartRefresh.setOnMultiListener(object : SimpleMultiListener() {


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
                // Stored so dispatchTouchEvent can compare the drag percent at touch-down and at
                // release.
                smartPercent = percent
                if (isDress != true) {
                    // Outside dress mode the background grows by the full pull: imgMaxHeight 607
                    // and offset 120 give 727.
                    ivTopWrapper?.trueHeight = imgMaxHeight + offset
                } else {
                    // In dress mode, at rest (offset 0 or exactly the header height) the dragging
                    // flag is cleared 500 ms later. Any other offset cancels that pending clear
                    // and sets the flag.
                    if (offset == headerHeight || offset == 0) {
                        if (isDressScrll) {
                            smartRefresh.removeCallbacks(hideScrllRunnable)
                            smartRefresh.postDelayed(hideScrllRunnable, 500)
                        }
                    } else {
                        smartRefresh.removeCallbacks(hideScrllRunnable)
                        if (isDressScrll == false) {
                            isDressScrll = true
                        }
                    }
                    // Only the pull beyond the header height stretches the image: headerHeight 300
                    // and offset 350 give imgMaxHeight + 50.
                    if (offset > headerHeight) {
                        ivTopWrapper?.trueHeight = imgMaxHeight + offset - headerHeight
                    } else {
                        if (ivTopWrapper?.trueHeight != imgMaxHeight) {
                            ivTopWrapper?.trueHeight = imgMaxHeight
                        }
                        //兼容win_header_bg大小不随 ivTopWrapper变化
                        win_header_bg.requestLayout()
                    }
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
            }

            override fun onHeaderFinish(header: RefreshHeader?, success: Boolean) {
                super.onHeaderFinish(header, success)
                // Outside dress mode a finished header ends the refresh that the refresh listener
                // marked active.
                if (isDress != true) {
                    if (isSmartRefresh) {
                        finishRefresh(false)
                    }
                }
            }
        })
        // Holds the previous offset between listener calls, so a change in scroll position can be
        // detected.
        val offset = intArrayOf(0)
        appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val hideHeight = topScrollHeight * 0.6f
            // Every offset change while the button is visible calls hidePublic, then
            // showPublic(700). hidePublic only animates once, and each showPublic re-posts the
            // show, so the button stays out until 700 ms after the last offset change.
            if (iv_post_create.visibility == VISIBLE) {
                if (offset[0] != -verticalOffset) {
                    // 上下滑动 先隐藏 再显示
                    hidePublic()
                    showPublic(700)
                }
            }
            offset[0] = -verticalOffset
            if (-verticalOffset > hideHeight) {
                val alpha =
                    if (-verticalOffset < topScrollHeight) (-verticalOffset - hideHeight) / (topScrollHeight - hideHeight) else 1f
                fl_title.alpha = alpha
                if (alpha < 0.5) {
                    if (dark) {
                        dark = false
                        fl_title.isClickable = false
                    }
                } else {
                    if (!dark) {
                        dark = true
                        fl_title.isClickable = true
                    }
                }
            } else {
                // Below the fade threshold the title is fully transparent and dark is reset.
                if (dark) {
                   dark = false
                }
                fl_title.alpha = 0f
            }
            // Both status-area views stop taking clicks once the scroll passes userStatusBottom +
            // 34dp; the two expressions test the same threshold.
            fll_user_status2.isClickable = -verticalOffset <= userStatusBottom + dp34
            fl_cp_container2.isClickable = !(-verticalOffset > userStatusBottom + dp34)
        })
    }


    /**
     * Lets the dress-mode auto pull happen only on the first header measurement.
     */
    var isFirstInitHeaderHeight = true
    /**
     * setUserInfo calls this on every render, and each call adds a one-shot layout listener. The
     * listener removes itself on its first callback and then works with the measured
     * ll_header_content height.
     */
    private fun initHeaderHeight() {
        ll_header_content.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                ll_header_content.viewTreeObserver.removeGlobalOnLayoutListener(this)
                // Scroll room is the header minus the status bar, 58dp and the measured content.
                // For example, 964.8 − 72 − 174 − 400 = 318.8 px.
                topScrollHeight =
                    (topHeight - extraHeight - dp58 - ll_header_content.measuredHeight)
                (fll_online.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    UIUtils.dpToPx(89f) + StatusBarHeightUtil.getStatusBarHeight(this@UserDetails2Activity) - (if (RtlUtils.isRtl()) dp50 else 0)
                fll_online.requestLayout()
                (iv_lottie_liveroom.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    UIUtils.dpToPx(89f) + StatusBarHeightUtil.getStatusBarHeight(this@UserDetails2Activity) - (if (RtlUtils.isRtl()) dp25 else 0)
                iv_lottie_liveroom.requestLayout()

                (fll_user_status.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    UIUtils.dpToPx(44f+11f) + StatusBarHeightUtil.getStatusBarHeight(this@UserDetails2Activity)
                fll_user_status.requestLayout()

                // Dress mode makes the refresh header cover the part of imgMaxHeight not already
                // used by the header. It triggers at 30% of that height and starts one automatic
                // refresh unless one is already active.
                if (isDress == true) {
                    var headerHeight =
                        imgMaxHeight - (topHeight - ll_header_content.measuredHeight)


                    smartRefresh.setHeaderHeightPx(headerHeight.toInt())
                    smartRefresh.setHeaderTriggerRate(0.3f)
                    //进入装扮自动下拉
                    if (isFirstInitHeaderHeight) {
                        if (!isSmartRefresh) {
                            isSmartRefresh = true
                            smartRefresh.autoRefresh(0, 5, 1f, false)
                        }
                        isFirstInitHeaderHeight = false
                    }
                } else {
                    // Outside dress mode the refresh header is a fixed 100dp (setHeaderHeight
                    // takes dp, unlike setHeaderHeightPx above).
                    smartRefresh.setHeaderHeight(100f)
                }
            }
        })




    }

    /**
     * Cleared after the first render, so the initial tab choice and the exposure events happen
     * once.
     */
    var isFirst = true

    /**
     * Central renderer for a loaded member; null input is ignored. It fills the header, follow
     * button and fragments. It also sets isDress to false, picks the first tab once, and positions
     * the status badge. Medals come last: the title-medal request is asynchronous, and the
     * worn-medal parts are applied at once.
     */
    private fun setUserInfo(userInfo: MemberJson?, isUpdate: Boolean = false) {
        if (null == userInfo) {
            return
        }
        memberJson = userInfo
        // Shows zyid when present, otherwise the numeric id.
        tv_user_id.text = "ID:" + (memberJson?.zyid ?: memberJson?.id)
        userGenderAndVipLayout.setAristocracy(memberJson?.aristocracy)
        userGenderAndVipLayout.setRaXunzhangContainer(memberJson?.live_privilege)
        userGenderAndVipLayout.setVipXunzhangContainer(memberJson?.live_privilege)
        userGenderAndVipLayout.setXunzhangContainer(memberJson?.live_privilege, memberJson?.id ?: 0L)
        userGenderAndVipLayout.setWealthLevel(memberJson?.wealth_level)
        userGenderAndVipLayout.setCharmLevel(memberJson?.charm_level)
        userGenderAndVipLayout.updateView()
        // A special id style replaces the plain id text; the special view falls back to the
        // activity's id when zyid is null.
        if (memberJson?.special_style != null) {
            specialIdView.setData(memberJson?.special_style, (memberJson?.zyid ?: id).toString())
            specialIdView.visibility = VISIBLE
            tv_user_id.visibility = GONE
        } else {
            specialIdView.visibility = GONE
            tv_user_id.visibility = VISIBLE
        }
        iv_user_country.setImageURI(memberJson?.flag?.url)
        tv_user_country.text = memberJson?.flag?.country ?: ""
        wiv_cover.setAvatar(memberJson)
        userNameGendeLayout.setData(memberJson, R.color.TC_1)
        userNameGendeLayout.setNewUser(memberJson?.is_new_user)
        tv_username2.text = memberJson?.name ?: ""
        // An active room plays the live animation once and hides the online row. Otherwise the
        // online row appears only on another user's profile with a non-empty description.
        // online_status 1 uses CT_15 at full opacity; any other status uses CT_4 at 60%.
        if (null != memberJson?.show_room) {
            iv_lottie_liveroom.visibility = VISIBLE
            iv_lottie_liveroom.setRepeatCount(0)
            iv_lottie_liveroom.play()
            fll_online.visibility = GONE
        } else {
            iv_lottie_liveroom.visibility = INVISIBLE
            iv_lottie_liveroom.stop()
            if (!AccountManager.getInstance().isSelf(id)
                && (memberJson?.online_desc.isNullOrEmpty().not())
            ) {
                fll_online.visibility = VISIBLE
                tv_online_desc.text = memberJson?.online_desc ?: ""
                if (memberJson?.online_status == 1) {
                    tv_online_red.filletViewModel.fillColor =
                        ContextCompat.getColor(this, R.color.CT_15)
                    tv_online_desc.alpha = 1f
                } else {
                    tv_online_red.filletViewModel.fillColor =
                        ContextCompat.getColor(this, R.color.CT_4)
                    tv_online_desc.alpha = 0.6f
                }
            } else {
                fll_online.visibility = GONE
            }
        }
        setFollow()
        setTopData()

        // All three fragments receive the same member object.
        profileFragment.setData(userInfo)
        postFragment.setData(userInfo)
        trackFragment.setData(userInfo)

        tv_information_pro.text =
            getString(R.string.Information_Current, (memberJson?.profile_rate ?: 0).toString())



        // Registers the layout callback before isDress is set. On the first render null → false
        // counts as a change, so the setter applies the normal refresh configuration.
        initHeaderHeight()
        isDress = false
        win_header_bg.setImageURI(userInfo.homepage_background)

        // Red dot on "complete material" only when profile_reward_dot is 1.
        if (userInfo?.profile_reward_dot == 1) tv_complete_material_red.visibility =
            VISIBLE else tv_complete_material_red.visibility = GONE
        if (isFirst) {
            // default_tab 3 maps to index 2, 2 to 1, and anything else to 0. Out-of-range values
            // are clamped to 0, then converted for RTL. For example, default_tab 3 in RTL gives
            // tab 2 and pager item 0.
            if (this.tab < 0) {
                //展示3  1.帖子 2. 关系  3.资料
                this.tab = when (memberJson?.default_tab) {
                    3 ->
                        //资料
                        2
                    2 ->
                        //关系
                        1
                    else ->
                        //帖子
                        0
                }
            }
            if (this.tab > 2 || this.tab < 0) {
                this.tab = 0
            }
            if (RtlUtils.isRtl()) {
                viewpager.setCurrentItem(fragments.size-1 - this.tab, false)
            } else {
                viewpager.setCurrentItem(this.tab, false)
            }
            isFirst = false
            //曝光事件
            eventShowProfile()
            // The tab event is only sent here when the pager did not land on index 0.
            if(viewpager.currentItem > 0){
                eventProfileTab(viewpager.currentItem)
            }
        }

        setFeeling()
        // Space below the badge is 34dp when the online row shows, 48dp when the live animation
        // shows, otherwise 0, plus 50dp in RTL. At 3× density in LTR with a live room that is 144
        // px. The badge margin subtracts it, 49dp and the measured content from topHeight.
        userStatusBottom =
            (if (fll_online.visibility == VISIBLE) dp34 else if (iv_lottie_liveroom.visibility == VISIBLE) dp48 else 0) + (if (RtlUtils.isRtl()) dp50 else 0)
        (fll_user_status.layoutParams as ViewGroup.MarginLayoutParams).topMargin = (topHeight - ll_header_content.measuredHeight - dp49 - userStatusBottom).toInt()
        fll_user_status.requestLayout()

        //CP信息
        if (AccountManager.getInstance().isSelf(memberJson?.id)) {
            if (memberJson?.relation_info == null) {
                fl_cp_container.visibility = GONE
            }
        } else {
            fl_cp_container.visibility = GONE
        }

        // block_relation 2 or 3 hides the follow bar, online row and live animation, and passes
        // the value to the post fragment.
        if (memberJson?.block_relation == 2 || memberJson?.block_relation == 3) {
            ll_bottom.visibility = GONE
            fll_online.visibility = GONE
            iv_lottie_liveroom.visibility = INVISIBLE
            iv_lottie_liveroom.stop()
            postFragment.block = memberJson?.block_relation ?: 0
            postFragment.showBlock()

        }
        setSuperMedal()
        setWearMedal(memberJson?.wear_medal_list)
        setMedalList(memberJson)

    }

    /**
     * Keeps two status badges in step: fll_user_status in the header and fll_user_status2. A mood
     * shows its animated image and name. The owner without a mood sees an "add" prompt. Visitors
     * see nothing; INVISIBLE keeps the badge's space in the layout.
     */
    fun setFeeling() {
        val feelingGifUrl = memberJson?.feeling?.gif
        if (memberJson?.feeling != null) {

            fll_user_status.visibility = VISIBLE
            iv_user_add_status.visibility = GONE
            iv_user_status.visibility = VISIBLE
            GlideLoader.loadWebP(iv_user_status, feelingGifUrl)
            tv_user_status.text = memberJson?.feeling?.name ?: ""

            fll_user_status2.visibility = VISIBLE
            iv_user_add_status2.visibility = GONE
            wiv_user_status2.visibility = VISIBLE
            tv_user_status2.text = memberJson?.feeling?.name ?: ""
        } else {
            if (AccountManager.getInstance().isSelf(id)) {
                fll_user_status.visibility = VISIBLE
                iv_user_add_status.visibility = VISIBLE
                iv_user_status.visibility = GONE
                tv_user_status.setText(R.string.Add_State)

                fll_user_status2.visibility = VISIBLE
                iv_user_add_status2.visibility = VISIBLE
                wiv_user_status2.visibility = GONE
                tv_user_status2.setText(R.string.Add_State)
            } else {
                fll_user_status.visibility = INVISIBLE
                fll_user_status2.visibility = INVISIBLE
            }
        }
    }

    @Throws(JSONException::class)
    fun dressLike() {
        // A like is only sent when the member is not already liked. The count is raised locally
        // after success, and only if no other path marked it liked meanwhile. An already-liked
        // member produces a toast; gender 1 picks the "her" wording.
        if (memberJson?.liked != true) {
            dressApi.dressLike(id)
                .mainThread()
                .compose(bindUntilEvent())
                .progressSubscribe(
                    onNext = {
                        if (memberJson?.liked != true) {
                            memberJson?.like_count = (memberJson?.like_count ?: 0) + 1
                            memberJson?.liked = true
                        }
                    }, context = this
                )
        } else {
            if (memberJson?.gender == 1) {
                ToastUtil.showLENGTH_SHORT_CENTER(
                    R.string.You_can_only_like_her_once_per_day
                )
            } else {
                ToastUtil.showLENGTH_SHORT_CENTER(
                    R.string.You_can_only_like_him_once_per_day
                )
            }
        }
    }

    /**
     * atted null or 0 sends a follow with source "other_profile"; any other value cancels. The
     * reply's isFollow (0 when missing) is compared with atted, and only a real change updates the
     * follow state and UI.
     */
    private fun onFollow() {
        (if (memberJson?.atted != null) {
            if (memberJson?.atted == 0) {
                userApi.attentionAdd(id, "other_profile")
            } else {
                userApi.attentionCancel(id)
            }
        } else {
            userApi.attentionAdd(id, "other_profile")
        })
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe(
                onNext = {
                    val isFollow = it?.optInt("isFollow", 0)
                    if (memberJson?.atted != isFollow) {
                        memberJson?.atted = isFollow
                        // Following adds a fan and clears is_blocked. Unfollowing removes one,
                        // treating a null count as 1 so the result is 0.
                        if ((memberJson?.atted ?: 0) > 0) {
                            memberJson?.is_blocked = false
                            memberJson?.let {
                                it.fans_num = (it.fans_num ?: 0) + 1
                            }
                        } else {
                            memberJson?.let {
                                it.fans_num = (it.fans_num ?: 1) - 1
                            }
                        }
                        setFollow()
                        updateMember()
                        // This activity also receives UserFollowEvent. atted already equals
                        // isFollow at this point, so its own userFollow handler does nothing and
                        // the fan count is not changed twice.
                        EventBus.getDefault()
                            .post(UserFollowEvent(memberJson?.id, isFollow))
                        setTopData()
                    }
                    if ((isFollow ?: 0) > 0) {
                        // Adjust tracking and the notification-permission prompt run on every
                        // successful follow reply with a positive isFollow, even when the state
                        // did not change.
                        AdjustEventUtils.sendFollow()
                    }

                    if ((isFollow ?: 0) > 0) {
                        NotificationDialogUtils.openNotificationPermissionDialog(this)
                    }
                }, context = this, showDialog = true
            )
    }

    /**
     * Copies the current member into a fresh MemberJson(id) and posts it with the caller's index.
     * Nothing is posted when there is no valid index or no member.
     */
    private fun updateMember() {
        if (position != null && position!! >= 0 && memberJson != null) {
            val member = MemberJson(id)
            MemberUtils.updateMember(member, memberJson!!)
            EventBus.getDefault()
                .post(UpdateMemberEvent(position!!, member))
        }
    }

    private fun setFollow() {
        // atted 2 means mutual follow ("Connection"). Any other non-zero value means following.
        // With no follow, relation 3 offers "Follow back", and everything else gets the plain
        // Follow style.
        if (memberJson?.atted != null && memberJson?.atted != 0) {
            if (memberJson?.atted == 2) {
                iv_follow.setImageResource(R.drawable.ic_follow_each)
                tv_follow.setText(R.string.Connection)
            } else {
                iv_follow.setImageResource(R.drawable.ic_user_following)
                tv_follow.setText(R.string.Following)
            }
            fl_follow.filletViewModel.fillColor = ContextCompat.getColor(this, R.color.CT_5)
            tv_follow.setTextColor(ContextCompat.getColor(this, R.color.CB))
        } else if (memberJson?.relation == 3) {
            fl_follow.filletViewModel.fillColor = ContextCompat.getColor(this, R.color.CG_7)
            tv_follow.setText(R.string.Follow_back)
            tv_follow.setTextColor(ContextCompat.getColor(this, R.color.CM))
            iv_follow.setImageResource(R.drawable.ic_follow_huiguan)
        } else {
            fl_follow.filletViewModel.fillColor = ContextCompat.getColor(this, R.color.CG2)
            tv_follow.setText(R.string.Follow)
            tv_follow.setTextColor(ContextCompat.getColor(this, R.color.CM))
            iv_follow.setImageResource(R.drawable.ic_user_follow)
        }
    }

    /**
     * initView made exactly one of the two top layouts visible, depending on whether the profile
     * is the user's own, so only that one receives data.
     */
    fun setTopData(){
        if(userDetailsTopMainLayout.visibility == VISIBLE){
            userDetailsTopMainLayout.setData(memberJson)
        }else{
            userDetailsTopVisitorLayout.setData(memberJson)
        }
    }

    /**
     * Set in onPause and by refresh events that arrive while paused. onResume reloads when it is
     * set, and getUserData clears it.
     */
    private var isRefresh = false
    /**
     * The loading page appears only while nothing has been loaded yet. The same rule applies to
     * the error page, so a failed refresh keeps the old content and only shows a toast. isFirst
     * decides whether the entry effect plays. The profile guide sheet appears whenever the
     * response asks for it.
     */
    fun getUserData(isFirst: Boolean) {
        isRefresh = false
        if (memberJson == null) {
            getEmptyView()?.showLoading()
        }
        accountApi.accountInit(id, "user_detail")
            .mainThread()
            .compose(bindUntilEvent())
            .subscribe(
                {
                    setUserInfo(it, true)
                    if (getEmptyView()?.state != 0) {
                        getEmptyView()?.hideEmpty()
                    }
                    // Copies allow_update_region into the account's cached user info.
                    AccountManager.getInstance()
                        .userInfo.allow_update_region = it?.allow_update_region
                    updateMember()
                    if (isFirst) {
                        showEnter()
                    }
                    if (it?.profile_guide?.show == true) {
                        val dialog = ProfileGuideSheet(this, it?.profile_guide,"proflie")
                        dialog.showOption()
                    }
                }
            ) { t: Throwable? ->
                if (memberJson == null) {
                    getEmptyView()?.showError()
                }
                ToastUtil.showLENGTH_LONG(t)
            }
    }

    /**
     * Plays the privilege entry effect only when its vfx is marked for the profile page.
     */
    private fun showEnter() {
        if (memberJson?.live_privilege?.vfx?.profile_show == true) {
            live_enter_view.onEnter(memberJson!!)
            live_enter_view.checkQueue()
        }
    }

    /**
     * On success the member is marked blocked. A current follow is also dropped locally: atted 0,
     * one fan fewer with null treated as 1, and a follow event with 0. A block event is posted
     * when the caller passed a valid index.
     */
    private fun onBlock() {
        userApi.block(id)
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe(
                onNext = {
                    memberJson?.is_blocked = true
                    if ((memberJson?.atted ?: 0) > 0) {
                        memberJson?.atted = 0
                        memberJson?.let {
                            it.fans_num = (it.fans_num ?: 1) - 1
                        }
                        setFollow()
                        updateMember()
                        EventBus.getDefault()
                            .post(UserFollowEvent(memberJson?.id, 0))
                    }
                    if (position != null && position!! >= 0 && memberJson != null) {
                        EventBus.getDefault()
                            .post(
                                UserBlockEvent(
                                    position!!, id, true
                                )
                            )
                    }
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.Blocking_successful)
                }, context = this
            )
    }

    /**
     * Shows the loading overlay explicitly before calling unblock. On success it clears is_blocked
     * locally and posts an unblock event for a valid caller index.
     */
    fun unblock() {
        Loading.showLoading(this)
        userApi.unblock(id)
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe(
                onNext = {
                    memberJson?.is_blocked = false
                    if (position != null && position!! >= 0 && memberJson != null) {
                        EventBus.getDefault()
                            .post(
                                UserBlockEvent(
                                    position!!, id, false
                                )
                            )
                    }
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.Unblock_successful)
                }, context = this
            )
    }

    /**
     * Applies follow changes made elsewhere for this profile id, with the same fan-count and
     * is_blocked rules as onFollow. It does nothing when atted already matches, which keeps this
     * activity's own posted event from counting twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userFollow(event: UserFollowEvent?) {
        if (null != event && null != event.mid && id == event.mid) {
            if (memberJson?.atted != event.isFollow) {
                memberJson?.atted = event.isFollow
                if ((memberJson?.atted ?: 0) > 0) {
                    memberJson?.is_blocked = false
                    memberJson?.let {
                        it.fans_num = (it.fans_num ?: 0) + 1
                    }
                } else {
                    memberJson?.let {
                        it.fans_num = (it.fans_num ?: 1) - 1
                    }
                }
                setFollow()
                updateMember()
                setTopData()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshMemberEvent(event: RefreshMemberEvent?) {
        // Matches either id in the event. It reloads at once while resumed; otherwise it defers
        // the reload to onResume through isRefresh.
        if (event != null && event.mid1 == id || event != null && event.mid2 == id) {
            if (isResume) {
                getUserData(false)
            } else {
                isRefresh = true
            }
        }

    }

    /**
     * Only the owner's profile tracks joined rooms. A joinCount of 0 or more is taken as the new
     * total. Otherwise the count moves by one: 4 with isJoin false and joinCount −1 gives 3. A
     * null event takes the decrement path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userRoomEvent(event: UserRoomEvent?) {
        if (AccountManager.getInstance().isSelf(id)) {
            var count = if ((event?.joinCount ?: - 1) >= 0) {
                event?.joinCount ?: 0
            } else {
                if (event?.isJoin == true) {
                    (memberJson?.join_room_cnt ?: 0) + 1
                } else {
                    (memberJson?.join_room_cnt ?: 1) - 1
                }
            }
            memberJson?.join_room_cnt = count.toLong()
            setTopData()
        }

    }

    /**
     * Replaces the member's entry effect and forces profile_show, so showEnter plays it
     * immediately. It does nothing when live_privilege is null.
     */
    fun clickPrivilege(privilegeJson: PrivilegeJson?) {
        memberJson?.live_privilege?.vfx = privilegeJson?.vfx
        memberJson?.live_privilege?.vfx?.profile_show = true
        showEnter()
    }

    /**
     * The owner always has access. Privacy 0 allows anyone, and 1 allows only mutual followers
     * (atted 2). Any other value, including null, is refused. Each refusal shows a toast
     * explaining the setting.
     */
    fun isUserDataAuthority(): Boolean {
        if (!AccountManager.getInstance().isSelf(memberJson?.id)) {
            when (memberJson?.user_data_privacy) {
                0 -> {
                    return true
                }
                1 -> {
                    if (!(memberJson?.atted == 2)) {
                        ToastUtil.showLENGTH_LONG_CENTER(
                            R.string.Unable_to_view_this_user_setting_is_only_visible_to_friends
                        )
                        return false
                    }
                    return true
                }
                else -> {
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.Due_to_the_user_settings)
                    return false
                }
            }
        } else {
            return true
        }
    }

    override fun isNeedLec(): View? {
        return smartRefresh
    }

    override fun onResume() {
        // For the owner, the account's current info is merged into the cached member and
        // re-rendered without a request, so edits made on other screens show up. That render still
        // repeats the title-medal request.
        if (memberJson != null && AccountManager.getInstance().isSelf(id) ) {
            MemberUtils.updateMemberDesc(memberJson!!, AccountManager.getInstance().userInfo)
            setUserInfo(memberJson)
        }
        // Because onPause always sets isRefresh, every return to this page after a pause also
        // reloads from the server.
        if (isRefresh) {
            getUserData(false)
        }

        super.onResume()

    }

    override fun onPause() {
        // On pager item 1, pending slides of the floating button are cancelled and it returns to
        // the shown resting state before the page pauses.
        isRefresh = true
        if (viewpager != null && viewpager.currentItem == 1) {
            showPublicPostAnimator.cancel()
            hidePublicPostAnimator.cancel()
            iv_post_create?.removeCallbacks(showPublicRunnable)
            isShow = true
            isShowRunnable = true
            iv_post_create.translationX = 0f
        }
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending refresh runnables are removed so they cannot run against a destroyed activity.
        // The leave event reports whole seconds: 95,400 ms gives 95.
        live_enter_view.destroy()
        smartRefresh.removeCallbacks(showDressPullUpRunnable)
        smartRefresh.removeCallbacks(hideScrllRunnable)

        //个人主页退出页面打点
        val params = hashMapOf<String, Any?>()
        params["peer_id"] = id
        params["me_other"] = AccountManager.getInstance().isSelf(id)
        params["dur"] = (System.currentTimeMillis() - startTime) / 1000
        liveEvent(this, "leave", "profile", params)
    }

    /***************************************** SlideHide  */
    var isShow = true
    var isShowRunnable = true

    /**
     * Acts only after a hidePublic. It replaces any pending show with a new one after the given
     * delay.
     */
    override fun showPublic(delayMillis: Long) {
        if (!isShowRunnable) {
            isShowRunnable = true
            iv_post_create?.removeCallbacks(showPublicRunnable)
            iv_post_create?.postDelayed(showPublicRunnable, delayMillis)
        }
    }

    /**
     * Acts only once per hide cycle. It cancels a pending show and slides the button out, unless
     * it is already out.
     */
    override fun hidePublic() {
        if (isShowRunnable) {
            isShowRunnable = false
            iv_post_create?.removeCallbacks(showPublicRunnable)
            if (isShow) {
                isShow = false
                showPublicPostAnimator.cancel()
                hidePublicPostAnimator.start()
            }
        }
    }

    /**
     * Resets every slide state to "shown" and removes the button from the layout; showPublicView
     * makes it visible again in its reset position.
     */
    override fun hidePublicView() {
        showPublicPostAnimator.cancel()
        hidePublicPostAnimator.cancel()
        iv_post_create?.removeCallbacks(showPublicRunnable)
        isShow = true
        isShowRunnable = true
        iv_post_create.translationX = 0f
        iv_post_create.visibility = GONE
    }

    override fun showPublicView() {
        iv_post_create.visibility = VISIBLE
    }

    // 装扮页下拉后显示上拉提示动画
    val showDressPullUpRunnable by lazy {
        Runnable {
            if (isSmartRefresh) {
                iv_lottie_pull_up.visibility = VISIBLE
                iv_lottie_pull_up.composition = PAGFile.Load(assets, "anim/user/上拉提示.pag")
                iv_lottie_pull_up.setRepeatCount(0)
                iv_lottie_pull_up.play()
            }
        }
    }
    /**
     * Clears the dress-mode dragging flag; the header callbacks and dispatchTouchEvent post it
     * with a delay.
     */
    val hideScrllRunnable by lazy {
        Runnable {
            if (isDressScrll) {
                isDressScrll = false
            }
        }
    }


    /**
     * 显示动画
     */
    val showPublicPostAnimator: ObjectAnimator by lazy {
        val animator = ObjectAnimator.ofFloat(iv_post_create, "translationX", 0f)
            .setDuration(500)
        animator
    }
    /**
     * 隐藏动画
     */
    val hidePublicPostAnimator: ObjectAnimator by lazy {
        val animator = ObjectAnimator.ofFloat(
            iv_post_create, "translationX", UIUtils.dpToPxF(
                if (RtlUtils.isRtl()) {
                    -70f
                } else {
                    70f
                }
            )
        )
            .setDuration(500)
        animator
    }

    /**
     * 显示
     */
    val showPublicRunnable by lazy {
        // Marks the button as shown before animating it back, so a tap during the animation
        // already opens post creation.
        Runnable {
            isShow = true
            hidePublicPostAnimator.cancel()
            showPublicPostAnimator.start()
        }
    }

    var action = MotionEvent.ACTION_UP
    /**
     * True from a refresh start (listener or auto refresh) until finishRefresh.
     */
    var isSmartRefresh = false
    var isDressScrll = false
    /**
     * smartPercent is the latest header drag percent; oldSmartPercent is its value at the last
     * touch-down.
     */
    var smartPercent = 0f
    var oldSmartPercent = 0f

    /**
     * In dress mode, a release during a refresh ends that refresh when the header moved up during
     * the gesture and sits below 95%. For example, touch-down at 1.0 and release at 0.7 ends it.
     * The dragging flag is cleared 1000 ms after release. Every event is still passed on.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        action = ev.action
        if (isDress == true) {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    oldSmartPercent = smartPercent
                }
                MotionEvent.ACTION_UP -> {
                    if (isSmartRefresh) {
                        if (oldSmartPercent > smartPercent && smartPercent < 0.95) {
                            finishRefresh(false)
                        }
                        if (isDressScrll) {
                            smartRefresh.removeCallbacks(hideScrllRunnable)
                            smartRefresh.postDelayed(hideScrllRunnable, 1000)
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Resets the refresh flag, ends the layout's refresh, and removes the pending or shown pull-up
     * hint.
     */
    fun finishRefresh(success: Boolean) {
        isSmartRefresh = false
        smartRefresh.finishRefresh(success)
        smartRefresh.removeCallbacks(showDressPullUpRunnable)
        iv_lottie_pull_up.visibility = GONE

    }

    override fun enableStatusBarColor(): Boolean {
        return false
    }


    companion object {

        /**
         * Ids of 0 or less start nothing. The intent targets UserDetails3Activity. tab is only
         * written when it is 0–2, so the receiver otherwise reads its −1 default.
         */
        @JvmStatic
        fun open(
            context: Context,
            id: Long = 0,
            from: Int? = -1,
            position: Int? = -1,
            tab: Int = -1,
            from_post_id: Long = 0
        ) {
            if (id <= 0) return
            val intent = Intent(context, UserDetails3Activity::class.java)
            intent.putExtra(KEY_ID, id)
            intent.putExtra(KEY_FROM, from)
            intent.putExtra(KEY_POSITION, position)
            if (tab in 0..2) {
                intent.putExtra(KEY_TAB, tab)
            }
            intent.putExtra(KEY_FROM_POST_ID, from_post_id)
            context.startActivity(intent)
        }

        /**
         * Intent extra keys shared by open and initView.
         */
        const val KEY_ID = "id"
        const val KEY_FROM = "from"
        const val KEY_POSITION = "position"
        const val KEY_TAB = "tab"
        const val KEY_FROM_POST_ID = "from_post_id"
    }

}
