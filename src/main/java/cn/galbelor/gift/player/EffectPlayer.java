/*
 * Plays a video file in a container view, restarts it until it has run repeatCount times, then
 * reports completion. play() configures an instance and calls start(), which first tears down any
 * earlier playback through stop() and then adds a transparent TextureView. Once that view's
 * surface exists, open() creates a MediaPlayer on it and prepares it asynchronously. Preparation
 * scales the picture and, if a size listener is set, calls it on a worker thread before starting
 * playback on the main thread. mediaPlayer, playSurface and textureView belong to the current run
 * and are released together by stop().
 */
package cn.galbelor.gift.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.galbelor.gift.OnRepeatListener;

/**
 * Plays a video effect (gift animation) in a container view, repeatCount times in a row. The video
 * is drawn on a TextureView added to the container; scaleType 1 stretches it over the container,
 * 2 fits it inside keeping its aspect ratio, 3 fills the container keeping the aspect ratio.
 */
public class EffectPlayer {

    /**
     * Called once after the last run ends with the player, or with null after a setup exception or
     * a playback error. In every case isStarting() is already false.
     */
    public interface OnPlayCompletionListener {
        /**
         * @param mp the finished player, or null when the file could not be played
         */
        void onPlayCompletion(MediaPlayer mp);
    }

    /**
     * Told the video size before playback starts, on a background thread, so the container can
     * be resized first; playback starts when this returns.
     */
    public interface OnVideoSizeListener {
        void onVideoSize(MediaPlayer mp);
    }

    private final Context context;
    /**
     * Main-looper handler that brings the start of playback back from the size-listener thread,
     * since applyScale touches the view.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OnPlayCompletionListener completionListener;
    private final OnRepeatListener repeatListener;
    private final OnVideoSizeListener sizeListener;

    /**
     * Total runs per start(). It is read at each completion, so setRepeatCount during playback
     * affects the current run. A value of 0 or 1 both give a single run.
     */
    private int repeatCount;
    private int gravity;
    /**
     * 1 stretches, 3 fills and crops, and any other value, 2 included, fits inside.
     */
    private int scaleType;
    private String dataSource;

    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private int played;
    private boolean starting;
    /**
     * Wraps the TextureView's texture. It is owned here and released in stop() after the player
     * that draws on it.
     */
    private Surface playSurface;

    private EffectPlayer(Context context, OnPlayCompletionListener completionListener,
                         OnRepeatListener repeatListener, OnVideoSizeListener sizeListener) {
        this.context = context;
        this.completionListener = completionListener;
        this.repeatListener = repeatListener;
        this.sizeListener = sizeListener;
    }

    public static EffectPlayer play(Context context, ViewGroup container, String path, int scaleType, int gravity,
                                   int repeatCount, OnPlayCompletionListener completionListener) {
        return play(context, container, path, scaleType, gravity, repeatCount, completionListener, null, null);
    }

    public static EffectPlayer play(Context context, ViewGroup container, String path, int scaleType, int gravity,
                                   int repeatCount, OnPlayCompletionListener completionListener,
                                   OnRepeatListener repeatListener) {
        return play(context, container, path, scaleType, gravity, repeatCount, completionListener, repeatListener, null);
    }

