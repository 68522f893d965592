// Stand-in for the Cocos2d-x Java bridge (org.cocos2dx.lib, part of the game engine source; not on
// any registry). There is no game engine in this build: nothing is drawn and scripts are not run.
package org.cocos2dx.lib

import android.app.Activity
import android.widget.FrameLayout

/** Would host the game in [container]; the "GL thread" here is the main thread. */
class CocosHelper(private val activity: Activity, container: FrameLayout) {
    fun start() {}

    fun runOnGLThread(action: Runnable) {
        activity.runOnUiThread(action)
    }
}
