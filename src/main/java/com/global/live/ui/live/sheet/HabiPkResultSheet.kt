/*
 * Shows the result of a finished red-versus-blue PK round in a bottom sheet, filled in a single
 * pass at construction from the PkNewJson passed in. The init block first picks win, lose or draw
 * badges for both sides. For each team it then writes the total score and fills up to three ranked
 * contributor rows, hiding the rows that have no entry. Tapping a filled avatar posts a
 * ClickUserEvent tagged "pk_result" on the default EventBus, and the confirm button closes the
 * sheet. Nothing is rebound after construction, so showing a different result takes a new sheet.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.json.live.PkNewJson
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.utils.NumberUtils
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import org.greenrobot.eventbus.EventBus

/**
 * pkNewJson is read during init, and the avatar click lambdas keep references to its rank lists,
 * reading the tapped entry's mid only when the tap happens.
 */
class HabiPkResultSheet(
    activity: Activity,
    val pkNewJson: PkNewJson,
) : BaseBottomSheet(activity), View.OnClickListener {

    /**
     * Built lazily, so no RoomApi instance exists until something first reads this property.
     */
    private val roomApi: RoomApi by lazy {
        RoomApi()
    }

    /**
     * Binding runs in a fixed order: result badges, red side, blue side, confirm listener, then
     * the RTL cover swap.
     */
    init {
        // Team 1 is red, team 2 is blue
        when {
            // Team 1 is checked first, so if both entries report is_win, red is shown as the
            // winner.
            pkNewJson.team_list?.get(1)?.is_win == true -> {
                findViewById<ImageView>(R.id.iv_result_red).setImageResource(R.drawable.ic_habi_pk_result_win)
                findViewById<ImageView>(R.id.iv_result_blue).setImageResource(R.drawable.ic_habi_pk_result_lose)

            }
            // Reached only when team 1 is not marked as the winner, which includes a null
            // team_list or a missing team 1 entry.
            pkNewJson.team_list?.get(2)?.is_win == true -> {
                findViewById<ImageView>(R.id.iv_result_red).setImageResource(R.drawable.ic_habi_pk_result_lose)
                findViewById<ImageView>(R.id.iv_result_blue).setImageResource(R.drawable.ic_habi_pk_result_win)
            }
            else -> {
                // Draw badges on both sides cover a tie, and also a missing team_list or missing
                // team entries, because each null-safe check above then compares null with true
                // and fails.
                findViewById<ImageView>(R.id.iv_result_red).setImageResource(R.drawable.ic_habi_pk_result_draw)
                findViewById<ImageView>(R.id.iv_result_blue).setImageResource(R.drawable.ic_habi_pk_result_draw)
            }
        }

        // Null when team_list, the team 1 entry or its user_rank_list is missing; the size checks
        // below count that as zero entries.
        val resultList = pkNewJson.team_list?.get(1)?.user_rank_list
        // A missing total_score is shown as 0.0, so the view never keeps its layout text.
        findViewById<TextView>(R.id.tv_result_red)?.let {
            it.text =
                NumberUtils.getOneStepStr(pkNewJson.team_list?.get(1)?.total_score?.toDouble() ?: 0.0)
        }
        // The list size decides how many of the three fixed rows get data. Zero hides all three, 1
        // hides rows 2 and 3, 2 hides row 3, and anything larger fills all three. For example, a
        // list of 5 entries takes the else branch, and the entries at indices 3 and 4 are never
        // shown.
        if ((resultList?.size ?: 0) == 0) {
            findViewById<LinearLayout>(R.id.ll_result_red_1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_result_red_2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_result_red_3).visibility = View.GONE
        } else when (resultList?.size ?: 0) {
            // One entry: only row 1 stays, bound from index 0.
            1 -> {
                findViewById<LinearLayout>(R.id.ll_result_red_2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_result_red_3).visibility = View.GONE

                // Avatars load through glideLoad with a CircleCrop transform so they appear round;
                // a null avatar value is passed through unchanged.
                findViewById<ImageView>(R.id.iv_result_red_avatar_1).glideLoad(
                    resultList?.get(0)?.avatar,
                    null,
                    CircleCrop()
                )
                // A null nickname leaves the TextView empty.
                findViewById<TextView>(R.id.tv_result_red_nick_1).text = resultList?.get(0)?.nickname
                // A missing score is treated as 0 before it is converted to Double and formatted.
                findViewById<TextView>(R.id.tv_result_red_score_1).text =
                    NumberUtils.getOneStepStr((resultList?.get(0)?.score ?: 0).toDouble())
                // The lambda reads the entry when the tap happens and posts mid 0 if the entry or
                // its mid is null.
                findViewById<ImageView>(R.id.iv_result_red_avatar_1).setOnClickListener {
                    EventBus.getDefault().post(ClickUserEvent(resultList?.get(0)?.mid ?: 0, "pk_result"))
                }
            }
            // Two entries: row 1 is bound as in the single-entry case, and row 2 is bound from
            // index 1.
            2 -> {
                findViewById<LinearLayout>(R.id.ll_result_red_3).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_result_red_avatar_1).glideLoad(
                    resultList?.get(0)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<TextView>(R.id.tv_result_red_nick_1).text = resultList?.get(0)?.nickname
                findViewById<TextView>(R.id.tv_result_red_score_1).text =
                    NumberUtils.getOneStepStr((resultList?.get(0)?.score ?: 0).toDouble())

                findViewById<ImageView>(R.id.iv_result_red_avatar_1).setOnClickListener {
                    EventBus.getDefault().post(ClickUserEvent(resultList?.get(0)?.mid ?: 0, "pk_result"))
                }

                findViewById<ImageView>(R.id.iv_result_red_avatar_2).glideLoad(
                    resultList?.get(1)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<TextView>(R.id.tv_result_red_nick_2).text = resultList?.get(1)?.nickname
                findViewById<TextView>(R.id.tv_result_red_score_2).text =
                    NumberUtils.getOneStepStr((resultList?.get(1)?.score ?: 0).toDouble())
                findViewById<ImageView>(R.id.iv_result_red_avatar_2).setOnClickListener {
                    EventBus.getDefault().post(ClickUserEvent(resultList?.get(1)?.mid ?: 0, "pk_result"))
                }
            }

            else -> {
                // Three or more entries: none of the rows is hidden here, and rows 1 to 3 are
                // filled from indices 0 to 2 in the list's order.
                findViewById<ImageView>(R.id.iv_result_red_avatar_1).glideLoad(
                    resultList?.get(0)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<TextView>(R.id.tv_result_red_nick_1).text = resultList?.get(0)?.nickname
                findViewById<TextView>(R.id.tv_result_red_score_1).text =
                    NumberUtils.getOneStepStr((resultList?.get(0)?.score ?: 0).toDouble())

                findViewById<ImageView>(R.id.iv_result_red_avatar_1).setOnClickListener {
                    EventBus.getDefault().post(ClickUserEvent(resultList?.get(0)?.mid ?: 0, "pk_result"))
                }

                findViewById<ImageView>(R.id.iv_result_red_avatar_2).glideLoad(
                    resultList?.get(1)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<TextView>(R.id.tv_result_red_nick_2).text = resultList?.get(1)?.nickname
                findViewById<TextView>(R.id.tv_result_red_score_2).text =
                    NumberUtils.getOneStepStr((resultList?.get(1)?.score ?: 0).toDouble())
                findViewById<ImageView>(R.id.iv_result_red_avatar_2).setOnClickListener {
                    EventBus.getDefault().post(ClickUserEvent(resultList?.get(1)?.mid ?: 0, "pk_result"))
                }

                findViewById<ImageView>(R.id.iv_result_red_avatar_3).glideLoad(
                    resultList?.get(2)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<TextView>(R.id.tv_result_red_nick_3).text = resultList?.get(2)?.nickname
                findViewById<TextView>(R.id.tv_result_red_score_3).text =
                    NumberUtils.getOneStepStr((resultList?.get(2)?.score ?: 0).toDouble())
                findViewById<ImageView>(R.id.iv_result_red_avatar_3).setOnClickListener {
                    EventBus.getDefault().post(ClickUserEvent(resultList?.get(2)?.mid ?: 0, "pk_result"))
                }
            }
        }

        // The blue side repeats the red logic, using team 2's data and the blue view ids. Any
        // change to row handling on one side needs the same change on the other.
        val resultListBlue = pkNewJson.team_list?.get(2)?.user_rank_list
        // As on the red side, a null total_score on team 2 shows as 0.0.
        findViewById<TextView>(R.id.tv_result_blue)?.let {
            it.text =
                NumberUtils.getOneStepStr(pkNewJson.team_list?.get(2)?.total_score?.toDouble() ?: 0.0)
        }

        // A null or empty blue list hides all three blue rows and leaves their views unbound, with
        // no click listeners set.
        if ((resultListBlue?.size ?: 0) == 0) {
            findViewById<LinearLayout>(R.id.ll_result_blue_1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_result_blue_2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_result_blue_3).visibility = View.GONE
        } else when (resultListBlue?.size ?: 0) {
            // One entry: blue rows 2 and 3 are hidden, and row 1 is bound from index 0.
            1 -> {
                findViewById<LinearLayout>(R.id.ll_result_blue_2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_result_blue_3).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_result_blue_avatar_1).glideLoad(
                    resultListBlue?.get(0)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<TextView>(R.id.tv_result_blue_nick_1).text = resultListBlue?.get(0)?.nickname
                findViewById<TextView>(R.id.tv_result_blue_score_1).text =
                    NumberUtils.getOneStepStr((resultListBlue?.get(0)?.score ?: 0).toDouble())

                findViewById<ImageView>(R.id.iv_result_blue_avatar_1).setOnClickListener {
                    EventBus.getDefault().post(ClickUserEvent(resultListBlue?.get(0)?.mid ?: 0, "pk_result"))
                }
            }
            // Two entries: blue row 3 is hidden, and rows 1 and 2 are bound from indices 0 and 1.
            2 -> {
                findViewById<LinearLayout>(R.id.ll_result_blue_3).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_result_blue_avatar_1).glideLoad(
                    resultListBlue?.get(0)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<TextView>(R.id.tv_result_blue_nick_1).text = resultListBlue?.get(0)?.nickname
                findViewById<TextView>(R.id.tv_result_blue_score_1).text =
                    NumberUtils.getOneStepStr((resultListBlue?.get(0)?.score ?: 0).toDouble())

                findViewById<ImageView>(R.id.iv_result_blue_avatar_1).setOnClickListener {
                    EventBus.getDefault().post(ClickUserEvent(resultListBlue?.get(0)?.mid ?: 0, "pk_result"))
                }

                findViewById<ImageView>(R.id.iv_result_blue_avatar_2).glideLoad(
                    resultListBlue?.get(1)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<TextView>(R.id.tv_result_blue_nick_2).text = resultListBlue?.get(1)?.nickname
                findViewById<TextView>(R.id.tv_result_blue_score_2).text =
                    NumberUtils.getOneStepStr((resultListBlue?.get(1)?.score ?: 0).toDouble())

                findViewById<ImageView>(R.id.iv_result_blue_avatar_2).setOnClickListener {
                    EventBus.getDefault().post(ClickUserEvent(resultListBlue?.get(1)?.mid ?: 0, "pk_result"))
                }
            }
            else -> {
                // Three or more entries: blue rows 1 to 3 are filled from indices 0 to 2, and any
                // further entries are ignored.
                findViewById<ImageView>(R.id.iv_result_blue_avatar_1).glideLoad(
                    resultListBlue?.get(0)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<TextView>(R.id.tv_result_blue_nick_1).text = resultListBlue?.get(0)?.nickname
                findViewById<TextView>(R.id.tv_result_blue_score_1).text =
                    NumberUtils.getOneStepStr((resultListBlue?.get(0)?.score ?: 0).toDouble())

                findViewById<ImageView>(R.id.iv_result_blue_avatar_1).setOnClickListener {
                    EventBus.getDefault().post(ClickUserEvent(resultListBlue?.get(0)?.mid ?: 0, "pk_result"))
                }

                findViewById<ImageView>(R.id.iv_result_blue_avatar_2).glideLoad(
                    resultListBlue?.get(1)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<TextView>(R.id.tv_result_blue_nick_2).text = resultListBlue?.get(1)?.nickname
                findViewById<TextView>(R.id.tv_result_blue_score_2).text =
                    NumberUtils.getOneStepStr((resultListBlue?.get(1)?.score ?: 0).toDouble())

                findViewById<ImageView>(R.id.iv_result_blue_avatar_2).setOnClickListener {
                    EventBus.getDefault().post(ClickUserEvent(resultListBlue?.get(1)?.mid ?: 0, "pk_result"))
                }

                findViewById<ImageView>(R.id.iv_result_blue_avatar_3).glideLoad(
                    resultListBlue?.get(2)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<TextView>(R.id.tv_result_blue_nick_3).text = resultListBlue?.get(2)?.nickname
                findViewById<TextView>(R.id.tv_result_blue_score_3).text =
                    NumberUtils.getOneStepStr((resultListBlue?.get(2)?.score ?: 0).toDouble())

                findViewById<ImageView>(R.id.iv_result_blue_avatar_3).setOnClickListener {
                    EventBus.getDefault().post(ClickUserEvent(resultListBlue?.get(2)?.mid ?: 0, "pk_result"))
                }
            }
        }

        // Only the confirm button is routed to this sheet's onClick; avatar taps use their own
        // lambdas.
        findViewById<TextView>(R.id.tv_pk_result_confirm).setOnClickListener(this)

        // In RTL layouts the red and blue covers swap sides
        if (HiyaBase.isRtl_2()) {
            // Only the decorative cover images swap. Badges, totals and rows stay bound to team 1
            // on the red ids and team 2 on the blue ids.
            findViewById<ImageView>(R.id.iv_result_cover_red_1).setImageResource(R.drawable.ic_habi_pk_blue_1)
            findViewById<ImageView>(R.id.iv_result_cover_red_2).setImageResource(R.drawable.ic_habi_pk_blue_2)
            findViewById<ImageView>(R.id.iv_result_cover_red_3).setImageResource(R.drawable.ic_habi_pk_blue_3)

            // The blue-side covers get the red drawables, so each side's artwork follows its
            // on-screen position rather than its view id.
            findViewById<ImageView>(R.id.iv_result_cover_blue_1).setImageResource(R.drawable.ic_habi_pk_red_1)
            findViewById<ImageView>(R.id.iv_result_cover_blue_2).setImageResource(R.drawable.ic_habi_pk_red_2)
            findViewById<ImageView>(R.id.iv_result_cover_blue_3).setImageResource(R.drawable.ic_habi_pk_red_3)
        }
    }

    /**
     * Supplies the layout whose ids the init block looks up; lookups made without ?. assume each
     * id is present in it.
     */
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_habi_pk_result
    }

    /**
     * Shared listener for views registered with setOnClickListener(this), and in the code here
     * that is only the confirm button.
     */
    override fun onClick(v: View?) {
        // The clicked view is compared with the confirm button looked up by id, so a click from
        // any other view does nothing.
        if (v == findViewById<TextView>(R.id.tv_pk_result_confirm)) {
            dismiss()
        }
    }
}
