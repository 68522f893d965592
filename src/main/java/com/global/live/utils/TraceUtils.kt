package com.global.live.utils

import com.global.live.analytics.liveEvent

/**
 * Timing of joining a room and of going up on mic: steps record start and stop times, and the
 * flurry* calls report the durations once the whole action is done.
 */
object TraceUtils {
    private val joinTimes = LinkedHashMap<String, Long>()
    private val upmicTimes = LinkedHashMap<String, Long>()
    private var joinStopTime = 0L

    @JvmStatic
    fun putFlurryLiveJoinTime(key: String, time: Long) {
        joinTimes[key] = time
    }

    @JvmStatic
    fun putFlurryLiveUpmicTime(key: String, time: Long) {
        upmicTimes[key] = time
    }

    /**
     * Marks the moment the voice channel was joined.
     */
    @JvmStatic
    fun traceliveJoinStop() {
        joinStopTime = System.currentTimeMillis()
    }

    @JvmStatic
    fun flurryLiveJoin() {
        report("live_join", joinTimes)
    }

    @JvmStatic
    fun flurryLiveUpmic() {
        report("live_upmic", upmicTimes)
    }

    /**
     * Sends stopX - startX for every step X with both times (e.g. "RTCEngine" from
     * startRTCEngine/stopRTCEngine), then forgets the times.
     */
    private fun report(otype: String, times: LinkedHashMap<String, Long>) {
        val map = hashMapOf<String, Any>()
        for ((key, start) in times) {
            if (!key.startsWith("start")) continue
            val step = key.removePrefix("start")
            val stop = times["stop$step"] ?: continue
            map[step] = stop - start
        }
        times.clear()
        if (map.isNotEmpty()) {
            liveEvent("trace", otype, map)
        }
    }
}
