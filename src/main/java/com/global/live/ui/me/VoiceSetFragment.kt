/*
 * A voice-clip screen: the user records a clip of up to 15 seconds, plays it back, deletes it and
 * publishes it, or loads and plays an existing server clip via setOldVoice. Tapping the button
 * with no clip asks for permissions, then start() records a WAV file while countDownRunnable ticks
 * once a second. Stopping calls stopAndSaveVoice, which converts the WAV to AAC on an IO thread
 * (or keeps the WAV), and recordDone stores curPath and curFmt. Confirm uploads curPath and saves
 * the returned url through liveApi. curStage, isPlayVoice and whether curUrl is empty decide what
 * each tap, playback, delete and onPause does.
 */
package com.global.live.ui.me

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.upload.impl.SoundUploader
import com.global.base.utils.ToastUtil
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.json.StrategyLetterJson
import com.global.live.ui.chat.recorder.AudioPart
import com.global.live.ui.chat.recorder.ChatVoiceProxy
import com.global.live.ui.chat.recorder.VoiceRecorder
import com.global.live.utils.NumberUtils
import com.global.live.widget.Loading
import com.solvevio.common.ContextCompatExt
import com.solvevio.common.PathManager
import com.solvevio.components.log.ZLog
import com.solvevio.media.FFmpeg
import com.solvevio.media.recoder.audio.AudioConfig
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import java.io.File
import kotlinx.android.synthetic.main.fragment_voice_set.*
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Acts as its own click listener, so one onClick handles the record/play button, the delete button
 * and the confirm button.
 */
class VoiceSetFragment:BaseFragment(), View.OnClickListener {
    companion object {
        private const val NO_VOICE = 0
        /**
         * Maximum clip length in milliseconds (15000): the ring animation uses it as its duration,
         * and the countdown compares elapsed seconds times 1000 against it.
         */
        private const val MAX_VOICE = 15 * 1000L
        private const val VOICE_LOADDING = 1
        private const val VOICE_LOADDED = 2

        fun newInstance(): VoiceSetFragment {
            return VoiceSetFragment()
        }
    }

    /**
     * The WAV being recorded. It is set to null once its path is handed to convertVoice, or once
     * cancelSendVoice deletes the file.
     */
    private var audioPart: File? = null
    /**
     * True from a successful play() until stop, finish or error. onClick and onPause check it
     * before curStage.
     */
    var isPlayVoice = false
    /**
     * Length in seconds of the last local recording. It is set in stopAndSaveVoice and sent as
     * milliseconds on publish.
     */
    var duration = 0L
    /**
     * Seconds counter for the recording in progress. countDownRunnable shows it and then
     * increments it, so it runs one ahead of the display.
     */
    var time = 0L
    private var mVoiceRecorder: VoiceRecorder? = null
    var curStage = NO_VOICE
    var url: String? = ""
    /**
     * Length in seconds of the server clip loaded by setOldVoice.
     */
    var curUrlDuration = 0L
    /**
     * Seconds left, shown during playback and counted down by playTimeRunnable.
     */
    var curPlayTime = 0L
    /**
     * A new instance is made for each playback. onStop is called on it before recording and on
     * delete.
     */
    private var chatVoiceProxy = ChatVoiceProxy()
    /**
     * Not empty only while a server clip is loaded. It then takes precedence over curPath for
     * playback, the shown length and deletion.
     */
    var curUrl=""
    /**
     * Path and format of the converted local recording. Both stay empty until recordDone runs, and
     * deleteVoice clears them.
     */
    private var curPath=""
    private var curFmt=""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voice_set,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iv_voice_button.setOnClickListener(this)
        fl_delete.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        // animDuration is in milliseconds, so the progress ring completes in 15 seconds, in step
        // with the countdown cap.
        cp_time.animDuration = MAX_VOICE.toFloat()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onClick(v: View?) {
        if (v == iv_voice_button){
            // During playback a tap only stops playback, whatever the stage.
            if (isPlayVoice){
                showOrStopVoice()
            }else{
                when(curStage){
                    NO_VOICE->{
                        checkRecordPermissionAndStart()
                    }
                    VOICE_LOADDING->{
                        // time > 3 means at least four ticks ran. For example, time 4 gives
                        // duration 3. Shorter takes show a toast and are discarded.
                        if (time > 3) {
                            stopAndSaveVoice()
                        } else {
                            ToastUtil.showLENGTH_SHORT(R.string.The_minimum_recording)
                            cancelVoice()
                        }
                    }
                    VOICE_LOADDED->{
                        showOrStopVoice()
                    }
                }
            }
        }else if(v == fl_delete){
            // A server clip must be removed through the API first. A local clip is only reset.
            if (curUrl.isNotEmpty()) {
                deleteUrlVoice()
            } else {
                deleteVoice()
            }
        }else if (v== tv_confirm){
            // tv_confirm is selected only by stopAndSaveVoice and cleared by deleteVoice, so
            // publishing needs a finished local recording.
            if (tv_confirm.isSelected){
                SoundUploader(this.curPath,this.curFmt,"chat"){
                    isSuccess,url,key->
                    if (isSuccess){
                        // Saves with type 1 and the length in milliseconds (5 s becomes 5000),
                        // then closes the activity once the save succeeds.
                        liveApi.saveStrategyLetter(url,1,duration * 1000).mainThread().progressSubscribe({
                            ToastUtil.showLENGTH_SHORT(R.string.Release_success)
                            Loading.dismiss(context)
                            activity?.finish()
                        })
                    }else{
                        Loading.dismiss(context)
                    }
                }.upload()
            }
        }
    }

