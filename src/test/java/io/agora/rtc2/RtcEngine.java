/*
 * Host stand-in for tests: Agora's RtcEngine (io.agora.rtc2, full-sdk 4.2.6), whose native engine
 * does not load under Robolectric. It shadows the SDK's class on the test class path and takes the
 * calls the app's voice code makes (through cn.agora.voice.only's WorkerThread and the app's
 * SWLiveVoiceModel / SWMusicModel): it keeps the channel, token, uid, client role, local mute and
 * volumes it is given, and answers a join, a leave and a role change with the event the engine
 * sends (onJoinChannelSuccess, onLeaveChannel, onClientRoleChanged). No audio is captured, sent or
 * played; there is no audio effect manager.
 */
package io.agora.rtc2;

import io.agora.rtc2.video.BeautyOptions;
import io.agora.rtc2.video.CameraCapturerConfiguration;
import io.agora.rtc2.video.VideoEncoderConfiguration;

public class RtcEngine {
    /**
     * Shared by create, destroy and current. Only one engine exists at a time.
     */
    private static RtcEngine instance;

    /** The engine the app created last (null before one is created or after destroy). */
    public static RtcEngine current() {
        return instance;
    }

    /**
     * Read on every event by handler(), so events go to this config's mEventHandler.
     */
    private final RtcEngineConfig config;
    /**
     * Public volatile fields let a thread other than the app's worker thread read the latest
     * values set through the calls below.
     */
    public volatile String channel;
    public volatile String token;
    public volatile int uid;
    /** 1 broadcaster, 2 audience. */
    public volatile int clientRole = 2;
    public volatile boolean localAudioMuted;
    public volatile boolean localAudioEnabled = true;
    public volatile int recordingVolume = 100;
    public volatile int playbackVolume = 100;
    public volatile int mixingPlayoutVolume = 100;
    public volatile int mixingPublishVolume = 100;
    public volatile String mixingFile;
    public volatile int mixingPosition;

    protected RtcEngine(RtcEngineConfig config) {
        this.config = config;
    }

    /**
     * Repeat calls return the existing engine and discard the new config. The first config's
     * handler keeps getting events until destroy. A null config or context throws
     * IllegalArgumentException.
     */
    public static synchronized RtcEngine create(RtcEngineConfig config) throws Exception {
        if (config == null || config.mContext == null) throw new IllegalArgumentException("no context");
        if (instance == null) instance = new RtcEngine(config);
        return instance;
    }

    /**
     * Clears only the static reference. The next create builds a fresh engine with default field
     * values.
     */
    public static synchronized void destroy() {
        instance = null;
    }

    /**
     * Returns null when mEventHandler is null or of another type, and then every event below is
     * skipped.
     */
    private IRtcEngineEventHandler handler() {
        return config.mEventHandler instanceof IRtcEngineEventHandler ? (IRtcEngineEventHandler) config.mEventHandler : null;
    }

    /**
     * A null or empty id returns -2, and a second join while channel is set returns -17; neither
     * changes state. On success the role comes from options when it is given. onJoinChannelSuccess
     * then runs synchronously on the caller's thread with elapsed 0.
     */
    public int joinChannel(String token, String channelId, int uid, ChannelMediaOptions options) {
        if (channelId == null || channelId.isEmpty()) return -2;
        if (channel != null) return -17;
        this.token = token;
        this.channel = channelId;
        this.uid = uid;
        if (options != null && options.clientRoleType != null) clientRole = options.clientRoleType;
        IRtcEngineEventHandler h = handler();
        if (h != null) h.onJoinChannelSuccess(channelId, uid, 0);
        return 0;
    }

    /**
     * Leaving while outside a channel returns 0 and sends no event. Otherwise only channel and
     * token are cleared; uid and role stay.
     */
    public int leaveChannel() {
        if (channel == null) return 0;
        channel = null;
        token = null;
        IRtcEngineEventHandler h = handler();
        if (h != null) h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        return 0;
    }

    /**
     * The role is stored every time, but the event fires only inside a channel and on a real
     * change. For example, 2 to 1 while joined sends onClientRoleChanged(2, 1, null).
     */
    public int setClientRole(int role) {
        int old = clientRole;
        clientRole = role;
        IRtcEngineEventHandler h = handler();
        if (h != null && channel != null && old != role) h.onClientRoleChanged(old, role, null);
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return 0;
    }

    /**
     * Accepts 0 to 400 inclusive. For example, 401 returns -2 and leaves the volume at 100.
     */
    public int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) return -2;
        recordingVolume = volume;
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        if (volume < 0 || volume > 400) return -2;
        playbackVolume = volume;
        return 0;
    }

    public int adjustAudioMixingPlayoutVolume(int volume) {
        mixingPlayoutVolume = volume;
        return 0;
    }

    public int adjustAudioMixingPublishVolume(int volume) {
        mixingPublishVolume = volume;
        return 0;
    }

    /**
     * Records only the file and start position; loopback and cycle have no effect.
     */
    public int startAudioMixing(String filePath, boolean loopback, int cycle, int startPos) {
        mixingFile = filePath;
        mixingPosition = startPos;
        return 0;
    }

    public int stopAudioMixing() {
        mixingFile = null;
        mixingPosition = 0;
        return 0;
    }

    public int pauseAudioMixing() {
        return 0;
    }

    public int resumeAudioMixing() {
        return 0;
    }

    public int setAudioMixingPosition(int pos) {
        mixingPosition = pos;
        return 0;
    }

    /**
     * Returns -1 while no file is set. For example, after startAudioMixing with 1500 and
     * setAudioMixingPosition(3000) it returns 3000, and after stopAudioMixing it returns -1.
     */
    public int getAudioMixingCurrentPosition() {
        return mixingFile == null ? -1 : mixingPosition;
    }

    public IAudioEffectManager getAudioEffectManager() {
        return null;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int setAudioEffectPreset(int preset) {
        return 0;
    }

    public int setAudioMixingDualMonoMode(Constants.AudioMixingDualMonoMode mode) {
        return 0;
    }

    public int enableInEarMonitoring(boolean enabled) {
        return 0;
    }

    public int setInEarMonitoringVolume(int volume) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    /**
     * Returns stream id 1 for any config.
     */
    public int createDataStream(DataStreamConfig config) {
        return 1;
    }

    public int sendStreamMessage(int streamId, byte[] message) {
        // The message is discarded; the result depends only on whether a channel is joined.
        return channel == null ? -7 : 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int setCameraZoomFactor(float factor) {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int setCameraCapturerConfiguration(CameraCapturerConfiguration config) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }
}
