package com.global.live.ui.live.widget.record;

/** Recording time of a {@link VoiceRecordLayout}. */
public interface OnTimeListener {
    /** Seconds recorded so far. */
    void onTime(int time);

    /** The maximum recording time was reached. */
    void onTimeFinish();
}
