/*
 * Backs a song upload screen. The chosen song, the lyric file name and the embedded cover art are
 * held as Compose state, while loading, completion and one-shot navigation events go out through
 * LiveData. loadCover and upload do their file work on the IO dispatcher and switch back to the
 * main dispatcher to set LiveData values. upload checks the song and lyric sizes, Base64-encodes
 * both and passes them with the song name and author to RoomApi.uploadSong, so musicJson must be
 * set first for anything to be sent.
 */
package com.global.live.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Base64
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.utils.ToastUtil
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.music.MusicJson
import com.solvevio.common.base.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class UploadSongModel : ViewModel() {

    val roomApi = RoomApi()

    var musicJson: MusicJson? by mutableStateOf(null)
    var lrcName: String by mutableStateOf("")
    var coverBitmap: Bitmap? by mutableStateOf(null)

    /**
     * Not Compose state, unlike lrcName; upload reads this Uri to size-check and encode the
     * lyrics, so setLrc and clearLrc change both together.
     */
    private var lrcUri: Uri? = null

    var isUploadDone = MutableLiveData<Boolean>()
    var isLoading = MutableLiveData<Boolean>()
    var event = MutableLiveData<Int>(0)

    // 0 nothing
    // 1 openSongList

    fun getLrcUri(): Uri? {
        return lrcUri
    }

    fun setLrcUri(lrcUri: Uri?) {
        this.lrcUri = lrcUri
    }

    fun setLrc(uri: Uri) {
        lrcUri = uri
        // Shows only the last path segment, so a path of /docs/a.lrc gives a.lrc.
        lrcName = File(uri.path).name
    }

    fun clearLrc() {
        lrcUri = null
        lrcName = ""
    }

    fun openSongList() {
        event.value = 1
    }

    fun loadCover(path: String) {
        // Cleared first so the previous song's cover is not shown while the new one is extracted;
        // it stays null when the file has no embedded picture or reading fails.
        coverBitmap = null
        viewModelScope.launch(Dispatchers.IO) {
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(path)
                val data = mmr.embeddedPicture
                coverBitmap = if (data != null) {
                    BitmapFactory.decodeByteArray(data, 0, data.size)
                } else {
                    null
                }
            } catch (e: Exception) {
                coverBitmap = null
            } finally {
                // Releases the retriever on every path, including a failure in setDataSource.
                mmr.release()
            }
        }
    }

    fun upload() {
        // Set before the coroutine starts, on the caller's thread, because LiveData.value may only
        // be set on the main thread.
        isLoading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A null fileUrl becomes File(""), whose length is 0, so it passes this check and
                // is handled by the isNNNEmpty branch below.
                val fileSize = File(musicJson?.fileUrl ?: "").length()
                if (fileSize > 10_000_000) {
                    // A launch with no dispatcher runs on the main dispatcher, where LiveData may
                    // be set; return@launch then ends the IO coroutine without uploading.
                    viewModelScope.launch {
                        isLoading.value = false
                        ToastUtil.showLENGTH_SHORT(R.string.Song_file_is_too_large)
                    }
                    return@launch
                }
                lrcUri?.let {
                    BaseApplication.getAppContext().contentResolver.openInputStream(it).use { inputStream ->
                        val lrcSize = inputStream?.readBytes()?.size ?: 0
                        // Lyrics over 2,000,000 bytes are rejected, with the size taken from
                        // reading the whole stream as in encodeBase64Uri.
                        if (lrcSize > 2_000_000) {
                            viewModelScope.launch {
                                isLoading.value = false
                                ToastUtil.showLENGTH_SHORT(R.string.Lyrics_file_is_too_large)
                            }
                            return@launch
                        }
                    }
                }

                // upload
                if(isNNNEmpty(musicJson?.fileUrl)){
                    val name: String? = musicJson?.name
                    val author: String? = musicJson?.author
                    val songBase64: String = encodeBase64File(File(musicJson?.fileUrl ?: ""))
                    // Lyrics are optional; without a lyric Uri an empty string is sent.
                    val lrcBase64: String = if (lrcUri != null) encodeBase64Uri(lrcUri!!) else ""

                    mainThread(roomApi.uploadSong(name, author, songBase64, lrcBase64))
                        .subscribe({
                            isUploadDone.value = true
                            isLoading.value = false
                        }, {
                            ToastUtil.showLENGTH_SHORT(it)
                            isLoading.value = false
                        })
                } else {
                    // When isNNNEmpty rejects the fileUrl, nothing is sent and only the loading
                    // flag is cleared.
                    viewModelScope.launch {
                        isLoading.value = false
                    }
                }
            } catch (e: Exception) {
                // Any exception from reading or encoding the files ends up here and is shown as a
                // toast after isLoading is cleared.
                viewModelScope.launch {
                    isLoading.value = false
                    ToastUtil.showLENGTH_SHORT(e)
                }
            }
        }
    }

    @Throws(IOException::class)
    fun encodeBase64File(file: File?): String {
        val ins = FileInputStream(file)
        // The buffer is sized from file.length() narrowed to Int and filled by a single read call.
        val buffer = ByteArray(file?.length()?.toInt() ?: 0)
        ins.read(buffer)
        ins.close()
        return Base64.encodeToString(buffer, Base64.DEFAULT)
    }

    @Throws(IOException::class)
    fun encodeBase64Uri(uri: Uri): String {
        val inStream = BaseApplication.getAppContext().contentResolver.openInputStream(uri)
        // Reads the whole stream; if no stream is opened, an empty array is encoded, which gives
        // an empty string.
        val buffer = inStream?.readBytes() ?: ByteArray(0)
        inStream?.close()
        return Base64.encodeToString(buffer, Base64.DEFAULT)
    }
}
