package com.global.live.ui.post

/**
 * Implemented by screens with a floating "create post" button that hides while their list is
 * dragged and comes back delayMillis after it settles.
 */
interface SlideHideCallback {
    fun showPublic(delayMillis: Long)
    fun hidePublic()
    fun hidePublicView()
    fun showPublicView()
}
