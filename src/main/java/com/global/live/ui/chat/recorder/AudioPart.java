package com.global.live.ui.chat.recorder;

/**
 * One clip to play: a local file path or a url, and its length in milliseconds (0 when unknown).
 */
public class AudioPart {
    public String path;
    public long duration;

    public AudioPart(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }
}
