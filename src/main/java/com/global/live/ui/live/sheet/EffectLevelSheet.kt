/*
 * Lets the user choose between two effect levels, 3 for HD and anything else for SD. The choice is
 * staged in curLevel and shown with checkboxes. Only confirm applies it: it logs the choice, shows
 * a toast, saves it to the common preferences under "key_effect_level" and sets
 * HiyaConstants.EFFECT_LEVEL. Closing the sheet leaves the global level unchanged.
 */
package com.global.live.ui.live.sheet

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.common.HiyaConstants
import com.global.live.room.R
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet

class EffectLevelSheet @SuppressLint("InflateParams") constructor(
    activity: Activity
) :
    BaseBottomSheet(activity), View.OnClickListener {
    /**
     * Starts from the current global level. Any value other than 3 is shown and toasted as SD; a
     * stored 2 or 1 both check the SD box.
     */
    var curLevel = HiyaConstants.EFFECT_LEVEL

    override fun getLayoutResId(): Int {
        return R.layout.sheet_effect_level
    }

    init {
        // Runs before the listeners are attached, so the boxes match the current level when the
        // sheet opens.
        setLevel()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_hd).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_sd).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.iv_close)){
            dismiss()
        } else if (v == findViewById<FrameLayout>(R.id.fl_hd)){
            // 3 = HD
            curLevel = 3
            setLevel()
        } else if (v == findViewById<FrameLayout>(R.id.fl_sd)){
            // 2 = SD
            curLevel = 2
            setLevel()
        } else if (v == findViewById<TextView>(R.id.tv_confirm)){
            // Logs the staged value that will be applied, not the level the sheet opened with.
            liveEvent(
                "click",
                "select_clarity_confirm",
                hashMapOf<String, Any?>(
                    "type" to curLevel
                )
            )
            if (curLevel == 3){
                ToastUtil.showLENGTH_SHORT_CENTER(resources.getString(R.string.Hiya_effect_level_switch,"HD"))
            } else {
                ToastUtil.showLENGTH_SHORT_CENTER(resources.getString(R.string.Hiya_effect_level_switch,"SD"))
            }
            // 存储sp
            AppInstances.getCommonPreference().edit().putInt("key_effect_level", curLevel).apply()
            // The in-memory global is set right after the preference write, so both hold the
            // confirmed level.
            HiyaConstants.EFFECT_LEVEL = curLevel
            dismiss()
        }
    }

    private fun setLevel() {
        if (curLevel == 3){
            findViewById<ImageView>(R.id.iv_select_hd).setImageResource(R.drawable.ic_box_checked)
            findViewById<ImageView>(R.id.iv_select_sd).setImageResource(R.drawable.ic_box_unchecked)
        } else {
            findViewById<ImageView>(R.id.iv_select_hd).setImageResource(R.drawable.ic_box_unchecked)
            findViewById<ImageView>(R.id.iv_select_sd).setImageResource(R.drawable.ic_box_checked)
        }
    }
}
