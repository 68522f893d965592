/*
 * Declares static native media operations whose bodies are in the "ffmain" library, so every
 * method here only passes its arguments across JNI. The static block loads that library on first
 * use of the class. If the library cannot be loaded, class initialisation throws
 * UnsatisfiedLinkError and none of these methods can be called.
 */
package com.solvevio.media.tools;

import java.util.ArrayList;

/**
 * FFmpeg command-line operations run in the native library "ffmain" (shipped with the app's
 * native libraries). Each call blocks until the output file is written.
 */
public class FFmpegMainCaller {

    static {
        // FFmpegTools loads the same library, and a second load of it from the same class loader
        // is ignored.
        System.loadLibrary("ffmain");
    }

    public static native void wavToAac(String src, String dst);

    public static native void aacToWav(String aac, String wav, float volume);

    public static native void gifToMp4(String src, String dst, String filter);

    public static native void jpgToMp4(String src, String dst, int duration, String filter);

    public static native void mergeAudio(String vSrc, String aSrc, String dst);

    public static native void mergeAVSource(String vSrc, String aSrc, String dst, float volume, boolean extendVideo);

    /**
     * The list is passed as a Java object, so the native side reads its elements through JNI.
     */
    public static native void concatMedia(ArrayList<String> files, String dst, String filter);

    public static native void extractVideo(String src, String video);

    public static native void extractAudio(String src, String audio);

    public static native void extractDualAudio(String src, String a1, String a2, String video);

    public static native void changeVolume(String src, String dst, float value);

    public static native void padAudio(String src, String dst, int duration);

    public static native void addEmptyAudioTrack(String src, String dst);

    public static native void addAudioTrack(String video, String music, String dst);
}
