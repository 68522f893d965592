/*
 * Shows a family's home page: a collapsing header with cover, name, ID, member count, bio, tag
 * chips, daily mission and join or invite actions, above a ViewPager2 with introduction, room and
 * rank fragments. initView reads the intent extras, sizes the header around the status bar, builds
 * the tabs and listeners, and shows the loading overlay. Loading goes through the current
 * fragment's getData(true), or through the homepage request in getData, and setData fills the
 * header from the resulting FamilHomeDataJson. loading, loadError and setData share isLoad and
 * familyJson to decide whether to show the loading, error or empty overlay. An AppBarLayout
 * listener fades in the title bar and switches the status bar icon style, and EventBus subscribers
 * react to family dissolve and update events.
 */
package com.global.live.ui.family

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.facebook.imagepipeline.image.ImageInfo
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.family.FamilHomeDataJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.json.family.FamilyDataInfo
import com.global.base.utils.FastClickUtils
import com.global.base.utils.TBUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.adapter.BaseFragmentPagerAdapter2
import com.global.live.event.UpdateFamilyEvent
import com.global.live.ui.chat.ChatGroupActivity
import com.global.live.ui.family.sheet.FamilyClearNoticeSheet
import com.global.live.ui.group.activity.AddMemberActivity
import com.global.live.ui.indicator.FamilyDetailsNavigatorAdapter
import com.global.live.ui.live.event.DissolveFamilyEvent
import com.global.live.ui.sheet.FamilyAwardSheet
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.ViewWrapper
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.solvevio.json.JSON
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener
import kotlinx.android.synthetic.main.activity_family_details.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class FamilyDetailsActivity : BaseActivity(), View.OnClickListener, LoadingCallback {

    companion object {
        @JvmStatic
        fun open(context: Context, family_id: Long? = null, from: String?, room_id: Long? = 0L, invite_mid:Long? = 0L) {
            val intent = Intent(context, FamilyDetailsActivity::class.java)
            intent.putExtra("family_id", family_id)
            intent.putExtra("from", from)
            intent.putExtra("room_id", room_id)
            intent.putExtra("invite_mid", invite_mid)
            context.startActivity(intent)
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_family_details
    }

    /**
     * Cached pixel sizes for layout math. dp4 deepens the appbar's negative bottom margin, dp58
     * and dp114 drive the header math and title fade, and dp400 is the floor for fragment content
     * height.
     */
    private var dp4 = UIUtils.dpToPx(4f)
    private val dp8 by lazy { UIUtils.dpToPx(8f) }
    private val dp400 by lazy { UIUtils.dpToPx(400f) }
    private val dpf14 by lazy { UIUtils.dpToPx(14f).toFloat() }
    private val dp114 by lazy { UIUtils.dpToPx(114f) }
    private val dp58 by lazy { UIUtils.dpToPx(58f) }

    var family_id: Long? = null
    var room_id: Long? = null
    var invite_mid: Long? = null
    private val familApi = FamilyApi()
    private val fragments = ArrayList<Fragment>()
    var familyBaseInfoJson: FamilyBaseInfoJson? = null
    /**
     * Stays null until the first setData. getData, loading, showError and showEmpty all branch on
     * it to tell the first load from a refresh.
     */
    var familyJson: FamilHomeDataJson? = null
    var isShowUpAnimSheet = false
    var from: String? = null
    private var labelAdapter = LabelAdapter()
    /**
     * True from loading() until setData or loadError; getData and reLoadData skip the homepage
     * request while it is set, so requests do not overlap.
     */
    var isLoad = false
    /**
     * Ensures the page exposure event in liveEvent() is logged only after the first successful
     * setData.
     */
    private var isFirst = true
    /**
     * Comes from the homepage data; it stays null until setData runs, and the help icons open it.
     */
    private var help_url: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 21 and 22 only, the status bar color is set to 0 before super.onCreate; later
        // versions skip this.
        if (Build.VERSION.SDK_INT < 23) {
            if (Build.VERSION.SDK_INT >= 21) {
                StatusBarCompat.setStatusBarColor(this, 0)
            }
        }
        if (isFullScreen()) setFullScreenFlag(window)
        super.onCreate(savedInstanceState)
        // dark starts false, so the page opens with the light status bar style; the appbar
        // listener and setData flip it later.
        StatusBarCompat.setLightStatusBar(window, dark)
    }

    /**
     * Records the status bar style currently applied, so setLightStatusBar is called only when the
     * style actually changes.
     */
    private var dark = false
    override fun initView() {
        // Missing extras become 0, so family_id and room_id are never null after this point.
        family_id = intent.getLongExtra("family_id", 0)
        room_id = intent.getLongExtra("room_id", 0)
        invite_mid = intent.getLongExtra("invite_mid", 0)
        from = intent.getStringExtra("from")
        smartRefresh.setEnableLoadMore(false)
        extraHeight = StatusBarHeightUtil.getStatusBarHeight(this)

        // The title bar height is the status bar height plus 48dp. For example, a 72px status bar
        // at density 3 gives 72 + 144 = 216px.
        tabHeight = extraHeight + UIUtils.dpToPx(48f)
        fl_title.layoutParams.height = tabHeight
        fl_title.setPadding(0,extraHeight,0,0)
        fl_title.alpha = 0f
        classicsHeader.setPadding(0,tabHeight,0,0) //头部刷新延后tabHeight

        // The description, the indicator's top margin and the appbar's negative bottom margin are
        // all offset by tabHeight, so the header content starts below the overlaid title bar.
        ll_family_desc.setPadding(0, tabHeight + dp8, 0, 0)
        (fl_indicator.layoutParams as ViewGroup.MarginLayoutParams).topMargin = tabHeight
        (view_appbar_top.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = -tabHeight - dp4
        // Wraps the header so the refresh listener and initHeaderHeight can stretch it through
        // trueHeight.
        ivTopWrapper = ViewWrapper(ll_header)
        initScrll()
        ic_arrow_left.setOnClickListener(this)
        val tabs = ArrayList<String>()
        tabs.add(resources.getString(R.string.Profile))
        tabs.add(resources.getString(R.string.Room))
        tabs.add(resources.getString(R.string.Rank))
        // The fragment order must match the tab titles: index 0 is introduction, 1 is room and 2
        // is rank. onPageSelected, getData and liveEvent rely on these indexes.
        fragments.add(FamilyIntroductionFragment.newInstance(family_id))
        fragments.add(FamilyRoomFragment.newInstance(family_id))
        fragments.add(FamilyRankFragment.newInstance(family_id))
        viewpager.adapter = BaseFragmentPagerAdapter2(this, fragments)
        val familyDetailsNavigatorAdapter = FamilyDetailsNavigatorAdapter(tabs)
        familyDetailsNavigatorAdapter.registerViewPager(viewpager)
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = familyDetailsNavigatorAdapter
        indicator.navigator = commonNavigator
        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
                // Index 2 is the Rank fragment, so opening that tab logs the medal_tab show event.
                if (position == 2){
                    liveEvent(this@FamilyDetailsActivity, "show", "medal_tab")
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                indicator.onPageScrollStateChanged(state)
            }
        })
        // Pull-to-refresh reloads only the visible fragment, not the homepage data.
        smartRefresh.setOnRefreshListener {
            getFrgData()
        }
        // The retry button goes through getData, which falls back to getFrgData until the first
        // data has arrived.
        getEmptyView()?.setOnRefreshClick {
            getData()
        }
        iv_more.setOnClickListener(this)
        iv_more_black.setOnClickListener(this)
        iv_ask.setOnClickListener(this)
        iv_ask_black.setOnClickListener(this)
        tv_task_go.setOnClickListener(this)
        fl_family_task.setOnClickListener(this)
        iv_edit_bio.setOnClickListener(this)
        // A long press copies show_id. Returning false leaves the event unconsumed.
        tv_family_id.setOnLongClickListener {
            TBUtils.copyTxt(familyBaseInfoJson?.show_id.toString(), R.string.copied)
            false
        }
        tv_join.setOnClickListener(this)
        ll_family_desc.setOnClickListener(this)
        tv_enter_family_group_chat.setOnClickListener(this)
        tv_invite.setOnClickListener(this)
        // When this is the user's own family, the page opens on the Room tab without animation.
        // When the user has no family the comparison is against null, and family_id is never null
        // here.
        if (family_id == AccountManager.getInstance().userInfo.family?.family_id) {
            viewpager.setCurrentItem(1, false)
        }
        // The loading overlay stays up until setData or loadError replaces it.
        getEmptyView()?.showLoading()




    }

    /**
     * Leaves the page when the family shown here is dissolved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dissolveFamily(event: DissolveFamilyEvent?) {
        if (event?.family_id == family_id) {
            onBackPressed()
        }
    }

    /**
     * The last measured height of view_appbar_top. Keeping it lets initHeaderHeight skip
     * recalculation when the height has not changed.
     */
    var appbarTopHeight = 0
    /**
     * The resting height of the header wrapper, equal to appbarTopHeight plus 14dp; refresh
     * offsets are added to it.
     */
    private var imgMaxHeight = 0
    private var topHeight = 0
    private var extraHeight = 0
    private var tabHeight = 0
    private var ivTopWrapper: ViewWrapper? = null
    /**
     * The latest refresh drag offset: positive while the header is pulled and negative while the
     * footer is pulled. initHeaderHeight adds it back after a remeasure.
     */
    var smartRefreshOffset = 0

    private fun initScrll() {
        smartRefresh.setOnMultiListener(object : SimpleMultiListener() {
            // Pulling down stretches the header image by the drag distance. For example,
            // imgMaxHeight 600 with an offset of 120 gives a trueHeight of 720.
            override fun onHeaderMoving(header: RefreshHeader, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, maxDragHeight)
                smartRefreshOffset = offset
                ivTopWrapper?.trueHeight = imgMaxHeight + offset

            }

            override fun onFooterMoving(footer: RefreshFooter, isDragging: Boolean, percent: Float, offset: Int, footerHeight: Int, maxDragHeight: Int) {
                super.onFooterMoving(footer, isDragging, percent, offset, footerHeight, maxDragHeight)
                // The footer offset is stored negated so that imgMaxHeight + smartRefreshOffset
                // holds for both directions.
                smartRefreshOffset = -offset
                ivTopWrapper?.trueHeight = imgMaxHeight - offset
            }
        })

        // i is the appbar offset: 0 when fully expanded, and more negative the further the page
        // scrolls up.
        appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, i ->
            val middleHeight = dp114 * 0.5f
            val pull = dp114
            // The title fades in from 57dp to 114dp of collapse. At density 3, 114dp is 342px and
            // middle is 171px, so i = -256 gives per = 85/171, about 0.497.
            if (-i > middleHeight) {
                var per = if (-i < pull) {
                    (-i - middleHeight) / (pull - middleHeight)
                } else {
                    1f
                }
                fl_title.alpha = per
                // Below half opacity the title is not clickable and the light status bar style
                // returns; from 0.5 up it is clickable and dark. The dark checks avoid calling
                // setLightStatusBar on every offset.
                if (per < 0.5f) {
                    if (dark){
                        dark = false
                        fl_title.isClickable =false
                        StatusBarCompat.setLightStatusBar(window, dark)
                    }

                } else if (!dark){
                    dark = true
                    fl_title.isClickable =true
                    StatusBarCompat.setLightStatusBar(window, dark)
                }

            } else {
                // With less than half of 114dp collapsed, the title is fully hidden and the light
                // style is restored.
                if (dark){
                    dark = false
                    StatusBarCompat.setLightStatusBar(window, dark)
                }
                fl_title.alpha = 0f
            }

        })

    }

    private var isShowUpAnim = false
    /**
     * Called on every setData. It adds a one-shot layout listener, so the sizes are computed from
     * the header after the new content has been laid out.
     */
    private fun initHeaderHeight() {
        view_appbar_top.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    //布局改变后回调，
                    override fun onGlobalLayout() {
                        // The listener removes itself on its first callback, so each setData adds
                        // exactly one measurement pass.
                        view_appbar_top.viewTreeObserver.removeGlobalOnLayoutListener(this)
                        if (appbarTopHeight != view_appbar_top.measuredHeight){
                            appbarTopHeight = view_appbar_top.measuredHeight
                            imgMaxHeight = (appbarTopHeight + dpf14).toInt()
                            // The refresh stretch continues from the new base height, so a
                            // remeasure during a pull keeps the drag offset.
                            topHeight = appbarTopHeight - extraHeight - dp58
                            ivTopWrapper?.trueHeight = imgMaxHeight + smartRefreshOffset
                            // The fragment minimum height is the screen minus the title bar and
                            // header, floored at 400dp. For example, 2000 - 216 - 900 = 884px,
                            // which is below 1200px (400dp at density 3), so it becomes 1200.
                            var contentHeight = UIUtils.getScreenHeight() - tabHeight - appbarTopHeight
                            contentHeight = if (contentHeight < dp400) dp400 else contentHeight
                            // Only the room and rank fragments receive minHeight; the introduction
                            // fragment is left alone.
                            for (item in fragments){
                                if (item is FamilyRoomFragment){
                                    item.minHeight = contentHeight
                                }
                                if (item is FamilyRankFragment){
                                    item.minHeight = contentHeight
                                }
                            }
                        }
                    }
                })
    }




    override fun onClick(v: View) {
        // The click handlers run only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            if (v == ic_arrow_left) {
                onBackPressed()
            }
            else if (v == iv_more || v == iv_more_black) {
                // The light and dark variants of each title icon share one handler.
                showMore()
            } else if (v == iv_ask || v == iv_ask_black) {
                // help_url is null until setData has run.
                SchemeUtils.openActivityByUrl(this,help_url)
                // The type is taken from the current user's own family role: -1 gives 2, 1 gives
                // 1, and anything else, including no family, gives 0.
                liveEvent(this,"click","question_icon", hashMapOf("from" to 3, "type" to
                        if (AccountManager.getInstance().account.userInfo.family?.role == -1){
                            2
                        }
                        else{
                            if (AccountManager.getInstance().account.userInfo.family?.role == 1){
                                1
                            }
                            else{
                                0
                            }
                        }))
            } else if (v == tv_task_go) {
                // Only members (join_status 2) can act on the mission. A sign-in mission sends
                // sign_in, then marks status 1, swaps the button for the finished icon and
                // reloads. Other missions open their scheme.
                if (familyBaseInfoJson?.join_status == 2) {
                    if (familyJson?.mission?.is_sign_in == true) {
                        familApi.sign_in(family_id).mainThread().compose(this.bindUntilEvent())
                                .progressSubscribe({
                                    familyJson?.mission?.status = 1
                                    tv_task_go.visibility = View.GONE
                                    iv_task_finish.visibility = View.VISIBLE
                                    reLoadData()
                                }, this)
                    } else {
                        SchemeUtils.openActivityByUrl(this, familyJson?.mission?.scheme)
                    }
                } else {
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.You_are_not_currently_in_this_family)
                }
            }
            else if (v == fl_family_task){
                // The mission list opens only for members; everyone else gets the not-in-family
                // toast.
                if (familyBaseInfoJson?.join_status == 2) {
                    FamilyMissionListActivity.open(this,familyJson?.family?.family_id)
                } else {
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.You_are_not_currently_in_this_family)
                }
            } else if (v == tv_join) {
                // Clicking does nothing while the application is in review (join_status 1) or when
                // the family type is 2. Otherwise it logs the click and joins without an inviter.
                if (familyBaseInfoJson?.join_status == 1 || familyBaseInfoJson?.type == 2){

                } else{
                    liveEvent(this,"click","family_page_jion", hashMapOf("family_id" to family_id))
                    join()
                }

            }
            else if (v == ll_family_desc) {
                showFamilyProfile()
            }
            else if (v == tv_enter_family_group_chat) {
                // The group chat opens only when group_enter_info is present; it is passed to
                // ChatGroupActivity as a JSON string.
                if (familyJson?.group_enter_info != null){
                    liveEvent(this, "click", "group_chat_enter")
                    //圈子成员入群
                    ChatGroupActivity.open(this,JSON.toJSONString(familyJson?.group_enter_info),"button")
                }
            }
            else if (v == tv_invite){
                //圈子邀请好友
                AddMemberActivity.open(this,familyJson?.group_enter_info?.group_info?.group_id?:0,familyJson?.family, familyJson?.group_enter_info?.group_info,1,null,null,"family_homepage")
            }
            else if (v == iv_edit_bio){
                // Opens the intro editor prefilled with the current description.
                CreateFamilyV2IntroActivity.open(this, null, null, null, 1, familyBaseInfoJson?.desc)
                liveEvent(this, "click", "edit_profile_family",
                        hashMapOf("type" to "bio_homepage", "action" to AccountManager.getInstance().userInfo.family?.role, "family_id" to family_id))
            }
            else if (v == fl_guide){
                fl_guide.visibility = View.GONE
            }
        }

    }

    /**
     * The invite_mid parameter shadows the field and defaults to null for a plain join. The source
     * is always "family_homepage", and FamilyDetailsActivityJoinHandler receives the result.
     */
    fun join(invite_mid: Long? = null) {
        familApi.join(familyBaseInfoJson?.family_id, from, "family_homepage", invite_mid).mainThread().compose(bindUntilEvent())
                .progressSubscribe(FamilyDetailsActivityJoinHandler(invite_mid, this), this)
    }

    /**
     * The menu has one option. Its string resource id doubles as the tag checked in
     * onSheetItemClicked.
     */
    private fun showMore() {
        val items = ArrayList<BaseSelectBottomSheet.OptionItem>()
        items.add(BaseSelectBottomSheet.OptionItem(resources.getString(R.string.Family_information), R.string.Family_information))
        val selectBottomSheet = SelectBottomSheet(this, object : BaseSelectBottomSheet.OnSheetItemClickListener {
            override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                if (tag == R.string.Family_information) {
                    showFamilyProfile()
                }
            }
        })
        selectBottomSheet.addItems(items)
        selectBottomSheet.showOption()
    }

    fun showFamilyProfile() {
        liveEvent(this,"show_page", "family_info", hashMapOf("family_id" to family_id, "action" to familyBaseInfoJson?.role))
        FamilyProfileActivity.open(this, family_id)
    }

    /**
     * The loading overlay appears only before the first data, so a refresh keeps the loaded page
     * on screen.
     */
    override fun loading() {
        isLoad = true
        if (familyJson == null) {
            getEmptyView()?.showLoading()
        }
    }

    /**
     * Clears isLoad, stops the refresh animation, and shows the error overlay only if nothing has
     * loaded yet.
     */
    override fun loadError(error: Throwable) {
        isLoad = false
        smartRefresh.finishRefresh()
        showError()
    }

    override fun onResume() {
        super.onResume()
    }



    var showGuide = false
    /**
     * The data is stored in familyBaseInfoJson and familyJson before the helpers run, because
     * setBriefContent, setFamilyBriefShow, setMission and liveEvent read those fields rather than
     * the parameter.
     */
    override fun setData(data: FamilHomeDataJson?) {
        // The intro popup scheme opens on every load whose intro_pop.show is true.
        if (data?.intro_pop?.show == true){
            SchemeUtils.openActivityByUrl(this,data?.intro_pop?.scheme)
            showGuide = true
        }
        help_url = data?.help_url
        // For members, the returned family is written into the account's userInfo.
        if (data?.family?.join_status == 2) {
            AccountManager.getInstance().account.userInfo.family = data?.family
        }
        // familyJson is still null only on the first load, so the status bar is reset to the light
        // style at most once here.
        if (familyJson == null && dark){
            dark = false
            StatusBarCompat.setLightStatusBar(window, dark)
        }
        isLoad = false
        familyBaseInfoJson = data?.family
        familyJson = data
        // Remeasures the header after the new texts and chips have changed its height.
        initHeaderHeight()
        win_header_bg.showUrlBlur(familyBaseInfoJson?.cover?.lowResolution, 8, 6)
        tv_family_top_name.text = familyBaseInfoJson?.name
        tv_family_name.text = familyBaseInfoJson?.name
        setBriefContent()
        // The chip list is rebuilt from scratch on every load.
        labelAdapter.mData.clear()
        // The elvis is evaluated before the comparison, so missing tags count as 0. With no tags
        // and a role of 1 or higher, only a type-0 custom chip is shown. Otherwise each tag
        // becomes a type-2 chip, and role 1 gets a trailing type-1 add chip. For example, role 1
        // with [a, b] gives a, b, add.
        if (familyBaseInfoJson?.tags?.size?:0 < 1 && (familyBaseInfoJson?.role ?: 0) >= 1){
            labelAdapter.mData.add(FamilyDataInfo("+ " + resources.getString(R.string.custom_tag),0))
        }
        else{
            familyBaseInfoJson?.tags?.let {
                for (item in it) {
                    labelAdapter.mData.add(FamilyDataInfo(item, 2))
                }
                if ((familyBaseInfoJson?.role ?: 0) == 1 ){
                    labelAdapter.mData.add(FamilyDataInfo("", 1))
                }
            }
        }
        setFamilyBriefShow()
        // Assigned again on each load; FlexboxLayoutManager wraps the chips across lines.
        rcv_bio.adapter = labelAdapter
        rcv_bio.layoutManager = FlexboxLayoutManager(this)
        tv_family_id.text = "ID: " + familyBaseInfoJson?.show_id
        tv_family_count.text = resources.getString(R.string.Members) + " " + familyBaseInfoJson?.cur_cnt + "/" + familyBaseInfoJson?.max_cnt
        win_cover.setImageURI(familyBaseInfoJson?.cover?.lowResolution)
        // Only roles 1 and 2 see the pending application badge. For example, 150 shows "99+", 7
        // shows "7", and 0 or null hides the badge.
        if (familyBaseInfoJson?.role == 1 || familyBaseInfoJson?.role == 2) {
            when{
                (familyJson?.apply_count?:0) > 99 ->{
                    tv_count.visibility = View.VISIBLE
                    tv_count.text = "99+"
                }
                (familyJson?.apply_count?:0) > 0  ->{
                    tv_count.visibility = View.VISIBLE
                    tv_count.text = familyJson?.apply_count.toString()
                }
                else ->{
                    tv_count.visibility = View.INVISIBLE
                }
            }
        } else {
            tv_count.visibility = View.INVISIBLE
        }

        // The listener is set on each load, so it reads the latest familyJson.
        fl_family.setOnClickListener {
            FamilyMemberListActivity.open(this, familyJson?.family?.family_id, familyJson?.family?.role)
        }
        // The join bar shows only for role -1: join_status 0 shows Join, 1 shows In Review, and
        // anything else hides it. Type 2 then forces it visible with the invite text, whatever the
        // join_status.
        if (familyBaseInfoJson?.role == -1) {
            when (familyBaseInfoJson?.join_status) {
                0 ->{
                    fl_join.visibility = View.VISIBLE
                    tv_join.text  = resources.getString(R.string.Join)
                    tv_join.setBackgroundResource(R.drawable.bg_radius25_cm)
                }
                1 ->{
                    fl_join.visibility = View.VISIBLE
                    tv_join.text  = resources.getString(R.string.In_Review)
                    tv_join.setBackgroundResource(R.drawable.bg_radius25_cl3)
                }
                else ->{
                    fl_join.visibility = View.GONE
                }
            }
            if (familyBaseInfoJson?.type == 2){
                fl_join.visibility = View.VISIBLE
                tv_join.text  = resources.getString(R.string.Invite_join_family)
                tv_join.setBackgroundResource(R.drawable.bg_radius25_cl3)
            }
        }
        else {
            fl_join.visibility = View.GONE
        }
        // Members see the group chat and invite row. The exposure event fires only when the row
        // changes from hidden to visible, so reloads do not log it again.
        if (familyBaseInfoJson?.join_status == 2){
            if (ll_invite_enter.visibility != View.VISIBLE){
                liveEvent(this,"show","group_chat_enter")
                ll_invite_enter.visibility = View.VISIBLE
            }

        }
        else{
            ll_invite_enter.visibility = View.GONE
        }
        setMission()

        //是否弹出奖励弹框
        if (familyJson?.award_info?.show == true){
            // The award sheet is shown, then readAwardInfo is sent with an empty success handler.
            FamilyAwardSheet(this,familyJson?.award_info).showOption()
            familApi.readAwardInfo(familyBaseInfoJson?.family_id).mainThread().compose(this.bindUntilEvent())
                    .progressSubscribe({ })
        }

        // Stops the refresh animation. showEmpty hides the overlay now that familyJson is set, and
        // shows the empty state if data was null.
        smartRefresh.finishRefresh()
        showEmpty()
        // The invite is used once: a positive id with a non-member status triggers join with it.
        // The field is then cleared so later reloads do not join again.
        invite_mid?.let {
            if (it > 0){
                if (familyBaseInfoJson?.join_status != 2){
                    join(invite_mid)
                }
            }
            invite_mid = null
        }
        // The level-down sheet is not shown again while one with the same id is already on screen,
        // so repeated loads do not stack it.
        if (!familyJson?.level_down_prompt.isNullOrEmpty()) {
            if (BaseParentSheet.getSheetView(this,R.id.id_family_clear_notice_sheet) == null) {
                FamilyClearNoticeSheet(this, familyJson?.level_down_prompt!!).showOption()
            }
        }
        av_self.setAvatar(familyJson?.my_info?.avatar_urls)
        // A missing level shows "LV0", and missing experience shows 0.
        tv_level.text = "LV" +(familyJson?.my_info?.level_info?.level?:0)
        tv_integral.text = (familyJson?.my_info?.level_info?.exp?:0).toString()
        showFamilyUpAnim()
        // Logged after the first data, so the exposure event carries role, bio, tags and level.
        if (isFirst){
            liveEvent()
            isFirst = false
        }

    }

    /**
     * Plays at most once per activity, and only when level_up_prompt has a title. The old icon
     * loads first, and the new icon replaces it only after that load succeeds; failures leave the
     * view as it is.
     */
    fun showFamilyUpAnim() {
        if (!isShowUpAnim && familyJson?.level_up_prompt?.title != null){
            isShowUpAnim = true
            wiv_anim.setWebImage(familyJson?.level_up_prompt?.old_icon, object : WebImageView.OnLoadListener{
                override fun onSuccess(info: ImageInfo?, view: WebImageView?) {
                    wiv_anim.setWebImage(familyJson?.level_up_prompt?.new_icon, object : WebImageView.OnLoadListener {
                        override fun onSuccess(info: ImageInfo?, view: WebImageView?) {
                        }

                        override fun onFailure(view: WebImageView?, throwable: Throwable?) {
                        }
                    })
                }

                override fun onFailure(view: WebImageView?, throwable: Throwable?) {
                }
            })
        }

    }


    /**
     * An empty description shows the family_exactly placeholder, colored and made clickable across
     * its whole length with ColorSpan. A role-1 family with a description also shows the edit
     * icon. Any other description is shown as plain text.
     */
    fun setBriefContent() {
        val spannable = if (familyBaseInfoJson?.desc.isNullOrEmpty()) SpannableString(resources.getString(R.string.family_exactly)).also {
            it.setSpan(ColorSpan(resources.getColor(R.color.CM)), 0, it.length,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        } else if (familyBaseInfoJson?.role == 1) SpannableString(familyBaseInfoJson?.desc).also {
            iv_edit_bio.visibility = View.VISIBLE
        } else SpannableString(familyBaseInfoJson?.desc)
        tv_brief.text = spannable
    }

    // 要隐藏可能要全隐藏，顶部tip模块
    fun setFamilyBriefShow() {
        // Only roles below 1 (a missing role counts as 0) lose sections here. With both the
        // description and the chips empty, the whole block is hidden; otherwise only the empty
        // part is hidden. Roles 1 and up always keep the block, because the placeholder or custom
        // chip fills it.
        if ((familyBaseInfoJson?.role ?: 0) < 1){
            if (familyBaseInfoJson?.desc.isNullOrEmpty() && labelAdapter.mData.size < 1){
                fl_family_brief.visibility = View.GONE
            }
            else{
                if (familyBaseInfoJson?.desc.isNullOrEmpty()){
                    tv_brief.visibility = View.GONE
                }
                else if (labelAdapter.mData.size < 1){
                    tv_topic_bio.visibility = View.GONE
                    rcv_bio.visibility = View.GONE
                }

            }
        }
    }

    fun setMission() {
        // The task card appears only for members with a mission. Status 0 shows the go button and
        // any other status shows the finished icon; a missing exp shows "+0".
        if (familyBaseInfoJson?.join_status == 2 && familyJson?.mission != null) {
            fl_family_task.visibility = View.VISIBLE
            tv_task_name.text = familyJson?.mission?.mission_desc ?: ""
            tv_task_reward_count.text = "+" + (familyJson?.mission?.exp ?: 0L)
            tv_task_reward_desc.text = familyJson?.mission?.mission_detail ?: ""
            if (familyJson?.mission?.status == 0) {
                tv_task_go.visibility = View.VISIBLE
                iv_task_finish.visibility = View.GONE
            } else {
                tv_task_go.visibility = View.GONE
                iv_task_finish.visibility = View.VISIBLE
            }
        } else {
            fl_family_task.visibility = View.GONE
        }

    }

    /**
     * A clickable span drawn in the given color without underline. Clicking it opens the intro
     * editor with an empty description.
     */
    inner class ColorSpan constructor(color1: Int) : ClickableSpan() {
        val color = color1
        override fun onClick(widget: View) {
            CreateFamilyV2IntroActivity.open(this@FamilyDetailsActivity, null, null, null, 1, "")
        }

        override fun updateDrawState(paint: TextPaint) {
            super.updateDrawState(paint)
            paint.isUnderlineText = false
            paint.color = color
        }
    }

    /**
     * Renders the tag chips. setData and updateFamily fill mData and always place the type-1 add
     * chip last when they add one.
     */
    inner class LabelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var mData = ArrayList<FamilyDataInfo>()
        // 0：自定义标签，1：添加标签，其余：普通标签
        override fun getItemViewType(position: Int): Int {
            // Types 0 and 1 keep their own view type; every other value maps to 2.
            return if (mData[position].type == 0 || mData[position].type == 1) {
                if (mData[position].type == 0) 0 else 1
            } else {
                2
            }
        }

        /**
         * Types 0 and 2 share the item_family_label1 layout but use different holders; only the
         * type-0 holder has a click action.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> {
                    val view: View = LayoutInflater.from(this@FamilyDetailsActivity).inflate(R.layout.item_family_label1,parent,false)
                    CustomHolder(view)
                }
                1 -> {
                    val view: View = LayoutInflater.from(this@FamilyDetailsActivity).inflate(R.layout.item_family_label2,parent,false)
                    AddLabel(view)
                }
                else -> {
                    val view: View = LayoutInflater.from(this@FamilyDetailsActivity).inflate(R.layout.item_family_label1,parent,false)
                    LabelHolder(view)
                }
            }
        }

        /**
         * The casts hold because onCreateViewHolder built the holder from the same type checks.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (mData[position].type == 0 || mData[position].type == 1) {
                if (mData[position].type == 0) {
                    val customHolder: CustomHolder = holder as CustomHolder
                    customHolder.bind(mData[position])
                } else {
                    val addLabel: AddLabel = holder as AddLabel
                    addLabel.bind()
                }
            } else {
                val labelHolder: LabelHolder = holder as LabelHolder
                labelHolder.bind(mData[position])
            }
        }

        override fun getItemCount(): Int {
            return mData.size
        }

        inner class LabelHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvMes: TextView
            fun bind(data: FamilyDataInfo) {
                tvMes.text = data.mes
            }

            init {
                tvMes = itemView.findViewById(R.id.tv_tag)
            }
        }

        inner class AddLabel constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind() {
            }

            init {
                itemView.setOnClickListener {
                    // Collects every chip text except the last one, which is the add chip itself.
                    // For example, [a, b, add] passes [a, b] to the label editor.
                    var tagList = ArrayList<String>()
                    mData.forEachIndexed { index, data ->
                        if (index != mData.size - 1){
                            tagList.add(data.mes ?: "")
                        }
                    }
                    CreateFamilyV2LabelActivity.open(this@FamilyDetailsActivity, null, null, null, null, 1, tagList)
                    liveEvent(this@FamilyDetailsActivity, "click","edit_profile_family",
                            hashMapOf("type" to "tag_homepage", "action" to AccountManager.getInstance().userInfo.family?.role, "family_id" to family_id))
                }
            }
        }

        inner class CustomHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var tvMes: TextView


            fun bind(data: FamilyDataInfo) {
                tvMes.text = data.mes
            }

            init {
                // The custom chip appears only when there are no tags, so the label editor opens
                // with a null tag list.
                itemView.setOnClickListener {
                    CreateFamilyV2LabelActivity.open(this@FamilyDetailsActivity, null, null, null, null, 1, null)
                    liveEvent(this@FamilyDetailsActivity, "click","edit_profile_family",
                            hashMapOf("type" to "tag_homepage", "action" to AccountManager.getInstance().userInfo.family?.role, "family_id" to family_id))
                }
                tvMes = itemView.findViewById(R.id.tv_tag)

            }
        }
    }

    override fun getData() {
        // Once data has loaded, the rank and room fragments reload when their isRefresh() is true,
        // and the introduction fragment always reloads. Otherwise the homepage request runs,
        // unless one is already in flight.
        if (familyJson != null){
            var item = fragments[viewpager.currentItem]
            if (item is FamilyRankFragment){
                if (item.isRefresh()){
                    item.getData(true)
                    return
                }
            }
            if (item is FamilyRoomFragment){
                if (item.isRefresh()){
                    item.getData(true)
                    return
                }
            }
            if (item is FamilyIntroductionFragment){
                item.getData(true)
                return
            }
            if (isLoad){
                return
            }
            familApi.homepage(family_id, 0, 0).mainThread().compose(this.bindUntilEvent())
                .progressSubscribe({ data: FamilHomeDataJson -> setData(data) }) {
                    ToastUtil.showLENGTH_SHORT(it)
                    loadError(it)
                }
        }
        else{
            getFrgData()
        }
    }

    // 家族主页曝光埋点
    fun liveEvent() {
        val ten1658Data: HashMap<String, Any?> = hashMapOf()
        ten1658Data["family_id"] = family_id
        ten1658Data["from"] = from
        // room_id is included only when it is non-zero; the default of 0 from the extras leaves it
        // out.
        if (room_id == null || room_id != 0L){
            ten1658Data["room_id"] = room_id
        }
        ten1658Data["action"] = familyJson?.my_info?.role
        // The tab name follows the visible fragment, and "introduction" is the fallback.
        val tab = when (fragments[viewpager.currentItem]) {
            is FamilyRankFragment -> {
                "rank"
            }
            is FamilyRoomFragment -> {
                "room"
            }
            is FamilyIntroductionFragment -> {
                "introduction"
            }
            else -> {
                "introduction"
            }
        }
        ten1658Data["tab"] = tab
        // bio is 1 when the description is non-empty. tag is 1 when isNNNEmpty returns true for
        // the tag list.
        ten1658Data["bio"] = if (familyJson?.family?.desc.isNullOrEmpty()) 0 else 1
        ten1658Data["tag"] = if (isNNNEmpty(familyJson?.family?.tags)) 1 else 0
        ten1658Data["level"] = familyJson?.family?.level_info?.level
        ten1658Data["apply"] = familyJson?.family?.type
        liveEvent(this, "show_page", "family_homepage", ten1658Data)
    }

    // 刷新
    fun reLoadData(){
        // Same routing as getData. It runs after sign-in succeeds (a join reloads through the join handler).
        if (familyJson != null){
            var item = fragments[viewpager.currentItem]
            if (item is FamilyRankFragment){
                if (item.isRefresh()){
                    item.getData(true)
                    return
                }
            }
            if (item is FamilyRoomFragment){
                if (item.isRefresh()){
                    item.getData(true)
                    return
                }
            }
            if (item is FamilyIntroductionFragment){
                item.getData(true)
                return
            }
            // Reached on the room or rank tab when that fragment's isRefresh() is false. A
            // completed homepage request then runs setData, which calls setMission again.
            if (isLoad){
                return
            }
            familApi.homepage(family_id, 0, 0).mainThread().compose(this.bindUntilEvent())
                .progressSubscribe({ data: FamilHomeDataJson -> setData(data) }) {
                    ToastUtil.showLENGTH_SHORT(it)
                    loadError(it)
                }
        }
        else{
            getFrgData()
        }
    }

    fun showError() {
        // The error state appears only when nothing has loaded; with data on screen the overlay is
        // hidden instead.
        if (familyJson == null) {
            getEmptyView()?.showError()
        } else {
            getEmptyView()?.hideEmpty()
        }
    }

    fun showEmpty() {
        // The empty state appears only when familyJson is null, which also covers setData
        // receiving null.
        if (familyJson == null) {
            getEmptyView()?.showEmpty(getString(R.string.empty), R.drawable.ic_empty_no_data_notifications)
        } else {
            getEmptyView()?.hideEmpty()
        }
    }

    override fun isNeedLec(): View {
        return smartRefresh
    }

    override fun sheetUpdate(isVisible: Boolean) {
        super.sheetUpdate(isVisible)
    }

    fun getFrgData(){
        // Every tab reloads through its own getData(true); this path is used for pull-to-refresh
        // and before the first data.
        when (val item = fragments[viewpager.currentItem]) {
            is FamilyRankFragment -> {
                item.getData(true)
            }
            is FamilyRoomFragment -> {
                item.getData(true)
            }
            is FamilyIntroductionFragment -> {
                item.getData(true)
            }
            else -> {
            }
        }
    }

    /**
     * 更新tag bio
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFamily(event: UpdateFamilyEvent?) {
        // Replaces only familyBaseInfoJson; familyJson keeps the older family. A null event clears
        // the field, and the placeholder bio then shows.
        familyBaseInfoJson = event?.family_info
        setBriefContent()
        // Chips are rebuilt only when tags are present, and no custom chip is added. A role-1
        // family with an empty tag list therefore ends with only the add chip.
        if (familyBaseInfoJson != null && familyBaseInfoJson?.tags != null) {
            labelAdapter.mData.clear()
            for (item in familyBaseInfoJson?.tags!!) {
                labelAdapter.mData.add(FamilyDataInfo(item, 2))
            }
            if ((familyBaseInfoJson?.role ?: 0) == 1) {
                labelAdapter.mData.add(FamilyDataInfo("", 1))
            }
            labelAdapter.notifyDataSetChanged()
        }
        setFamilyBriefShow()
    }

}