    /**
     * Null data returns with nothing changed. dur is divided to whole seconds, so 7500 becomes 7
     * and 999 becomes 0.
     */
    fun setOldVoice(data:StrategyLetterJson?){
        data?:return
        curUrl = data.strategy_letter ?:""
        curUrlDuration = (data.dur ?:0L) / 1000

        curStage = VOICE_LOADDED
        pav_view.visibility = View.VISIBLE
        iv_voice_button.background = this@VoiceSetFragment.resources.getDrawable(R.drawable.bg_circle_cm)
        fl_delete.visibility = View.VISIBLE
        tv_voice_time.text = NumberUtils.getCountdownString3(curUrlDuration)
        tv_voice_tip.text = this@VoiceSetFragment.resources.getString(R.string.Click_to_play)
        curPlayTime = curUrlDuration
    }
    /**
     * Recording starts only from onGranted. A denial shows a toast and leaves the stage at
     * NO_VOICE.
     */
    private fun checkRecordPermissionAndStart(){
        PermissionProxy.with(ContextCompatExt.covertContext2Activity(context), object : PermissionProxyListener {
            override fun onGranted() {
                start()
            }
            override fun onDenied(
                permissions: MutableList<String>,
                showRationale: Boolean
            ) {
                ToastUtil.showLENGTH_SHORT(R.string.turn_on_microphone_permissions_to_use_the_live_room_feature)
            }
            override fun onSettingBack() {

            }

        }).title(this@VoiceSetFragment.resources.getString(R.string.turn_on_microphone_permissions_to_use_the_live_room_feature))
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
            .needGoSetting(true)
            .start()
    }
    /**
     * Shows time, increments it, and reposts itself every second. After 15 is shown, time becomes
     * 16, and 16000 > 15000 stops it, giving a duration of 15.
     */
    var countDownRunnable:Runnable=object:Runnable{
        override fun run() {
            tv_voice_time.text= NumberUtils.getCountdownString3(time)
            time++
            if (time*1000 > MAX_VOICE) {
                tv_voice_time.removeCallbacks(this)
                stopAndSaveVoice()
                curStage = VOICE_LOADDED
            } else {
                tv_voice_time.postDelayed(this,1000)
            }
        }

    }
    val liveApi by lazy { LiveApi()}
    /**
     * Resets all counters and curUrl, so a new take replaces a loaded server clip in local state.
     */
    fun start(){
        cp_time.startAni()
        curStage=VOICE_LOADDING
        curUrl = ""
        curUrlDuration = 0L
        duration = 0L
        time = 0L
        tv_voice_tip.text = this@VoiceSetFragment.resources?.getString(R.string.Hiya_click_end)
        iv_voice_button.background = this@VoiceSetFragment.resources.getDrawable(R.drawable.ic_voice_recond)
        // The recorder is built once and reused across takes. onDestroyView releases it and sets
        // it to null.
        if (mVoiceRecorder == null) {
            val config = AudioConfig(16000, 1, 2)
            mVoiceRecorder = VoiceRecorder(config)
            // Any recorder error shows a toast and then cancels the take, which deletes its
            // partial file.
            mVoiceRecorder!!.setErrorCallback {
                if (it is SecurityException) {
                    ToastUtil.showLENGTH_SHORT("error")
                } else {
                    ToastUtil.showLENGTH_SHORT(it.message)
                }
                cancelVoice()
            }
            mVoiceRecorder?.let {
                it.onVolumeObtain=object :VoiceRecorder.OnVolumeObtain{
                    override fun onVolumeObtain(volume: Int) {
                    }
                    override fun getVolumeStartTime(time: Long) {
                    }
                }
            }
        }
        // Stops any playback before recording begins.
        chatVoiceProxy.onStop()
        // Removing before posting keeps a single countdown chain. The zero delay shows 0 at once.
        tv_voice_time.removeCallbacks(countDownRunnable)
        tv_voice_time.postDelayed(countDownRunnable,0)
        val dir = PathManager.getInstance().chatDir()
        // Each take gets a file named after the current milliseconds in the chat directory.
        audioPart = File(dir, "${System.currentTimeMillis()}.wav")
        // Stops any earlier session before starting a new one on the same recorder.
        mVoiceRecorder?.stop(0)
        mVoiceRecorder?.start(
            audioPart!!.absolutePath,
            1f
        ) { 0L }
    }

