/*
 * Keeps a player's settings in plain fields: each setter writes one field and its getter reads it
 * back, with the matrix copied both ways. Settings can therefore be made in any order, and nothing
 * is checked or clamped. Calls that would render or measure answer fixed values: zero duration and
 * frame, false from flush, an empty rectangle and no layers.
 */
package org.libpag;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Host stand-in for libpag's PAGPlayer, whose rendering is done by the native library (Android builds only):
 * it keeps what it is given and draws nothing.
 */
public class PAGPlayer {
    private PAGSurface surface;
    private PAGComposition composition;
    /**
     * The getters return these starting values until the matching setter runs.
     */
    private boolean videoEnabled = true;
    private boolean cacheEnabled = true;
    private boolean useDiskCache;
    private float cacheScale = 1f;
    private float maxFrameRate = 60f;
    private int scaleMode = 1;
    private Matrix matrix = new Matrix();
    private double progress;

    public PAGComposition getComposition() { return composition; }

    public void setComposition(PAGComposition composition) { this.composition = composition; }

    public PAGSurface getSurface() { return surface; }

    public void setSurface(PAGSurface surface) { this.surface = surface; }

    public boolean videoEnabled() { return videoEnabled; }

    public void setVideoEnabled(boolean value) { videoEnabled = value; }

    public boolean cacheEnabled() { return cacheEnabled; }

    public void setCacheEnabled(boolean value) { cacheEnabled = value; }

    public boolean useDiskCache() { return useDiskCache; }

    public void setUseDiskCache(boolean value) { useDiskCache = value; }

    public float cacheScale() { return cacheScale; }

    public void setCacheScale(float value) { cacheScale = value; }

    public float maxFrameRate() { return maxFrameRate; }

    public void setMaxFrameRate(float value) { maxFrameRate = value; }

    public int scaleMode() { return scaleMode; }

    public void setScaleMode(int value) { scaleMode = value; }

    /**
     * Both directions copy, so later changes to a Matrix passed in or handed out leave the stored
     * one as it was.
     */
    public Matrix matrix() { return new Matrix(matrix); }

    public void setMatrix(Matrix value) { matrix = new Matrix(value); }

    public long duration() { return 0; }

    public double getProgress() { return progress; }

    /**
     * Any value is kept as given, even outside 0 to 1, and duration and currentFrame stay 0
     * whatever it is.
     */
    public void setProgress(double value) { progress = value; }

    public long currentFrame() { return 0; }

    public void prepare() {
    }

    public boolean flush() { return false; }

    public RectF getBounds(PAGLayer layer) { return new RectF(); }

    /**
     * A new empty array, never null, for every point.
     */
    public PAGLayer[] getLayersUnderPoint(float x, float y) { return new PAGLayer[0]; }

    public void release() {
    }
}
