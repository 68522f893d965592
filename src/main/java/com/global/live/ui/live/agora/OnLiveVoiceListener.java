package com.global.live.ui.live.agora;

import java.util.List;

/**
 * What the voice engine reports to the room and asks of it: volumes chosen by the user, who is
 * speaking, the music state.
 */
public interface OnLiveVoiceListener {
    void setAudioEffectPreset(Integer audioEffectPreset);

    void exitRoom();

    void setHasGain(int volume);

    int getHasGain();

    void setGain(int volume);

    int getGain();

    void setPlaybackSignal(int volume);

    int getPlaybackSignal();

    /**
     * Members heard speaking.
     */
    void stat(List<Long> mids);

    void meVoiceVolume(int volume);

    void onJoinChannelSuccess();

    void updateudioMixingState(int audioMixingState);

    void onRetry();
}
