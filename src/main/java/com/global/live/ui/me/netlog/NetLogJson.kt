/*
 * A mutable title and content pair, both nullable and null by default.
 */
package com.global.live.ui.me.netlog

data class NetLogJson(
    var title: String? = null,
    var content: String? = null
)
