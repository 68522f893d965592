/*
 * Builds the signed-in user's own profile tab. It inflates the tab layout, sends most tappable
 * areas to this fragment's onClick, and fills counters, balances, badges, level bars and
 * config-driven menu rows from a MemberJson. initView first draws the cached account. refresh then
 * fetches the profile, redraws it through setUserInfo, saves it and broadcasts UpdateAccountEvent;
 * separately it loads the first-recharge card, whose countdown runnableTime ticks once per second.
 * isAdd gates every redraw so no lookup runs before a layout exists. Refreshes also happen on
 * resume, on being unhidden, and through the EventBus login and member-refresh handlers.
 */
package com.global.live.ui.me

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.thanZero
import com.global.base.json.account.MemberJson
import com.global.base.json.live.ChargeGiftJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.StringUtil
import com.global.base.utils.TBUtils
import com.global.base.utils.TimeUtils
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.ServerHelper
import com.global.live.api.account.AccountApi
import com.global.live.api.room.RoomApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.event.MedalGetEvent
import com.global.live.ui.auth.event.LoginEvent
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.UpdateAccountEvent
import com.global.live.ui.live.event.UpdateLiveConfigEvent
import com.global.live.ui.live.sheet.GetMedalSheet
import com.global.live.ui.me.adapter.MeTabToolAdapter
import com.global.live.ui.test.TestActivity
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.ui.user.event.RefreshMemberEvent
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.MenuItemView
import com.global.live.widget.UserGenderAndVipLayout2
import com.global.live.widget.UserNameGendeLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarExtView
import com.global.live.widget.user.SpecialIdView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.xl.basic.coreutils.log.XLLog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Implementing View.OnClickListener lets a single onClick serve all wired views, dispatching on
 * which view instance was tapped.
 */
class MeTabFragment : BaseFragment(), View.OnClickListener {

