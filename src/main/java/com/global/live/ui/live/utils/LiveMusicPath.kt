package com.global.live.ui.live.utils

import com.solvevio.common.base.BaseApplication
import java.io.File

/**
 * The file holding the user's room music list as a JSON array.
 */
val liveMusicPath: String
    get() = File(BaseApplication.getAppContext().filesDir, "live_music_list.json").absolutePath
