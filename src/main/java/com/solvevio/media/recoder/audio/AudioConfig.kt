package com.solvevio.media.recoder.audio

/**
 * PCM recording format: sample rate in Hz, channel count, bytes per sample.
 */
class AudioConfig(val sampleRate: Int, val channels: Int, val bytesPerSample: Int)
