package com.global.live.ui.live.game.turntable

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.utils.UIUtils
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet

/**
 * Bottom sheet of the roulette screens. There are no layouts for them, so the panel is a plain
 * vertical list built in code; it is the sheet's dialog view, which the show and dismiss
 * animations move.
 */
abstract class TurntableBaseSheet(activity: Activity) : BaseBottomSheet(activity) {

    protected val panel = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val padding = UIUtils.dpToPx(16f)
        setPadding(padding, padding, padding, padding)
        setBackgroundColor(Color.WHITE)
        // Taps on the panel must not reach the dim layer behind it, which closes the sheet.
        isClickable = true
    }

    init {
        mSheetDialog = panel
        addView(panel, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    protected fun addText(size: Float = 14f): TextView = TextView(context).apply {
        textSize = size
        setTextColor(Color.BLACK)
        gravity = Gravity.CENTER
        panel.addView(this, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    protected fun addButton(textRes: Int, onClick: () -> Unit): TextView = addText(16f).apply {
        setText(textRes)
        val padding = UIUtils.dpToPx(10f)
        setPadding(0, padding, 0, padding)
        setOnClickListener { onClick() }
    }
}
