/*
 * A home-page card that loads the quick-match list from the live API and lays up to five entries
 * out across one big tile and smaller slots. It routes taps on the big tile, chip counter and rank
 * badge to the match, wallet and season flows. getData fills quickMatchData, and setDataOnView,
 * onClick and the match and season methods all read it, with entry 0 carrying the ludo data. A
 * timer object is posted on the view's handler after WAITTIME in init and startTimer, and removed
 * in stopTimer and onDetachedFromWindow. The new-user guide animation follows the data and is
 * hidden for good once a quick match opens a room.
 */
package com.global.base.home

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.home.api.BaseLiveApi
import com.global.base.home.sheet.LudoStageSheet
import com.global.base.home.sheet.MoreGamesSheet
import com.global.base.home.sheet.NewRankSeasonDisplaySheet
import com.global.base.json.game.GameMatchJson
import com.global.base.json.game.NewSeasonInfoJson
import com.global.base.json.live.FollowHomePagerJson
import com.global.base.json.live.HomePagerJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.utils.TabData
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import kotlinx.android.synthetic.main.layout_home_page_quick_match.view.*
import org.json.JSONException
import org.json.JSONObject
import org.libpag.PAGFile

class HomePageQuickMatchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Result of the most recent successful load. It stays null until the first success and keeps
     * its old value when a later load fails.
     */
    private var quickMatchData: ArrayList<HomePagerJson>? = null
    private val baseLiveApi: BaseLiveApi by lazy {
        BaseLiveApi()
    }

    /**
     * Parsed once per view from the stored preference, and an empty or missing value gives an
     * empty object. quickMatch writes the "ludo" flag into this same object and saves it back, so
     * setDataOnView sees the change without re-reading.
     */
    private val jsonGuideTabGame: JSONObject by lazy {
        val s = (AppInstances.getCommonPreference().getString("key_show_guide_tab_game",""))
        if (s == null || s.length <= 0) JSONObject() else JSONObject(s)
    }

    /**
     * Built with a reference to this view and scheduled through postDelayed/removeCallbacks on the
     * view's own handler.
     */
    private val timer: QuickMatchTimer by lazy {
        QuickMatchTimer(this)
    }

    /**
     * Receives the follow part of the response, but only for loads made with from == 0.
     */
    var onHomeDataCallback: ((data: FollowHomePagerJson?) -> Unit)? = null

    init {
        inflate(context, R.layout.layout_home_page_quick_match, this)

        // The first load uses from 0 so onHomeDataCallback fires for it.
        getData(0)
        setViewClick()
        // The first timer run is scheduled WAITTIME (5000 ms) after construction.
        postDelayed(timer, WAITTIME)
        // Mirrors the guide animation horizontally for right-to-left layouts.
        if (HiyaBase.isRtl()) {
            sheetLottieGuide.rotationY = 180f
        }

        // Only values 1 and 0 are handled. Any other value keeps the stroke color from the layout.
        when (TabData.dark_mode_ab) {
            1 -> {
                setTint()
            }
            0 -> {
                setDark()
            }
        }
    }

    fun setDark() {
        wiv_big_bg.filletViewModel.setStrokeColor(context.resources.getColor(R.color.live_black_60))
    }

    fun setTint() {
        wiv_big_bg.filletViewModel.strokeColor = context.resources.getColor(R.color.CC_56)
    }

    /**
     * Reloads with from 0, then removes any pending timer before posting it again, so repeated
     * calls leave a single pending run.
     */
    fun startTimer() {
        getData(0)
        removeCallbacks(timer)
        postDelayed(timer, WAITTIME)
    }

    fun stopTimer() {
        removeCallbacks(timer)
    }

    fun setViewClick() {
        cl_big.setOnClickListener(this)
        ll_chip.setOnClickListener(this)
        ll_rank.setOnClickListener(this)
    }

    /**
     * from is sent to the API and also decides whether the follow callback fires. The subscription
     * is bound to the context's lifecycle. On success the view becomes visible even if the list is
     * null, in which case setDataOnView changes nothing. On failure it shows a toast and hides
     * only when nothing was loaded before, so stale entries stay on screen.
     */
    fun getData(from: Int = 1) {
        baseLiveApi.liveRoomHomepage(from).mainThread()
            .compose(RxLifecycleUtil.bindUntilEvent(context))
            .subscribe({ allHomePagerJson ->
                quickMatchData = allHomePagerJson?.list
                setDataOnView()
                visibility = View.VISIBLE
                if (from == 0) {
                    onHomeDataCallback?.invoke(allHomePagerJson?.follow)
                }
            }) {
                ToastUtil.showLENGTH_LONG(it)
                if (quickMatchData.isNullOrEmpty()) visibility = View.GONE
            }
    }

    /**
     * Slot mapping by list size. With 3 entries, left_one and right_three are hidden and indices 1
     * and 2 go to right_one and right_two. With 4, left_one shows and indices 1, 2 and 3 go to
     * left_one, right_one and right_two. With 5, right_three also shows and gets index 4. Entries
     * past index 4 are ignored, and an empty list leaves the old content in place.
     */
    fun setDataOnView() {
        quickMatchData?.let { data ->
            if (data.size <= 3) {
                left_one.visibility = View.GONE
                right_three.visibility = View.GONE
            } else {
                left_one.visibility = View.VISIBLE
                right_three.visibility = if (data.size > 4) View.VISIBLE else View.GONE
            }
            for (i in data.indices) {
                when (i) {
                    4 -> {
                        right_three.setData(data[i])
                    }
                    3 -> {
                        right_two.setData(data[i])
                    }
                    2 -> {
                        if (data.size < 4)
                            right_two.setData(data[i])
                        else
                            right_one.setData(data[i])
                    }
                    1 -> {
                        if (data.size < 4)
                            right_one.setData(data[i])
                        else
                            left_one.setData(data[i])
                    }
                    0 -> {
                        tv_big_name.text = data[0].title

                        wiv_big_bg.setImageURI(data[0].background)
                        tv_number_count.text = (data[0].member_cnt.toString())

                        tv_season.text = "S${data[0].ludo?.season?.season_num}"
                        tv_chip_count.text = data[0].user_chips.toString()
                        // Divisions other than 1 to 3 leave whatever image was set before.
                        when (data[0].ludo?.level_info?.division) {
                            1 -> {
                                iv_division.setImageResource(R.drawable.ic_ludo_grade_one)
                            }
                            2 -> {
                                iv_division.setImageResource(R.drawable.ic_ludo_grade_two)
                            }
                            3 -> {
                                iv_division.setImageResource(R.drawable.ic_ludo_grade_three)
                            }
                        }
                        iv_tier.setImageURI(data[0].ludo?.level_info?.icon)

                        // The guide shows only while the server marks the user as new and the
                        // local "ludo" flag has not been saved.
                        if (data[0].ludo?.new_user_guide == true && !jsonGuideTabGame.optBoolean("ludo")) {
                            // The PAG file is loaded and the show event logged only on the
                            // transition to visible. Later refreshes just call play again.
                            if (sheetLottieGuide.visibility != View.VISIBLE) {
                                sheetLottieGuide.visibility = View.VISIBLE
                                val pagFile = PAGFile.Load(context.assets, "anim/game/game_room_guide.pag")
                                sheetLottieGuide.composition = pagFile
                                sheetLottieGuide.setRepeatCount(0)
                                liveEvent(context, "show", "finger_dongxiao")
                            }
                            sheetLottieGuide.play()
                        } else {
                            // Stopping happens only when the guide was visible, so repeated
                            // refreshes without the guide do nothing.
                            if (sheetLottieGuide.visibility == View.VISIBLE) {
                                sheetLottieGuide.visibility = View.GONE
                                sheetLottieGuide.stop()
                            }
                        }
                    }
                }
            }
        }

    }

    override fun onClick(v: View?) {
        // The click is handled only when isFastClick returns true. The click event is then logged
        // with whatever type_str was set, or with none if the view matched no branch.
        if (FastClickUtils.isFastClick()) {
            val map = HashMap<String, Any?>()

            when (v) {
                cl_big -> {
                    // New users go straight to a rank match flagged as new. Everyone else goes
                    // through the season-info flow with from 0.
                    if (quickMatchData?.getOrNull(0)?.ludo?.new_user_guide == true) {
                        HiyaBase.rankMatch(context, is_new = true, game_id = quickMatchData?.get(0)?.ludo?.game_id, from = "homepage_new")

                    } else {
                        newSeasonInfo()
                    }
                    map["type_str"] = "ludo"

                }
                ll_chip->{
                    HiyaBase.openWallet1(context, "my", from_room = HiyaBase.getRoomId?.invoke() ?: 0L)
                    map["type_str"] = "coin"
                }
                ll_rank -> {
                    // The rank sheet opens only when entry 0 has both season and level_info. The
                    // context must be an Activity for the cast to succeed.
                    if (quickMatchData?.getOrNull(0)?.ludo?.season != null && quickMatchData?.getOrNull(0)?.ludo?.level_info != null) (context as Activity).run {
                        //details show
                        GameRankExhibitSheet(this, quickMatchData!![0].ludo!!.level_info!!).showOption()
                    }
                    map["type_str"] = "level"
                }
            }

            liveEvent(context, "click", "direct_matching", map)
        }
    }

    /**
     * Throttled start of a quick match. It runs only if the time since the last room click is at
     * least minDelayTime and nothing is loading. It also needs at least 3000 ms since the last
     * room entry, so entering a room 2000 ms ago returns silently. Entry 0 must also have a
     * game_id above 0.
     */
    @Throws(JSONException::class)
    fun quickMatch(is_new: Boolean? = null) {
        // Despite the name, this holds the current time in milliseconds, used for both
        // elapsed-time checks.
        val showLoading = System.currentTimeMillis()
        val s = showLoading - HiyaBase.lastRoomClickTime()
        val s1 = showLoading - HiyaBase.lastInRoomTime()
        if (s >= HiyaBase.minDelayTime() && !HiyaBase.isLoading()) {
            if (s1 < 3000) {
                return
            }
            liveEvent(context, "click", "game_quick_start")
            quickMatchData?.getOrNull(0)?.ludo?.let {
                if ((it.game_id ?: 0) > 0) {
                    Loading.showLoading(context)
                    // game id 100012 is matched as domino, everything else as ludo
                    baseLiveApi.quickMatch(it.game_id, 4, is_new = is_new, game_tag = if (it.game_id?.toInt() == 100012) "domino" else "ludo").mainThread()
                            .progressSubscribe({ data: GameMatchJson ->
                                if (data.content?.isNotEmpty() == true) {
                                    // A non-empty content takes priority: a dialog offers to open
                                    // the returned scheme.
                                    GLAlertDialog.Builder(context)
                                        .setMessage(data.content)
                                        .setCancelable(false)
                                        .setConfirm(R.string.Yes) {
                                            HiyaBase.openActivityByUrl(context, data.scheme)
                                        }
                                        .setCancel(R.string.No) { }
                                        .show()

                                } else if ((data.need_currency_count ?: 0) > 0) {
                                    // Otherwise a positive need_currency_count means the user
                                    // lacks chips, and the dialog offers the wallet.
                                    GLAlertDialog.Builder(context)
                                            .setMessage(context.resources.getString(R.string.Ludo_Your_chips_are_less_than,
                                                data.need_currency_count.toString()))
                                            .setCancel(R.string.No)
                                            .setConfirm(R.string.Yes) {
                                                HiyaBase.openWallet1(context, "game_banner", "ludo")
                                            }.show()
                                } else {
                                    // Otherwise the matched room is opened, with a null room_id
                                    // passed as 0.
                                    HiyaBase.openRoomUtilsOpenRoom(context,data.room_id ?:0, "game_tab_"+it.game_tag + "_new")
                                    if (sheetLottieGuide.visibility == View.VISIBLE) {
                                        sheetLottieGuide.visibility = View.GONE
                                        sheetLottieGuide.stop()
                                        // Saving the flag keeps the guide hidden on later
                                        // refreshes even while the server still reports
                                        // new_user_guide.
                                        jsonGuideTabGame.put("ludo",true)
                                        AppInstances.getCommonPreference().edit().putString("key_show_guide_tab_game",jsonGuideTabGame.toString()).apply()
                                    }
                                }
                                // The loading indicator is dismissed on the success path and on
                                // the error path.
                                Loading.dismiss(context)
                            }, context) {
                                Loading.dismiss(context)
                            }
                }
            }
        }
    }

    /**
     * Requests a rank match for entry 0's game_id. The response is handled in order: non-empty
     * content shows a dialog, status 1 with members opens the rank screen, and status 2 shows a
     * chip-shortage dialog. Any other status does nothing.
     */
    fun rankMatch(from :String? = null) {
        baseLiveApi.rankMatch(quickMatchData?.getOrNull(0)?.ludo?.game_id, from = from)
                .mainThread().progressSubscribe({ json ->
                    if (json.content?.isNotEmpty() == true) {
                        GLAlertDialog.Builder(context)
                            .setMessage(json.content)
                                .setCancelable(false)
                                .setConfirm(R.string.Yes) {
                                    HiyaBase.openActivityByUrl(context, json.scheme)
                                }
                                .setCancel(R.string.No){}
                            .show()

                    } else if (json.status == 1 && json.members != null) {
                        LudoRankActivity.open(context, json.members!!)
                    } else if (json.status == 2) {
                        GLAlertDialog.Builder(context)
                                .setMessage(context.resources.getString(R.string.Not_enough_chip, json.chips.toString()),context.getString(R.string.Alert))
                                .setConfirm(R.string.Yes) {
                                    HiyaBase.openWallet1(context, "game_banner", from_room = HiyaBase.getRoomId?.invoke() ?: 0L)
                                }
                                .setCancel(R.string.No){}
                                .show()
                    }
                }, context)
    }

    // from: 0 = quick match entry, 1 = game tab
    fun newSeasonInfo(from: Int = 0) {
        // From the game tab, new users are skipped here because they are routed through the
        // new-user rank match instead.
        if (from == 1 && quickMatchData?.getOrNull(0)?.ludo?.new_user_guide == true) {
            return
        }
        // A positive cur_season shows the season sheet. Otherwise from 0 goes to showNewSeason and
        // any other value to showNewSeason1.
        baseLiveApi.newSeasonInfo().mainThread().progressSubscribe({ it ->
            if ((it.cur_season ?: 0) > 0) {
                showSeason(it, from)
            } else {

                if (from == 0) {
                    showNewSeason(it)
                } else {
                    showNewSeason1(it)
                }

            }

        })
    }

    fun showSeason(newSeasonInfoJson: NewSeasonInfoJson, from: Int = 0) {
        // The sheet opens on last_season when it is present and non-zero, and otherwise on
        // cur_season. cur_season is non-null and positive whenever this is reached from
        // newSeasonInfo.
        val sheet = if (newSeasonInfoJson.last_season != null && newSeasonInfoJson.last_season != 0L) {
            LudoStageSheet(context as Activity, newSeasonInfoJson, newSeasonInfoJson.last_season!!)
        } else {
            LudoStageSheet(context as Activity, newSeasonInfoJson, newSeasonInfoJson.cur_season!!)
        }
        // A callback is attached only for from 0 or 1. Any other value leaves the sheet's callback
        // as it was.
        when (from) {
            0 -> {
                sheet.callback = MatchSeasonCallback(this)
            }
            1 -> {
                sheet.callback = GameTabSeasonCallback(this)
            }
        }

        sheet.showOption()

        val map =  HashMap<String, Any?>()
        map["from"] = if (from == 0) "match" else "game tab"
        liveEvent(context, "show", "show_game_season", map)
    }

    fun showNewSeason(newSeasonInfoJson: NewSeasonInfoJson) {
        // When entry 0 has a mode list, the user picks a ludo mode from it. Otherwise a rank match
        // starts directly.
        val modeList = quickMatchData?.getOrNull(0)?.ludo?.mode_list

        if(modeList != null) {
            MoreGamesSheet(context as Activity,modeList,resources.getString(R.string.Choose_Ludo)).showOption()
        } else {
            rankMatch("rank_match_new")
        }

    }

    fun showNewSeason1(newSeasonInfoJson: NewSeasonInfoJson) {
        // The sheet appears only for a positive new season number, and its go button starts a rank
        // match. Otherwise nothing is shown.
        val season_num = newSeasonInfoJson.new_season?.season_num ?: 0
        if (season_num > 0) {
            var sheet = NewRankSeasonDisplaySheet(context as Activity, newSeasonInfoJson.new_season!!)
            sheet.lister = object : NewRankSeasonDisplaySheet.GoLister {
                override fun goClick() {
                    rankMatch("new_season_click_go")
                }
            }
            sheet.showOption()
        }
    }

    /**
     * Cancels the pending timer and stops the animation. startTimer must be called to resume
     * refreshing.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(timer)
        sheetLottieGuide.stop()
    }

    companion object {
        /**
         * Delay in milliseconds before the timer's posted run.
         */
        const val WAITTIME: Long = 5000
    }
}
