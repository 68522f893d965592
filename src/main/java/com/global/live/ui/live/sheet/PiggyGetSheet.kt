/*
 * Shows a non-cancelable centered dialog that either offers today's coin claim with a countdown or
 * shows tomorrow's amount, depending on the PiggyDataJson it was given. The runnable counts
 * curTime down once per second and, once it passes zero, swaps the countdown button for the claim
 * button. Claiming calls save_money_receive, then onGet, then getPiggyData. getPiggyData resets
 * curTime, restarts the single tick chain and rebuilds the visible rows. The timer only starts
 * when showOption runs, so nothing ticks before the sheet is shown.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.global.base.ext.mainThread
import com.global.base.ext.thanZero
import com.global.base.json.live.PiggyDataJson
import com.global.base.utils.TimeUtils
import com.global.base.utils.ToastUtil
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.xl.basic.coreutils.log.XLLog

class PiggyGetSheet(val activity: Activity, var piggyDataJson: PiggyDataJson?, val game_id: Int, onGet: () -> Unit) :
    BaseCenterSheet(activity), View.OnClickListener {

    private val roomApi: RoomApi by lazy { RoomApi() }
    /**
     * Countdown counter that runnable decrements by one per 1000 ms tick. A null payload or null
     * receive_countdown yields 0, so the first tick drops to -1 and the claim button appears at
     * once.
     */
    var curTime: Long = 0L

    override fun getLayoutResId(): Int? {
        return R.layout.dialog_piggy_get
    }

    init {
        setCancelable(false)
        curTime = piggyDataJson?.receive_countdown?.toLong() ?: 0L
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        val view: TextView = findViewById(R.id.tv_text)
        view.text = piggyDataJson?.rule_text
        // The claim branch needs both currday_receive_status == 0 and a coin value passing
        // thanZero. A null payload fails the first test and lands in the tomorrow branch.
        if (piggyDataJson?.currday_receive_status == 0 && piggyDataJson?.currday_receive_coin.thanZero()) {
            findViewById<LinearLayout>(R.id.ll_today).visibility = View.VISIBLE
            val viewToday: TextView = findViewById(R.id.tv_today_cnt)
            viewToday.text = piggyDataJson?.currday_receive_coin.toString()
            findViewById<LinearLayout>(R.id.ll_count_down).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_btn_get).visibility = View.VISIBLE
            val viewGet: TextView = findViewById(R.id.tv_get_cnt)
            viewGet.text = resources.getString(R.string.habi_piggy_claim_guide, piggyDataJson?.currday_receive_coin.toString())
            findViewById<LinearLayout>(R.id.ll_btn_get).setOnClickListener {
                // On success, onGet runs before the refresh. On failure, only a short toast is
                // shown and the layout is left unchanged.
                roomApi.save_money_receive(game_id).mainThread().subscribe({
                    onGet()
                    getPiggyData()
                }, {
                    ToastUtil.showLENGTH_SHORT(it)
                })
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_tomorrow).visibility = View.VISIBLE
            val viewTomorrow: TextView = findViewById(R.id.tv_tomorrow_cnt)
            viewTomorrow.text = piggyDataJson?.tomorrowday_receive_coin.toString()
            findViewById<LinearLayout>(R.id.ll_btn_count_down).visibility = View.VISIBLE
        }
        // Debug log of the raw countdown value the sheet started with.
        XLLog.d("PiggyGetSheet", "---${piggyDataJson?.receive_countdown}")
    }

    private fun getPiggyData() {
        roomApi.get_save_money_data(game_id).mainThread()
            .subscribe({ piggyDataJson ->
                curTime = piggyDataJson?.receive_countdown?.toLong() ?: 0L
                // Cancelling first keeps exactly one tick chain alive. Two chains would each
                // decrement curTime, so the counter would fall twice per second.
                removeCallbacks(runnable)
                postDelayed(runnable, 0)
                // When is_open is not true, the views and this.piggyDataJson stay as before, but
                // curTime has already been reset and the timer restarted.
                if (piggyDataJson?.is_open == true) {
                    this.piggyDataJson = piggyDataJson
                    findViewById<LinearLayout>(R.id.ll_today).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_btn_get).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_count_down).visibility = View.GONE
                    // After a refresh the claim button stays hidden until runnable counts past
                    // zero and reveals it again.
                    findViewById<LinearLayout>(R.id.ll_btn_count_down).visibility = View.VISIBLE
                    if (this.piggyDataJson?.currday_receive_status == 0 && this.piggyDataJson?.currday_receive_coin.thanZero()) {
                        val viewGet: TextView = findViewById(R.id.tv_get_cnt)
                        viewGet.text = resources.getString(
                            R.string.habi_piggy_claim_guide,
                            this.piggyDataJson?.currday_receive_coin.toString()
                        )
                    } else {
                        findViewById<LinearLayout>(R.id.ll_tomorrow).visibility = View.VISIBLE
                        val viewTomorrow: TextView = findViewById(R.id.tv_tomorrow_cnt)
                        viewTomorrow.text = this.piggyDataJson?.tomorrowday_receive_coin.toString()
                    }
                }
            }, {
                ToastUtil.showLENGTH_SHORT(it)
            })
    }

    override fun showOption(rootView: ViewGroup?, isTop: Boolean, isShowNav: Boolean): Boolean {
        // Starts the countdown each time the sheet is shown. The first tick runs immediately, so
        // the first value displayed is already one below curTime.
        postDelayed(runnable, 0)
        return super.showOption(rootView, isTop, isShowNav)
    }

    /**
     * Example: with curTime 3, ticks display 2, 1 and 0 one second apart. The next tick sets it to
     * -1, stops posting, shows ll_btn_get and hides ll_btn_count_down.
     */
    val runnable = object : Runnable {
        override fun run() {
            curTime--
            if (curTime >= 0) {
                findViewById<TextView>(R.id.tv_count_down).text = TimeUtils.getTimeMS1(curTime)
                findViewById<TextView>(R.id.tv_count_down_btn).text = TimeUtils.getTimeMS1(curTime)
                postDelayed(this , 1000)
            } else {
                // Also drops any other pending post of this runnable, so a finished countdown
                // leaves nothing queued.
                removeCallbacks(this)
                findViewById<LinearLayout>(R.id.ll_btn_get).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_btn_count_down).visibility = View.GONE
            }
        }

    }

    /**
     * Left empty; every click in this sheet is handled by lambdas set in init.
     */
    override fun onClick(v: View) {
    }
}