    /**
     * Stops the recorder, deletes the partial WAV if present and restores the idle button. It does
     * not reset the stage; cancelVoice does that through deleteVoice.
     */
    fun cancelSendVoice() {
            mVoiceRecorder?.stop(0)
        audioPart?.apply {
            if (exists()) {
                delete()
            }
            audioPart = null
        }
        iv_voice_button.background = this@VoiceSetFragment.resources.getDrawable(R.drawable.ic_circle_cm1)
    }

    /**
     * Marks publishing as possible and freezes the counter. duration is time - 1 because time was
     * already incremented past the last shown value: if 5 was shown, time is 6 and duration is 5.
     */
    private fun stopAndSaveVoice() {
        tv_confirm.isSelected = true
        tv_voice_time.removeCallbacks(countDownRunnable)
        duration = time - 1
        mVoiceRecorder?.let {
            // If the recorder never started, this logs and returns before conversion. audioPart is
            // kept and the stage is unchanged.
            if (!it.hasStarted()) {
                ZLog.e("error")
                return
            }
        }
        stopRecord()
        // Conversion is asynchronous. Clearing audioPart afterwards stops a later cancel from
        // deleting the file being converted.
        convertVoice(audioPart?.absolutePath)
        audioPart = null
    }

    /**
     * Resets the UI state first, then stops the recorder and deletes the file, then stops the
     * countdown.
     */
    private fun cancelVoice() {
        deleteVoice()
        cancelSendVoice()
        tv_voice_time.removeCallbacks(countDownRunnable)
    }

    private fun stopRecord() {
            mVoiceRecorder?.stop(0)
    }

