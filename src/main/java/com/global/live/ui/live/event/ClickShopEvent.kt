/*
 * Event carrying a PrivilegeJson plus an isBag flag defaulting to false.
 */
package com.global.live.ui.live.event

import com.global.base.json.live.PrivilegeJson

class ClickShopEvent(
    var privilegeJson: PrivilegeJson,
    val isBag: Boolean = false
)
