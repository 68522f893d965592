/*
 * Wraps a native retriever whose state lives behind an opaque handle in nativeContext. The
 * constructor creates the handle through nativeSetup, and release frees it and resets the field.
 */
package com.solvevio.media.tools;

import android.graphics.Bitmap;

/**
 * Media metadata and frames read by the native library "ffmpeg_mediametadataretriever".
 */
public class FFmpegMetadataRetriever {

    static {
        System.loadLibrary("ffmpeg_mediametadataretriever");
    }

    private long nativeContext;

    public FFmpegMetadataRetriever() {
        nativeContext = nativeSetup();
    }

    public native void setDataSource(String path);

    public native String extractMetadata(String key);

    public native Bitmap getFrameAtTime(long timeUs, int option);

    public void release() {
        nativeRelease();
        // Zero marks the handle as freed after nativeRelease.
        nativeContext = 0;
    }

    private native long nativeSetup();

    private native void nativeRelease();
}