    /**
     * Toggles playback. The remaining time starts from the server length when curUrl is set,
     * otherwise from duration. The timer and animation start before the player.
     */
    private fun showOrStopVoice() {
        if (isPlayVoice) {
            chatVoiceProxy.onStop()
            cancelLottie()
        } else {
           tv_voice_tip.text = this.resources.getString(R.string.Playing)
            pav_view.removeCallbacks(playTimeRunnable)
            if (curUrl.isNotEmpty()) {
                curPlayTime = curUrlDuration
            } else {
                curPlayTime = duration
            }
            pav_view.post(playTimeRunnable)
            pav_view.play()
            // The server url is played if present; otherwise the converted local file is played. A
            // fresh proxy with its own listener is built each time.
            if (curUrl.isNotEmpty()) {
                val part =
                    AudioPart(curUrl, 0L)
                chatVoiceProxy = ChatVoiceProxy()
                chatVoiceProxy.setOnVoicePlayListener(object : ChatVoiceProxy.OnVoicePlayListener {
                    override fun onBufferingStart() {
                    }

                    override fun onBufferingEnd() {

                    }

                    override fun onPlayerError() {
                       cancelLottie()
                    }

                    override fun onPlayFinished(voiceEntity: AudioPart) {
                       cancelLottie()
                        isPlayVoice = false
                    }
                })
                chatVoiceProxy.play(part)
                isPlayVoice = true
            } else {
                // With neither curUrl nor curPath set, no player is started and isPlayVoice stays
                // false.
                if (curPath.isNotEmpty()) {
                    chatVoiceProxy = ChatVoiceProxy()
                    val part =
                        AudioPart(curPath, 0L)
                    chatVoiceProxy.setOnVoicePlayListener(object : ChatVoiceProxy.OnVoicePlayListener {
                        override fun onBufferingStart() {
                        }
                        override fun onBufferingEnd() {
                        }
                        override fun onPlayerError() {
                          cancelLottie()
                        }
                        override fun onPlayFinished(voiceEntity: AudioPart) {
                            cancelLottie()
                            isPlayVoice = false
                        }
                    })
                    chatVoiceProxy.play(part)
                    isPlayVoice = true
                }
            }
        }
    }
    /**
     * Shared by stop, finish and error. It parks the animation at its end, restores the full clip
     * length in the time label and stops the play timer.
     */
    private fun cancelLottie(){
        pav_view.stop()
        pav_view.setProgress(1.0)
        if (curUrl.isNotEmpty()) {
            curPlayTime = curUrlDuration
        } else {
            curPlayTime = duration
        }
        tv_voice_tip.text = this@VoiceSetFragment.resources.getString(R.string.Click_to_play)
        tv_voice_time.text = NumberUtils.getCountdownString3(curPlayTime)
        pav_view.removeCallbacks(playTimeRunnable)
    }

    /**
     * Shows the remaining seconds, clamped at 0, and reposts every second until cancelLottie
     * removes it.
     */
    val playTimeRunnable:Runnable= object :Runnable{
        override fun run() {
            if (curPlayTime < 0) {
                curPlayTime = 0L
            }
            tv_voice_time.text = NumberUtils.getCountdownString3(curPlayTime)
            curPlayTime--
            pav_view.postDelayed(this, 1000L)
        }
    }

