/*
 * Caches pixel sizes and color ints for UI code so that each conversion or resource lookup runs at
 * most once. Nearly every value is a Kotlin lazy delegate: the first read calls UIUtils.dpToPx for
 * an Int or UIUtils.dpToPxF for a Float, resolves a color resource through the application
 * context, or parses a hex string with ColorUtils. Later reads return that stored result. Lazy
 * delegates are synchronized by default, so concurrent first reads still compute each value once.
 */
package com.global.base.utils

import androidx.core.content.ContextCompat
import com.global.base.R
import com.solvevio.common.base.BaseApplication

object UIPxUtils {

    /**
     * Float variants keep the unrounded result for drawing code that works in fractional pixels,
     * while the Int variants come from dpToPx instead.
     */
    val dp05f: Float by lazy { UIUtils.dpToPxF(0.5f) }
    val dp1: Int by lazy { UIUtils.dpToPx(1f) }
    val dp1f: Float by lazy { UIUtils.dpToPxF(1f) }
    val dp2: Int by lazy { UIUtils.dpToPx(2f) }
    val dp2f: Float by lazy { UIUtils.dpToPxF(2f) }
    val dp3: Int by lazy { UIUtils.dpToPx(3f) }
    val dp4: Int by lazy { UIUtils.dpToPx(4f) }
    val dp5: Int by lazy { UIUtils.dpToPx(5f) }
    val dp6: Int by lazy { UIUtils.dpToPx(6f) }
    val dp7: Int by lazy { UIUtils.dpToPx(7f) }
    val dp8: Int by lazy { UIUtils.dpToPx(8f) }
    val dp9f: Float by lazy { UIUtils.dpToPxF(9f) }
    val dp9: Int by lazy { UIUtils.dpToPx(9f) }
    val dp10: Int by lazy { UIUtils.dpToPx(10f) }
    val dp10f: Float by lazy { UIUtils.dpToPxF(10f) }
    val dp11: Int by lazy { UIUtils.dpToPx(11f) }
    val dp12: Int by lazy { UIUtils.dpToPx(12f) }
    val dp14: Int by lazy { UIUtils.dpToPx(14f) }
    val dp14f: Float by lazy { UIUtils.dpToPxF(14f) }
    val dp15: Int by lazy { UIUtils.dpToPx(15f) }
    val dp16: Int by lazy { UIUtils.dpToPx(16f) }
    val dp16f: Float by lazy { UIUtils.dpToPxF(16f) }
    val dp18: Int by lazy { UIUtils.dpToPx(18f) }
    val dp18F: Float by lazy { UIUtils.dpToPxF(18f) }
    val dp20: Int by lazy { UIUtils.dpToPx(20f) }
    val dp22: Int by lazy { UIUtils.dpToPx(22f) }
    val dp23: Int by lazy { UIUtils.dpToPx(23f) }
    val dp24f: Float by lazy { UIUtils.dpToPxF(24f) }
    val dp28: Int by lazy { UIUtils.dpToPx(28f) }
    val dp29: Int by lazy { UIUtils.dpToPx(29f) }
    val dp30: Int by lazy { UIUtils.dpToPx(30f) }
    val dp32: Int by lazy { UIUtils.dpToPx(32f) }
    val dp36: Int by lazy { UIUtils.dpToPx(36f) }
    val dp40: Int by lazy { UIUtils.dpToPx(40f) }
    val dp42: Int by lazy { UIUtils.dpToPx(42f) }
    val dp44: Int by lazy { UIUtils.dpToPx(44f) }
    val dp48: Int by lazy { UIUtils.dpToPx(48f) }
    val dp48f: Float by lazy { UIUtils.dpToPxF(48f) }
    val dp52: Int by lazy { UIUtils.dpToPx(52f) }
    val dp54: Int by lazy { UIUtils.dpToPx(54f) }
    val dp56: Int by lazy { UIUtils.dpToPx(56f) }
    val dp61: Int by lazy { UIUtils.dpToPx(61f) }
    val dp66: Int by lazy { UIUtils.dpToPx(66f) }
    val dp76: Int by lazy { UIUtils.dpToPx(76f) }
    val dp78: Int by lazy { UIUtils.dpToPx(78f) }
    val dp80: Int by lazy { UIUtils.dpToPx(80f) }
    val dp92: Int by lazy { UIUtils.dpToPx(92f) }
    val dp100: Int by lazy { UIUtils.dpToPx(100f) }
    val dp102: Int by lazy { UIUtils.dpToPx(102f) }
    val dp113: Int by lazy { UIUtils.dpToPx(113f) }
    val dp120: Int by lazy { UIUtils.dpToPx(120f) }
    val dp132: Int by lazy { UIUtils.dpToPx(132f) }
    val dp300: Int by lazy { UIUtils.dpToPx(300f) }
    /**
     * Unlike the vals above, this is a plain mutable var that is set when the object is
     * initialized. Touching UIPxUtils for the first time therefore forces dp44's lazy conversion
     * at once, and callers may overwrite the height later.
     */
    var navBarHeight : Int = dp44

    /**
     * The application context must be available on the first read, and the resolved int is never
     * looked up again afterwards.
     */
    val live_black_5 by lazy {
        ContextCompat.getColor(
            BaseApplication.getAppContext(), R.color.live_black_5
        )
    }

    val live_black_40 by lazy {
        ContextCompat.getColor(
            BaseApplication.getAppContext(), R.color.live_black_40
        )
    }

    val live_black_30 by lazy {
        ContextCompat.getColor(
            BaseApplication.getAppContext(), R.color.live_black_30
        )
    }

    val CC_12 by lazy {
        ContextCompat.getColor(BaseApplication.getAppContext(), R.color.CC_12)
    }

    val color41D95B by lazy { ColorUtils.parseColor("#41D95B") }
    /**
     * Each array holds two colors, and every caller receives the same instance, so a write into it
     * is seen by all readers.
     */
    val boyColors by lazy { intArrayOf(ColorUtils.parseColor("#55C9FF"), ColorUtils.parseColor("#49B0F8")) }
    val girlColors by lazy { intArrayOf(ColorUtils.parseColor("#FF81BF"), ColorUtils.parseColor("#F66EFF")) }
    /**
     * This is the third pair, built like boyColors and girlColors.
     */
    val noColors by lazy { intArrayOf(ColorUtils.parseColor("#B740FF"), ColorUtils.parseColor("#A64DFF")) }
}
