package com.global.live.ui.badge

import com.global.base.HiyaBase
import com.global.live.push.event.MessageCrumbEvent
import org.greenrobot.eventbus.EventBus

/**
 * reportCount starts at 0 and changes only through setReportCount and clearReportCount.
 */
object BadgeManager {
    private var chatCount = 0
    private var workChatCount = 0
    private var reportCount = 0
    init {
        checkCount()
    }
    fun reload() {
        checkCount()
        // Counts are refreshed before posting, so subscribers calling the getters read the new
        // values.
        EventBus.getDefault().post(MessageCrumbEvent())
    }

    private fun checkCount() {
        chatCount = _getChatCount()
        workChatCount = _getWorkChatCount()
    }

    fun getChatCount(): Int {
        return chatCount + reportCount
    }

    fun getJobCount(): Int {
        return workChatCount
    }


    fun getAllChatCount(): Int {
        return chatCount + reportCount+workChatCount
    }

    @get:JvmName("allChatCountValue")
    val allChatCount: Int
        get() = getAllChatCount()

    fun setReportCount(count: Int) {
        reportCount = count
    }

    fun clearReportCount() {
        reportCount = 0
    }

    private fun _getChatCount(): Int {
        // Returns 0 when the HiyaBase hook is not set.
        return HiyaBase._getChatCount?.invoke() ?:0
    }

    private fun _getWorkChatCount(): Int {
        return HiyaBase._getWorkChatCount?.invoke() ?:0
    }

}