    /**
     * Shows a loading dialog that stays up until the background conversion emits a result or an
     * error.
     */
    private fun convertVoice(filePath: String?) {
        val file = File(filePath)

        Loading.showLoading(context)

        // The work runs on the IO scheduler, and the result is delivered on the main thread.
        Observable.unsafeCreate<JSONObject> { subscriber ->
            val obj = JSONObject()
            // The AAC file is named after the WAV plus ".aac", so x.wav becomes x.wav.aac. Any
            // stale copy is removed first.
            val aacFile = File(PathManager.getInstance().chatDir(), file.name + ".aac")
            if (aacFile.exists()) {
                aacFile.delete()
            }
            val srcPath = file.absolutePath
            val absolutePath = File(srcPath).exists()
            if (!absolutePath) {
                ZLog.e("文件不存在")
            }
            // Success is judged only by whether the AAC file exists after the call.
            FFmpeg.wavToAac(srcPath, aacFile.absolutePath)
            if (aacFile.exists()) {
                try {
                    obj.put("fmt", "aac")
                    obj.put("path", aacFile.absolutePath)

                    subscriber.onNext(obj)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    subscriber.onError(e)
                }

                // The source WAV is deleted only after the AAC result has been emitted.
                val srcFile = File(srcPath)
                if (srcFile.exists()) {
                    srcFile.delete()
                }

            } else {
                // If no AAC file was produced, the original WAV path is emitted with format wav.
                try {
                    obj.put("fmt", "wav")
                    obj.put("path", srcPath)

                    subscriber.onNext(obj)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    subscriber.onError(e)
                }
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ obj ->
                Loading.dismiss(context)
                // Skips the view updates if the fragment's view is gone by the time the result
                // arrives.
                if (view != null) {
                    recordDone(obj.toString())
                }
            }) { e ->
                Loading.dismiss(context)
                ToastUtil.showLENGTH_SHORT(e)
            }
    }

    /**
     * Takes the emitted JSON as a string and reads fmt and path back into the fields that playback
     * and upload use.
     */
    private fun recordDone(data: String) {
        val voice = JSONObject(data)
        curFmt = voice.optString("fmt")
        curPath = voice.optString("path")
        pav_view.visibility = View.VISIBLE
        fl_delete.visibility = View.VISIBLE
        iv_voice_button.background = this@VoiceSetFragment.resources.getDrawable(R.drawable.bg_circle_cm)
        tv_voice_time.text = NumberUtils.getCountdownString3(duration)
        tv_voice_tip.text = this.resources.getString(R.string.Click_to_play)
        curStage = VOICE_LOADDED
        cp_time.visibility = View.INVISIBLE
        cp_time.stopAni()
    }
    /**
     * Sends type 2 for the current url. Local state is reset only after the request succeeds.
     */
    private fun deleteUrlVoice(){
        liveApi.saveStrategyLetter(curUrl,2,curUrlDuration).mainThread().progressSubscribe({
            deleteVoice()
        })
    }

    /**
     * Returns every field and view to the NO_VOICE state. Files on disk are not touched here.
     */
    private fun deleteVoice() {
        curPath = ""
        curFmt = ""
        // 重置
        curUrl = ""
        curUrlDuration = 0L
        duration = 0L
        curStage = NO_VOICE
        iv_voice_button.background = this@VoiceSetFragment.resources.getDrawable(R.drawable.ic_circle_cm1)
        pav_view.visibility = View.INVISIBLE
        fl_delete.visibility = View.INVISIBLE
        tv_voice_tip.text = this.resources.getString(R.string.Hiya_click_record)
        tv_voice_time.text = NumberUtils.getCountdownString3(0L)
        chatVoiceProxy.onStop()
        tv_confirm.isSelected = false
        cp_time.visibility = View.INVISIBLE
        cp_time.stopAni()
    }

    /**
     * Stops playback, or ends a recording in progress by the same rule as a tap, so nothing keeps
     * running while paused.
     */
    override fun onPause() {
        if (isPlayVoice){
            showOrStopVoice()
        }else{
            if (curStage == VOICE_LOADDING) {
                if (time > 3) {
                    stopAndSaveVoice()
                } else {
                    ToastUtil.showLENGTH_SHORT(R.string.The_minimum_recording)
                    cancelVoice()
                }
            }
        }
        super.onPause()
    }

    /**
     * Removes both timers before the views go, then stops and releases the recorder. Setting it to
     * null makes start() build a new one.
     */
    override fun onDestroyView() {
       tv_voice_time.removeCallbacks(countDownRunnable)
       pav_view.removeCallbacks(playTimeRunnable)
        mVoiceRecorder?.let {
            it.stop(0)
            it.release()
        }
        mVoiceRecorder = null
        super.onDestroyView()
    }
}
