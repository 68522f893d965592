/*
 * Shows one member's profile page, in an owner layout or a visitor layout. initView reads the id,
 * the source and the list position from the intent and wires the views, then getUserData fetches
 * the member. setUserInfo stores the result in memberJson and redraws every section from that
 * field. Follow, friend, block and unblock actions change memberJson in place, redraw the affected
 * views and post EventBus events. The @Subscribe handlers apply the same kinds of change made
 * elsewhere. isRefresh puts off a reload until onResume while the user is on another screen.
 */
package com.global.live.ui.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.HiyaBase
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.thanZero
import com.global.base.json.account.MemberJson
import com.global.base.json.account.SocializeImageJson
import com.global.base.json.img.ImageJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.PrivilegeJson
import com.global.base.utils.CPUtil
import com.global.base.utils.FastClickUtils
import com.global.base.utils.TBUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.account.AccountApi
import com.global.live.api.live.LiveApi
import com.global.live.api.live.RoomLiveApi
import com.global.live.api.user.UserApi
import com.global.live.base.BaseActivity
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.common.AppController
import com.global.live.ui.chat.ChatProxy
import com.global.live.ui.live.view.LiveEnterView
import com.global.live.ui.mediabrowse.MediaBrowseActivity
import com.global.live.ui.user.adapter.CpListAdapter
import com.global.live.ui.user.adapter.GiftAdapter
import com.global.live.ui.user.adapter.PrivilegeAdapter
import com.global.live.ui.user.adapter.UserDetailCoverAdapter
import com.global.live.ui.user.event.RefreshMemberEvent
import com.global.live.ui.user.event.UpdateMemberEvent
import com.global.live.ui.user.event.UserBlockEvent
import com.global.live.ui.user.event.UserFollowEvent
import com.global.live.ui.user.event.UserRoomEvent
import com.global.live.ui.user.view.UserDetailsTopNewLayout
import com.global.live.ui.user.view.UserDetailsTopVisitorNewLayout
import com.global.live.ui.user.view.UserTagLayoutView3
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.MemberUtils
import com.global.live.utils.NotificationDialogUtils
import com.global.live.utils.OpenActivity2Utils
import com.global.live.utils.OpenRoomUtils
import com.global.live.utils.ReportUtils
import com.global.live.utils.UserDetailsStat
import com.global.live.utils.adjust.AdjustEventUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.RtlImageView
import com.global.live.widget.UserGenderAndVipLayout2
import com.global.live.widget.UserNameGendeLayout
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import com.global.live.widget.common.UrlSpanTextView
import com.global.live.widget.fillet.FilletLabelLayout
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.FilletWebImageView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarExtView
import com.global.live.widget.user.AvatarView
import com.global.live.widget.user.SpecialIdView

import com.global.live.app.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import org.libpag.PAGFile

/**
 * The activity is its own click listener. onClick finds the tapped view by comparing it by
 * identity with findViewById results. Almost all page state is held in memberJson, so nothing can
 * be clicked until the first load has filled it.
 */
class UserDetails3Activity : BaseActivity(), View.OnClickListener {
    /**
     * The four API objects are created lazily on first use. Each call returns an observable that
     * is consumed through mainThread(), so the view updates in the success lambdas run in this
     * activity.
     */
    private val accountApi by lazy {
        AccountApi()
    }
    private val userApi by lazy {
        UserApi()
    }
    private val liveApi by lazy {
        LiveApi()
    }
    private val roomLiveApi by lazy {
        RoomLiveApi()
    }
    /**
     * This is the profile's member id. It comes from KEY_ID (0 when the extra is absent), or from
     * memberJson.id if that was set before initView. It is the target of the follow and block
     * calls and the key that EventBus handlers match against.
     */
    private var userId: Long = 0

    /**
     * Exposes userId. The Report option in checkOnePerson passes this value to ReportUtils.report.
     */
    var id: Long
        get() = userId
        set(id) {
            userId = id
        }
    /**
     * This is the index of this member in the list that opened the page, with -1 for none.
     * updateMember and the block and unblock handlers post their list-update events only when it
     * is 0 or more.
     */
    private var position: Int? = -1

    fun getPosition(): Int? {
        return position
    }

    fun setPosition(position: Int?) {
        this.position = position
    }

    /**
     * This is the analytics source code from KEY_FROM. eventShowProfile logs nothing unless it is
     * greater than 0.
     */
    private var from: Int? = -1
    /**
     * Holds the status bar height in pixels. initView copies it into the top margins of the back
     * and more buttons so they sit below the status bar instead of under it.
     */
    private var extraHeight = 0
    fun getFrom(): Int? {
        return from
    }

    fun setFrom(from: Int?) {
        this.from = from
    }


    /**
     * Stays null until the first successful accountInit, so onClick ignores taps before then.
     * setUserInfo replaces it on each reload, and the follow and block handlers edit it in place
     * between reloads.
     */
    var memberJson: MemberJson? = null
    var userStatusBottom = 0
    private var giftAdapter: GiftAdapter? = null
    private var privilegeAdapter: PrivilegeAdapter? = null
    /**
     * Set at the start of initView. onDestroy reports the whole seconds since then as "dur".
     */
    var startTime: Long = 0
    /**
     * Set when the user goes to the editor or CP page, or when a RefreshMemberEvent arrives while
     * the page is not resumed. onResume reloads when it is true, and getUserData clears it at the
     * start.
     */
    private var isRefresh = false

    var cpListAdapter: CpListAdapter? = null
    var imgAdapter: ImgAdapter? = null
    var pagerAdapter: UserDetailCoverAdapter? = null
    /**
     * This is the index of the background page on show. A thumbnail shows view_select only when
     * its position equals this value. Both a pager swipe and a thumbnail tap change it and then
     * call notifyDataSetChanged so the highlight moves.
     */
    var curImgIndex = 0
    /**
     * Holds the thumbnail list. On one's own profile it holds one more blank entry than there are
     * photos, so its last index is the add/edit slot, never a photo.
     */
    var imgListData = ArrayList<SocializeImageJson>()
    /**
     * Holds the background pager items without the trailing slot. When the member has no photos it
     * holds one entry carrying homepage_background.
     */
    var imgListDataPager = ArrayList<SocializeImageJson>()

    override fun getLayoutResId(): Int = R.layout.activity_user_details3

