/*
 * Holds the current game room id and a first-time flag in one lazily created shared instance.
 */
package com.global.live.process

class GameInstance {

    companion object {
        @JvmStatic
        fun getInstance(): GameInstance {
            return instance.value
        }
        private val instance: Lazy<GameInstance> = lazy { GameInstance() }
    }

    var curGameRoomId = 0L
    var isFirst = true
}
