/*
 * start launches a thread running record. That thread writes a 44-byte placeholder, appends PCM
 * while the volatile recording flag is true, then writes the real WAV header over the placeholder.
 * started turns true only once the microphone is actually recording. stop clears recording and
 * joins the thread, so the file is closed when stop returns. Volume and error callbacks are posted
 * to the main handler, and release drops pending ones and the callbacks.
 */
package com.global.live.ui.chat.recorder

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import com.solvevio.media.recoder.audio.AudioConfig
import java.io.File
import java.io.RandomAccessFile
import kotlin.math.abs

/**
 * Records the microphone into a WAV file (PCM in the format of config) on its own thread. Each
 * read buffer's peak amplitude goes to onVolumeObtain; errors go to the error callback. Both are
 * called on the main thread.
 */
class VoiceRecorder(private val config: AudioConfig) {

    fun interface ErrorCallback {
        fun onError(e: Throwable)
    }

    /**
     * Gives the time the recording is to be aligned to (e.g. the position of a playing track),
     * read once when recording starts.
     */
    fun interface StartTimeProvider {
        fun getStartTime(): Long
    }

    interface OnVolumeObtain {
        fun getVolumeStartTime(time: Long)
        fun onVolumeObtain(volume: Int)
    }

    /**
     * Set it before start to receive the start time as well as the volume.
     */
    var onVolumeObtain: OnVolumeObtain? = null
    private var errorCallback: ErrorCallback? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var recording = false
    @Volatile
    private var started = false
    private var thread: Thread? = null

    fun setErrorCallback(callback: ErrorCallback?) {
        errorCallback = callback
    }

    /**
     * False from the moment start is called until the thread has begun recording.
     */
    fun hasStarted(): Boolean = started

    /**
     * Starts recording into path; every sample is multiplied by gain.
     */
    fun start(path: String, gain: Float, startTimeProvider: StartTimeProvider) {
        // Any earlier recording is ended and its thread joined before the new one starts.
        stop(0)
        started = false
        // Read on the calling thread and handed over before the recording thread exists.
        val startTime = startTimeProvider.getStartTime()
        onVolumeObtain?.getVolumeStartTime(startTime)
        recording = true
        thread = Thread({ record(path, gain) }, "VoiceRecorder").also { it.start() }
    }

    /**
     * Ends the recording after delayMs milliseconds (0: at once) and waits until the file is
     * complete.
     */
    fun stop(delayMs: Long) {
        val t = thread ?: return
        if (delayMs > 0) {
            try {
                // The sleep and the join both run on the calling thread.
                Thread.sleep(delayMs)
            } catch (ignored: InterruptedException) {
            }
        }
        // The loop ends after the read in progress returns.
        recording = false
        try {
            t.join()
        } catch (ignored: InterruptedException) {
        }
        thread = null
    }

    fun release() {
        stop(0)
        onVolumeObtain = null
        errorCallback = null
        mainHandler.removeCallbacksAndMessages(null)
    }

    @SuppressLint("MissingPermission")
    private fun record(path: String, gain: Float) {
        // 2 channels means stereo and any other count mono. 1 byte per sample means 8-bit and
        // anything else 16-bit.
        val channelMask = if (config.channels == 2) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
        val encoding = if (config.bytesPerSample == 1) AudioFormat.ENCODING_PCM_8BIT else AudioFormat.ENCODING_PCM_16BIT
        var audioRecord: AudioRecord? = null
        var out: RandomAccessFile? = null
        try {
            val minSize = AudioRecord.getMinBufferSize(config.sampleRate, channelMask, encoding)
            // The recorder gets twice the minimum buffer, while each read asks for the minimum
            // size.
            audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, channelMask, encoding, minSize * 2)
            // An initialization failure goes to the catch and on to the error callback.
            if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
                throw IllegalStateException("AudioRecord init failed")
            }
            val file = File(path)
            file.parentFile?.mkdirs()
            out = RandomAccessFile(file, "rw")
            // Truncates any older file at this path.
            out.setLength(0)
            // Reserves room for the header, which is written once the data size is known.
            out.write(ByteArray(44))
            val buffer = ByteArray(minSize)
            audioRecord.startRecording()
            started = true
            var dataSize = 0L
            while (recording) {
                val read = audioRecord.read(buffer, 0, buffer.size)
                // Zero or negative results carry no data and are skipped.
                if (read <= 0) continue
                val peak = applyGain(buffer, read, gain)
                out.write(buffer, 0, read)
                // Counts only PCM bytes. The header's size fields come from this total.
                dataSize += read
                mainHandler.post { onVolumeObtain?.onVolumeObtain(peak) }
            }
            audioRecord.stop()
            // The header is written only when the loop ends normally.
            out.seek(0)
            out.write(wavHeader(dataSize))
        } catch (e: Throwable) {
            recording = false
            mainHandler.post { errorCallback?.onError(e) }
        } finally {
            audioRecord?.release()
            try {
                out?.close()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Scales the samples in place and returns the peak amplitude.
     */
    private fun applyGain(buf: ByteArray, len: Int, gain: Float): Int {
        var peak = 0
        if (config.bytesPerSample == 1) {
            for (i in 0 until len) {
                // 8-bit samples are unsigned around 128. With gain 2, byte 200 gives 72 × 2 = 144,
                // which is clamped to 127 and stored as 255.
                val v = (((buf[i].toInt() and 0xff) - 128) * gain).toInt().coerceIn(-128, 127)
                buf[i] = (v + 128).toByte()
                peak = maxOf(peak, abs(v))
            }
        } else {
            var i = 0
            // 16-bit samples are little-endian pairs; an odd last byte is left as it is.
            while (i + 1 < len) {
                // The low byte is taken unsigned and the high byte signed: 0x00, 0x80 gives
                // −32768.
                val s = (buf[i].toInt() and 0xff) or (buf[i + 1].toInt() shl 8)
                // Clamping keeps values in range: −32768 × 1.5 becomes −32768, and the peak is
                // then 32768.
                val v = (s * gain).toInt().coerceIn(-32768, 32767)
                buf[i] = v.toByte()
                buf[i + 1] = (v shr 8).toByte()
                peak = maxOf(peak, abs(v))
                i += 2
            }
        }
        return peak
    }

    private fun wavHeader(dataSize: Long): ByteArray {
        val channels = config.channels
        val bits = config.bytesPerSample * 8
        // For example, 44100 Hz mono 16-bit gives 88200 bytes per second.
        val byteRate = config.sampleRate * channels * config.bytesPerSample
        val h = ByteArray(44)
        fun str(at: Int, s: String) = s.forEachIndexed { i, c -> h[at + i] = c.code.toByte() }
        // Writes the low 32 bits little-endian.
        fun int(at: Int, v: Long) { for (i in 0..3) h[at + i] = (v shr (8 * i)).toByte() }
        fun short(at: Int, v: Int) { h[at] = v.toByte(); h[at + 1] = (v shr 8).toByte() }
        // The RIFF size is the file length minus 8, which is 36 header bytes plus the data.
        str(0, "RIFF"); int(4, 36 + dataSize); str(8, "WAVE")
        // A fmt chunk of 16 bytes with format 1, which is PCM.
        str(12, "fmt "); int(16, 16); short(20, 1); short(22, channels)
        int(24, config.sampleRate.toLong()); int(28, byteRate.toLong())
        // Block align is bytes per frame: 2 channels × 2 bytes gives 4.
        short(32, channels * config.bytesPerSample); short(34, bits)
        str(36, "data"); int(40, dataSize)
        return h
    }
}
