package com.global.base.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Date formatting and calendar-day comparisons. Times are epoch milliseconds; the time zone is the
 * device's unless a method names another.
 */
object DateUtils {
    private val GMT3: TimeZone = TimeZone.getTimeZone("GMT+3")
    private val GMT8: TimeZone = TimeZone.getTimeZone("GMT+8")
    private val UTC: TimeZone = TimeZone.getTimeZone("UTC")
    private const val DAY_MILLIS = 24L * 60 * 60 * 1000

    @JvmStatic
    fun getDateTime(time: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.ENGLISH).format(time)
    }

    /**
     * Parses date with pattern, e.g. ("1950-1-1", "yyyy-MM-dd"); 0 when it does not parse.
     */
    @JvmStatic
    fun getDateTimeLong(date: String, pattern: String): Long {
        return try {
            SimpleDateFormat(pattern, Locale.ENGLISH).parse(date)?.time ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Short time for lists: "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd".
     */
    @JvmStatic
    fun getTimeFormat(time: Long?): String {
        val t = time ?: 0L
        return when {
            isSameDay(t) -> getDateTime(t, "HH:mm")
            getYear(t) == getYear(System.currentTimeMillis()) -> getDateTime(t, "MM-dd HH:mm")
            else -> getDateTime(t, "yyyy-MM-dd")
        }
    }

    /**
     * Time under posts and comments: "HH:mm" today, "MM-dd" this year, else "yyyy-MM-dd".
     */
    @JvmStatic
    fun getTimeFormatBar(time: Long): String {
        return when {
            isSameDay(time) -> getDateTime(time, "HH:mm")
            getYear(time) == getYear(System.currentTimeMillis()) -> getDateTime(time, "MM-dd")
            else -> getDateTime(time, "yyyy-MM-dd")
        }
    }

    private fun calendar(time: Long, zone: TimeZone = TimeZone.getDefault()): Calendar {
        val calendar = Calendar.getInstance(zone)
        calendar.timeInMillis = time
        return calendar
    }

    @JvmStatic
    fun getYear(time: Long): Int = calendar(time).get(Calendar.YEAR)

    /**
     * Month 0..11, as DatePickerDialog takes it.
     */
    @JvmStatic
    fun getMonth(time: Long): Int = calendar(time).get(Calendar.MONTH)

    @JvmStatic
    fun getDay(time: Long): Int = calendar(time).get(Calendar.DAY_OF_MONTH)

    /**
     * Midnight of the given date; month is 0..11.
     */
    @JvmStatic
    fun getTimeMillsByYearMonthDay(year: Int, month: Int, day: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month, day)
        return calendar.timeInMillis
    }

    /**
     * This moment, years years ago.
     */
    @JvmStatic
    fun getYearsAgo(years: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.YEAR, -years)
        return calendar.timeInMillis
    }

    /**
     * Full years of age today for a birth time; 0 for a birth in the future.
     */
    @JvmStatic
    fun getAgeFromBirthTime(birthTime: Long): Int {
        val birth = calendar(birthTime)
        val now = Calendar.getInstance()
        var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        val nowMonth = now.get(Calendar.MONTH)
        val birthMonth = birth.get(Calendar.MONTH)
        if (nowMonth < birthMonth ||
            (nowMonth == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))
        ) age--
        return age.coerceAtLeast(0)
    }

    /**
     * Number of calendar days from time1 to time2 in zone (negative when time2 is earlier).
     */
    @JvmStatic
    @JvmOverloads
    fun differentDays(time1: Long, time2: Long, zone: TimeZone = TimeZone.getDefault()): Int {
        val day1 = Math.floorDiv(time1 + zone.getOffset(time1), DAY_MILLIS)
        val day2 = Math.floorDiv(time2 + zone.getOffset(time2), DAY_MILLIS)
        return (day2 - day1).toInt()
    }

    @JvmStatic
    fun areSameDay(time1: Long, time2: Long): Boolean = differentDays(time1, time2) == 0

    @JvmStatic
    fun areSameDayGMT3(time1: Long, time2: Long): Boolean = differentDays(time1, time2, GMT3) == 0

    /**
     * Whether time falls on today (device time zone).
     */
    @JvmStatic
    fun isSameDay(time: Long): Boolean = areSameDay(time, System.currentTimeMillis())

    /**
     * Whether time falls on today in UTC.
     */
    @JvmStatic
    fun isSameDayUtf8(time: Long): Boolean = differentDays(time, System.currentTimeMillis(), UTC) == 0

    @JvmStatic
    fun isYesterdayByGMT8(time: Long): Boolean = differentDays(time, System.currentTimeMillis(), GMT8) == 1

    /**
     * Whether time is two or more calendar days before today in GMT+8.
     */
    @JvmStatic
    fun isMoreDayByGMT8(time: Long): Boolean = differentDays(time, System.currentTimeMillis(), GMT8) > 1
}
