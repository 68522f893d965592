/*
 * Builds a new array of three tab drawables on each call, with ic_habi_home first.
 */
package com.global.live.ui

import com.global.live.app.R

internal object TabsImgsProvider : (() -> Array<Int>) {

    override fun invoke(): Array<Int> = arrayOf(R.drawable.ic_habi_home, R.drawable.ic_habi_chat, R.drawable.ic_habi_me_boy)
}
