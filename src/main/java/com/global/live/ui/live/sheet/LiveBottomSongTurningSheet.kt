/*
 * Bottom sheet where the current singer adjusts vocal and accompaniment volume, in-ear monitoring
 * and the sound effect preset, and pauses or resumes the song. Every control reads its starting
 * value from the shared LiveVoiceModel and RoomSongInstance singletons and writes user changes
 * straight back to them. The init block builds the whole UI and creates two listeners, which are
 * registered on attach and unregistered on detach. While the sheet is shown, headset changes
 * refresh the in-ear switch and audio-mixing events refresh the pause button.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import com.global.base.json.live.AudioEffectPresetJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.LiveLogUtils
import com.global.live.analytics.liveEvent
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomSongInstance
import com.global.live.ui.live.agora.LiveVoiceModel
import com.global.live.ui.live.agora.MusicModel
import com.global.live.utils.LiveConfig
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import kotlinx.android.synthetic.main.item_audio_effect_preset.view.*
import kotlinx.android.synthetic.main.sheet_live_song_tuning.view.*

/**
 * Bottom sheet for tuning vocal and accompaniment volume, in-ear monitoring and sound effect presets while singing.
 */
class LiveBottomSongTurningSheet(activity: Activity) : BaseBottomSheet(activity), View.OnClickListener {

    // Built on first access from the config's sing_room_audio_effect codes. Codes 0 to 6 each map
    // to a label and icon, and the code serves as both type and preset. Other codes are dropped,
    // and a null config list yields an empty list. For example, codes [0, 2, 9] give Close and
    // Concert, and 9 is skipped.
    val audioEffectPresetList: ArrayList<AudioEffectPresetJson> by lazy {
        val list = ArrayList<AudioEffectPresetJson>()
        LiveConfig.getLiveConfig().sing_room_audio_effect?.forEach {
            val presetItem = when (it.toInt()) {
                0 -> {
                    AudioEffectPresetJson(it, it, activity.getString(R.string.Close), R.drawable.ic_effect_preset_close)
                }
                1 -> {
                    AudioEffectPresetJson(it, it, activity.getString(R.string.Karaoke), R.drawable.ic_effect_preset_ktv)
                }
                2 -> {
                    AudioEffectPresetJson(it, it, activity.getString(R.string.Concert), R.drawable.ic_effect_preset_concert)
                }

                3 -> {
                    AudioEffectPresetJson(it, it, activity.getString(R.string.Studio), R.drawable.ic_effect_preset_studio)
                }

                4 -> {
                    AudioEffectPresetJson(it, it, activity.getString(R.string.Phonograph), R.drawable.ic_effect_preset_phonograph)
                }

                5 -> {
                    AudioEffectPresetJson(it, it, activity.getString(R.string.Open), R.drawable.ic_effect_preset_open)
                }
                6 -> {
                    AudioEffectPresetJson(it, it, activity.getString(R.string.Ethereal), R.drawable.ic_effect_preset_ethereal)
                }
                else -> {
                    // A null here keeps unknown codes out of the list at the check below.
                    null
                }
            }
            if (presetItem != null)
                list.add(presetItem)
        }
        list
    }

    val effectPresetAdapter: EffectPresetAdapter = EffectPresetAdapter(getMActivity())

    // Both listeners are assigned at the end of init, so they exist before onAttachedToWindow
    // registers them.
    private lateinit var onRoomExpandListener: RoomInstance.OnRoomExpandListener
    private lateinit var onAudioMixingListener: MusicModel.OnAudioMixingClass

    init {
        id = R.id.id_live_bottom_song_turning

        rl_seekbar_human.setSeekBar(seekBarHumanVoice)
        rl_seekbar_accompaniment.setSeekBar(seekBarAccompaniment)

        // The maximums are set before the progress values because SeekBar clamps progress to its
        // max (100 by default). Setting the vocal max first lets a stored vocal value up to 150
        // survive.
        seekBarHumanVoice.max = 150
        seekBarAccompaniment.max = 100

        // Vocal starts from hasGainVolume and accompaniment from gainVolume, matching the setters
        // the listeners call below.
        seekBarHumanVoice.progress = LiveVoiceModel.getInstance().hasGainVolume
        seekBarAccompaniment.progress = LiveVoiceModel.getInstance().gainVolume

        seekBarHumanVoice.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags reach the engine, so the programmatic progress assignments above
                // do not push volume back.
                if (fromUser) {
                    LiveVoiceModel.getInstance().adjustRecordingSignalVolume(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Analytics fire once per drag, when the finger lifts, not on every progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val body = HashMap<String, Any?>()
                body["type"] = "vocal"
                liveEvent("slide", "music", body)
            }
        })

