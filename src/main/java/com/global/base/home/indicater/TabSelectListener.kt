package com.global.base.home.indicater

/**
 * Told when a home tab title becomes selected.
 */
fun interface TabSelectListener {
    fun onSelect()
}
