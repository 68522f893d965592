/*
 * Holds a download entry's type, path and asset structure, all nullable.
 */
package com.global.live.ui.down

import com.global.base.json.live.AssetsStructJson

data class DownData(
    var type: Int? = null,
    var path: String? = null,
    var assets: AssetsStructJson? = null
)
