/*
 * A bottom sheet lets the user pick one of three PK durations from the live config and start a PK
 * in the current room. The init block wires the click listeners and selects whichever button
 * equals the configured default duration. It labels the buttons in minutes, logs a show event, and
 * applies a gradient to the title after layout. curTime is the shared state: init and the duration
 * clicks write it, and the start click reads it, sends it to pkStartPk and dismisses the sheet on
 * success.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.ColorUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.LiveConfig
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLabelTextView

class PkCreateSheet(activity: Activity) : BaseBottomSheet(activity), View.OnClickListener {
    private val roomApi by lazy { RoomApi() }
    /**
     * Duration in seconds sent with the start request; it stays 60 unless the config list has more
     * than two entries.
     */
    var curTime = 60
    override fun getLayoutResId(): Int {
        return R.layout.sheet_pk_create
    }

    /**
     * Each duration button clears all three highlights first so that only one stays selected, then
     * copies its list entry into curTime; with two or fewer entries only the highlight changes and
     * curTime keeps its previous value.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<TextView>(R.id.tv_one)) {
            clearSelect()
            findViewById<TextView>(R.id.tv_one).isSelected = true
            if ((LiveConfig.getLiveConfig().pk_config?.duration_list?.size ?: 0) > 2) {
                curTime = LiveConfig.getLiveConfig().pk_config?.duration_list?.get(0) ?: 60
            }
        } else if (v == findViewById<TextView>(R.id.tv_two)) {
            clearSelect()
            findViewById<TextView>(R.id.tv_two).isSelected = true
            if ((LiveConfig.getLiveConfig().pk_config?.duration_list?.size ?: 0) > 2) {
                curTime = LiveConfig.getLiveConfig().pk_config?.duration_list?.get(1) ?: 60
            }
        } else if (v == findViewById<TextView>(R.id.tv_three)) {
            clearSelect()
            findViewById<TextView>(R.id.tv_three).isSelected = true
            if ((LiveConfig.getLiveConfig().pk_config?.duration_list?.size ?: 0) > 2) {
                curTime = LiveConfig.getLiveConfig().pk_config?.duration_list?.get(2) ?: 60
            }
        } else if (v == findViewById<FilletLabelTextView>(R.id.tv_start)) {
            // Sends whatever curTime holds at click time; the sheet closes only in the success
            // callback handed to progressSubscribe.
            roomApi.pkStartPk(RoomInstance.getInstance().roomId, curTime.toLong())
                .mainThread().progressSubscribe({
                    dismiss()
                }, mActivity)
        }
    }

    init {
        findViewById<TextView>(R.id.tv_one).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_two).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_three).setOnClickListener(this)
        findViewById<FilletLabelTextView>(R.id.tv_start).setOnClickListener(this)
        // Only entries 0 to 2 are read, so this guard keeps every get() in range; when it fails,
        // the buttons keep their layout text and curTime stays 60.
        if ((LiveConfig.getLiveConfig().pk_config?.duration_list?.size ?: 0) > 2) {
            // Each button is compared with default_duration on its own, so equal entries in the
            // list would select more than one button.
            if (LiveConfig.getLiveConfig().pk_config?.duration_list?.get(0) ==
                LiveConfig.getLiveConfig().pk_config?.default_duration
            ) {
                findViewById<TextView>(R.id.tv_one).isSelected = true
            }
            if (LiveConfig.getLiveConfig().pk_config?.duration_list?.get(1) ==
                LiveConfig.getLiveConfig().pk_config?.default_duration
            ) {
                findViewById<TextView>(R.id.tv_two).isSelected = true
            }
            if (LiveConfig.getLiveConfig().pk_config?.duration_list?.get(2) ==
                LiveConfig.getLiveConfig().pk_config?.default_duration
            ) {
                findViewById<TextView>(R.id.tv_three).isSelected = true
            }
            // curTime follows default_duration even if it matches none of the three buttons, and
            // falls back to 60 only when the default is null.
            curTime = LiveConfig.getLiveConfig().pk_config?.default_duration ?: 60
            // Integer division by 60 turns seconds into whole minutes: 300 shows as "5" followed
            // by the min string, and 90 shows as "1".
            findViewById<TextView>(R.id.tv_one).text =
                ((LiveConfig.getLiveConfig().pk_config?.duration_list?.get(0) ?: 0)
                    / 60).toString() + resources.getString(R.string.min)
            findViewById<TextView>(R.id.tv_two).text =
                ((LiveConfig.getLiveConfig().pk_config?.duration_list?.get(1) ?: 0) / 60).toString() + resources.getString(R.string.min)

            findViewById<TextView>(R.id.tv_three).text =
                ((LiveConfig.getLiveConfig().pk_config?.duration_list?.get(2) ?: 0) / 60).toString() + resources.getString(R.string.min)
        }
        // Logs "live_show" for "pk_board" with the room id each time the sheet is constructed.
        liveEvent(context!!, "live_show", "pk_board", hashMapOf<String, Any?>().apply {
            put("room_id", RoomInstance.getInstance().roomId)
        })

        // The gradient needs the text's measured height, which is zero until layout, so the shader
        // is built in a global layout callback.
        findViewById<FakeBoldTextView>(R.id.tv_pk_time).viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val textView = findViewById<FakeBoldTextView>(R.id.tv_pk_time)
                // Removing the listener first means the shader is created once rather than on
                // every later layout pass.
                textView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Vertical gradient from top to bottom over the text's measured height
                val shader = LinearGradient(
                    0F,
                    0F,
                    0F,
                    textView.measuredHeight.toFloat(),
                    intArrayOf(
                        Color.WHITE,
                        ColorUtils.parseColor("#FFA7E0")
                    ),
                    null,
                    Shader.TileMode.CLAMP
                )
//通过shader设置遮罩
                textView.paint
                    .shader = shader
            }
        })
    }


    private fun clearSelect() {
        findViewById<TextView>(R.id.tv_one).isSelected = false
        findViewById<TextView>(R.id.tv_two).isSelected = false
        findViewById<TextView>(R.id.tv_three).isSelected = false
    }
}
