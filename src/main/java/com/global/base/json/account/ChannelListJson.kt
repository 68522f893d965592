/*
 * Wraps a nullable ArrayList of ChannelItemJson entries, null by default.
 */
package com.global.base.json.account

import java.util.ArrayList

data class ChannelListJson (
    var list: ArrayList<ChannelItemJson>? = null
)
