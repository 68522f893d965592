/*
 * Shows a centred dialog for opening a family coffer, tinted with the family level's card colours
 * and showing the family name, coins and minimum level. Tapping open asks RoomApi.cofferRecvRed
 * for the room's reward and fills the hidden back face with the won coins or an empty state. It
 * then flips the card in 3D to that face. isAnim keeps further open taps from sending new requests
 * once the flip has started.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.global.base.ext.mainThread
import com.global.base.json.family.CofferJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.activity.FamilyRedGoldsActivity
import com.global.live.widget.Loading
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLabelLayout
import com.jzp.rotate3d.Rotate3D

/**
 * 家族金库开启弹窗，开启后翻转展示结果
 */
class GoldOpenSheet(
    val activity: Activity,
    val cofferJson: CofferJson?,
) : BaseCenterSheet(activity), View.OnClickListener {

    var isAnim: Boolean = false

    init {
        isCancelable = false
        // The gradient comes from live_card_bg: with two or more entries the second colour goes
        // first and every later slot repeats the first, e.g. [a, b, c] gives [b, a, a].
        val liveCardBg = cofferJson?.family?.level_info?.live_card_bg
        val gradColors = if (liveCardBg?.isNotEmpty() == true) {
            if (liveCardBg.size > 1) {
                IntArray(liveCardBg.size) { index ->
                    if (index == 0) {
                        ColorUtils.parseColor(liveCardBg[1])
                    } else {
                        ColorUtils.parseColor(liveCardBg[0])
                    }
                }
            } else {
                // A single colour is doubled so the gradient still has two stops.
                intArrayOf(
                    ColorUtils.parseColor(liveCardBg[0]),
                    ColorUtils.parseColor(liveCardBg[0])
                )
            }
        } else {
            // Fixed two-colour gradient used when the level has no card colours or the coffer data
            // is missing.
            intArrayOf(ColorUtils.parseColor("#AA8351"), ColorUtils.parseColor("#CAB08F"))
        }
        findViewById<FilletLabelLayout>(R.id.fl_content).filletViewModel.setColors(gradColors)

        findViewById<TextView>(R.id.tv_family_name).text = cofferJson?.family?.name
        findViewById<TextView>(R.id.tv_coin).text = cofferJson?.coins.toString()
        // Label text is the localized prefix plus " Lv" and min_level, e.g. "... Lv3".
        findViewById<TextView>(R.id.tv_level).text =
            resources.getString(R.string.The_lowest_level) + " Lv" + cofferJson?.min_level

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }

        // The open tap is ignored once the flip has begun.
        findViewById<TextView>(R.id.tv_open).setOnClickListener {
            if (!isAnim) openRed()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_ok).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_details).setOnClickListener {
            // A missing room id is passed on as 0.
            FamilyRedGoldsActivity.open(getContext(), cofferJson?.room_id ?: 0L)
        }
    }

    override fun onClick(v: View) {
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_coffer_gold_open
    }

    /**
     * 领取金库红包
     */
    private fun openRed() {
        // The loading indicator is dismissed in both the success and the error callback of the
        // request.
        Loading.showLoading(getContext())
        val mRoomApi = RoomApi()
        mainThread(mRoomApi.cofferRecvRed(cofferJson?.room_id))
            .subscribe({
                Loading.dismiss(getContext())
                // Status 0 is treated as a win; any other status switches the back face to the
                // empty-coffer texts and image.
                if (it.status == 0) {
                    findViewById<TextView>(R.id.tv_success_coins).text = it.coins.toString()
                    val eventMap = HashMap<String, Any?>()
                    eventMap["status"] = "success"
                    eventMap["coins"] = it.coins
                    getContext().liveEvent(
                        "show",
                        "open_vault",
                        eventMap
                    )
                } else {
                    findViewById<TextView>(R.id.tv_success_title).text =
                        resources.getString(R.string.Sorry)
                    findViewById<TextView>(R.id.tv_success_content).text =
                        resources.getString(R.string.You_didnt_get_it)
                    findViewById<ImageView>(R.id.iv_success_bg).setImageResource(R.drawable.ic_family_coffer_empty)
                    // INVISIBLE rather than GONE keeps the coin row's space, so the result face
                    // keeps its layout.
                    findViewById<LinearLayout>(R.id.ll_success_coins).visibility = View.INVISIBLE
                    val eventMap = HashMap<String, Any>()
                    eventMap["status"] = "fault"
                    getContext().liveEvent(
                        "show",
                        "open_vault",
                        eventMap
                    )
                }
                // The flip runs for every reply, win or not; a request error only shows a toast,
                // so the front face stays and open can be tapped again.
                animSuccess()
            }, { t ->
                Loading.dismiss(getContext())
                ToastUtil.showLENGTH_SHORT(t)
            })
    }

    /**
     * Flips the parent layout from the front face fl_open to the result face fl_success, and marks
     * the sheet as animated first.
     */
    private fun animSuccess() {
        this.isAnim = true
        Rotate3D.Builder(activity)
            .setParentView(findViewById<LinearLayout>(R.id.layout_sheet_dialog))
            .setPositiveView(findViewById<CardView>(R.id.fl_open))
            .setNegativeView(findViewById<View>(R.id.fl_success))
            .create()
            .transform()
    }

}
