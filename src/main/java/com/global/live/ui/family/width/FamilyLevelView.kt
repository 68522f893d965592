/*
 * Shows a family level badge with the level's icon and number, and hides the whole view with GONE
 * when the info is null or its level is zero or below.
 */
package com.global.live.ui.family.width

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.global.base.json.family.FamilyLevelInfo
import com.global.live.app.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView

class FamilyLevelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_family_level, this)
    }

    fun setData(level_info: FamilyLevelInfo? = null) {
        // A null info and a null level both fall back to 0, so either one takes the hidden branch.
        if ((level_info?.level ?: 0) > 0) {
            visibility = View.VISIBLE
            findViewById<WebImageView>(R.id.wiv_level).setImageURI(level_info?.icon)
            findViewById<FakeBoldTextView>(R.id.tv_level).text = (level_info?.level ?: 0).toString()
        } else {
            visibility = View.GONE
        }
    }
}
