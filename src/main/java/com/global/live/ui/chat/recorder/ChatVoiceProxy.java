/*
 * Holds at most one MediaPlayer, in player, with its clip in playing, and isPlaying compares by
 * path. The order of calls is as follows. play stops the old clip, creates a player and prepares
 * it asynchronously. When prepared, playback starts and the position runnable ticks on the
 * main-looper handler. Completion, errors and onStop all go through release, which clears both
 * fields first. Each player callback checks player == mp, so events from a player already replaced
 * are dropped.
 */
package com.global.live.ui.chat.recorder;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Plays one voice clip at a time. Starting a clip or onStop() ends the one playing, which is
 * reported to the listener as finished. While playing, the schedule listener gets the position and
 * the length in whole seconds once a second.
 */
public class ChatVoiceProxy {

    public interface OnVoicePlayListener {
        void onBufferingStart();

        void onBufferingEnd();

        void onPlayFinished(AudioPart audio);

        void onPlayerError();
    }

    public interface OnVoicecheduleListener {
        void onSchedule(int position, int duration);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private AudioPart playing;
    private OnVoicePlayListener onVoicePlayListener;
    private OnVoicecheduleListener onVoicecheduleListener;

    private final Runnable scheduleRunnable = new Runnable() {
        @Override
        public void run() {
            // A local copy, so a tick after release finds null and stops rescheduling.
            MediaPlayer p = player;
            if (p == null) {
                return;
            }
            if (onVoicecheduleListener != null) {
                // Milliseconds become whole seconds: 65400 ms reports 65.
                onVoicecheduleListener.onSchedule(p.getCurrentPosition() / 1000, p.getDuration() / 1000);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public void setOnVoicePlayListener(OnVoicePlayListener listener) {
        this.onVoicePlayListener = listener;
    }

    public void setOnVoicecheduleListener(OnVoicecheduleListener listener) {
        this.onVoicecheduleListener = listener;
    }

    /**
     * True while part (compared by path) is loading or playing.
     */
    public boolean isPlaying(AudioPart part) {
        return playing != null && part != null && TextUtils.equals(playing.path, part.path);
    }

    public void play(final AudioPart part) {
        onStop();
        // An empty or null clip reports an error without creating a player, and nothing counts as
        // playing.
        if (part == null || TextUtils.isEmpty(part.path)) {
            if (onVoicePlayListener != null) {
                onVoicePlayListener.onPlayerError();
            }
            return;
        }
        playing = part;
        final MediaPlayer p = new MediaPlayer();
        player = p;
        p.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        p.setOnPreparedListener(mp -> {
            // Ignores a player that has been released or replaced since preparation began.
            if (player != mp) {
                return;
            }
            if (onVoicePlayListener != null) {
                onVoicePlayListener.onBufferingEnd();
            }
            mp.start();
            // The first position tick runs at once, then once a second.
            handler.post(scheduleRunnable);
        });
        p.setOnCompletionListener(mp -> {
            if (player != mp) {
                return;
            }
            // Released first, so isPlaying is already false inside onPlayFinished.
            release();
            if (onVoicePlayListener != null) {
                onVoicePlayListener.onPlayFinished(part);
            }
        });
        p.setOnErrorListener((mp, what, extra) -> {
            if (player == mp) {
                release();
                if (onVoicePlayListener != null) {
                    onVoicePlayListener.onPlayerError();
                }
            }
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            // Exceptions from setDataSource or prepareAsync release the player and are reported as
            // errors.
            p.setDataSource(part.path);
            if (onVoicePlayListener != null) {
                onVoicePlayListener.onBufferingStart();
            }
            p.prepareAsync();
        } catch (Exception e) {
            release();
            if (onVoicePlayListener != null) {
                onVoicePlayListener.onPlayerError();
            }
        }
    }

    /**
     * Stops the clip playing, if any, and reports it as finished.
     */
    public void onStop() {
        // Captured before release clears it, so the listener learns which clip ended.
        AudioPart part = playing;
        if (player == null) {
            return;
        }
        release();
        if (onVoicePlayListener != null) {
            onVoicePlayListener.onPlayFinished(part);
        }
    }

    private void release() {
        handler.removeCallbacks(scheduleRunnable);
        MediaPlayer p = player;
        // Cleared before stop, so callbacks from this player fail the player == mp check.
        player = null;
        playing = null;
        if (p != null) {
            try {
                // stop throws IllegalStateException when the player was never prepared. That is
                // ignored so release still runs.
                p.stop();
            } catch (IllegalStateException ignored) {
            }
            p.release();
        }
    }
}
