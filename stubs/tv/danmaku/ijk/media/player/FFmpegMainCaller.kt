// Stand-in for the custom ijkplayer FFmpegMainCaller (ffmpeg command calls into a native library that
// is not published anywhere). wavToAac, the one the app uses, is done with Android's MediaCodec AAC
// encoder (ADTS output); the other operations need the native FFmpeg and throw.
package tv.danmaku.ijk.media.player

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

object FFmpegMainCaller {

    /** Encodes a 16-bit PCM WAV file to an AAC-LC (ADTS) file; on failure dst is not left behind. */
    @JvmStatic
    fun wavToAac(src: String, dst: String) {
        try {
            encodeWav(File(src), File(dst))
        } catch (e: Exception) {
            File(dst).delete()
            android.util.Log.e("FFmpegMainCaller", "wavToAac failed", e)
        }
    }

    private fun encodeWav(src: File, dst: File) {
        val bytes = src.readBytes()
        val wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        require(bytes.size > 12 && String(bytes, 0, 4) == "RIFF" && String(bytes, 8, 4) == "WAVE") { "not a WAV file" }
        var pos = 12
        var channels = 1
        var sampleRate = 16000
        var dataStart = -1
        var dataSize = 0
        while (pos + 8 <= bytes.size) {
            val id = String(bytes, pos, 4)
            val size = wav.getInt(pos + 4)
            if (id == "fmt ") {
                channels = wav.getShort(pos + 10).toInt()
                sampleRate = wav.getInt(pos + 12)
                require(wav.getShort(pos + 22).toInt() == 16) { "only 16-bit PCM" }
            } else if (id == "data") {
                dataStart = pos + 8
                dataSize = minOf(size, bytes.size - dataStart)
                break
            }
            pos += 8 + size + (size and 1)
        }
        require(dataStart >= 0) { "no data chunk" }

        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_BIT_RATE, 32000 * channels)
        }
        val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codec.start()
        val out = RandomAccessFile(dst, "rw").apply { setLength(0) }
        try {
            val info = MediaCodec.BufferInfo()
            var read = 0
            var inputDone = false
            while (true) {
                if (!inputDone) {
                    val i = codec.dequeueInputBuffer(10000)
                    if (i >= 0) {
                        val buf = codec.getInputBuffer(i)!!
                        val n = minOf(buf.remaining(), dataSize - read)
                        buf.put(bytes, dataStart + read, n)
                        val timeUs = read / 2L / channels * 1_000_000L / sampleRate
                        read += n
                        inputDone = read >= dataSize
                        codec.queueInputBuffer(i, 0, n, timeUs, if (inputDone) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
                    }
                }
                val o = codec.dequeueOutputBuffer(info, 10000)
                if (o >= 0) {
                    if (info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                        val frame = ByteArray(info.size)
                        codec.getOutputBuffer(o)!!.apply { position(info.offset) }.get(frame)
                        out.write(adtsHeader(frame.size + 7, sampleRate, channels))
                        out.write(frame)
                    }
                    codec.releaseOutputBuffer(o, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
        } finally {
            out.close()
            codec.stop()
            codec.release()
        }
    }

    private fun adtsHeader(length: Int, sampleRate: Int, channels: Int): ByteArray {
        val rates = intArrayOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350)
        val freq = rates.indexOf(sampleRate).let { if (it < 0) 8 else it }
        val profile = 2 // AAC LC
        return byteArrayOf(
            0xFF.toByte(),
            0xF1.toByte(),
            (((profile - 1) shl 6) + (freq shl 2) + (channels shr 2)).toByte(),
            (((channels and 3) shl 6) + (length shr 11)).toByte(),
            ((length and 0x7FF) shr 3).toByte(),
            (((length and 7) shl 5) + 0x1F).toByte(),
            0xFC.toByte()
        )
    }

    private fun unsupported(): Nothing =
        throw UnsupportedOperationException("needs the ijkplayer FFmpeg native library, not in this build")

    @JvmStatic
    fun gifToMp4(src: String, dst: String, filter: String?): Unit = unsupported()

    @JvmStatic
    fun jpgToMp4(src: String, dst: String, duration: Int, filter: String?): Unit = unsupported()

    @JvmStatic
    fun mergeAudio(vSrc: String, aSrc: String, dst: String): Unit = unsupported()

    @JvmStatic
    fun mergeAVSource(vSrc: String, aSrc: String, dst: String, volume: Float, extendVideo: Boolean): Unit = unsupported()

    @JvmStatic
    fun concatMedia(files: ArrayList<String>, dst: String, filter: String?): Unit = unsupported()

    @JvmStatic
    fun extractVideo(src: String, video: String): Unit = unsupported()

    @JvmStatic
    fun extractAudio(src: String, audio: String): Unit = unsupported()

    @JvmStatic
    fun changeVolume(src: String, volume: String, value: Float): Unit = unsupported()

    @JvmStatic
    fun extractDualAudio(src: String, a1: String, a2: String, video: String): Unit = unsupported()

    @JvmStatic
    fun padAudio(src: String, dst: String, duration: Int): Unit = unsupported()

    @JvmStatic
    fun addAudioTrack(video: String, music: String, dst: String): Unit = unsupported()

    @JvmStatic
    fun aacToWav(aac: String, wav: String, volume: Float): Unit = unsupported()
}