    /**
     * The profile being displayed. It is set from the cached account in initView and loginEvent
     * and replaced by each successful accountProfile response. setUserInfo, setLevelProgress and
     * the ID-copy clicks read it; while it is null, setUserInfo draws nothing.
     */
    private var memberJson: MemberJson? = null
    /**
     * Created in initView. setUserInfo feeds it tile_area through a safe call, so a redraw before
     * creation leaves the tool grid empty.
     */
    var meTabToolAdapter: MeTabToolAdapter? = null
    /**
     * Both API objects are created on first use, which is the first refresh for a logged-in user.
     * accountProfile comes from this one and first_recharge_homepage from roomApi.
     */
    private val accountApi by lazy { AccountApi() }
    private val roomApi by lazy { RoomApi() }
    /**
     * This class never assigns it. While it is null, onViewCreated takes the initView branch
     * whenever isAdd is true, and the addView calls in asynView have no effect.
     */
    var rootView: FrameLayout? = null
    /**
     * Remaining countdown in one-second ticks. initFirstCharge sets it from count_down / 100, and
     * runnableTime lowers it by one per tick until it reaches zero.
     */
    var curTime: Long = 0
    val waitTime:Long = 5 * 1000
    /**
     * Set true once a layout has been inflated, in onCreateView or in asynView. setUserInfo,
     * onResume and onHiddenChanged return early while it is false.
     */
    var isAdd = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_my_tab, container, false)
        isAdd = true
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs directly when a layout exists and either rootView is unset or the header
        // is present. Otherwise rootView's children are cleared and the layout is inflated again
        // off the main thread.
        if (isAdd &&(rootView == null || requireView().findViewById<LinearLayout>(R.id.fl_header) != null)) {
            initView()
        } else {
            rootView?.removeAllViews()
            asynView()
        }

    }

    /**
     * Inflates fragment_my_tab on Schedulers.io() and delivers it on the Android main thread,
     * because views may only be added to the hierarchy there. Both outcomes end the same way: add
     * the view, set isAdd, run initView.
     */
    fun asynView() {
        val observal =
            Observable.unsafeCreate<View> { subscriber ->
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.fragment_my_tab, null)
                // Emits exactly one view and then completes.
                subscriber.onNext(view)
                subscriber.onCompleted()
            }.subscribeOn(Schedulers.io()).compose(bindUntilEvent())
                .observeOn(AndroidSchedulers.mainThread())
        // The error handler first records the throwable with Crashlytics. It then inflates the
        // layout synchronously on the main thread, so the tab still ends up with content.
        observal.progressSubscribe({ view ->
            rootView?.addView(view)
            isAdd = true
            initView()
        }, false, { throwable ->
            FirebaseCrashlytics.getInstance().recordException(throwable)
            //报错再添加一次
            val view =
                LayoutInflater.from(context).inflate(R.layout.fragment_my_tab, null)
            rootView?.addView(view)
            isAdd = true
            initView()
        })
    }

    /**
     * Loads the cached account into memberJson, draws it, starts the network refresh, then wires
     * listeners and layout adjustments. Every step calls requireView(), so this must run after a
     * view exists. It stops right after loading memberJson when fl_header is absent.
     */
    fun initView() {
        memberJson = AccountManager.getInstance().account.userInfo
        // Without fl_header this is not the expected layout, so none of the lookups below are
        // attempted.
        if (requireView().findViewById<LinearLayout>(R.id.fl_header) == null) return
        setUserInfo()
        // Starts the async profile and first-recharge requests; their results later redraw the
        // views wired below.
        refresh()
        // Each area wired to this goes to onClick, which finds the matching branch by comparing
        // view references.
        requireView().findViewById<LinearLayout>(R.id.fl_header).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.ll_friends).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.ll_visitors).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_following).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.ll_followers).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.ll_friends).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_coin).setOnClickListener(this)
        requireView().findViewById<MenuItemView>(R.id.menu_language).setOnClickListener(this)
        requireView().findViewById<MenuItemView>(R.id.menu_feedback).setOnClickListener(this)
        requireView().findViewById<MenuItemView>(R.id.menu_blocked_list).setOnClickListener(this)
        requireView().findViewById<MenuItemView>(R.id.menu_setings).setOnClickListener(this)
        requireView().findViewById<MenuItemView>(R.id.menu_about).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_user_id).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_user_special_id).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_cp_container).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_wealth_level).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_wealth_progress).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_charm_level).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_charm_progress).setOnClickListener(this)
        requireView().findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout)
            .setMinLineHeight(UIUtils.dpToPx(22f))

        // Header top margin = status bar height + 16dp. For example, a 72px status bar with 16dp
        // converting to 48px gives 120px.
        val dpTopMargin =
            StatusBarHeightUtil.getStatusBarHeight(requireContext()) + UIUtils.dpToPx(16f)
        val layoutParams =
            requireView().findViewById<LinearLayout>(R.id.fl_header).layoutParams as ViewGroup.MarginLayoutParams;
        // The existing params object is changed in place without calling setLayoutParams. The new
        // margin applies on the next layout pass, which for a fresh view is its first.
        layoutParams?.topMargin = dpTopMargin
        requireView().findViewById<FrameLayout>(R.id.ll_my_root)
            .setPadding(0, 0, 0, UIUtils.dpToPx(70f))
        // The test menu entry is shown and clickable only when ServerHelper.isSwitchDebug is true;
        // otherwise it is set to GONE and takes no space.
        if (ServerHelper.isSwitchDebug) {
            requireView().findViewById<MenuItemView>(R.id.menu_test).setVisibility(View.VISIBLE)
            requireView().findViewById<MenuItemView>(R.id.menu_test).setOnClickListener(this)
        } else {
            requireView().findViewById<MenuItemView>(R.id.menu_test).setVisibility(View.GONE)
        }
        setConfigView()
        // The wealth and charm badges in the badge layout share the click handler. If either
        // getter returns null, no listener is set on that badge.
        requireView().findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout)
            .getWealthLevelView()?.setOnClickListener(this)
        requireView().findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout)
            .getCharmLevelView()?.setOnClickListener(this)
        // The adapter is created only here, after setUserInfo above has already run with a null
        // adapter. The tool grid is first filled by a later setUserInfo, such as the one after the
        // profile response.
        meTabToolAdapter = MeTabToolAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.ry_tools).setAdapter(meTabToolAdapter)
        // Four columns in a vertical staggered grid, so tiles fill rows of four while keeping
        // their own heights.
        requireView().findViewById<RecyclerView>(R.id.ry_tools)
            .setLayoutManager(StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL))
        // An ItemDecoration with no overrides adds no offsets and draws nothing.
        requireView().findViewById<RecyclerView>(R.id.ry_tools)
            .addItemDecoration(object : RecyclerView.ItemDecoration() {})


    }

    /**
     * Each branch compares the clicked view by reference (===) with a fresh findViewById lookup,
     * so only the exact instance in the current layout matches. The first matching branch wins,
     * and an unmatched view does nothing.
     */
    override fun onClick(view: View?) {
        // The click is dropped whenever FastClickUtils.isFastClick() returns false; only a true
        // result lets a branch run.
        if (!FastClickUtils.isFastClick()) {
            return
        }
        if (view === requireView().findViewById<LinearLayout>(R.id.fl_header)) {
            // Opens the details screen for the signed-in account's own id.
            UserDetails3Activity.open(requireContext(), AccountManager.getInstance().id, 4)
        } else if (view === requireView().findViewById<ConstraintLayout>(R.id.ll_visitors)) {
            // The unread-visitor badge is hidden at once on tap. The next setUserInfo sets it
            // again from new_visited_num.
            requireView().findViewById<FilletTextView>(R.id.tv_visitors_count).visibility =
                View.GONE
            VisitedMemberActivity.open(requireContext())
        } else if (view === requireView().findViewById<LinearLayout>(R.id.ll_following)) {
            FollowingActivity.open(requireContext())
        } else if (view === requireView().findViewById<ConstraintLayout>(R.id.ll_followers)) {
            // The new-fans badge is hidden on tap in the same way; the next redraw recomputes it
            // from new_fans.
            requireView().findViewById<FilletTextView>(R.id.tv_fan_msg_num).visibility = View.GONE
            FollowersActivity.open(requireContext())
        } else if (view === requireView().findViewById<ConstraintLayout>(R.id.ll_friends)) {
            FriendsListActivity.open(
                requireContext()
            )
        } else if (view === requireView().findViewById<MenuItemView>(R.id.menu_feedback)) {
            // The feedback URL is looked up null-safely in the live config, so a missing
            // web_url_config passes null to openActivityByUrl.
            SchemeUtils.openActivityByUrl(
                requireContext(),
                LiveConfig.getLiveConfig().getWeb_url_config()
                    ?.feedback_url
            )
        } else if (view === requireView().findViewById<MenuItemView>(R.id.menu_blocked_list)) {
            BlackListActivity.open(requireContext())
        } else if (view === requireView().findViewById<MenuItemView>(R.id.menu_setings)) {
            SetingsActivity.open(requireContext())
        } else if (view === requireView().findViewById<MenuItemView>(R.id.menu_about)) {
            AboutComposeActivity.open(requireContext())
        } else if (view === requireView().findViewById<LinearLayout>(R.id.ll_user_id)) {
            // Copies the id as text, or "0" when memberJson or its id is null; for example, id
            // 12345 copies "12345".
            TBUtils.copyTxt((if (memberJson?.id == null) 0 else memberJson?.id).toString(),R.string.copied)
        } else if (view === requireView().findViewById<LinearLayout>(R.id.ll_user_special_id)) {
            // Copies zyid when getZyid() is non-null, else id. Concatenation with "" turns a null
            // id into the text "null".
            TBUtils.copyTxt("" + if (memberJson?.getZyid() != null) memberJson?.getZyid() else memberJson?.id, R.string.copied)
        } else if (view === requireView().findViewById<MenuItemView>(R.id.menu_test)) {
            TestActivity.open(requireContext())
        } else if (view === requireView().findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).getWealthLevelView()) {
            SchemeUtils.openActivityByUrl(
                requireContext(),
                LiveConfig.getLiveConfig().getWeb_url_config()
                    ?.level_url
            )
        } else if (view === requireView().findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).getCharmLevelView()) {
            SchemeUtils.openActivityByUrl(
                requireContext(),
                LiveConfig.getLiveConfig().getWeb_url_config()
                    ?.charm_url
            )
        } else if (view === requireView().findViewById<MenuItemView>(R.id.menu_language)) {
            LanguageActivity.open(requireContext())
        } else if (view === requireView().findViewById<FrameLayout>(R.id.fl_wealth_level) || view === requireView().findViewById<FrameLayout>(
                R.id.fl_wealth_progress
            )
        ) {
            SchemeUtils.openActivityByUrl(
                requireContext(),
                LiveConfig.getLiveConfig().getWeb_url_config()
                    ?.level_url
            )
        } else if (view === requireView().findViewById<FrameLayout>(R.id.fl_charm_level) || view === requireView().findViewById<FrameLayout>(
                R.id.fl_charm_progress
            )
        ) {
            SchemeUtils.openActivityByUrl(
                requireContext(),
                LiveConfig.getLiveConfig().getWeb_url_config()
                    ?.charm_url
            )
        }
    }

    /**
     * Does nothing unless the account is logged in. The profile request is delivered on the main
     * thread and bound through bindUntilEvent. Its success handler updates memberJson, redraws,
     * persists the profile and posts UpdateAccountEvent. The first-recharge request starts in
     * parallel without waiting for it.
     */
    private fun refresh() {
        if (AccountManager.getInstance().isLogin(context)) {
            accountApi.accountProfile()
                .mainThread()
                .compose(bindUntilEvent())
                .progressSubscribe(
                    {
                        memberJson = it
                        setUserInfo()
                        // Saving after the redraw keeps the cached account current, so the next
                        // initView or loginEvent starts from this response.
                        AccountManager.getInstance().saveToPreference(it)
                        // Other subscribers receive the fresh profile; this fragment has no
                        // UpdateAccountEvent handler of its own.
                        EventBus.getDefault().post(UpdateAccountEvent(it))
                    })
            initFirstCharge()
        }
    }

    /**
     * Fetches the first-recharge card data on the main thread. If the response is null or is_show
     * isn't true, the card is hidden. Otherwise the card is shown, both the card and its gift row
     * open link_url, the countdown starts, and the gift row is rebuilt from the reward lists of
     * the first two list entries. Errors are only logged.
     */
    private fun initFirstCharge() {
        XLLog.d("initFirstCharge", "请求接口first_recharge_homepage")
        roomApi.first_recharge_homepage().mainThread().subscribe({ json ->
            XLLog.d("initFirstCharge","请求接口first_recharge_homepage -- ${json?.is_show} ---")
            // is_show != true treats both false and null as "hide".
            if (json == null || json.is_show != true) {
                requireView().findViewById<FrameLayout>(R.id.ll_charge_card).visibility = View.GONE
                return@subscribe
            }
            requireView().findViewById<FrameLayout>(R.id.ll_charge_card).visibility = View.VISIBLE
            // Both click targets log the same first_charge click event with mid and the current
            // room id before opening link_url.
            requireView().findViewById<FrameLayout>(R.id.ll_charge_card).setOnClickListener {
                val map = hashMapOf<String, Any?>()
                map["mid"] = HiyaBase.mid
                map["room_id"] = RoomInstance.getInstance().roomId
                liveEvent("first_charge", "click", map)
                HiyaBase.openActivityByUrl(requireContext(), json?.link_url)
            }
            requireView().findViewById<LinearLayout>(R.id.ll_gift_container).setOnClickListener {
                val map = hashMapOf<String, Any?>()
                map["mid"] = HiyaBase.mid
                map["room_id"] = RoomInstance.getInstance().roomId
                liveEvent("first_charge", "click", map)
                HiyaBase.openActivityByUrl(requireContext(), json?.link_url)
            }

            // Integer division gives the tick count. For example, count_down 7250 becomes curTime
            // 72. A null or small count_down gives 0, which skips the countdown and leaves the
            // time texts as they were.
            curTime = (json?.count_down ?: 0L) / 100
            if (curTime > 0) {
                //开启倒计时
                requireView().findViewById<TextView>(R.id.tv_charge_hour).text =
                    TimeUtils.getTimeHour(curTime)
                requireView().findViewById<TextView>(R.id.tv_charge_min).text =
                    TimeUtils.getTimeMin(curTime)
                requireView().findViewById<TextView>(R.id.tv_charge_second).text =
                    TimeUtils.getTimeSec(curTime)
                // Pending ticks are removed before posting, so a repeated load restarts the timer
                // instead of stacking a second chain. wiv_cover serves only as the host whose
                // handler runs the ticks.
                requireView().findViewById<AvatarExtView>(R.id.wiv_cover)
                    .removeCallbacks(runnableTime)
                requireView().findViewById<AvatarExtView>(R.id.wiv_cover)
                    .postDelayed(runnableTime, 1000)
            }
            // The gift row is cleared first so a repeated load does not append duplicates.
            requireView().findViewById<LinearLayout>(R.id.ll_gift_container).removeAllViews()
            val newList = arrayListOf<ChargeGiftJson>()
            // Rewards from list[0] come first, then list[1]; later entries are ignored. The
            // description is set only when list[0] has a pri_list, filled with its original_price
            // and price.
            if ((json?.list?.size ?: 0) > 0) {
                if (json?.list?.get(0)?.pri_list != null) {
                    newList.addAll(json.list?.get(0)?.pri_list!!)
                    requireView().findViewById<AutoResizeTextView>(R.id.tv_charge_desc).text =
                        resources.getString(
                            R.string.habi_person_first_charge_title, json?.list?.get(
                                0
                            )?.original_price, json?.list?.get(
                                0
                            )?.price
                        )
                }
            }
            if ((json?.list?.size ?: 0) > 1) {
                if (json?.list?.get(1)?.pri_list != null) {
                    newList.addAll(json.list?.get(1)?.pri_list!!)
                }
            }
            // Each reward becomes one item_me_charge_gift showing icon, reward_desc and name,
            // added in list order.
            for (chargeGiftJson in newList) {
                val view =
                    LayoutInflater.from(requireContext()).inflate(R.layout.item_me_charge_gift, null)
                val ivGiftIcon = view.findViewById<ImageView>(R.id.iv_gift_icon)
                val giftDays = view.findViewById<TextView>(R.id.tv_gift_days)
                val tvGiftName = view.findViewById<TextView>(R.id.tv_gift_name)
                ivGiftIcon.glideLoad(chargeGiftJson.icon)
                giftDays.text = chargeGiftJson.reward_desc
                tvGiftName.text = chargeGiftJson.name
                requireView().findViewById<LinearLayout>(R.id.ll_gift_container)
                    .addView(view, ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
        }, {
            XLLog.d("initFirstCharge","请求接口first_recharge_homepage --"+it.message)
        })
    }

    /**
     * Countdown tick. It lowers curTime by one, redraws the hour, minute and second texts, and
     * reposts itself on wiv_cover after 1000 ms until curTime reaches 0. For example, curTime 3
     * yields ticks showing 2, 1 and 0, then stops. initFirstCharge starts it and onDestroyView
     * removes it.
     */
    val runnableTime = object : Runnable {
        override fun run() {
            // Ends the chain when the hour text is not in the current layout.
            if (requireView().findViewById<TextView>(R.id.tv_charge_hour) == null) {
                requireView().findViewById<AvatarExtView>(R.id.wiv_cover).removeCallbacks(this)
                return
            }
            curTime--
            requireView().findViewById<TextView>(R.id.tv_charge_hour).text =
                TimeUtils.getTimeHour(curTime)
            requireView().findViewById<TextView>(R.id.tv_charge_min).text =
                TimeUtils.getTimeMin(curTime)
            requireView().findViewById<TextView>(R.id.tv_charge_second).text =
                TimeUtils.getTimeSec(curTime)
            // Using <= 0 also ends the chain if a later load set curTime to 0 while a tick was
            // pending; that tick makes it -1.
            if (curTime <= 0) {
                //轮询结束
                requireView().findViewById<AvatarExtView>(R.id.wiv_cover).removeCallbacks(this)
            } else {
                requireView().findViewById<AvatarExtView>(R.id.wiv_cover).postDelayed(this, 1000)
            }
        }
    }

    /**
     * Show/hide transactions do not call onResume again, so becoming visible triggers refresh
     * here. The isAdd guard skips it before a layout exists.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!isAdd) return
        if (!hidden) {
            refresh()
        }
    }

    /**
     * Refreshes on every resume while the tab is visible; a hidden tab waits for
     * onHiddenChanged(false).
     */
    override fun onResume() {
        super.onResume()
        if (!isAdd) return
        if (!isHidden) {
            refresh()
        }
    }

    /**
     * Redraws from the cached account without a network call; the event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(loginEvent: LoginEvent?) {
        memberJson = AccountManager.getInstance().account.userInfo
        setUserInfo()
    }

    /**
     * Refreshes only for the signed-in user's own mid1, and only while the tab is resumed and
     * visible or the event has isRefresh = true. With a null event the second condition is false
     * and isSelf receives null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshMemberEvent(refreshMemberEvent: RefreshMemberEvent?) {
        if ((isResumed && !isHidden) || (refreshMemberEvent != null && refreshMemberEvent.isRefresh)) {
            if (AccountManager.getInstance().isSelf(refreshMemberEvent?.mid1))
                refresh()
        }
    }

    /**
     * Shows the medal sheet only while the tab is resumed and visible. The cast relies on the
     * fragment's context being its host Activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun medalGetEvent(medalGetEvent: MedalGetEvent) {
        if (isResumed && !isHidden) {
            GetMedalSheet(context as Activity, medalGetEvent.getMedalJson(), 2).showOption()
        }
    }

    /**
     * Draws memberJson into every profile view. It covers avatar and name, the new friend, visitor
     * and fan badges, four counters, balances, config-driven menu rows, ID, level badges, special
     * ID, the settings red dot, and finally the level bars. LiveConfig is read again on each call,
     * so config changes appear at the next redraw.
     */
    private fun setUserInfo() {
        if (!isAdd) return
        if (memberJson == null) return
        //设置头像和名称
        meTabToolAdapter?.setData(memberJson?.tile_area)
        requireView().findViewById<AvatarExtView>(R.id.wiv_cover).setAvatar(memberJson)
        requireView().findViewById<UserNameGendeLayout>(R.id.userNameGendeLayout)
            .setData(memberJson, R.color.TC_1)
        // Badges cap at "99+". For example, 120 new friends show "99+" and 7 show "7". When
        // thanZero() is false the badge is hidden.
        if (memberJson?.new_friend_cnt.thanZero()) {
            requireView().findViewById<FilletTextView>(R.id.tv_friend_new_cnt).visibility =
                View.VISIBLE
            requireView().findViewById<FilletTextView>(R.id.tv_friend_new_cnt).text =
                if ((memberJson?.new_friend_cnt ?: 0) > 99) "99+" else "${memberJson?.new_friend_cnt}"
        } else {
            requireView().findViewById<FilletTextView>(R.id.tv_friend_new_cnt).visibility =
                View.GONE
        }
        //四个state
        StringUtil.setText(
            requireView().findViewById<TextView>(R.id.tv_friends),
            if (memberJson?.friend_cnt != null) NumberUtils.getOneStepStr(memberJson?.friend_cnt!!) else null,
            "0"
        )
        // Each counter passes null when its field is null, with "0" as the third argument to
        // StringUtil.setText for that case.
        StringUtil.setText(
            requireView().findViewById<TextView>(R.id.tv_visitors),
            if (memberJson?.visit_num != null) NumberUtils.getOneStepStr(memberJson?.visit_num!!) else null,
            "0"
        )
        StringUtil.setText(
            requireView().findViewById<TextView>(R.id.tv_following),
            if (memberJson?.follow_num != null) NumberUtils.getOneStepStr(memberJson?.follow_num!!) else null,
            "0"
        )
        StringUtil.setText(
            requireView().findViewById<TextView>(R.id.tv_followers),
            if (memberJson?.fans_num != null) NumberUtils.getOneStepStr(memberJson?.fans_num!!) else null,
            "0"
        )
        //新的未读访问
        val newVisitedNum=memberJson?.new_visited_num?:0
        // Same 99 cap as the friend badge: 150 new visits show "99+", and 0 or null hides it.
        if (newVisitedNum > 0) {
            requireView().findViewById<FilletTextView>(R.id.tv_visitors_count).visibility =
                View.VISIBLE
            val num = StringBuffer()
            if (newVisitedNum> 99) {
                num.append("99+")
            } else {
                num.append(memberJson?.new_visited_num)
            }
            requireView().findViewById<FilletTextView>(R.id.tv_visitors_count)
                .setText(num.toString())
        } else {
            requireView().findViewById<FilletTextView>(R.id.tv_visitors_count).visibility = View.GONE
        }
        //充值
        requireView().findViewById<FrameLayout>(R.id.fl_coin).setOnClickListener {
            // This listener replaces any earlier one on fl_coin. It opens the wallet with the
            // coin_location URL, read at tap time, and the "myRecharge" argument.
            OpenWalletUtils.openWalletWithUrl(
                requireContext(),
                LiveConfig.getLiveConfig().me_show_location_config?.coin_location?.url,
                "myRecharge"
            )
        }
        //新粉丝
        if ((memberJson?.new_fans ?: 0) > 0) {
            requireView().findViewById<FilletTextView>(R.id.tv_fan_msg_num).visibility = View.VISIBLE
            val num = StringBuffer()
            // The !! is reached only after the > 0 check above, which a null new_fans cannot pass.
            if (memberJson?.new_fans!! > 99) {
                num.append("99+")
            } else {
                num.append(memberJson?.new_fans)
            }
            requireView().findViewById<FilletTextView>(R.id.tv_fan_msg_num).setText(num.toString())
            requireView().findViewById<FilletTextView>(R.id.tv_fan_msg_num).requestLayout()
        } else {
            requireView().findViewById<FilletTextView>(R.id.tv_fan_msg_num).visibility = View.GONE
        }
        // A value of 1 shows the union panel with three balances (diamonds, tickets, overage) and
        // hides the single coin box. Any other value shows only diamonds in fl_user_coin. Null
        // balances are formatted as 0.0.
        if (LiveConfig.getLiveConfig().is_union == 1) {
            //0否1是 0是用户正常的钻石(钻石/通兑豆) 1是公会类型(钻石/通兑豆/薪资)
            requireView().findViewById<LinearLayout>(R.id.ll_union).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.fl_user_coin).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_me_coin).text =
                NumberUtils.getOneStepStr(memberJson?.diamonds ?: 0.0)
            requireView().findViewById<TextView>(R.id.tv_me_diamond).text =
                NumberUtils.getOneStepStr(memberJson?.tickets ?: 0.0)
            requireView().findViewById<TextView>(R.id.tv_me_salary).text =
                NumberUtils.getOneStepStr(memberJson?.overage ?: 0.0)
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_union).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.fl_user_coin).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_me_user_coin).text =
                NumberUtils.getOneStepStr(memberJson?.diamonds ?: 0.0)
        }
        // Each optional centre row (anchor, bd, currency trader) is visible only when its location
        // object exists in me_show_location_config. Its click reads the URL from config at tap
        // time, not at bind time.
        if (LiveConfig.getLiveConfig().me_show_location_config?.anchor_center_location != null) {
            //是否显示，不显示隐藏
            requireView().findViewById<MenuItemView>(R.id.menu_anchor).visibility = View.VISIBLE
            requireView().findViewById<MenuItemView>(R.id.menu_anchor).setOnClickListener {
                SchemeUtils.openActivityByUrl(
                    requireContext(),
                    LiveConfig.getLiveConfig().me_show_location_config?.anchor_center_location?.url
                )
            }
        } else {
            requireView().findViewById<MenuItemView>(R.id.menu_anchor).visibility = View.GONE
        }
        //bd中心
        if (LiveConfig.getLiveConfig().me_show_location_config?.bd_center_location != null) {
            //是否显示，不显示隐藏
            requireView().findViewById<MenuItemView>(R.id.menu_bd).visibility = View.VISIBLE
            requireView().findViewById<MenuItemView>(R.id.menu_bd).setOnClickListener {
                SchemeUtils.openActivityByUrl(
                    requireContext(),
                    LiveConfig.getLiveConfig().me_show_location_config?.bd_center_location?.url
                )
            }
            // role "bd" selects the BD centre label; any other value, null included, selects the
            // admin centre label.
            val role = LiveConfig.getLiveConfig().me_show_location_config?.bd_center_location?.role
            if (role.equals("bd")) {
                requireView().findViewById<MenuItemView>(R.id.menu_bd)
                    .setLeftText(resources.getString(R.string.Habi_me_bd_center))
            } else {
                requireView().findViewById<MenuItemView>(R.id.menu_bd)
                    .setLeftText(resources.getString(R.string.Habi_me_admin_center))
            }
        } else {
            requireView().findViewById<MenuItemView>(R.id.menu_bd).visibility = View.GONE
        }
        //币商中心
        if (LiveConfig.getLiveConfig().me_show_location_config?.currency_trader_center_location != null) {
            //是否显示，不显示隐藏
            requireView().findViewById<MenuItemView>(R.id.menu_currency).visibility = View.VISIBLE
            requireView().findViewById<MenuItemView>(R.id.menu_currency).setOnClickListener {
                SchemeUtils.openActivityByUrl(
                    requireContext(),
                    LiveConfig.getLiveConfig().me_show_location_config?.currency_trader_center_location?.url
                )
            }
        } else {
            requireView().findViewById<MenuItemView>(R.id.menu_currency).visibility = View.GONE
        }
        //用户用户id
        requireView().findViewById<FakeBoldTextView>(R.id.tv_user_id).setText("ID:${memberJson?.id}")
        //设置徽章，勋章，贵族
        requireView().findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout)
            .setAristocracy(memberJson?.getAristocracy())
        // The same live-privilege data is handed to three badge containers.
        requireView().findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout)
            .setRaXunzhangContainer(memberJson?.getLive_privilege());
        requireView().findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout)
            .setVipXunzhangContainer(memberJson?.getLive_privilege());
        requireView().findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout)
            .setXunzhangContainer(memberJson?.getLive_privilege());
        requireView().findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout)
            .setWealthLevel(memberJson?.wealth_level)
        requireView().findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout)
            .setCharmLevel(memberJson?.charm_level)
        requireView().findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout)
            .setNewUser(memberJson?.is_new_user)
        // updateView comes after every setter above has stored its value.
        requireView().findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).updateView()

        // A non-null special_style hides the placeholder image and shows the special-ID row with
        // zyid; that row is also what onClick copies from.
        if (memberJson?.special_style != null) {
            requireView().findViewById<ImageView>(R.id.wiv_no_special_id).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_user_special_id).visibility =
                View.VISIBLE
            requireView().findViewById<SpecialIdView>(R.id.specialIdView)
                .setData(memberJson?.special_style, memberJson?.zyid)
        } else {
            requireView().findViewById<ImageView>(R.id.wiv_no_special_id).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_user_special_id).visibility =
                View.GONE
        }

        // The settings red dot shows only when isBindFacebook is true and is_bind_facebook2 is not
        // true; every other combination, nulls included, hides it.
        if (memberJson?.isBindFacebook == true) {
            if (memberJson?.is_bind_facebook2 != true) {
                requireView().findViewById<MenuItemView>(R.id.menu_setings).getRedLeft().visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<MenuItemView>(R.id.menu_setings).getRedLeft().visibility =
                    View.GONE
            }
        } else {
            requireView().findViewById<MenuItemView>(R.id.menu_setings).getRedLeft().visibility =
                View.GONE
        }
        // The level bars come last because they depend on fl_charm_progress's measured width.
        setLevelProgress()
    }

    /**
     * Both bars get width = (frameWidth - 4dp) * rate / 100, truncated to an int. For example, a
     * 300px frame, 12px for 4dp and cur_wealth_rate 50 give 144px. A null rate gives width 0 and a
     * null level shows "LV.0". Both bars use fl_charm_progress's width.
     */
    private fun setLevelProgress() {
        val progressFrame = requireView().findViewById<FrameLayout>(R.id.fl_charm_progress)
        // Before the first layout the frame has no width yet; draw the bars once it is laid out.
        if (progressFrame.width == 0) {
            // The listener removes itself on its first call and runs setLevelProgress again in a
            // post once layout has finished. The view != null check skips this if the fragment's
            // view is already gone, and a frame still 0 wide registers another listener.
            progressFrame.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    v?.removeOnLayoutChangeListener(this)
                    v?.post { if (view != null) setLevelProgress() }
                }
            })
            return
        }
        val configParams =
            requireView().findViewById<View>(R.id.view_wealth_progress).getLayoutParams()
        configParams.width =
            (((requireView().findViewById<FrameLayout>(R.id.fl_charm_progress)
                .width - UIUtils.dpToPx(4f)) * ((memberJson?.user_exp?.cur_wealth_rate
                ?: 0) / 100f)).toInt())
        // setLayoutParams requests a new layout, so the width change takes effect.
        requireView().findViewById<View>(R.id.view_wealth_progress).setLayoutParams(configParams)
        requireView().findViewById<TextView>(R.id.tv_wealth_level).text =
            "LV." + (if (memberJson?.user_exp?.wealth_level == null) 0 else memberJson?.user_exp?.wealth_level)

        val configParams2 =
            requireView().findViewById<View>(R.id.view_charm_progress).layoutParams
        configParams2.width =
            (((requireView().findViewById<FrameLayout>(R.id.fl_charm_progress)
                .width - UIUtils.dpToPx(4f)) * ((memberJson?.user_exp?.cur_charm_rate
                ?: 0) / 100f)).toInt())
        requireView().findViewById<View>(R.id.view_charm_progress).setLayoutParams(configParams2)
        requireView().findViewById<TextView>(R.id.tv_charm_level).text =
            "LV." + if (memberJson?.user_exp?.charm_level == null) 0 else memberJson?.user_exp?.charm_level

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateLiveConfigEvent(updateLiveConfigEvent: UpdateLiveConfigEvent) {
        setConfigView()
    }

    fun setConfigView() {
    }

    /**
     * A plain factory with no arguments bundle; the fragment loads all its state itself.
     */
    companion object {
        fun newInstance(): MeTabFragment {
            return MeTabFragment()
        }
    }

    /**
     * Removes pending countdown ticks so none runs against a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<AvatarExtView>(R.id.wiv_cover).removeCallbacks(runnableTime)
    }
}
