package org.libpag;

/** Host stand-in for libpag's PAGLayer (native library, Android builds only): holds nothing. */
public class PAGLayer {
}
