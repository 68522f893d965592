/*
 * Holds process-wide mutable values (timings, total memory, an error flag and camera size and
 * bitrate settings) plus two bitmap helpers. updateStartRoomTime keeps a smoothed room-start time.
 * isLow combines that value with the error flag and totalMem into one yes/no check.
 */
package com.global.live.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object HiyaUtils {
    var startTime = 0L

    var startRoomTime = 0

    var totalMem = 0L

    var isError = false

    /**
     * A var named isError already gets a JVM setter called setError, so this function needs a
     * different JVM name.
     */
    @JvmName("setErrorFlag")
    fun setError(value: Boolean) {
        isError = value
    }

    var start_dur = 0L

    var AGORA_CAMERA_WIDTH = 480

    var AGORA_CAMERA_HEIGHT = 840

    var AGORA_BITRATE = 1000

    /**
     * Writes the bitmap as PNG, which ignores the quality value of 100. An IOException is printed
     * and swallowed, so the caller gets no failure signal.
     */
    fun saveBitmap(bitmap: Bitmap, file: File) {
        try {
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                out.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 通过矩阵变化方式旋转图片
     */
    fun rotateBitmap(bitmap: Bitmap, rotate: Float): Bitmap {
        var bitmap = bitmap
        val m = Matrix()
        m.postRotate(rotate)
        // createBitmap returns a new rotated bitmap with filtering on.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
        return bitmap
    }

    /**
     * The first call stores 2/5 of the time, so 500 gives 200. Later calls average the new time
     * with the stored value: 200 and 100 give 150.
     */
    fun updateStartRoomTime(time: Int) {
        if (startRoomTime == 0) {
            startRoomTime = (time * 2) / 5
        } else {
            // A stored value more than three times the new time keeps the stored value. For
            // example, 400 against 100 is ignored.
            if (startRoomTime > 3 * time) {
                // 大于3倍时忽略
                return
            }
            startRoomTime = (time + startRoomTime) / 2
        }
    }

    /**
     * Returns true if the error flag is set, the smoothed time is over 300, or totalMem is under
     * 3,500,000,000. Because totalMem starts at 0, this returns true until totalMem is set.
     */
    fun isLow(): Boolean = isError || (startRoomTime > 300 || totalMem < 3500000000L)
}
