/*
 * After a failed left-side send, reloads the return-gift list for the holder's current item, if it
 * still has one.
 */
package com.global.live.ui.live.view

internal class LiveBulletViewRoomReturnGiftHolderSendGiftErrorHandler(private val isLeft: Boolean, private val holder: LiveBulletView.RoomReturnGiftHolder) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        if (isLeft && holder.item != null)
            holder.getReturnGiftList(holder.item!!)
    }
}
