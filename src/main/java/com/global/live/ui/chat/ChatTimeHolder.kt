/*
 * Turns a chat item's time in seconds into a timeline label. Earlier years get the full date,
 * today gets only hours and minutes, and other days get month, day and time, using the device's
 * default time zone and locale.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.live.app.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ChatTimeHolder : ChatViewHolder {

    val content: TextView = view.findViewById(R.id.content)

    constructor(view: View): super(view)

    constructor(parent: ViewGroup, layout: Int): super(parent, layout)

    private val YEAR_FORMATTER = SimpleDateFormat("yyyy/MM/dd HH:mm")

    private val DAY_FORMATTER = SimpleDateFormat("MM/dd HH:mm")

    private val HOUR_FORMATTER = SimpleDateFormat("HH:mm")

    override fun bind(item: Chat?, position: Int) {
        // Chat time is in seconds and is scaled to milliseconds. A null item or time gives 0, the
        // epoch.
        content.text = getChatTimeLineFormat((item?.time ?: 0L) * 1000L)
    }

    /**
     * Example: if today is day 120 of 2024, a 2023 time shows as "2023/05/01 09:30", day 120 as
     * "09:30", and day 119 or 10 as "04/29 09:30".
     */
    fun getChatTimeLineFormat(mills: Long): String {
        //现在多长了
        val now = System.currentTimeMillis()

        //获取今年,今天的日子
        val nowCalendar = Calendar.getInstance()
        nowCalendar.timeInMillis = now
        val nowYear = nowCalendar[Calendar.YEAR]
        val nowDays = nowCalendar[Calendar.DAY_OF_YEAR]
        val date = Date()
        date.time = mills

        //解析时间
        val nc = Calendar.getInstance()
        nc.timeInMillis = mills
        val year = nc[Calendar.YEAR]
        val day = nc[Calendar.DAY_OF_YEAR]
        // Times in a later year than now skip this branch and are compared by day of year alone.
        return if (year < nowYear) {
            YEAR_FORMATTER.format(date)
        } else if (day == nowDays) {
            HOUR_FORMATTER.format(date)
        } else if (day == nowDays - 1) {
            DAY_FORMATTER.format(date)
        } else {
            DAY_FORMATTER.format(date)
        }
    }

}
