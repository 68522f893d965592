package com.solvevio.media.tools;

/**
 * Receives the log lines of the native FFmpeg library.
 */
public interface FFmpegLogger {
    void log(int level, String message);
}
