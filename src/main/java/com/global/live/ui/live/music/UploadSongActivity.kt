/*
 * Composes UploadLayout, whose action opens a system file picker; the Uri of a picked file is
 * passed to UploadSongModel.setLrc. The activity observes the model's LiveData: isUploadDone true
 * shows a success sheet, isLoading shows or hides a loading dialog, and event value 1 opens
 * SongListActivity. On Android 13 and later that happens only after READ_MEDIA_AUDIO is granted. A
 * song chosen there arrives as a ClickSongEvent, and its JSON is stored on the model.
 */
package com.global.live.ui.live.music

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import com.global.base.utils.ToastUtil
import com.global.live.base.BaseParent2Activity
import com.global.live.compose.ActivityTheme
import com.global.live.compose.song.UploadLayout
import com.global.live.event.ClickSongEvent
import com.global.live.viewmodel.UploadSongModel
import com.global.live.widget.Loading
import com.global.live.widget.SongUploadSuccessSheet
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UploadSongActivity : BaseParent2Activity() {
    lateinit var uploadModel: UploadSongModel

    override fun initView() {
        uploadModel = ViewModelProvider(this)[UploadSongModel::class.java]
        setContent {
            ActivityTheme(activity = this) {
                UploadLayout { openFileSelect() }
            }
        }

        // Only true acts; false leaves any sheet already shown as it is.
        uploadModel.isUploadDone.observe(this) {
            if (it) {
                SongUploadSuccessSheet(this).showOption()
            }
        }

        uploadModel.isLoading.observe(this) {
            if (it) {
                Loading.showLoading(this)
            } else {
                Loading.dismiss(this)
            }
        }

        // Values other than 1 are ignored here.
        uploadModel.event.observe(this) {
            if (it == 1) {
                // From API 33, audio access needs READ_MEDIA_AUDIO; older versions open the list
                // without a permission request here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    PermissionProxy.with(this, object : PermissionProxyListener {
                        override fun onGranted() {
                            SongListActivity.open(context = this@UploadSongActivity)
                        }

                        // A denial only shows a toast and the list is not opened.
                        override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                            ToastUtil.showLENGTH_SHORT(com.global.live.room.R.string.turn_on_storage_to_preview_images)
                        }

                        override fun onSettingBack() {

                        }
                    }).title(resources.getString(com.global.live.room.R.string.turn_on_storage_to_preview_images))
                        .permissions(Manifest.permission.READ_MEDIA_AUDIO)
                        .needGoSetting(true)
                        .start()
                } else {
                    SongListActivity.open(context = this)
                }
            }
        }
    }

    fun openFileSelect() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clickSongEvent(event: ClickSongEvent) {
        // Stores the JSON of the song chosen in SongListActivity on the model.
        uploadModel.musicJson = event.musicJson
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            // A cancelled pick gives no data Uri, so nothing reaches the model.
            if (data?.data != null) {
                val dataUri = data.data!!
                uploadModel.setLrc(dataUri)
            }
        }
    }

    companion object {
        fun open(context: Context) {
            val intent = Intent(context, UploadSongActivity::class.java)
            context.startActivity(intent)
        }
    }
}
