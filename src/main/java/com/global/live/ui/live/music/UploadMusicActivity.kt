/*
 * Lets the user add music from a computer over Wi-Fi. On every resume it checks Wi-Fi; when
 * connected it sets WebService.isSong, starts WebService and shows the device address with port
 * 8899 and the upload count, otherwise it shows the unavailable state and hides the address. Each
 * WifiUploadEvent, handled on the main thread, bumps the count, asks the media scanner to index
 * the file, shows a toast, logs an analytics event and, while the shared music list holds fewer
 * than 300 entries, adds the track and rewrites the saved list. onDestroy stops the server and
 * clears the shared isSong flag.
 */
package com.global.live.ui.live.music

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.global.base.utils.FileUtil
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.NetUtils
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.base.BaseParent2Activity
import com.global.live.room.R
import com.global.live.ui.live.agora.LiveVoiceModel
import com.global.live.ui.live.utils.getLiveMusicPath
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.fillet.FilletTextView
import com.solvevio.json.JSON
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class UploadMusicActivity : BaseParent2Activity() {
    /**
     * Counts uploads for this activity instance only; it starts at zero and is not saved, so a
     * recreated screen shows zero again.
     */
    private var uploadedMusicNum = 0
    var isSong = false
    override fun getLayoutResId(): Int = R.layout.activity_upload_music

    override fun initView() {
        // Defaults to false when the extra is absent.
        isSong = intent.getBooleanExtra("isSong", false)
    }

    private fun setData() {
        if (NetUtils.isWifiConnected(this)) {
            // Assigned before start, so the flag is set whenever the server is started from here.
            WebService.isSong = isSong
            // Runs on every resume while on Wi-Fi, so start is called again each time the screen
            // returns.
            WebService.start(this)
            findViewById<FakeBoldTextView>(R.id.tv_wifi_connection).setText(R.string.When_upload_music_from_computer)
            findViewById<AppCompatImageView>(R.id.iv_wifi_connection)
                .setImageResource(R.drawable.ic_bgm_add_img1)
            val ip = NetUtils.getWifiIp(this)
            findViewById<FilletTextView>(R.id.tv_ip).text =
                java.lang.String.format(getString(R.string.http_address), ip, 8899.toString())
            findViewById<TextView>(R.id.tv_uploaded_num).text = getString(
                R.string.uploaded_music,
                uploadedMusicNum.toString()
            )
            findViewById<AppCompatImageView>(R.id.iv_wifi_connection)
                .setImageResource(R.drawable.ic_bgm_add_img1)
            findViewById<FakeBoldTextView>(R.id.tv_let_computer_connect).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_your_phone_unconnects).visibility = View.GONE
            findViewById<FilletTextView>(R.id.tv_ip).visibility = View.VISIBLE
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_wifi_connection).setText(R.string.wifi_temporarily_unavailable)
            findViewById<FakeBoldTextView>(R.id.tv_your_phone_unconnects)
                .setText(R.string.Your_phone_unconnects_to_WiFi)
            findViewById<AppCompatImageView>(R.id.iv_wifi_connection)
                .setImageResource(R.drawable.ic_bgm_add_img2)
            findViewById<FakeBoldTextView>(R.id.tv_let_computer_connect).visibility = View.GONE
            findViewById<FakeBoldTextView>(R.id.tv_your_phone_unconnects).visibility = View.VISIBLE
            findViewById<FilletTextView>(R.id.tv_ip).visibility = View.GONE
        }
    }

    override fun onResume() {
        // setData runs on each resume, so a Wi-Fi change made while away, for example in system
        // settings, shows when the user comes back.
        setData()
        super.onResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun wifiUploadEvent(event: WifiUploadEvent) {
        // Main-thread delivery lets the counter and views be updated directly.
        uploadedMusicNum++
        findViewById<TextView>(R.id.tv_uploaded_num).text = getString(
            R.string.uploaded_music,
            uploadedMusicNum.toString()
        )
        sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse(java.lang.String.format("file://%s", event.filePath))
            )
        )
        ToastUtil.showLENGTH_LONG(getString(R.string.Upload_successfully, event.fileName))
        liveEvent(context = this, action = "live_load", otype = "music")
        // Caps the shared list: at 299 entries the upload is added to make 300, and at 300 it is
        // skipped, although the toast and scan above still happen.
        if (LiveVoiceModel.getInstance().musicModel.musicList.size < 300) {
            val musicModel = MusicUtils.getMusicFromPath(event.filePath)
            // Falls back to the uploaded file name when no name was read from the file.
            if (musicModel.name == null) {
                musicModel.name = event.fileName
            }
            // Index 0 puts the newest upload first.
            LiveVoiceModel.getInstance().musicModel.musicList.add(0, musicModel)
            // The whole in-memory list is serialized and written to getLiveMusicPath(), so the
            // saved file matches the list after each add.
            FileUtil.saveToFile(
                JSON.parseArray(
                    JSON.toJSONString(LiveVoiceModel.getInstance().musicModel.musicList),
                ), File(getLiveMusicPath()), LiveLogUtils.UTF_8.name()
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        WebService.stop(this)
        // Clearing the flag keeps it from staying true after this screen is gone.
        WebService.isSong = false
    }

    companion object {
        fun open(context: Context, isSong: Boolean = false) {
            val intent = Intent(context, UploadMusicActivity::class.java)
            intent.putExtra("isSong", isSong)
            context.startActivity(intent)
        }
    }
}
