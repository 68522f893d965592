/*
 * A bottom sheet collects the settings for a family vault payout and sends them with
 * FamilyApi().cofferSend. The user picks a level from 2 to 5 and one of two modes. Random mode
 * takes one gold amount and one quantity. Contribution mode builds one input row per entry of
 * input_level_list, and each row asks for a user count and a coin amount. The row watchers and the
 * action button both call checkTotal, which sums the rows and refreshes the total and warning
 * labels. curLevel and curMode hold the choices between clicks and decide what the action button
 * checks and sends.
 */
package com.global.live.ui.family

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.json.family.FamilyCofferJson
import com.global.base.json.live.StatusJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends nothing unless tv_action is selected, and init selects it only while surplus_count is
 * above zero.
 */
class FamilyCofferCreateSheet(
    activity: Activity,
    val familyCofferJson: FamilyCofferJson?
) : BaseBottomSheet(activity), View.OnClickListener {

    /**
     * The level picked in the level popup, from 2 to 5. It starts at 2 to match the "Lv2" label
     * and highlight set in init, and is sent as the level argument of cofferSend.
     */
    var curLevel = 2
    /**
     * 0 is random issue and 1 is contribution-level distribution. It decides which inputs the
     * action button checks and which arguments it sends.
     */
    var curMode = 0

    init {
        findViewById<TextView>(R.id.tv_remain).text = " ${familyCofferJson?.surplus_count}"
        findViewById<EditText>(R.id.et_gold).hint = "0/${familyCofferJson?.max_coins}"
        // The quantity hint falls back to 0 when family or cur_cnt is absent. The per-row hints in
        // setData have no such fallback.
        findViewById<EditText>(R.id.et_quantity).hint = "0/${familyCofferJson?.family?.cur_cnt?:0}"
        findViewById<LinearLayout>(R.id.ll_level).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_level).text = "Lv2"
        // These are the starting highlights, Lv2 and random, matching the defaults of curLevel and
        // curMode.
        findViewById<TextView>(R.id.tv_lv_2).setBackgroundResource(R.drawable.bg_cg5_radius6_top)
        findViewById<TextView>(R.id.tv_lv_2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_lv_3).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_lv_4).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_lv_5).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_action).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_mode_pop).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_mode).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_random).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_contribution).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_random).setBackgroundResource(R.drawable.bg_cg5_radius6_top)
        // isSelected works as the send switch here: a null or zero surplus_count leaves the button
        // unselected, so onClick ignores it.
        findViewById<FilletTextView>(R.id.tv_action).isSelected = (familyCofferJson?.surplus_count?:0L) > 0
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_family_gold_input
    }

    /**
     * Finds the clicked view by comparing v with each view looked up by id. Every level branch
     * first clears all four backgrounds and then highlights its own. Lv2 and Lv5 use rounded top
     * and bottom drawables, and Lv3 and Lv4 use a flat colour.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<LinearLayout>(R.id.ll_level)) {
            // The level popup toggles between VISIBLE and INVISIBLE. A popup in any state other
            // than INVISIBLE, GONE included, becomes INVISIBLE.
            if (findViewById<FrameLayout>(R.id.ll_level_pop).visibility == View.INVISIBLE) {
                findViewById<FrameLayout>(R.id.ll_level_pop).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayout>(R.id.ll_level_pop).visibility = View.INVISIBLE
            }

        } else if (v == findViewById<TextView>(R.id.tv_lv_2)) {
            // Each level choice updates the label and curLevel together, then closes the popup.
            resetColor()
            findViewById<TextView>(R.id.tv_lv_2).setBackgroundResource(R.drawable.bg_cg5_radius6_top)
            findViewById<TextView>(R.id.tv_level).text = "Lv2"
            curLevel = 2
            findViewById<FrameLayout>(R.id.ll_level_pop).visibility = View.INVISIBLE
        } else if (v == findViewById<TextView>(R.id.tv_lv_3)) {
            resetColor()
            findViewById<TextView>(R.id.tv_lv_3).setBackgroundColor(resources.getColor(R.color.CG_5))
            findViewById<TextView>(R.id.tv_level).text = "Lv3"
            curLevel = 3
            findViewById<FrameLayout>(R.id.ll_level_pop).visibility = View.INVISIBLE
        } else if (v == findViewById<TextView>(R.id.tv_lv_4)) {
            resetColor()
            findViewById<TextView>(R.id.tv_lv_4).setBackgroundColor(resources.getColor(R.color.CG_5))
            findViewById<TextView>(R.id.tv_level).text = "Lv4"
            curLevel = 4
            findViewById<FrameLayout>(R.id.ll_level_pop).visibility = View.INVISIBLE
        } else if (v == findViewById<TextView>(R.id.tv_lv_5)) {
            resetColor()
            findViewById<TextView>(R.id.tv_lv_5).setBackgroundResource(R.drawable.bg_cg5_radius6_bottom)
            findViewById<TextView>(R.id.tv_level).text = "Lv5"
            curLevel = 5
            findViewById<FrameLayout>(R.id.ll_level_pop).visibility = View.INVISIBLE
        } else if (v == findViewById<LinearLayout>(R.id.ll_mode)) {
            // The mode popup toggles between VISIBLE and GONE. Clicking the fl_mode_pop frame
            // itself, handled in the next branch, also closes it.
            if (findViewById<FrameLayout>(R.id.fl_mode_pop).visibility == View.VISIBLE) {
                findViewById<FrameLayout>(R.id.fl_mode_pop).visibility = View.GONE
            } else {
                findViewById<FrameLayout>(R.id.fl_mode_pop).visibility = View.VISIBLE
            }
        } else if (v == findViewById<FrameLayout>(R.id.fl_mode_pop)) {
            findViewById<FrameLayout>(R.id.fl_mode_pop).visibility = View.GONE
        } else if (v == findViewById<TextView>(R.id.tv_random)) {
            resetModeColor()
            findViewById<TextView>(R.id.tv_random).setBackgroundResource(R.drawable.bg_cg5_radius6_top)
            findViewById<TextView>(R.id.tv_mode).text = resources.getString(R.string.Randomly_issued)
            curMode = 0
            findViewById<FrameLayout>(R.id.fl_mode_pop).visibility = View.GONE
            // Random mode shows the two single inputs and hides the per-level rows and both total
            // labels. The rows stay in the container, only hidden.
            findViewById<LinearLayout>(R.id.ll_random).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_distribution).visibility = View.GONE
            findViewById<TextView>(R.id.tv_total).visibility = View.GONE
            findViewById<TextView>(R.id.tv_total_tip).visibility = View.GONE
            // Logs the mode switch with the family id, which is 0 when unknown.
            val map = HashMap<String, Any>()
            map["family_id"] = familyCofferJson?.family?.family_id ?: 0L
            map["type_str"] = "random"
            context.liveEvent("change", "family_vault_mode", map)
        } else if (v == findViewById<TextView>(R.id.tv_contribution)) {
            resetModeColor()
            findViewById<TextView>(R.id.tv_contribution).setBackgroundResource(R.drawable.bg_cg5_radius6_bottom)
            findViewById<TextView>(R.id.tv_mode).text = resources.getString(R.string.Contribution_level)
            curMode = 1
            findViewById<FrameLayout>(R.id.fl_mode_pop).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_random).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_distribution).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_total).visibility = View.VISIBLE
            // The warning starts INVISIBLE, and checkTotal may make it VISIBLE right after if the
            // sum is above max_coins.
            findViewById<TextView>(R.id.tv_total_tip).visibility = View.INVISIBLE
            // setData rebuilds the rows every time contribution mode is chosen, so values typed
            // earlier are dropped. checkTotal then shows a total of 0 for the fresh, empty rows.
            setData()
            checkTotal()
            val map = HashMap<String, Any>()
            map["family_id"] = familyCofferJson?.family?.family_id ?: 0L
            map["type_str"] = "level"
            context.liveEvent("change", "family_vault_mode", map)
        } else if (v == findViewById<FilletTextView>(R.id.tv_action)) {
            if (findViewById<FilletTextView>(R.id.tv_action).isSelected) {
                if (curMode == 0) {
                    // In random mode an empty gold or quantity field stops the send with no
                    // message.
                    if (findViewById<EditText>(R.id.et_gold).text.toString().trim().isEmpty()) {
                        return
                    }
                    if (findViewById<EditText>(R.id.et_quantity).text.toString().trim().isEmpty()) {
                        return
                    }
                } else {
                    // -1 means some row field is empty. With no rows at all, checkTotal returns 0
                    // and the check passes.
                    val total = checkTotal()
                    if (total == -1L) {
                        ToastUtil.showLENGTH_SHORT(R.string.Please_fill_in)
                        return
                    }
                    // Checked only when max_coins is known. Example: max_coins 1000 with rows 3
                    // users × 200 and 2 users × 300 gives 1200, so the toast shows and nothing is
                    // sent.
                    familyCofferJson?.max_coins?.apply {
                        if (total > this) {
                            ToastUtil.showLENGTH_SHORT(resources.getString(R.string.The_total_number_of_gold,this.toString()))
                            return
                        }
                    }
                }

                // Random mode sends the typed gold and quantity with no distribution array.
                // Contribution mode sends 0 for both and the per-row array from getDisArray.
                FamilyApi().cofferSend(
                    familyCofferJson?.family?.family_id,
                    if (curMode == 0)
                        findViewById<EditText>(R.id.et_gold).text.toString().trim()
                            .toLong() else 0L,
                    if (curMode == 0) findViewById<EditText>(R.id.et_quantity).text.toString()
                        .trim().toLong() else 0L,
                    curLevel.toLong(),
                    curMode,
                    if (curMode == 1) getDisArray() else null
                )
                    .mainThread()
                    .subscribe({ json: StatusJson ->
                        if (json.status == 0) {
                            // Status 0 logs success, shows a toast and closes the sheet. Status 1
                            // logs a fault and shows the vault-balance message. Any other status
                            // does nothing, and the sheet stays open.
                            val map = HashMap<String, Any>()
                            map["status"] = "success"
                            context.liveEvent("click", "vault_details", map)
                            ToastUtil.showLENGTH_SHORT(R.string.Success)
                            dismiss()
                        } else if (json.status == 1) {
                            val map = HashMap<String, Any>()
                            map["status"] = "fault"
                            context.liveEvent("click", "vault_details", map)
                            ToastUtil.showLENGTH_SHORT(R.string.The_current_vault_balance)
                        }
                    }, { e: Throwable ->
                        ToastUtil.showLENGTH_SHORT(e)
                    })
            }
        }
    }

    /**
     * Clears the container and inflates one row per entry of input_level_list. Each row's two
     * watchers show the product users × coins for that row and then refresh the overall total. A
     * null list leaves the container empty.
     */
    private fun setData() {
        findViewById<LinearLayout>(R.id.ll_dis_container).removeAllViews()
        val list = familyCofferJson?.input_level_list
        list?.forEach { l ->
            val i = l.toInt()
            val layout = LayoutInflater.from(context).inflate(R.layout.layout_family_gold_input_item,null)
            val level = layout.findViewById<TextView>(R.id.tv_item_level)
            val et_user_cnt = layout.findViewById<EditText>(R.id.et_user_cnt)
            val et_gold_cnt = layout.findViewById<EditText>(R.id.et_gold_cnt)
            val tv_tip = layout.findViewById<TextView>(R.id.tv_tip)

            // getDisArray reads this tag back with an Int cast, so it must stay an Int.
            layout.tag = i
            level.text = "LV$i"
            et_user_cnt.hint = "0/${familyCofferJson?.family?.cur_cnt}"
            et_gold_cnt.hint = "0/${familyCofferJson?.max_coins}"

            // Refreshes the row tip when the user count changes, using whatever is currently in
            // the coin field of the same row.
            et_user_cnt.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Empty text skips the update, so clearing a field leaves the old tip and
                    // total in place until the next non-empty edit.
                    if (!s.toString().trim().isEmpty()) {
                        // Example: 5 users with 200 coins gives 1000, and an empty coin field
                        // counts as 0. toLong on the first factor makes the product a Long, so
                        // 50000 × 50000 does not wrap around.
                        val total = s.toString().trim().toInt().toLong() * (if (et_gold_cnt.text.toString().trim().isEmpty()) 0 else et_gold_cnt.text.toString().trim().toInt())
                        // A single row is compared against the same max_coins limit that
                        // checkTotal uses for the sum.
                        if (familyCofferJson?.max_coins != null && total > familyCofferJson?.max_coins!!) {
                            tv_tip.setTextColor(resources.getColor(R.color.live_red))
                            tv_tip.text = resources.getString(R.string.exceeds_max,"LV$i",total.toString())
                        } else {
                            tv_tip.setTextColor(resources.getColor(R.color.CT_4))
                            tv_tip.text = resources.getString(R.string.gold_coins_item,"LV$i",total.toString())
                        }
                        checkTotal()
                    }

                }

            })

            // Mirrors the user-count watcher, with the coin field as the changed value.
            et_gold_cnt.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    if (!s.toString().trim().isEmpty()) {
                        // The user count is widened to Long before the multiply, as in the other
                        // watcher.
                        val total =
                            (if (et_user_cnt.text.toString().trim().isEmpty()) 0 else et_user_cnt.text.toString().trim().toInt()).toLong() * s.toString()
                                .trim().toInt()
                        // Only a null max_coins counts here as no limit, the same as in the
                        // user-count watcher.
                        val per = familyCofferJson?.max_coins
                        if (per != null && total > per) {
                            tv_tip.setTextColor(resources.getColor(R.color.live_red))
                            tv_tip.text = resources.getString(R.string.exceeds_max, "LV$i",total.toString())
                        } else {
                            tv_tip.setTextColor(resources.getColor(R.color.CT_4))
                            tv_tip.text = resources.getString(R.string.gold_coins_item, "LV$i",total.toString())
                        }
                        checkTotal()

                    }
                }

            })

            // Rows are added in list order, and checkTotal and getDisArray both walk the children
            // in that same order.
            findViewById<LinearLayout>(R.id.ll_dis_container).addView(layout)
        }
    }

    // Sums users * coins over all level rows; returns -1 if any field is still empty
    fun checkTotal(): Long {
        // Empty fields add 0 to the sum but set empty, so the label shows a partial sum while the
        // method returns -1. Example: rows (3, 200) and (2, empty) show 600 but return -1.
        var total = 0L
        var empty = false
        for (i in 0 until findViewById<LinearLayout>(R.id.ll_dis_container).childCount) {
            val child = findViewById<LinearLayout>(R.id.ll_dis_container).getChildAt(i)
            val et_user_cnt = child.findViewById<EditText>(R.id.et_user_cnt)
            val et_gold_cnt = child.findViewById<EditText>(R.id.et_gold_cnt)
            var cnt1 = 0
            var cnt2 = 0
            if (et_user_cnt.text.toString().trim().isEmpty()) {
                empty = true
            } else {
                cnt1 = et_user_cnt.text.toString().trim().toInt()
            }
            if (et_gold_cnt.text.toString().trim().isEmpty()) {
                empty = true
            } else {
                cnt2 = et_gold_cnt.text.toString().trim().toInt()
            }
            total += (cnt1.toLong() * cnt2)
        }
        // The total label is set before the empty check, so it reflects partial input.
        findViewById<TextView>(R.id.tv_total).text = resources.getString(R.string.total_golds, total.toString())
        // The warning appears only when max_coins is known and the sum is above it. In every other
        // case it is kept INVISIBLE, which keeps its space.
        if (familyCofferJson?.max_coins != null) {
            if (total > familyCofferJson?.max_coins!!) {
                findViewById<TextView>(R.id.tv_total_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_total_tip).text =
                    resources.getString(R.string.The_vault_is_not_enough,"${familyCofferJson?.max_coins}")
            } else {
                findViewById<TextView>(R.id.tv_total_tip).visibility = View.INVISIBLE
            }
        } else {
            findViewById<TextView>(R.id.tv_total_tip).visibility = View.INVISIBLE
        }

        // Callers treat -1 as "not filled in". Any filled sum is returned even when it is above
        // max_coins, and onClick checks that limit itself.
        if (empty) {
            return -1
        } else {
            return total
        }

    }

    /**
     * Builds one JSON object per row, in container order, with coins, quantity and level. Empty
     * fields become 0, but onClick calls this only after checkTotal has confirmed that no field is
     * empty.
     */
    private fun getDisArray(): JSONArray {
        val array = JSONArray()
        for (i in 0 until findViewById<LinearLayout>(R.id.ll_dis_container).childCount) {
            val child = findViewById<LinearLayout>(R.id.ll_dis_container).getChildAt(i)
            val et_user_cnt = child.findViewById<EditText>(R.id.et_user_cnt)
            val et_gold_cnt = child.findViewById<EditText>(R.id.et_gold_cnt)
            val userCount = if (et_user_cnt.text.toString().trim().isEmpty()) 0 else et_user_cnt.text.toString().trim().toInt()
            val goldCount = if (et_gold_cnt.text.toString().trim().isEmpty()) 0 else et_gold_cnt.text.toString().trim().toInt()
            val obj = JSONObject().apply {
                put("coins",goldCount)
                put("quantity", userCount)
                // The level comes from the tag setData put on the row, not from the row's label
                // text.
                put("level", child.tag as Int)
            }
            array.put(obj)
        }
        return array
    }

    /**
     * Clears every level option to CB before one is highlighted. Without this, the earlier
     * highlight would stay next to the new one.
     */
    private fun resetColor() {
        findViewById<TextView>(R.id.tv_lv_2).setBackgroundColor(resources.getColor(R.color.CB))
        findViewById<TextView>(R.id.tv_lv_3).setBackgroundColor(resources.getColor(R.color.CB))
        findViewById<TextView>(R.id.tv_lv_4).setBackgroundColor(resources.getColor(R.color.CB))
        findViewById<TextView>(R.id.tv_lv_5).setBackgroundColor(resources.getColor(R.color.CB))
    }

    /**
     * Does the same for the two mode options before the chosen one is highlighted.
     */
    private fun resetModeColor() {
        findViewById<TextView>(R.id.tv_random).setBackgroundColor(resources.getColor(R.color.CB))
        findViewById<TextView>(R.id.tv_contribution).setBackgroundColor(resources.getColor(R.color.CB))
    }


}
