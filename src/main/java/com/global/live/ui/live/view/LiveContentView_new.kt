package com.global.live.ui.live.view

/**
 * The concrete room content view under the name its extracted listener pieces
 * (LiveContentView_new*.kt) use.
 */
typealias LiveContentView_new = LiveContentView
