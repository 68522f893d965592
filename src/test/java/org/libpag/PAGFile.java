package org.libpag;

import android.content.res.AssetManager;

/**
 * Host stand-in for libpag's PAGFile, whose decoding is done by the native library (Android builds only):
 * loading answers null, as the library does for a file it cannot read.
 */
public class PAGFile extends PAGComposition {
    public static PAGFile Load(String path) {
        return null;
    }

    public static PAGFile Load(AssetManager manager, String path) {
        return null;
    }
}
