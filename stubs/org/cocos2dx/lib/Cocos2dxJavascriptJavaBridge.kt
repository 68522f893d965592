// Stand-in for the Cocos2d-x Java bridge (org.cocos2dx.lib, part of the game engine source; not on
// any registry). There is no game engine in this build: nothing is drawn and scripts are not run.
package org.cocos2dx.lib

import android.util.Log

object Cocos2dxJavascriptJavaBridge {
    /** Logs the script it was given; there is no JavaScript engine to run it. */
    @JvmStatic
    fun evalString(script: String) {
        Log.w("Cocos2dxJsBridge", "no game engine, script dropped: $script")
    }
}