        seekBarAccompaniment.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    LiveVoiceModel.getInstance().musicModel.setMixingVolume(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val body = HashMap<String, Any?>()
                body["type"] = "music"
                liveEvent("slide", "music", body)
            }
        })


        // Syncs the in-ear switch with the current headset state before its listener is attached.
        setHeadsetChange()

        // Changes are ignored unless the button is pressed, so programmatic isChecked updates from
        // setHeadsetChange do not toggle monitoring or send analytics. The stored status is 1 for
        // on and 2 for off.
        switch_in_ear.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed)
                return@setOnCheckedChangeListener

            LiveVoiceModel.getInstance().enableInEarMonitoring(isChecked)
            LiveVoiceModel.getInstance().setEarMonitoringStatus = if (isChecked) 1 else 2
            val body = HashMap<String, Any?>()
            body["status"] = if (isChecked) "open" else "close"
            liveEvent("click", "in_ear_button", body)
        }



        iv_song_turning_close.setOnClickListener {
            dismiss()
        }
        // The original-track switch exists only when LiveLogUtils.isSwitchDebug is set. The flag
        // is written before updateAudioMixingDualMonoMode runs, so the mixer reads the new value.
        if (LiveLogUtils.isSwitchDebug) {
            fl_open_original.visibility = View.VISIBLE
            switch_open_original.isChecked = LiveVoiceModel.getInstance().isOpenOriginal
            switch_open_original.setOnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed)
                    return@setOnCheckedChangeListener

                LiveVoiceModel.getInstance().isOpenOriginal = isChecked
                LiveVoiceModel.getInstance().musicModel.updateAudioMixingDualMonoMode()
            }
        } else {
            fl_open_original.visibility = View.GONE
        }

        // This first access triggers the lazy preset build. With no presets, the list and its
        // title are both hidden.
        if (audioEffectPresetList.isEmpty()) {
            rvEffectPreset.visibility = View.GONE
            tv_sound.visibility = View.GONE
        } else {
            rvEffectPreset.visibility = View.VISIBLE
            tv_sound.visibility = View.VISIBLE
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rvEffectPreset.layoutManager = layoutManager
            rvEffectPreset.adapter = effectPresetAdapter
            effectPresetAdapter.setData(audioEffectPresetList)
        }


        // The pause control is handled in onClick, which applies the fast-click check.
        fll_song_pause.setOnClickListener(this)

        // Sets the pause button for whatever mixing state exists when the sheet opens.
        updateAudioMixingState()


        // Re-syncs the in-ear switch whenever the room reports a headset change.
        onRoomExpandListener = object : RoomInstance.OnRoomExpandListener() {
            override fun headsetChange() {
                super.headsetChange()
                setHeadsetChange()
            }
        }


        // Resume, start and pause events are ignored while no song is loaded (musicJson is null).
        // A stop event always refreshes, so the button is hidden even after the song is cleared.
        onAudioMixingListener = object : MusicModel.OnAudioMixingClass() {
            override fun resumeEffects() {
                if (LiveVoiceModel.getInstance().musicModel.musicJson == null) {
                    return
                }
                updateAudioMixingState()
            }

            override fun stopAudioMixing() {
                updateAudioMixingState()
            }

            override fun startAudioMixing(pos: Int?) {
                if (LiveVoiceModel.getInstance().musicModel.musicJson == null) {
                    return
                }
                updateAudioMixingState()
            }

            override fun pauseAudioMixing() {
                if (LiveVoiceModel.getInstance().musicModel.musicJson == null) {
                    return
                }
                updateAudioMixingState()
            }


        }
    }


    // The switch is enabled only with a headset on, but its checked state mirrors
    // isInEarMonitoring regardless, so a disabled switch can still show as on.
    fun setHeadsetChange() {
        switch_in_ear.isEnabled = RoomSongInstance.getInstance().isHeadsetOn

        switch_in_ear.isChecked = LiveVoiceModel.getInstance().isInEarMonitoring
    }


    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_song_tuning
    }

    override fun onClick(v: View?) {
        // Handling continues only when FastClickUtils.isFastClick() returns true.
        if (!FastClickUtils.isFastClick()) {
            return
        }
        if (v === fll_song_pause) {
            // Only the current singer can toggle playback. State 1 pauses and any other state
            // resumes. The button itself is updated later through the mixing callbacks, not here.
            if (RoomSongInstance.getInstance().isMeSonging()) {
                // 1 = playing
                if (LiveVoiceModel.getInstance().musicModel.audioMixingState == 1) {
                    LiveVoiceModel.getInstance().musicModel.pauseAudioMixing()
                } else {
                    LiveVoiceModel.getInstance().musicModel.resumeMixing()
                }
            }
        }
    }


    // Registration here pairs with unregistration on detach, so the singletons do not keep calling
    // into a detached sheet.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        RoomInstance.getInstance().registerOnExpandListener(onRoomExpandListener)
        LiveVoiceModel.getInstance().musicModel.registerOnAudioMixingListener(onAudioMixingListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        RoomInstance.getInstance().unregisterOnExpandListener(onRoomExpandListener)
        LiveVoiceModel.getInstance().musicModel.unregisterOnAudioMixingListener(onAudioMixingListener)
    }

    // Rush mode hides the pause control whatever the mixing state. A state outside 0, 1 and 2
    // leaves the button as it was.
    fun updateAudioMixingState() {
        //抢唱过程中 不显示暂停功能
        if (RoomSongInstance.getInstance().isOpenRush) {
            fll_song_pause.visibility = View.GONE
            return
        }

        // 0 = stopped, 1 = playing, 2 = paused
        when (LiveVoiceModel.getInstance().musicModel.audioMixingState) {
            1 -> {
                fll_song_pause.visibility = View.VISIBLE
                iv_song_pause.setImageResource(R.drawable.ic_live_song_pause)
                tv_song_pause.setText(R.string.Pause)
            }
            2 -> {
                fll_song_pause.visibility = View.VISIBLE
                iv_song_pause.setImageResource(R.drawable.ic_live_song_play)
                tv_song_pause.setText(R.string.Play)
            }
            0 -> {
                fll_song_pause.visibility = View.GONE
            }
        }
    }

    // Uses a single view type. Taps are handled in Holder and redraw the whole list so the
    // selection marker moves.
    inner class EffectPresetAdapter(context: Context) : HeaderAdapter<AudioEffectPresetJson>(context) {
        override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<AudioEffectPresetJson> {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_audio_effect_preset, parent, false)
            return Holder(itemView)
        }

        override fun onBindAdapterViewHolder(holder: BaseViewHolder<AudioEffectPresetJson>, position: Int) {
            holder.bind(mDataList[position], position)
        }

        override fun getViewType(position: Int): Int {
            return 0
        }

        inner class Holder(itemView: View?) : BaseViewHolder<AudioEffectPresetJson>(itemView) {
            var mItem: AudioEffectPresetJson? = null

            init {
                itemView?.setOnClickListener {
                    // Tapping the preset that is already selected does nothing. Otherwise the type
                    // is logged and the preset applied, and newAudioEffectPreset, read after
                    // setAudioEffectPreset, is then copied into oldAudioEffectPreset.
                    if (mItem?.preset != LiveVoiceModel.getInstance().newAudioEffectPreset) {
                        val body = HashMap<String, Any?>()
                        body["type"] = mItem?.type
                        liveEvent("choose", "sound_effect", body)
                        LiveVoiceModel.getInstance().setAudioEffectPreset(mItem?.preset)
                        LiveVoiceModel.getInstance().oldAudioEffectPreset = LiveVoiceModel.getInstance().newAudioEffectPreset
                        notifyDataSetChanged()
                    }
                }
            }

            override fun bind(item: AudioEffectPresetJson?, position: Int) {
                mItem = item
                item?.let {
                    itemView.tv_audio_effect_preset_name.text = item.presetName
                    // A null newAudioEffectPreset counts as 0, so the preset with code 0 is marked
                    // by default. INVISIBLE rather than GONE keeps each item's layout the same
                    // size whether or not it is selected.
                    if (item.preset == (LiveVoiceModel.getInstance().newAudioEffectPreset ?: 0)) {
                        itemView.tv_audio_effect_preset.visibility = View.VISIBLE
                    } else {
                        itemView.tv_audio_effect_preset.visibility = View.INVISIBLE
                    }
                    itemView.iv_audio_effect_preset.setImageResource(item.icon)
                }
            }

        }
    }
}
