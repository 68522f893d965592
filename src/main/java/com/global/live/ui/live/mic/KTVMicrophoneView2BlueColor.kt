/*
 * Parses the blue hex once and shares it across all KTVMicrophoneView2 instances.
 */
package com.global.live.ui.live.mic

import com.global.base.utils.ColorUtils

val KTVMicrophoneView2.blueColor: Int by lazy {
    ColorUtils.parseColor("#2C81E5")
}
