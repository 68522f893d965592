/*
 * Wraps an optional list of game tag items, which stays null until assigned.
 */
package com.global.base.json.live

import java.util.ArrayList

data class GameTagDataJson(
    var list: ArrayList<GameTagItemJson>? = null
)
