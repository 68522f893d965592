package com.solvevio.media.tools;

/**
 * Native helpers of the FFmpeg library ("ffmain", shipped with the app's native libraries).
 */
public class FFmpegTools {

    static {
        System.loadLibrary("ffmain");
    }

    public static native void setLogger(FFmpegLogger logger);
}
