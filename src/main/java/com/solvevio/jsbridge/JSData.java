package com.solvevio.jsbridge;

/**
 * Marker of the objects exchanged with web pages through the JS bridge as JSON.
 */
public interface JSData {
}
