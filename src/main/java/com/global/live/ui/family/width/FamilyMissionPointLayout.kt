/*
 * Renders one mission stage: its target experience as a number, its reward icon, and its reward
 * duration in whole hours, with a null point showing zeros.
 */
package com.global.live.ui.family.width

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.global.base.json.family.FamilyPointJson
import com.global.live.app.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView

class FamilyMissionPointLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_family_mission_point, this)
    }

    fun setData(point: FamilyPointJson?) {
        findViewById<FakeBoldTextView>(R.id.tv_point_count).text = "${point?.exp ?: 0L}"
        findViewById<WebImageView>(R.id.win_point_icon).setImageURI(point?.reward_icon)

        // Long division by 3600 drops the remainder, so a reward_dur of 5400 shows as "x1 h" and a
        // null duration shows "x0 h".
        findViewById<FakeBoldTextView>(R.id.tv_point_desc).text = "x${(point?.reward_dur ?: 0L) / 3600} h"
    }
}
