package com.global.live.widget

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Panel that hosts an in-room game. The game side is driven through callHandler; initSuccess is
 * called once the game has loaded.
 */
abstract class BaseWebGameSheet(activity: Activity) : FrameLayout(activity) {

    /**
     * Sends the action name with its JSON data to the game.
     */
    abstract fun callHandler(name: String, data: String?)

    abstract fun initSuccess()

    /**
     * Called when the room screen comes back to the front.
     */
    open fun onResume() {
    }

    /**
     * Puts the panel on screen.
     */
    open fun showOption() {
    }

    /**
     * Takes the panel off screen.
     */
    open fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
    }
}