    public static EffectPlayer play(Context context, ViewGroup container, String path, int scaleType, int gravity,
                                   int repeatCount, OnPlayCompletionListener completionListener,
                                   OnRepeatListener repeatListener, OnVideoSizeListener sizeListener) {
        EffectPlayer player = new EffectPlayer(context, completionListener, repeatListener, sizeListener);
        player.repeatCount = repeatCount;
        player.gravity = gravity;
        player.scaleType = scaleType;
        player.dataSource = path;
        player.start(container);
        return player;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getScaleType() {
        return scaleType;
    }

    /**
     * Also read by applyScale, so it takes effect at the next surface size change even before a
     * new start().
     */
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Plays dataSource in the container from the start, replacing what was playing.
     */
    public void start(ViewGroup container) {
        // Releases any earlier player, surface and view first, so one instance drives only one
        // playback.
        stop();
        played = 0;
        starting = true;
        final TextureView view = new TextureView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = gravity == 0 ? Gravity.CENTER : gravity;
        // Non-opaque, so the container shows through wherever the scaled video does not cover the
        // view, as in fit mode.
        view.setOpaque(false);
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                open(view, new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Rescales when the view's size changes, for example after the size listener
                // resizes the container.
                applyScale(view);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        textureView = view;
        // Attaching the view is what leads to onSurfaceTextureAvailable and therefore to open().
        container.addView(view, params);
    }

    /**
     * True from start() until the last repeat ends, playback fails or stop() is called.
     */
    public boolean isStarting() {
        return starting;
    }

    public void stop() {
        starting = false;
        if (mediaPlayer != null) {
            // The player is released before its Surface so it no longer renders into a released
            // surface.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playSurface != null) {
            playSurface.release();
            playSurface = null;
        }
        if (textureView != null && textureView.getParent() instanceof ViewGroup) {
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        textureView = null;
    }

    private void open(final TextureView view, Surface surface) {
        final MediaPlayer mp = new MediaPlayer();
        // Stored before preparing so stop() can release it and the callbacks can tell whether they
        // still belong to the current run.
        mediaPlayer = mp;
        playSurface = surface;
        try {
            mp.setDataSource(dataSource);
            mp.setSurface(surface);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer player) {
                    applyScale(view);
                    if (sizeListener == null) {
                        player.start();
                        return;
                    }
                    // Without a size listener, playback starts here at once. With one, the
                    // listener runs on a new thread and playback starts only after it returns.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sizeListener.onVideoSize(player);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Skipped when stop() or a new start() has cleared or replaced
                                    // mediaPlayer in the meantime, so a released player is not
                                    // started.
                                    if (mediaPlayer == player) {
                                        applyScale(view);
                                        player.start();
                                    }
                                }
                            });
                        }
                    }, "EffectPlayer").start();
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // With repeatCount 3, played becomes 1 and then 2 after the first two ends,
                    // both below 3, so onRepeat fires twice and the video replays. The third end
                    // makes played 3 and completion is reported, three runs in all.
                    played++;
                    if (played < repeatCount) {
                        if (repeatListener != null) {
                            repeatListener.onRepeat();
                        }
                        player.seekTo(0);
                        player.start();
                    } else {
                        starting = false;
                        if (completionListener != null) {
                            completionListener.onPlayCompletion(player);
                        }
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    starting = false;
                    if (completionListener != null) {
                        completionListener.onPlayCompletion(null);
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and completion is reported once.
                    return true;
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            starting = false;
            if (completionListener != null) {
                completionListener.onPlayCompletion(null);
            }
        }
    }

    private void applyScale(TextureView view) {
        MediaPlayer mp = mediaPlayer;
        // When there is no player yet, or in stretch mode, the identity transform lets the
        // TextureView stretch the video over its whole area.
        if (mp == null || scaleType == 1) {
            view.setTransform(null);
            return;
        }
        float viewW = view.getWidth();
        float viewH = view.getHeight();
        float videoW = mp.getVideoWidth();
        float videoH = mp.getVideoHeight();
        // Any unknown size leaves the current transform in place. The call is repeated on
        // preparation and on each size change.
        if (viewW <= 0 || viewH <= 0 || videoW <= 0 || videoH <= 0) {
            return;
        }
        // Fill takes the larger ratio, so the video covers the view and is cropped. Fit takes the
        // smaller, so it fits inside.
        float scale = scaleType == 3
                ? Math.max(viewW / videoW, viewH / videoH)
                : Math.min(viewW / videoW, viewH / videoH);
        Matrix matrix = new Matrix();
        // The TextureView already stretches the video to the view, so the matrix scales each axis
        // from view size to video size times scale, about the centre. Example: view 1000x1000,
        // video 500x1000. Fit gives scale 1 and factors 0.5 and 1, a centred half-width picture.
        // Fill gives scale 2 and factors 1 and 2, cropping top and bottom.
        matrix.setScale(videoW * scale / viewW, videoH * scale / viewH, viewW / 2f, viewH / 2f);
        view.setTransform(matrix);
    }
}
