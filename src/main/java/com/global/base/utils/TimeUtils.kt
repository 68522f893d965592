/*
 * Formats millisecond timestamps as date and time text, and second counts as clock-style strings.
 * The date methods pick a pattern by comparing the timestamp's year and day-of-year with the
 * current time. The duration methods split a seconds value into hours, minutes and seconds, and
 * zero-pad each part to two digits. Every call reuses the shared formatter objects held on this
 * object.
 */
package com.global.base.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    /**
     * These formatters use the device's default locale and time zone, while PK_FORMATTER alone is
     * pinned to English and GMT+8. Each one is created once and reused by every call.
     */
    private val YEAR_FORMATTER = SimpleDateFormat("yyyy/MM/dd HH:mm")
    private val YEAR_FORMATTER_NO_HOUR = SimpleDateFormat("yyyy-MM-dd")
    private val DAY_FORMATTER = SimpleDateFormat("MM/dd HH:mm")
    private val DAY_FORMATTER_NO_HOUR = SimpleDateFormat("MM-dd")
    private val HOUR_FORMATTER = SimpleDateFormat("HH:mm")
    private val ACTTIVITY_FORMATTER = SimpleDateFormat("MM-dd HH:mm")

    fun getActivityTimeFormat(mills: Long?): String{
        val date = Date()
        // A null timestamp becomes 0, so it formats as the epoch in the local zone.
        date.time = mills?:0L
        return ACTTIVITY_FORMATTER.format(date)
    }

    /**
     * The fixed GMT+8 zone makes the same instant print the same text on any device.
     */
    private val PK_FORMATTER = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).apply {
        timeZone = TimeZone.getTimeZone("GMT+8")
    }

    fun getPkFormat(mills: Long?): String {
        val date = Date()
        date.time = mills?:0L
        return PK_FORMATTER.format(date)
    }

    /**
     * 获取时间字符串
     */
    fun getTimeFormat(mills: Long): String {

        // One Calendar is reused: it is first read for the current time, then overwritten with
        // mills. The current year and day must therefore be captured before cal.timeInMillis is
        // reassigned.
        val curTime = System.currentTimeMillis()
        val cal = Calendar.getInstance()
        cal.timeInMillis = curTime
        val curYear = cal.get(Calendar.YEAR)
        val curDay = cal.get(Calendar.DAY_OF_YEAR)
        val date = Date()
        date.time = mills

        cal.timeInMillis = mills
        val year = cal.get(Calendar.YEAR)
        val day = cal.get(Calendar.DAY_OF_YEAR)

        // Only the year uses an ordering test; the day checks compare day-of-year alone. For
        // example, a timestamp from last December gives yyyy/MM/dd HH:mm, one from today or the
        // previous day-of-year gives HH:mm, and an earlier day this year gives MM/dd HH:mm.
        if (year < curYear) {
            return YEAR_FORMATTER.format(date)
        } else if(day == curDay){
            return HOUR_FORMATTER.format(date)}
        else if (day == (curDay - 1)) {
            return HOUR_FORMATTER.format(date)
        } else {
            return DAY_FORMATTER.format(date)
        }
    }

    /**
     * Uses the same year test as getTimeFormat but has no day check: earlier years give
     * yyyy-MM-dd, and anything else gives MM-dd.
     */
    fun getTimeFormatWithNoHour(mills: Long): String {

        val curTime = System.currentTimeMillis()
        val cal = Calendar.getInstance()
        cal.timeInMillis = curTime
        val curYear = cal.get(Calendar.YEAR)
        val date = Date()
        date.time = mills

        cal.timeInMillis = mills
        val year = cal.get(Calendar.YEAR)

        if (year < curYear) {
            return YEAR_FORMATTER_NO_HOUR.format(date)
        } else {
            return DAY_FORMATTER_NO_HOUR.format(date)
        }
    }

        /**
         * Turns a count of seconds into [h:]mm:ss, with the hour unpadded and left out under one
         * hour. For example, 3725 gives 1:02:05 and 125 gives 02:05.
         */
        fun getTimeMS(time: Long): String {
            val sb = StringBuilder()
            var at = time
            if (time >= 3600) {
                sb.append(time / 3600).append(":")
                at = time - time / 3600 * 3600
            }
            val a = at / 60
            val b = at % 60
            var ac = if (a < 10) "0$a" else a.toString() + ""
            var bc = if (b < 10) "0$b" else b.toString() + ""
            sb.append("$ac:$bc")
            return sb.toString()
        }

    /**
     * Always returns three parts, with the hour padded to at least two digits: 125 gives 00:02:05
     * and 3725 gives 01:02:05.
     */
    fun getTimeMS1(time: Long): String {
        val sb = StringBuilder()
        var at = time
        if (time >= 3600) {
            if(time/3600 <10){
                sb.append("0")
            }
            sb.append(time / 3600).append(":")
            at = time - time / 3600 * 3600
        }else{
            sb.append("00:")
        }
        val a = at / 60
        val b = at % 60
        val ac = if (a < 10) "0$a" else a.toString() + ""
        val bc = if (b < 10) "0$b" else b.toString() + ""
        sb.append("$ac:$bc")
        return sb.toString()
    }
    /**
     * Minutes are not wrapped into hours, so 3725 seconds gives 62:05.
     */
    fun getTimeMS2(time: Long): String {
        val sb = StringBuilder()
        val a = time / 60
        val b = time % 60
        val ac = if (a < 10) "0$a" else a.toString() + ""
        val bc = if (b < 10) "0$b" else b.toString() + ""
        sb.append("$ac:$bc")
        return sb.toString()
    }

    /**
     * Returns the zero-padded hour part only: 3725 gives 01, and anything under 3600 gives 00.
     */
    fun getTimeHour(time: Long):String{
        val sb = StringBuilder()
        if (time >= 3600) {
            var hour = time/3600
            if(hour <10){
                sb.append("0")
            }
            sb.append(hour)
        }else{
            sb.append("00")
        }
        return sb.toString()
    }


        /**
         * Returns the minute part after whole hours are removed, so 3725 gives 02.
         */
        fun getTimeMin(time: Long):String{
            val sb = StringBuilder()
            var at = time
            if (time >= 3600) {
                at = time - time / 3600 * 3600
            }
            val a = at / 60
            val ac = if (a < 10) "0$a" else a.toString() + ""
            sb.append("$ac")
            return sb.toString()
        }

        /**
         * Removing whole hours first does not change time % 60, so 3725 gives 05.
         */
        fun getTimeSec(time: Long):String{
            var at = time
            if (time >= 3600) {
                at = time - time / 3600 * 3600
            }
            val b = at % 60
            val bc = if (b < 10) "0$b" else b.toString() + ""
            return "$bc"
        }

        /**
         * Pads single-digit values with a leading zero: 7 gives 07, while 42 stays 42.
         */
        fun getTimeS(time: Long):String{
            val sb = java.lang.StringBuilder()
            if(time < 10){
                sb.append("0")
                sb.append(time)
            }else{
                sb.append(time)
            }
            return sb.toString()
        }
}
