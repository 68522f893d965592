// Stand-in for the unpublished cn.agora.voice.only library: receives the Agora engine's events
// and passes each one to every registered AGEventHandler.
package cn.agora.voice.only.model

import io.agora.rtc2.ClientRoleOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import java.util.concurrent.CopyOnWriteArraySet

class MyEngineEventHandler {
    private val handlers = CopyOnWriteArraySet<AGEventHandler>()

    fun addEventHandler(handler: AGEventHandler) {
        handlers.add(handler)
    }

    val rtcEventHandler: IRtcEngineEventHandler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) =
            handlers.forEach { it.onJoinChannelSuccess(channel, uid, elapsed) }

        override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) =
            handlers.forEach { it.onRejoinChannelSuccess(channel, uid, elapsed) }

        override fun onUserJoined(uid: Int, elapsed: Int) = handlers.forEach { it.onUserJoined(uid, elapsed) }

        override fun onUserOffline(uid: Int, reason: Int) = handlers.forEach { it.onUserOffline(uid, reason) }

        override fun onRtcStats(stats: RtcStats?) = handlers.forEach { it.onRtcStats(stats) }

        override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray?) =
            handlers.forEach { it.onStreamMessage(uid, streamId, data) }

        override fun onAudioVolumeIndication(speakers: Array<out AudioVolumeInfo>?, totalVolume: Int) =
            handlers.forEach { it.onAudioVolumeIndication(speakers, totalVolume) }

        override fun onConnectionLost() = handlers.forEach { it.onConnectionLost() }

        override fun onAudioMixingStateChanged(state: Int, reason: Int) =
            handlers.forEach { it.onAudioMixingStateChanged(state, reason) }

        override fun onAudioRouteChanged(routing: Int) = handlers.forEach { it.onAudioRouteChanged(routing) }

        override fun onAudioMixingFinished() = handlers.forEach { it.onAudioMixingFinished() }

        override fun onLeaveChannel(stats: RtcStats?) = handlers.forEach { it.onLeaveChannel(stats) }

        override fun onSnapshotTaken(uid: Int, filePath: String?, width: Int, height: Int, errCode: Int) =
            handlers.forEach { it.onSnapshotTaken(uid, filePath, width, height, errCode) }

        override fun onFacePositionChanged(imageWidth: Int, imageHeight: Int, faces: Array<out AgoraFacePositionInfo>?) =
            handlers.forEach { it.onFacePositionChanged(imageWidth, imageHeight, faces) }

        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) =
            handlers.forEach { it.onNetworkQuality(uid, txQuality, rxQuality) }

        override fun onLocalVideoStats(source: Constants.VideoSourceType?, stats: LocalVideoStats?) =
            handlers.forEach { it.onLocalVideoStats(source, stats) }

        override fun onClientRoleChanged(oldRole: Int, newRole: Int, newRoleOptions: ClientRoleOptions?) =
            handlers.forEach { it.onClientRoleChanged(oldRole, newRole) }
    }
}