    /**
     * The status bar colour (below API 23) and the full-screen flag go on the window before
     * super.onCreate; the status bar light mode is set with false after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
        }
        if (isFullScreen) {
            setFullScreenFlag(this.window)
        }
        super.onCreate(savedInstanceState)
        StatusBarCompat.setLightStatusBar(this.window, false)
    }

    /**
     * The intent extras are read first because isSelf(userId) decides which top layout, bottom bar
     * and more button are shown. getUserData(true) is started part-way through, and its result
     * reaches setUserInfo through mainThread().
     */
    override fun initView() {
        startTime = System.currentTimeMillis()
        // An absent id gives 0. open refuses ids of 0 or less, so a page started through open
        // always has a positive id here.
        userId = intent.getLongExtra(KEY_ID, 0)
        from = intent.getIntExtra(KEY_FROM, -1)
        position = intent.getIntExtra(KEY_POSITION, -1)
        // A memberJson already set before initView takes precedence over the intent id.
        if (memberJson != null) {
            userId = memberJson!!.id
        }
        extraHeight = StatusBarHeightUtil.getStatusBarHeight(this)
        (findViewById<View>(R.id.ic_arrow_left).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            extraHeight
        (findViewById<View>(R.id.ic_more).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            extraHeight
        findViewById<View>(R.id.fl_follow).setOnClickListener(this)
        findViewById<View>(R.id.fl_chat).setOnClickListener(this)
        findViewById<View>(R.id.fl_add_user).setOnClickListener(this)
        findViewById<View>(R.id.ic_arrow_left).setOnClickListener(this)
        findViewById<View>(R.id.wiv_cover).setOnClickListener(this)
        findViewById<View>(R.id.ll_user_id).setOnClickListener(this)
        findViewById<View>(R.id.fl_information).setOnClickListener(this)
        findViewById<View>(R.id.ll_liveroom).setOnClickListener(this)
        findViewById<View>(R.id.ll_privilege_title).setOnClickListener(this)
        findViewById<View>(R.id.ll_cp_title).setOnClickListener(this)
        findViewById<View>(R.id.fl_cp_content).setOnClickListener(this)
        findViewById<View>(R.id.rv_cp_list).setOnClickListener(this)
        findViewById<View>(R.id.wiv_cover_cp).setOnClickListener(this)
        findViewById<View>(R.id.fl_photo_empty_tip).setOnClickListener(this)
        // On one's own profile the edit entry fl_information and the main top layout are shown and
        // the bottom action bar is hidden; visitors get the reverse. setTopData later fills
        // whichever top layout is visible, so this choice also decides which one receives data.
        if (AccountManager.getInstance().isSelf(userId)) {
            findViewById<View>(R.id.ll_bottom).visibility = View.GONE
            findViewById<View>(R.id.fl_information).visibility = View.VISIBLE
            findViewById<UserDetailsTopNewLayout>(R.id.userDetailsTopMainLayout).visibility =
                View.VISIBLE
            findViewById<UserDetailsTopVisitorNewLayout>(R.id.userDetailsTopVisitorLayout).visibility =
                View.GONE
        } else {
            findViewById<View>(R.id.ll_bottom).visibility = View.VISIBLE
            findViewById<View>(R.id.fl_information).visibility = View.GONE
            findViewById<UserDetailsTopNewLayout>(R.id.userDetailsTopMainLayout).visibility =
                View.GONE
            findViewById<UserDetailsTopVisitorNewLayout>(R.id.userDetailsTopVisitorLayout).visibility =
                View.VISIBLE
        }
        // The retry button reloads as a first load, so a success here can also play the entry
        // effect.
        getEmptyView()?.setOnRefreshClick { getUserData(true) }
        getUserData(true)
        // The 22 dp minimum line height is converted to pixels before it is applied.
        findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setMinLineHeight(
            UIUtils.dpToPx(
                22f
            )
        )
        // The wealth and charm level views send taps to onClick, which opens the level_url or
        // charm_url web page. The null-safe calls skip the listener when a view is absent.
        findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).getWealthLevelView()?.setOnClickListener(
            this
        )

        findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).getCharmLevelView()?.setOnClickListener(
            this
        )
        findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).getCharmLevelView()?.setOnClickListener(
            this
        )

        findViewById<FakeBoldTextView>(R.id.tv_complete_material).setText(getString(R.string.Complete_mat).capitalize())

        findViewById<View>(R.id.ll_medal_title).setOnClickListener(this)


        // The privilege list scrolls horizontally. Nested scrolling is turned off on it and on the
        // gift grid below.
        val layoutManager1 = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        privilegeAdapter = PrivilegeAdapter(this@UserDetails3Activity)
        privilegeAdapter!!.isUserDetails = true
        findViewById<RecyclerView>(R.id.rvPrivilegeList).layoutManager = layoutManager1
        findViewById<RecyclerView>(R.id.rvPrivilegeList).adapter = privilegeAdapter
        findViewById<RecyclerView>(R.id.rvPrivilegeList).overScrollMode = View.OVER_SCROLL_NEVER
        findViewById<RecyclerView>(R.id.rvPrivilegeList).isNestedScrollingEnabled = false

        // The gift grid has 4 columns. GridLayoutManager is a subclass of LinearLayoutManager,
        // which lets the cast in setGiftList's scroll-to-top step succeed.
        val layoutManager2: GridLayoutManager = GridLayoutManager(this, 4)
        giftAdapter = GiftAdapter(this@UserDetails3Activity, true)
        giftAdapter!!.isUserDetails = true
        findViewById<RecyclerView>(R.id.rvGiftList).layoutManager = layoutManager2
        findViewById<RecyclerView>(R.id.rvGiftList).adapter = giftAdapter
        findViewById<RecyclerView>(R.id.rvGiftList).overScrollMode = View.OVER_SCROLL_NEVER
        findViewById<RecyclerView>(R.id.rvGiftList).isNestedScrollingEnabled = false

