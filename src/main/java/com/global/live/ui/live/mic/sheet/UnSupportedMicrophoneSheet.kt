/*
 * Shows a bottom sheet listing the room's unsupported microphone entries and keeps it updated
 * while attached. init fills UnSupportedMicrophoneParentView from the current RoomInstance detail
 * and wires the close icon. On attach it registers a voice listener, which forwards speaking ids
 * as volume updates, and a room listener, which refreshes mic data or per-mic voice state. On
 * detach both are unregistered. A room update with a null or empty unsupported_mic_list dismisses
 * the sheet.
 */
package com.global.live.ui.live.mic.sheet

import android.app.Activity
import android.widget.ImageView
import com.global.base.json.live.MicJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.RoomInfoMsgJson
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.agora.LiveVoiceModel
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.mic.UnSupportedMicrophoneParentView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet

class UnSupportedMicrophoneSheet(activity: Activity) : BaseBottomSheet(activity) {

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_un_supported_microphone
    }

    init {
        findViewById<UnSupportedMicrophoneParentView>(R.id.unSupportedMicrophoneParentView)?.setMicData(
            RoomInstance.getInstance().roomDetailJson?.mic_room_info
        )
        findViewById<ImageView?>(R.id.iv_sheet_close)?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Declared after init, so it is initialized after the init block runs. This works because it
     * is first used in onAttachedToWindow, which comes later.
     */
    private val onLiveVoiceModelListener: LiveVoiceModel.OnLiveVoiceModelListener = object : LiveVoiceModel.OnLiveVoiceModelListener() {
        override fun stat(mid: MutableList<Long>?) {
            // 更新音量
            if (mid != null) {
                findViewById<UnSupportedMicrophoneParentView?>(R.id.unSupportedMicrophoneParentView)?.onVolumeChanged(mid)
            }
            // Set on every stat callback, even when mid is null.
            RoomInstance.getInstance().hasSpeakInRoom = 1
        }
    }

    private val onRoomChangedListener: BaseRoomInstance.OnRoomChangedListener = object : BaseRoomInstance.OnRoomChangedListener() {

        override fun updateDetail(newsDetailJson: RoomDetailJson) {
            // A null mic_room_info, or a null or empty list, closes the sheet instead of showing
            // an empty list.
            if (newsDetailJson.mic_room_info?.unsupported_mic_list?.isNotEmpty() == true) {
                findViewById<UnSupportedMicrophoneParentView?>(R.id.unSupportedMicrophoneParentView)?.setMicData(newsDetailJson.mic_room_info)
            } else {
                dismiss()
            }
        }

        override fun updateInfoMsg(infoMsgJson: RoomInfoMsgJson) {
            super.updateInfoMsg(infoMsgJson)
            // Only info messages whose type_list contains 1 affect the mic data; all others leave
            // the sheet unchanged.
            if (infoMsgJson.type_list?.isNotEmpty() == true && infoMsgJson.type_list?.contains(1) == true) {
                if (infoMsgJson.mic_room_info?.unsupported_mic_list?.isNotEmpty() == true) {
                    findViewById<UnSupportedMicrophoneParentView?>(R.id.unSupportedMicrophoneParentView)?.setMicData(
                        infoMsgJson.mic_room_info
                    )
                } else {
                    dismiss()
                }
            }
        }

        override fun voiceChange(micJson: MicJson) {
            // Forwards a single mic's voice change straight to the view.
            findViewById<UnSupportedMicrophoneParentView?>(R.id.unSupportedMicrophoneParentView)?.voiceChange(micJson)
        }
    }

    override fun onAttachedToWindow() {
        // Paired with unregistering in onDetachedFromWindow, so room and voice callbacks reach the
        // view only while the sheet is attached.
        LiveVoiceModel.getInstance().registerOnLiveVoiceModelListener(onLiveVoiceModelListener)
        RoomInstance.getInstance().registerOnChangedListener(onRoomChangedListener)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        LiveVoiceModel.getInstance().unregisterOnLiveVoiceModelListener(onLiveVoiceModelListener)
        RoomInstance.getInstance().unregisterOnChangedListener(onRoomChangedListener)
        super.onDetachedFromWindow()
    }

}
