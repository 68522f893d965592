package com.global.live.event

/**
 * The home refresh button is to be shown or hidden.
 */
class ChangeHomeRefreshEvent(val isShowRefresh: Boolean)
