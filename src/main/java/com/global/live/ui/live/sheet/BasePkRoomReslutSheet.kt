/*
 * Base for the centered sheet shown after a room PK result. It sends the close, one-more-game and
 * show-off clicks to one onClick handler, fills a highlight row from the passed PkRoomResJson, and
 * logs analytics events. One-more-game asks RoomApi for another random PK of randomPkType and then
 * dismisses. Show-off requests share data and hands it to a global hook. showShowOff decides
 * whether the highlight row is shown and which text it carries.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.EmptyJson
import com.global.base.json.live.NickcolorJson
import com.global.base.json.live.PkRoomResJson
import com.global.base.json.live.ProfileJson
import com.global.base.utils.ColorUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.user.UserGradeTextLayout

abstract class BasePkRoomReslutSheet(
    val activity: Activity,
    val pkRoomResJson: PkRoomResJson?,
    val randomPkType: Int,


    ) : BaseCenterSheet(activity), View.OnClickListener {

    val roomApi by lazy {
        RoomApi()
    }

    val colorCB by lazy {
        R.color.CB
    }

    init {
        // Writes to the caller's result object itself, so the caller sees the color cleared too; a
        // null result is skipped.
        pkRoomResJson?.color = 0
    }

    /**
     * These lookups run after the first init block, in declaration order; a null field is skipped
     * by the safe calls below.
     */
    var tvOneMoreGame: View? = findViewById(R.id.tv_one_more_game)
    var tvShowOff: View? = findViewById(R.id.tv_show_off)
    var flShowOff: View? = findViewById(R.id.fl_show_off)
    var llDivisionUp: View? = findViewById(R.id.ll_division_up)
    var tvDivisionUp: UserGradeTextLayout? = findViewById(R.id.tv_division_up)
    var ivSheetClose: View? = findViewById(R.id.iv_sheet_close)

    init {
        // Only these three views reach onClick; tvShowOff is looked up but gets no listener.
        flShowOff?.setOnClickListener(this)
        tvOneMoreGame?.setOnClickListener(this)
        ivSheetClose?.setOnClickListener(this)
    }


    /**
     * Chooses the label by priority: owner with an upgrade, then owner with a 3, 5 or 10 win
     * streak, then the current user as MVP; otherwise the row is hidden. Example: owner, upgrade
     * false, win_streak 5 shows the wins text with 5 even if the owner is also MVP.
     */
    fun showShowOff() {
        llDivisionUp?.visibility = View.VISIBLE
        val json = ProfileJson().apply {
            this.nck_colors = NickcolorJson()
        }
        json.nck_colors?.style = 2
        // The outer two colors have zero alpha, so the sweep light fades out at both ends.
        tvDivisionUp?.sweepLightTextView?.colors = intArrayOf(
            ColorUtils.parseColor("#00FEAF15"),
            ColorUtils.parseColor("#FEAF15"), ColorUtils.parseColor("#00FEAF15")
        )
        // A missing streak counts as 0, which matches no streak branch.
        val winStreak = pkRoomResJson?.win_streak ?: 0
        if (RoomInstance.getInstance().isFangzhu() &&
            pkRoomResJson?.upgrade == true
        )
            activity.getString(R.string.Division_Up).run {
                tvDivisionUp?.setNick(
                    this,
                    json, colorCB
                )
            }
        else if (RoomInstance.getInstance().isFangzhu() &&
            (winStreak == 3 || winStreak == 5 || winStreak == 10)
        )
            activity.getString(R.string.num_Wins, winStreak.toString()).run {
                tvDivisionUp?.setNick(
                    this,
                    json, colorCB
                )
            }
        else if (HiyaBase.isSelf(pkRoomResJson?.mvp_mid))
            activity.getString(R.string.MVP).run {
                tvDivisionUp?.setNick(
                    this,
                    json, colorCB
                )
            }
        else
            llDivisionUp?.visibility = View.GONE
        // from: 3 owner and MVP, 0 owner, 1 MVP, 2 anyone else
        mActivity.liveEvent(
            "show", "show_off", hashMapOf<String, Any>(
                "from" to if (RoomInstance.getInstance().isFangzhu() &&
                    HiyaBase.isSelf(pkRoomResJson?.mvp_mid)
                )
                    3
                else if (RoomInstance.getInstance().isFangzhu())
                    0
                else if (HiyaBase.isSelf(pkRoomResJson?.mvp_mid))
                    1
                else
                    2,
                "type" to if (llDivisionUp?.visibility == View.VISIBLE) 0 else 1
            )
        )
    }


    override fun onClick(v: View?) {
        when (v) {
            tvOneMoreGame -> {
                // from is the result code plus one, so a null res logs 1.
                mActivity.liveEvent(
                    "click", "play_more_button",
                    hashMapOf<String, Any>("from" to (pkRoomResJson?.res ?: 0) + 1)
                )
                // Asks for another random PK in the current room with this sheet's randomPkType;
                // the sheet is dismissed from the callback passed to progressSubscribe.
                roomApi.startRandomPk(
                    RoomInstance.getInstance().roomId,
                    0, randomPkType
                ).mainThread()
                    .compose(bindUntilEvent<EmptyJson>())
                    .progressSubscribe({
                        dismiss()
                    }, mActivity)
            }
            flShowOff -> {
                // Uses the same from and type mapping as the show event in showShowOff, so the two
                // must change together.
                mActivity.liveEvent(
                    "click", "show_off",
                    hashMapOf<String, Any>(
                        "from" to if (RoomInstance.getInstance().isFangzhu() &&
                            HiyaBase.isSelf(pkRoomResJson?.mvp_mid)
                        )
                            3
                        else if (RoomInstance.getInstance().isFangzhu())
                            0
                        else if (HiyaBase.isSelf(pkRoomResJson?.mvp_mid))
                            1
                        else
                            2,
                        "type" to if (llDivisionUp?.visibility == View.VISIBLE) 0 else 1
                    )
                )
                showShare()
            }
            ivSheetClose -> dismiss()
        }
    }

    /**
     * Sends the PK id, levels before and after, win streak and MVP id. It opens the share sheet
     * through the HiyaBase hook with the whole response only when the list is non-empty and the
     * hook is set.
     */
    fun showShare() {
        roomApi.pkShareResult(
            room_id = RoomInstance.getInstance().roomId,
            pk_id = pkRoomResJson?.id,
            before_pk_level = pkRoomResJson?.before_pk_level?.pk_level_int,
            after_pk_level = pkRoomResJson?.after_pk_level?.pk_level_int,
            win_streak = pkRoomResJson?.win_streak,
            mvp_mid = pkRoomResJson?.mvp_mid
        ).mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({
                it.list?.run {
                    if (isNotEmpty())
                        HiyaBase.showPkRoomShareSheet?.invoke(activity, it)
                }
            }, mActivity)
    }
}
