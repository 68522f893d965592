/*
 * Looks up a room's theme assets through the RoomInstance singleton. A possibly null roomId is
 * passed straight through, and the result may be null.
 */
package com.global.live.common

import com.global.base.json.live.ThemeAssets
import com.global.live.ui.live.RoomInstance

internal object RoomThemeAssetsProvider : (Long?) -> ThemeAssets? {
    override fun invoke(roomId: Long?): ThemeAssets? {
        return RoomInstance.getInstance().getRoomThemeTypeAssets(roomId)
    }
}
