package pl.droidsonroids.gif;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * Stands in for android-gif-drawable's native GIF decoder (libpl_droidsonroids_gif, a host: built for Android's ABIs,
 * it does not load on the JVM): no native library is loaded, and opening a GIF file answers as the decoder does for a
 * file it cannot open (GifIOException, OPEN_FAILED). GifImageView then shows the file as a plain image (its first
 * frame), as its code does when a GIF does not open. Used with instrumentedPackages = ["pl.droidsonroids.gif"].
 */
@Implements(value = GifInfoHandle.class, isInAndroidSdk = false)
@DoNotInstrument
public class GifHost {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openFile(String path) throws GifIOException {
        throw new GifIOException(GifError.OPEN_FAILED.errorCode, path);
    }
}
