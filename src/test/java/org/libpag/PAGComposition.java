package org.libpag;

/** Host stand-in for libpag's PAGComposition (native library, Android builds only): holds nothing. */
public class PAGComposition extends PAGLayer {
}
