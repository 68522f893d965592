/*
 * Bound service through which another process drives this one. onCreate stores the service as
 * context. onBind builds GameHelper to install the handler, starts config loading and returns a
 * binder. The binder keeps the caller's callback for GameHandler and routes callGame to the
 * handler, returning an empty string when none is set.
 */
package com.global.live.process

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.global.live.IGameAidlInterface
import com.global.live.IGameCallback
import com.global.live.common.LiveConfigHelper
import com.solvevio.common.base.BaseApplication

class GameService : Service() {
    companion object {
        var gameCallback: IGameCallback? = null
        var callGame: CallGame? = null
        var context: Context? = null
        var ext: String? = null
    }

    override fun onCreate() {
        super.onCreate()
        context = this

    }

    override fun onBind(intent: Intent?): IBinder {
        GameHelper()
        ext = intent?.getStringExtra("ext")
        // The extra can arrive as the text "null", which is turned back into a real null.
        if (ext == "null") {
            ext = null
        }
        LiveConfigHelper.startConfig(BaseApplication.getAppContext())
        return GameBinder()
    }

    inner class GameBinder : IGameAidlInterface.Stub() {
        override fun setCallback(callback: IGameCallback?) {
            gameCallback = callback
        }

        override fun callGame(type: Int, data: String): String {
            return callGame?.callGame(type, data) ?: ""
        }
    }

    interface CallGame {
        fun callGame(type: Int, data: String): String
    }
}
