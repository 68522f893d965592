/*
 * Holds a Context so PkWealthRankView can lazily build its PkWealthAdapter from it on first
 * access.
 */
package com.global.live.ui.live.view

import android.content.Context

import com.global.live.ui.live.adapter.PkWealthAdapter

internal class PkWealthRankViewAdapter(private val context: Context) : () -> PkWealthAdapter {
    override fun invoke(): PkWealthAdapter {
        return PkWealthAdapter(context)
    }
}
