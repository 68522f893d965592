package com.global.live.ui.live.widget.record;

/** Events of a voice recording made with a {@link VoiceRecordLayout}. */
public interface OnRecordListener {
    void start();

    /** The recording ended and was kept; filePath is the recorded file. */
    void stop(String filePath);

    /** The recording was discarded. */
    void cancel();
}