        // Only visitors see the more button, so the report/block sheet can be opened from it only
        // on another member's page.
        if (AccountManager.getInstance().isSelf(userId)) {
            findViewById<View>(R.id.ic_more).visibility = View.GONE
        } else {
            findViewById<View>(R.id.ic_more).visibility = View.VISIBLE
            findViewById<View>(R.id.ic_more).setOnClickListener(this)
        }
        // The thumbnail strip and the background pager show the same photos and are kept in step
        // through curImgIndex.
        imgAdapter = ImgAdapter(this@UserDetails3Activity)
        val layoutManager3 = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_img_list).layoutManager = layoutManager3
        findViewById<RecyclerView>(R.id.rv_img_list).adapter = imgAdapter
        pagerAdapter = UserDetailCoverAdapter(this@UserDetails3Activity)
        findViewById<ViewPager2>(R.id.view_pager_bg).adapter = pagerAdapter
        // Swiping the background stores the new page as curImgIndex and rebinds the thumbnails so
        // the selected marker follows it.
        findViewById<ViewPager2>(R.id.view_pager_bg).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                curImgIndex = position
                imgAdapter?.notifyDataSetChanged()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Logs a "show" analytics event, as "my_profile" on one's own page or "other_profile"
     * otherwise. It logs only when from is greater than 0, and adds from_post_id only when that
     * extra is positive.
     */
    fun eventShowProfile() {
        val fromPostId = intent.getLongExtra(KEY_FROM_POST_ID, 0)
        if (AccountManager.getInstance().isSelf(userId)) {
            if ((from ?: -1) > 0) {
                val eventMap: MutableMap<String, Any?> = HashMap()
                eventMap["from"] = from
                eventMap["peer_complete"] = memberJson?.profile_rate

                if (fromPostId > 0) {
                    eventMap["from_post_id"] = fromPostId
                }
                // mood_id is null when memberJson or its feeling is null.
                eventMap["mood_id"] = if (memberJson?.feeling != null) memberJson?.feeling!!.id else null
                liveEvent(this, "show", "my_profile", eventMap)
            }
        } else {
            if ((from ?: -1) > 0) {
                val eventMap: MutableMap<String, Any?> = HashMap()
                eventMap["from"] = from
                // Maps the relation code to a label. For example 2 gives "follow-back", while a
                // null memberJson or an unlisted code gives an empty string.
                val str: String = when (memberJson?.relation) {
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
                eventMap["relation"] = str
                eventMap["peer_complete"] = memberJson?.profile_rate
                eventMap["peer_gender"] = memberJson?.gender
                eventMap["peer_id"] = memberJson?.id

                if (fromPostId > 0) {
                    eventMap["from_post_id"] = fromPostId
                }
                eventMap["mood_id"] = if (memberJson?.feeling != null) memberJson?.feeling!!.id else null
                liveEvent(this, "show", "other_profile", eventMap)
            }
        }
    }

    /**
     * The usage stat is recorded before the null check, so it is logged even when no sheet opens.
     * Report is always the first option; the second is Block unless is_blocked is true, so a null
     * value counts as not blocked. Each option's tag is its string resource id, and the listener
     * branches on that tag.
     */
    private fun checkOnePerson() {
        UserDetailsStat.stat("more", memberJson, false, this)
        if (memberJson != null) {
            val items = ArrayList<BaseSelectBottomSheet.OptionItem>()
            items.add(
                BaseSelectBottomSheet.OptionItem(
                    AppController.instance?.getString(R.string.Report),
                    R.string.Report
                )
            )
            if (memberJson?.is_blocked != true) {
                items.add(
                    BaseSelectBottomSheet.OptionItem(
                        AppController.instance?.getString(R.string.Block),
                        R.string.Block
                    )
                )
            } else {
                items.add(
                    BaseSelectBottomSheet.OptionItem(
                        AppController.instance?.getString(R.string.Unblock),
                        R.string.Unblock
                    )
                )
            }
            val sheet = SelectBottomSheet(
                this@UserDetails3Activity,
                object : BaseSelectBottomSheet.OnSheetItemClickListener {
                    override fun onSheetItemClicked(tag: Int, item: JSONObject?) {
                        // Block needs a confirmation, and the "more_block" stat is logged when the
                        // dialog opens, not on confirm. Unblock runs at once with no dialog.
                        if (tag == R.string.Block) {
                            GLAlertDialog.Builder(this@UserDetails3Activity)
                                .setMessage(
                                    R.string.If_you_block_someone_unfollow_each_other,
                                    R.string.Block_this_user
                                )
                                .setConfirm(R.string.ok) { unused -> onBlock() }
                                .show()
                            UserDetailsStat.stat(
                                "more_block",
                                memberJson,
                                false,
                                this@UserDetails3Activity
                            )
                        } else if (tag == R.string.Unblock) {
                            unblock()
                        } else if (tag == R.string.Report) {
                            ReportUtils.report(
                                this@UserDetails3Activity,
                                "user",
                                id
                            )
                            UserDetailsStat.stat(
                                "more_report",
                                memberJson,
                                false,
                                this@UserDetails3Activity
                            )
                        }
                    }
                })
            sheet.addItems(items)
            sheet.showOption()
        }
    }

    /**
     * Clicks are dropped while memberJson is null. The branches below run only when
     * FastClickUtils.isFastClick() returns true. Each branch looks the view up again and compares
     * it by identity.
     */
    override fun onClick(v: View) {
        if (memberJson == null) {
            return
        }
        if (FastClickUtils.isFastClick()) {
            // A null or 0 atted follows at once with a toast; any other value first asks to
            // confirm the unfollow. onFollow itself chooses between add and cancel from atted
            // again.
            if (v === findViewById<View>(R.id.fl_follow)) {
                if (memberJson?.atted == null || memberJson?.atted == 0) {
                    ToastUtil.showLENGTH_SHORT(R.string.Following)
                    onFollow()
                } else {
                    GLAlertDialog.Builder(this)
                        .setMessage(R.string.Unfollow_this_user)
                        .setConfirm(R.string.Unfollow) { unused -> onFollow() }
                        .show()
                }
                UserDetailsStat.stat("follow", memberJson, false, this)
            } else if (v === findViewById<View>(R.id.fl_add_user)) {
                // Status 2 or 3 offers to add a friend. Status 1 offers removal through
                // userProcess(id, 3), whose success resets the button and sets the status to 3, so
                // the next tap offers adding again. Any other value, null included, only shows the
                // waiting-for-acceptance toast.
                val status = memberJson?.user_friend_status
                if (status == 2 || status == 3) {
                    GLAlertDialog.Builder(this)
                        .setMessage(this.resources.getString(R.string.habi_friend_add_dialog))
                        .setConfirm(R.string.Confirm) { unused -> addFriend() }
                        .show()
                } else if (status == 1) {
                    GLAlertDialog.Builder(this)
                        .setMessage(R.string.habi_friend_remove_dialog)
                        .setConfirm(R.string.Confirm) { unused ->
                            userApi.userProcess(memberJson?.id, 3).mainThread().subscribe({ statusJson ->
                                findViewById<ImageView>(R.id.iv_user_add).setImageResource(R.drawable.ic_habi_user_add)
                                findViewById<AppCompatTextView>(R.id.tv_user_add).text =
                                    this@UserDetails3Activity.resources.getString(R.string.habi_add_friend)
                                memberJson?.user_friend_status = 3
                            }) { throwable -> ToastUtil.showLENGTH_SHORT(throwable) }
                        }
                        .show()
                } else {
                    ToastUtil.showLENGTH_SHORT(R.string.habi_friend_wait_accept)
                }
            } else if (v === findViewById<View>(R.id.fl_chat)) {
                // Chat opens only when is_can_send_msg is true; false or null shows the tip
                // instead.
                if (memberJson?.is_can_send_msg == true) {
                    ChatProxy.open(this, memberJson!!)
                    UserDetailsStat.stat("chat", memberJson, false, this)
                } else {
                    ToastUtil.showLENGTH_SHORT(R.string.habi_friend_chat_tip)
                }
            } else if (v === findViewById<View>(R.id.fl_photo_empty_tip)) {
                // Both edit entries set isRefresh so the profile is reloaded in onResume when the
                // user comes back from the editor.
                EditInfoActivity_V3.open(this, "profile_page")
                isRefresh = true
            } else if (v === findViewById<View>(R.id.fl_information)) {
                // fl_information is shown only on one's own profile, but a tap on it from another
                // member's page opens the report/block sheet.
                if (AccountManager.getInstance().isSelf(userId)) {
                    EditInfoActivity_V3.open(this, "profile_page")
                    isRefresh = true
                } else {
                    checkOnePerson()
                }
                UserDetailsStat.stat("complete", memberJson, false, this)
            } else if (v === findViewById<View>(R.id.ic_arrow_left)) {
                onBackPressed()
            } else if (v === findViewById<View>(R.id.ll_user_id)) {
                // Copies zyid when present and the numeric id otherwise, the same choice the
                // tv_user_id label makes.
                TBUtils.copyTxt(
                    if (memberJson?.zyid != null) memberJson?.zyid
                        .toString() else memberJson?.id.toString(), R.string.copied
                )
            } else if (v === findViewById<View>(R.id.ll_liveroom)) {
                val showRoom = memberJson?.show_room
                if (showRoom != null) {
                    OpenRoomUtils.openRoom(this, showRoom.room_id, "user_space")
                }
            } else if (v === findViewById<View>(R.id.wiv_cover)) {
                // Opens the media browser with one image of type 0. The image carries the avatar's
                // on-screen rectangle, taken with getGlobalVisibleRect. The URLs stay unset when
                // avatar_urls is null.
                val nycImageBeans = ArrayList<ImageJson>()
                val rect = Rect()
                val structNyc = ImageJson()
                findViewById<AvatarExtView>(R.id.wiv_cover).getAvatarView().getGlobalVisibleRect(rect)
                structNyc.type = 0
                if (memberJson?.avatar_urls != null) {
                    structNyc.raw_url = memberJson?.avatar_urls?.getOrigin()
                    structNyc.down_url = memberJson?.avatar_urls?.getOrigin()
                    structNyc.thumb_url = memberJson?.avatar_urls?.lowResolution
                }
                structNyc.rect = rect
                nycImageBeans.add(structNyc)
                MediaBrowseActivity.open(
                    this, nycImageBeans, 0,
                    if (memberJson != null) memberJson!!.id else 0
                )
                UserDetailsStat.stat("head", memberJson, false, this)
            } else if (v === findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).getWealthLevelView()) {
                SchemeUtils.openActivityByUrl(this, LiveConfig.liveConfig.web_url_config?.level_url)
            } else if (v === findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).getCharmLevelView()) {
                SchemeUtils.openActivityByUrl(this, LiveConfig.liveConfig.web_url_config?.charm_url)
            } else if (v === findViewById<View>(R.id.ll_privilege_title)) {
                PrivilegeActivity.open(this, memberJson)
                UserDetailsStat.stat("car_more", memberJson, false, this)
            } else if (v === findViewById<View>(R.id.ic_more)) {
                checkOnePerson()
            } else if (v === findViewById<View>(R.id.ll_cp_title)) {
                // The CP title acts only on one's own profile, and sets isRefresh so any change
                // made on the CP page is reloaded.
                if (memberJson?.id == AccountManager.getInstance().id) {
                    isRefresh = true
                    OpenActivity2Utils.openCp(this)
                }
            } else if (v === findViewById<View>(R.id.fl_cp_content)) {
                // Opens whichever side of the relation is not this profile. For example, with
                // profile id 5, other_mid 5 and mid 9, it opens 9. A null id becomes 0, which open
                // ignores.
                if (memberJson?.relation_info?.other_mid != memberJson?.id) {
                    open(this, memberJson?.relation_info?.other_mid ?: 0)
                } else {
                    open(this, memberJson?.relation_info?.mid ?: 0)
                }
            } else if (v === findViewById<View>(R.id.wiv_cover_cp)) {
                if (memberJson?.relation_info?.other_mid != memberJson?.id) {
                    open(this, memberJson?.relation_info?.other_mid ?: 0)
                } else {
                    open(this, memberJson?.relation_info?.mid ?: 0)
                }
            }
        }
    }

    /**
     * The local userId is the signed-in account's id and hides the field of the same name. On
     * success the pending state is shown, and user_friend_status is set to 0 so the next tap on
     * the button only shows the waiting toast.
     */
    private fun addFriend() {
        val userId = AccountManager.getInstance().id
        userApi.userAddFriend(userId, memberJson?.id).mainThread().subscribe({ statusJson ->
            findViewById<FilletLabelLayout>(R.id.fl_chat_fore).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_user_add).setImageResource(R.drawable.ic_habi_user_wait)
            findViewById<AppCompatTextView>(R.id.tv_user_add).text =
                this@UserDetails3Activity.resources.getString(R.string.habi_pending)
            ToastUtil.showLENGTH_SHORT(R.string.habi_friend_add_tip)
            memberJson?.user_friend_status = 0
        }) { throwable -> ToastUtil.showLENGTH_SHORT(throwable) }
    }


    /**
     * Has three cases. Worn medals show the title alone. One's own profile with none worn shows
     * the title with text chosen by medal_cnt. Another member's page hides everything at a count
     * of 0; otherwise, for example with a count of 3, it shows the title and the No_medals_yet
     * text.
     */
    private fun setMedalList(data: MemberJson?) {
        findViewById<FakeBoldTextView>(R.id.tv_medal_cnt).text =
            (data?.medal_cnt ?: 0).toString()
        if (data?.wear_medal_list?.isNotEmpty() == true) {
            findViewById<View>(R.id.ll_medal_title).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_you_haven_won_a_medal_yet).visibility = View.GONE
        } else if (AccountManager.getInstance().isSelf(data?.id)) {
            findViewById<View>(R.id.ll_medal_title).visibility = View.VISIBLE
            if ((data?.medal_cnt ?: 0) == 0) {
                findViewById<FakeBoldTextView>(R.id.tv_you_haven_won_a_medal_yet).setText(R.string.No_medals_yet)
            } else {
                findViewById<FakeBoldTextView>(R.id.tv_you_haven_won_a_medal_yet).setText(R.string.Hiya_medal_no_here)
            }
            findViewById<View>(R.id.tv_you_haven_won_a_medal_yet).visibility = View.VISIBLE
        } else {
            if ((data?.medal_cnt ?: 0) == 0) {
                findViewById<View>(R.id.ll_medal_title).visibility = View.GONE
                findViewById<View>(R.id.tv_you_haven_won_a_medal_yet).visibility = View.GONE
            } else {
                findViewById<View>(R.id.ll_medal_title).visibility = View.VISIBLE
                findViewById<FakeBoldTextView>(R.id.tv_you_haven_won_a_medal_yet).setText(R.string.No_medals_yet)
                findViewById<View>(R.id.tv_you_haven_won_a_medal_yet).visibility = View.VISIBLE
            }
        }
    }

    /**
     * A null result returns at once, which leaves the earlier data on screen. memberJson is
     * assigned first because every helper called below reads the field, not the parameter.
     */
    private fun setUserInfo(userInfo: MemberJson?, isUpdate: Boolean = false) {
        if (userInfo == null) {
            return
        }
        memberJson = userInfo
        // The tags section is shown when isNNNEmpty() holds for either impressions or
        // sys_impressions, and UserTagLayoutView3 receives the whole member.
        if (userInfo.impressions.isNNNEmpty() || userInfo.sys_impressions.isNNNEmpty()) {
            findViewById<LinearLayout>(R.id.ll_tags_title).visibility = View.VISIBLE
            findViewById<UserTagLayoutView3>(R.id.userTagLayoutView).setTags(userInfo)
        } else {
            findViewById<View>(R.id.ll_tags_title).visibility = View.GONE
        }

        findViewById<FakeBoldTextView>(R.id.tv_user_id).setText("ID:" + if (memberJson?.zyid != null) memberJson?.zyid else memberJson?.id)
        if (memberJson?.sign.isNNNEmpty()) {
            findViewById<UrlSpanTextView>(R.id.tv_bio).visibility = View.VISIBLE
            findViewById<UrlSpanTextView>(R.id.tv_bio).setText(memberJson?.sign ?: "")
        } else {
            findViewById<UrlSpanTextView>(R.id.tv_bio).visibility = View.GONE
        }

        findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setAristocracy(
            memberJson?.aristocracy
        )
        findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setRaXunzhangContainer(
            memberJson?.live_privilege
        )
        findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setVipXunzhangContainer(
            memberJson?.live_privilege
        )
        findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setXunzhangContainer(
            memberJson?.live_privilege
        )
        findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setWealthLevel(memberJson?.wealth_level)
        findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).setCharmLevel(memberJson?.charm_level)
        findViewById<UserGenderAndVipLayout2>(R.id.userGenderAndVipLayout).updateView()
        // A special_style replaces the plain ID label with SpecialIdView, which is given zyid or,
        // when that is null, userId as text.
        if (memberJson?.special_style != null) {
            findViewById<SpecialIdView>(R.id.specialIdView).setData(
                memberJson?.special_style,
                memberJson?.zyid ?: userId.toString()
            )
            findViewById<SpecialIdView>(R.id.specialIdView).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_user_id).visibility = View.GONE
        } else {
            findViewById<View>(R.id.specialIdView).visibility = View.GONE
            findViewById<View>(R.id.tv_user_id).visibility = View.VISIBLE
        }

        findViewById<FilletWebImageView>(R.id.iv_user_country).setImageURI(memberJson?.flag?.url)
        findViewById<FakeBoldTextView>(R.id.tv_user_country).text = memberJson?.flag?.country ?: ""

        findViewById<AvatarExtView>(R.id.wiv_cover).setAvatar(memberJson)
        findViewById<UserNameGendeLayout>(R.id.userNameGendeLayout).setData(memberJson, R.color.TC_1)
        findViewById<UserNameGendeLayout>(R.id.userNameGendeLayout).setNewUser(memberJson?.is_new_user)
        // A live room shows the room row, loads the voice PAG animation from assets and hides the
        // online row. Without a room the animation is stopped. The online row shows only on
        // another member's page with a non-empty online_desc: status 1 gives the CT_15 dot at full
        // opacity, any other status gives CT_4 at 0.6.
        if (memberJson?.show_room != null) {
            findViewById<View>(R.id.ll_liveroom).visibility = View.VISIBLE
            findViewById<MyPAGView>(R.id.iv_voice).setRepeatCount(0)
            findViewById<MyPAGView>(R.id.iv_voice).setComposition(
                PAGFile.Load(
                    this.assets,
                    "anim/live/voice.pag"
                )
            )
            findViewById<View>(R.id.ll_online).visibility = View.GONE
        } else {
            findViewById<View>(R.id.ll_liveroom).visibility = View.GONE
            findViewById<View>(R.id.ll_online).visibility = View.VISIBLE
            findViewById<MyPAGView>(R.id.iv_voice).stop()
            if (AccountManager.getInstance().isSelf(userId)) {
                findViewById<View>(R.id.ll_online).visibility = View.GONE
            } else {
                if (!userInfo.online_desc.isNullOrEmpty()) {
                    findViewById<FakeBoldTextView>(R.id.tv_online_desc).setText(userInfo.online_desc ?: "")
                    if (userInfo.online_status == 1) {
                        findViewById<FilletTextView>(R.id.tv_online_red).filletViewModel.fillColor =
                            ContextCompat.getColor(this, R.color.CT_15)
                        findViewById<FakeBoldTextView>(R.id.tv_online_desc).alpha = 1f
                    } else {
                        findViewById<FilletTextView>(R.id.tv_online_red).filletViewModel.fillColor =
                            ContextCompat.getColor(this, R.color.CT_4)
                        findViewById<FakeBoldTextView>(R.id.tv_online_desc).alpha = 0.6f
                    }
                } else {
                    findViewById<View>(R.id.ll_online).visibility = View.GONE
                }
            }
        }
        // The follow button and top layout are redrawn only after memberJson has been replaced,
        // since both read the field.
        setFollow()
        setTopData()
        // This must run after the room and online block because it overrides it. Block relation 2
        // or 3 hides the bottom bar and the online row and makes the room row INVISIBLE, so the
        // space it takes is kept, then stops the animation.
        if (memberJson?.block_relation == 2 || memberJson?.block_relation == 3) {
            findViewById<View>(R.id.ll_bottom).visibility = View.GONE
            findViewById<View>(R.id.ll_online).visibility = View.GONE
            findViewById<View>(R.id.ll_liveroom).visibility = View.INVISIBLE
            findViewById<MyPAGView>(R.id.iv_voice).stop()
        }
        setProfile(memberJson)

        // A status of 0 shows pending, and any other value, null included, shows the add button.
        // These match the states that onClick and addFriend set after their calls succeed.
        if (memberJson?.user_friend_status == 1) {//已经成为好友
            findViewById<ImageView>(R.id.iv_user_add).setImageResource(R.drawable.ic_habi_user_added)
            findViewById<AppCompatTextView>(R.id.tv_user_add).text =
                this@UserDetails3Activity.resources.getString(R.string.habi_friend)
        } else if (memberJson?.user_friend_status == 0) {
            findViewById<ImageView>(R.id.iv_user_add).setImageResource(R.drawable.ic_habi_user_wait)
            findViewById<AppCompatTextView>(R.id.tv_user_add).text =
                this@UserDetails3Activity.resources.getString(R.string.habi_pending)
        } else {
            findViewById<ImageView>(R.id.iv_user_add).setImageResource(R.drawable.ic_habi_user_add)
            findViewById<AppCompatTextView>(R.id.tv_user_add).text =
                this@UserDetails3Activity.resources.getString(R.string.habi_add_friend)
        }

        // The main CP card is shown only when relation_info.level is greater than zero. Relation
        // type 1 draws the CP connector; any other type draws the bro connector.
        if (memberJson?.relation_info?.level.thanZero()) {
            findViewById<TextView>(R.id.tv_cp_empty).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_cp_content).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_cp_line).visibility = View.VISIBLE

            if (memberJson?.relation_info?.type == 1) {
                findViewById<ImageView>(R.id.iv_cp_line).setImageResource(R.drawable.ic_habi_cp_connect)
            } else {
                findViewById<ImageView>(R.id.iv_cp_line).setImageResource(R.drawable.ic_habi_bro_connect)
            }

            findViewById<FrameLayout>(R.id.fl_cover_cp).visibility = View.VISIBLE
            setCpData()
        } else {
            findViewById<TextView>(R.id.tv_cp_empty).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_cp_content).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_cp_line).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_cover_cp).visibility = View.GONE
        }

        if (memberJson?.id == AccountManager.getInstance().id) {
            findViewById<RtlImageView>(R.id.iv_cp_arrow).visibility = View.VISIBLE
        }

        // The extra relations list is fetched again on every setUserInfo and fills its views when
        // the response arrives.
        getCpList()

        // The pager adapter gets the member id before its data is set below.
        pagerAdapter?.mid = memberJson?.id ?: 0


        // For example, one's own profile with 3 photos gives imgListData 4 items, with index 3 the
        // add slot, while the pager gets the 3 photos. Another member's page gives 3 in both.
        if (memberJson?.socialize_photos.isNNNEmpty()) {
            imgListData.clear()
            imgListData.addAll(memberJson?.socialize_photos!!)

            imgListDataPager.clear()
            imgListDataPager.addAll(memberJson?.socialize_photos!!)
            // own profile gets a trailing add/edit slot
            if (HiyaBase.isSelf(memberJson?.id ?: 0)) {
                imgListData.add(SocializeImageJson())
            }
            imgAdapter?.setData(imgListData)
            pagerAdapter?.setData(memberJson?.socialize_photos!!)
            setImgData()
            findViewById<View>(R.id.fl_photo_empty_tip).visibility = View.GONE
        } else {
            // With no photos the thumbnail strip is emptied and the pager gets one page made from
            // homepage_background. The empty-photo tip is shown only to the owner; this branch
            // does not change it on another member's page.
            imgListData.clear()
            imgAdapter?.setData(imgListData)
            imgListDataPager.clear()
            val socializeImageJson = SocializeImageJson()
            socializeImageJson.img = userInfo.homepage_background
            imgListDataPager.add(socializeImageJson)
            pagerAdapter?.setData(imgListDataPager)
            if (AccountManager.getInstance().isSelf(memberJson?.id)) {
                findViewById<View>(R.id.fl_photo_empty_tip).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Requests relations with type 0 and keeps only those whose rid differs from the main card's
     * relation and whose hide is not 1. For example, 4 entries with one matching rid and one
     * hidden give " (2)". The adapter and its curMid are set only when it is first created, and
     * errors go to an empty handler, which leaves the views unchanged.
     */
    private fun getCpList() {
        val type = 0
        roomLiveApi.relationList(type, memberJson?.id).mainThread().subscribe({ json ->
            if (json?.all_list.isNNNEmpty()) {
                val all_list = json?.all_list!!.filter {
                    it?.rid != memberJson?.relation_info?.rid && it?.hide != 1
                }

                if (all_list.isNNNEmpty()) {
                    // When other relations exist, the empty text is hidden even if there is no
                    // main CP card.
                    findViewById<TextView>(R.id.tv_cp_empty).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_cp_cnt).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rv_cp_list).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.tv_cp_cnt).text = " (${all_list.size})"

                    if (cpListAdapter == null) {
                        cpListAdapter = CpListAdapter(this)
                        cpListAdapter?.curMid = memberJson?.id ?: 0
                        val layoutManager = LinearLayoutManager(this)
                        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                        findViewById<RecyclerView>(R.id.rv_cp_list).layoutManager = layoutManager
                        findViewById<RecyclerView>(R.id.rv_cp_list).adapter = cpListAdapter
                    }
                    cpListAdapter?.setData(all_list)


                } else {
                    findViewById<RecyclerView>(R.id.rv_cp_list).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_cp_cnt).visibility = View.GONE
                }
            } else {
                findViewById<RecyclerView>(R.id.rv_cp_list).visibility = View.GONE
                findViewById<TextView>(R.id.tv_cp_cnt).visibility = View.GONE
            }
        }) {}
    }

    /**
     * Type 1 labels the card "CP" in TC_CP; any other type uses the bro string in TC_BRO. The card
     * background and both avatar frames come from CPUtil for the same relation_info. The left
     * avatar is this member; the right one is the partner, chosen by the same other_mid check that
     * onClick uses.
     */
    private fun setCpData() {
        if (memberJson?.relation_info?.type == 1) {
            findViewById<TextView>(R.id.tv_cp_type).text = "CP"
            findViewById<TextView>(R.id.tv_cp_level).setTextColor(resources.getColor(R.color.TC_CP))
        } else {
            findViewById<TextView>(R.id.tv_cp_type).text =
                resources.getString(R.string.habi_cp_relation_bro)
            findViewById<TextView>(R.id.tv_cp_level).setTextColor(resources.getColor(R.color.TC_BRO))
        }

        findViewById<ImageView>(R.id.iv_cp_bg)
            .setImageResource(CPUtil.getCpBg(memberJson?.relation_info))

        findViewById<ImageView>(R.id.iv_avatar_me)
            .setImageResource(CPUtil.getAvatarBg(memberJson?.relation_info))
        findViewById<ImageView>(R.id.iv_avatar_other)
            .setImageResource(CPUtil.getAvatarBg(memberJson?.relation_info))

        findViewById<AvatarView>(R.id.avatar_me).setAvatar(memberJson)

        findViewById<TextView>(R.id.tv_cp_level).text = "Lv.${memberJson?.relation_info?.level}"

        findViewById<ImageView>(R.id.iv_cp_line).visibility = View.VISIBLE

        if (memberJson?.relation_info?.other_mid != memberJson?.id) {
            findViewById<AvatarExtView>(R.id.wiv_cover_cp)
                .setCpAvatar(
                    memberJson?.relation_info?.other_avatar,
                    memberJson?.relation_info?.other_avatar_icon
                )
            findViewById<AvatarView>(R.id.avatar_other)
                .setAvatar(memberJson?.relation_info?.other_avatar)
        } else {
            findViewById<AvatarExtView>(R.id.wiv_cover_cp)
                .setCpAvatar(memberJson?.relation_info?.avatar, memberJson?.relation_info?.avatar_icon)
            findViewById<AvatarView>(R.id.avatar_other)
                .setAvatar(memberJson?.relation_info?.avatar)
        }
    }

    // trailing entry appended to the privilege list
    val privilegeSend: PrivilegeJson = PrivilegeJson(0, sendType = 1)

    /**
     * The parameter has the same name as the field and hides it; setUserInfo passes the field in.
     */
    private fun setProfile(memberJson: MemberJson?) {
        findViewById<FakeBoldTextView>(R.id.tv_car_cnt).text =
            (memberJson?.vfx_cnt ?: 0).toString()
        setPrvilegeList(memberJson?.vfx_privilege_list)
        setGiftList(memberJson?.gifts)
    }

    /**
     * Items are copied into a new list that accepts null entries. After setData, a post waits for
     * the next frame before scrolling the grid back to the first item. With no gifts, the owner
     * sees the title and the no-gifts text while other visitors see neither.
     */
    private fun setGiftList(gifts: List<GiftJson?>?) {
        val giftJsons = ArrayList<GiftJson?>()
        if (findViewById<RecyclerView>(R.id.rvGiftList) == null) {
            return
        }
        if (gifts != null && gifts.isNotEmpty()) {
            giftJsons.addAll(gifts)
        }
        if (giftJsons.isNotEmpty()) {
            giftAdapter?.setData(giftJsons)

            findViewById<View>(R.id.ll_giftlist_title).visibility = View.VISIBLE
            findViewById<View>(R.id.rvGiftList).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_no_gifts_yet).visibility = View.GONE
            findViewById<View>(R.id.rvGiftList).post {
                if (findViewById<RecyclerView>(R.id.rvGiftList) == null) {
                    return@post
                }
                val layoutManager = findViewById<RecyclerView>(R.id.rvGiftList).layoutManager
                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
            }
        } else {
            findViewById<View>(R.id.rvGiftList).visibility = View.GONE
            if (AccountManager.getInstance().isSelf(memberJson?.id)) {
                findViewById<View>(R.id.ll_giftlist_title).visibility = View.VISIBLE
                findViewById<View>(R.id.tv_no_gifts_yet).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.ll_giftlist_title).visibility = View.GONE
                findViewById<View>(R.id.tv_no_gifts_yet).visibility = View.GONE
            }
        }
    }

    /**
     * The section is always shown, and privilegeSend is always added at the end. For example, a
     * null or empty input still gives a one-item list.
     */
    private fun setPrvilegeList(privileges: List<PrivilegeJson?>?) {
        val privilegeJsons = ArrayList<PrivilegeJson?>()
        if (privileges != null && privileges.isNotEmpty()) {
            privilegeJsons.addAll(privileges)
        }
        findViewById<View>(R.id.ll_privilege_title).visibility = View.VISIBLE
        findViewById<View>(R.id.rvPrivilegeList).visibility = View.VISIBLE
        privilegeJsons.add(privilegeSend)
        privilegeAdapter?.setData(privilegeJsons)
    }

    /**
     * Copies the chosen privilege's vfx into live_privilege, forces profile_show true and replays
     * the entry effect. When live_privilege is null nothing is set, and showEnter then finds no
     * profile_show and plays nothing.
     */
    fun clickPrivilege(privilegeJson: PrivilegeJson?) {
        memberJson?.live_privilege?.vfx = privilegeJson?.vfx
        memberJson?.live_privilege?.vfx?.profile_show = true
        showEnter()
    }

    /**
     * atted null or 0 calls attentionAdd with source "other_profile"; any other value calls
     * attentionCancel. The result's "isFollow" (0 when missing) is applied only when it differs
     * from atted. For example, atted 0 with 10 fans and a result of 1 gives atted 1 and 11 fans,
     * clears is_blocked, redraws, and posts UserFollowEvent.
     */
    private fun onFollow() {
        val observable = if (memberJson?.atted == null) {
            userApi.attentionAdd(userId, "other_profile")
        } else {
            if (memberJson?.atted == 0) {
                userApi.attentionAdd(userId, "other_profile")
            } else userApi.attentionCancel(userId)
        }
        observable.mainThread().compose(
            bindUntilEvent()
        ).progressSubscribe({ resultNObj ->
            val isFollow = resultNObj?.optInt("isFollow", 0)
            if (memberJson?.atted != isFollow) {
                memberJson?.atted = isFollow
                if ((memberJson?.atted ?: 0) > 0) {
                    memberJson?.is_blocked = false
                    memberJson?.fans_num = (memberJson?.fans_num ?: 0) + 1
                } else {
                    memberJson?.fans_num = (memberJson?.fans_num ?: 1) - 1
                }
                setFollow()
                updateMember()
                EventBus.getDefault().post(UserFollowEvent(memberJson?.id, isFollow))
                setTopData()
            }
            // Only a follow, not an unfollow, sends the Adjust follow event and offers the
            // notification-permission dialog.
            if ((isFollow ?: 0) > 0) {
                AdjustEventUtils.sendFollow()
            }
            if ((isFollow ?: 0) > 0) {
                NotificationDialogUtils.openNotificationPermissionDialog(this)
            }
        }, this, true)
    }

    /**
     * Copies memberJson into a fresh MemberJson(userId) through MemberUtils, and posts it with the
     * list position so the opening list can update its row. It does nothing when position is below
     * 0 or nothing has loaded yet.
     */
    private fun updateMember() {
        if ((position ?: -1) >= 0 && memberJson != null) {
            val value = MemberJson(userId)
            MemberUtils.updateMember(value, memberJson!!)
            EventBus.getDefault().post(UpdateMemberEvent((position ?: 0), value))
        }
    }

    /**
     * Both null and 0 give the MC_1 Follow style; any other value gives the GC_6 Following style.
     */
    private fun setFollow() {
        if (memberJson?.atted == null) {
            findViewById<FilletLinearLayout>(R.id.fl_follow).filletViewModel.fillColor =
                ContextCompat.getColor(this, R.color.MC_1)
            findViewById<AppCompatTextView>(R.id.tv_follow).setText(R.string.Follow)
            findViewById<AppCompatTextView>(R.id.tv_follow).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.CT_1
                )
            )

            findViewById<ImageView>(R.id.iv_follow).setImageResource(R.drawable.ic_user_follow)
        } else {
            if (memberJson?.atted == 0) {
                findViewById<FilletLinearLayout>(R.id.fl_follow).filletViewModel.fillColor =
                    ContextCompat.getColor(this, R.color.MC_1)
                findViewById<AppCompatTextView>(R.id.tv_follow).setText(R.string.Follow)
                findViewById<AppCompatTextView>(R.id.tv_follow).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.CT_1
                    )
                )

                findViewById<ImageView>(R.id.iv_follow).setImageResource(R.drawable.ic_user_follow)
            } else {
                findViewById<ImageView>(R.id.iv_follow).setImageResource(R.drawable.ic_user_following)
                findViewById<AppCompatTextView>(R.id.tv_follow).setText(R.string.Following)
                findViewById<FilletLinearLayout>(R.id.fl_follow).filletViewModel.fillColor =
                    ContextCompat.getColor(this, R.color.GC_6)
                findViewById<AppCompatTextView>(R.id.tv_follow).setTextColor(ContextCompat.getColor(this, R.color.CB))
            }
        }
    }

    /**
     * Fills whichever top layout initView made visible, the owner's or the visitor's.
     */
    fun setTopData() {
        if (findViewById<UserDetailsTopNewLayout>(R.id.userDetailsTopMainLayout).visibility == View.VISIBLE) {
            findViewById<UserDetailsTopNewLayout>(R.id.userDetailsTopMainLayout).setData(memberJson)
        } else {
            findViewById<UserDetailsTopVisitorNewLayout>(R.id.userDetailsTopVisitorLayout).setData(
                memberJson
            )
        }
    }

    /**
     * isRefresh is cleared before the request, so a flag set again while it is in flight still
     * triggers a later reload. The loading view appears only while nothing has been shown yet, and
     * only a first load plays the entry effect.
     */
    fun getUserData(isFirst: Boolean) {
        isRefresh = false
        if (memberJson == null) {
            getEmptyView()?.showLoading()
        }
        accountApi.accountInit(userId, "user_detail")
            .mainThread()
            .compose(bindUntilEvent())
            .subscribe({ userInfo ->
                setUserInfo(userInfo, true)
                // On success the empty view is hidden unless its state is already 0, and
                // allow_update_region is copied into the signed-in user's info.
                if (getEmptyView()?.state != 0) {
                    getEmptyView()?.hideEmpty()
                }
                AccountManager.getInstance().userInfo!!
                    .allow_update_region = userInfo?.allow_update_region
                updateMember()
                if (isFirst) {
                    showEnter()
                }
            }) { exception ->
                if (memberJson == null) {
                    getEmptyView()?.showError()
                }
                ToastUtil.showLENGTH_LONG(exception)
            }
    }

    /**
     * Plays the entry effect only when the member's vfx has profile_show true. onEnter queues the
     * member and checkQueue then starts it.
     */
    private fun showEnter() {
        if (memberJson?.live_privilege?.vfx?.profile_show == true) {
            findViewById<LiveEnterView>(R.id.live_enter_view).onEnter(memberJson!!)
            findViewById<LiveEnterView>(R.id.live_enter_view).checkQueue()
        }
    }

    /**
     * On success the member is marked blocked. If it was followed, it is also unfollowed locally
     * with one fan fewer, updateMember is called and a UserFollowEvent with 0 is posted.
     * UserBlockEvent is posted only when a list position is known.
     */
    private fun onBlock() {
        userApi.block(userId).mainThread().compose(bindUntilEvent())
            .progressSubscribe({ unused ->
                memberJson?.is_blocked = true
                if ((memberJson?.atted ?: 0) > 0) {
                    memberJson?.atted = 0
                    memberJson?.fans_num = (memberJson?.fans_num ?: 1) - 1
                    setFollow()
                    updateMember()
                    EventBus.getDefault().post(UserFollowEvent(memberJson?.id, 0))
                }
                if ((position ?: -1) >= 0 && memberJson != null) {
                    EventBus.getDefault().post(UserBlockEvent((position ?: 0), userId, true))
                }
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Blocking_successful)
            }, this)
    }

    /**
     * Shows the Loading dialog before the request. On success it clears is_blocked but does not
     * restore any follow that blocking removed.
     */
    fun unblock() {
        Loading.showLoading(this)
        userApi.unblock(userId).mainThread().compose(bindUntilEvent())
            .progressSubscribe({ unused ->
                memberJson?.is_blocked = false
                if ((position ?: -1) >= 0 && memberJson != null) {
                    EventBus.getDefault().post(UserBlockEvent((position ?: 0), userId, false))
                }
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Unblock_successful)
            }, this)
    }

    /**
     * Applies a follow change made elsewhere for this same member, in the same way as onFollow's
     * success but without posting again. Because onFollow sets atted before posting, its own event
     * fails the inequality check here if this handler receives it, so the fan count is not changed
     * twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userFollow(event: UserFollowEvent?) {
        if (event != null && event.mid == userId) {
            if (memberJson?.atted != event.isFollow) {
                memberJson?.atted = event.isFollow
                if ((memberJson?.atted ?: 0) > 0) {
                    memberJson?.is_blocked = false
                    memberJson?.fans_num = (memberJson?.fans_num ?: 0) + 1
                } else {
                    memberJson?.fans_num = (memberJson?.fans_num ?: 1) - 1
                }
                setFollow()
                updateMember()
                setTopData()
            }
        }
    }

    /**
     * Reacts when this member is either side of the event. It reloads at once if the page is
     * resumed; otherwise it sets isRefresh so onResume reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshMemberEvent(event: RefreshMemberEvent?) {
        if (event?.mid1 == userId || event?.mid2 == userId) {
            if (isResume) {
                getUserData(false)
            } else {
                isRefresh = true
            }
        }
    }

    /**
     * Acts only on one's own profile. A joinCount of 0 or more in the event is used as it is;
     * otherwise the count moves by one. For example, joinCount -1, isJoin true and a count of 4
     * give 5, and a null event decrements.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userRoomEvent(event: UserRoomEvent?) {
        if (AccountManager.getInstance().isSelf(userId)) {
            val joinCount = if ((event?.joinCount ?: -1) >= 0) event?.joinCount
            else (if (event?.isJoin == true) (memberJson?.join_room_cnt ?: 0) + 1 else (memberJson?.join_room_cnt
                ?: 1) - 1)
            memberJson?.join_room_cnt = joinCount
            setTopData()
        }
    }

    /**
     * A pending refresh is started before super.onResume runs.
     */
    override fun onResume() {
        if (isRefresh) {
            getUserData(false)
        }
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Releases the entry-effect view, then logs "leave" with the peer id, whether it is one's own
     * profile and the whole seconds on the page; for example 12,900 ms gives 12.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<LiveEnterView>(R.id.live_enter_view).destroy()

        val eventMap: MutableMap<String, Any?> = HashMap()
        eventMap["peer_id"] = userId
        eventMap["me_other"] = AccountManager.getInstance().isSelf(userId)
        eventMap["dur"] = (System.currentTimeMillis() - startTime) / 1000

        liveEvent(this, "leave", "profile", eventMap)
    }

    override fun enableStatusBarColor(): Boolean = false

    fun setImgData() {}

    /**
     * An inner class, so its holders read imgListData, curImgIndex and memberJson from the
     * activity directly. Items are bound straight from mDataList by position.
     */
    inner class ImgAdapter(context: Context) :
        HeaderAdapter<SocializeImageJson>(context) {
        override fun onBindAdapterViewHolder(holder: BaseViewHolder<SocializeImageJson>?, position: Int) {
            holder?.bind(mDataList[position], position)
        }

        override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<SocializeImageJson> {
            val view = LayoutInflater.from(mContext).inflate(
                com.global.base.R.layout.item_user_detail_img,
                parent, false
            )
            return ImgHodler(view)
        }

        /**
         * mPosition is stored on each bind so the click listener, set up once in init, knows which
         * item was tapped.
         */
        inner class ImgHodler(val view: View) : BaseViewHolder<SocializeImageJson>(view) {
            var mPosition: Int? = null
            val wiv_item: WebImageView = view.findViewById<WebImageView>(R.id.wiv_item)
            val view_select: View = view.findViewById<View>(R.id.view_select)

            init {
                view.setOnClickListener {
                    // the trailing slot on one's own profile opens the editor
                    if (mPosition != null && mPosition == imgListData.size - 1) {
                        if (HiyaBase.isSelf(memberJson?.id)) {
                            EditInfoActivity_V3.open(this@UserDetails3Activity, "profile_page")
                            isRefresh = true
                            return@setOnClickListener
                        }
                    }
                    // Tapping any other thumbnail, or the last one on another member's page, moves
                    // the background pager to it and rebinds the strip to move the highlight.
                    curImgIndex = mPosition ?: 0
                    findViewById<ViewPager2>(R.id.view_pager_bg).setCurrentItem(curImgIndex)
                    imgAdapter?.notifyDataSetChanged()
                }
            }

            override fun bind(item: SocializeImageJson?, position: Int) {
                mPosition = position
                // On one's own profile the last position is the slot. A list size of 6 or more,
                // that is 5 photos plus the slot, shows the edit icon and a smaller size shows the
                // add icon. It returns before the image URL or view_select is set.
                if (position == imgListData.size - 1) {
                    if (HiyaBase.isSelf(memberJson?.id)) {
                        if (imgListData.size >= 6) {
                            wiv_item.setImageResource(R.drawable.ic_habi_user_detail_img_edit)
                        } else {
                            wiv_item.setImageResource(R.drawable.ic_habi_user_detail_img_add)
                        }
                        return
                    }
                }
                // Photos load their lowResolution URL, and only the item at curImgIndex shows the
                // selected marker.
                wiv_item.setImageURI(item?.image?.lowResolution)
                if (curImgIndex == position) {
                    view_select.visibility = View.VISIBLE
                } else {
                    view_select.visibility = View.GONE
                }
            }
        }
    }

    /**
     * These are the intent extra keys shared by open, initView and eventShowProfile.
     */
    companion object {
        const val KEY_ID = "id"
        const val KEY_FROM = "from"
        const val KEY_POSITION = "position"
        const val KEY_TAB = "tab"
        const val KEY_FROM_POST_ID = "from_post_id"

        @JvmStatic
        fun open(
            context: Context,
            id: Long = 0,
            from: Int? = -1,
            position: Int? = -1,
            tab: Int = -1,
            fromPostId: Long = 0
        ) {
            // Ids of 0 or less start nothing, which also covers the 0 fallback used by the CP taps
            // in onClick.
            if (id <= 0) {
                return
            }
            val intent = Intent(context, UserDetails3Activity::class.java)
            intent.putExtra(KEY_ID, id)
            intent.putExtra(KEY_FROM, from)
            intent.putExtra(KEY_POSITION, position)
            intent.putExtra(KEY_FROM_POST_ID, fromPostId)
            context.startActivity(intent)
        }
    }
}
