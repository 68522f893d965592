package com.global.live.push.event

/**
 * Result of a report, pushed through the group channel.
 */
data class ReportReultEvent(var count: Int = 0)
