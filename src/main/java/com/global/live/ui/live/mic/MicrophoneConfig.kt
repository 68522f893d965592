/*
 * Holds sizes and colors for microphone seat views. Mutable pixel offsets start at zero and must
 * be set by callers, while dp sizes and colors are computed once per instance. Lazy values resolve
 * on first read through UIUtils or the application context, so each is converted at most once.
 * Only broadColors is resolved eagerly, when the instance is built.
 */
package com.global.live.ui.live.mic

import androidx.core.content.ContextCompat
import com.global.base.utils.ColorUtils
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.solvevio.common.base.BaseApplication

class MicrophoneConfig {
    /**
     * Every offset and width field below starts at 0, so a view laid out before these are assigned
     * gets zero values.
     */
    var micOffTop = 0
    var micOffStart = 0
    var switchMicTop = 0
    var switchMicWidth = 0
    var microphoneWidth = 0
    var scoreboardTop = 0
    /**
     * This is a separate field from scoreboardTop, so each must be set on its own.
     */
    var scoreBoardTop = 0
    var width = 0
    var nameContainerTop = 0
    var nickTop = 0
    var emptyWidth = 0
    var emptyTop = 0
    var micOffWidth = 0
    var avatarTop = 0
    var avatarWidth = 0
    var emojiViewWidth = 0
    var emojiViewTop = 0
    var avatarCoverTop = 0
    var avatarCoverWidth = 0

    var videoTop = 0
    var lottieMicSongHeight = 0
    var liveMicSong = 0
    var ktvPositionTop = 0
    var micHostTop = 0

    /**
     * Kotlin lazy uses synchronized initialization by default, so concurrent first reads still
     * compute each value once. dp1f keeps the Float result, while the other sizes are Int.
     */
    val dp1f: Float by lazy { UIUtils.dpToPxF(1f) }
    val dp2: Int by lazy { UIUtils.dpToPx(2f) }
    val dp3: Int by lazy { UIUtils.dpToPx(3f) }
    val dp6: Int by lazy { UIUtils.dpToPx(6f) }
    val dp8: Int by lazy { UIUtils.dpToPx(8f) }
    val dp9: Int by lazy { UIUtils.dpToPx(9f) }
    val dp69: Int by lazy { UIUtils.dpToPx(69f) }
    val dp62: Int by lazy { UIUtils.dpToPx(62f) }
    val dp4: Int by lazy { UIUtils.dpToPx(4f) }
    val dp10: Int by lazy { UIUtils.dpToPx(10f) }
    val dp11: Int by lazy { UIUtils.dpToPx(11f) }
    val dp12: Int by lazy { UIUtils.dpToPx(12f) }
    val dp13: Int by lazy { UIUtils.dpToPx(13f) }
    val dp14: Int by lazy { UIUtils.dpToPx(14f) }
    val dp15: Int by lazy { UIUtils.dpToPx(15f) }
    val dp16: Int by lazy { UIUtils.dpToPx(16f) }
    val dp18: Int by lazy { UIUtils.dpToPx(18f) }
    val dp20: Int by lazy { UIUtils.dpToPx(20f) }
    val dp22: Int by lazy { UIUtils.dpToPx(22f) }
    val dp29: Int by lazy { UIUtils.dpToPx(29f) }
    val dp32: Int by lazy { UIUtils.dpToPx(32f) }
    val dp46: Int by lazy { UIUtils.dpToPx(46f) }
    val dp57: Int by lazy { UIUtils.dpToPx(57f) }
    val dp55: Int by lazy { UIUtils.dpToPx(55f) }
    val dp108: Int by lazy { UIUtils.dpToPx(108f) }
    val dp17: Int by lazy { UIUtils.dpToPx(17f) }

    val live_black_20: Int by lazy { ContextCompat.getColor(BaseApplication.getAppContext(), R.color.live_black_20) }
    val CM: Int by lazy { ContextCompat.getColor(BaseApplication.getAppContext(), R.color.CM) }
    /**
     * Reads the CC_77 color resource, not one matching the property name.
     */
    val CC_4: Int by lazy { ContextCompat.getColor(BaseApplication.getAppContext(), R.color.CC_77) }


    /**
     * Not lazy: both colors are read in the constructor, so BaseApplication's context must already
     * be available when an instance is created. Index 0 holds the start color and index 1 the end
     * color.
     */
    val broadColors = intArrayOf(
        ContextCompat.getColor(BaseApplication.getAppContext(), R.color.live_micro_tv_start),
        ContextCompat.getColor(BaseApplication.getAppContext(), R.color.live_micro_tv_end)
    )

    val live_black_30: Int by lazy { ContextCompat.getColor(BaseApplication.getAppContext(), R.color.live_black_30) }

    val live_white_30: Int by lazy { ContextCompat.getColor(BaseApplication.getAppContext(), R.color.live_white_30) }
    val live_white_60: Int by lazy { ContextCompat.getColor(BaseApplication.getAppContext(), R.color.live_white_60) }
    /**
     * Parsed from hex literals rather than resources, so resource qualifiers never change these
     * three colors.
     */
    val F23DBF: Int by lazy { ColorUtils.parseColor("#F23DBF") }
    val F26184: Int by lazy { ColorUtils.parseColor("#F26184") }
    val FF2555: Int by lazy { ColorUtils.parseColor("#FF2555") }
}
