/*
 * Each call passes one room event straight to its AdjustEventUtils counterpart, with no state or
 * checks of its own.
 */
package com.global.live.utils.adjust

/**
 * Room events reported to Adjust through AdjustEventUtils.
 */
object AdjustEventTracker {
    fun liveShow() = AdjustEventUtils.liveShow()

    /**
     * Named sendGift here, but it forwards to sendGiftSend.
     */
    fun sendGift() = AdjustEventUtils.sendGiftSend()

    fun liveSuccess() = AdjustEventUtils.liveSuccess()

    fun sendLiveShare() = AdjustEventUtils.sendLiveShare()

    fun joinLiveUser() = AdjustEventUtils.joinLiveUser()

    fun sendFollow() = AdjustEventUtils.sendFollow()

    fun sendLiveChat() = AdjustEventUtils.sendLiveChat()

    fun sendLiveEnter() = AdjustEventUtils.sendLiveEnter()
}
