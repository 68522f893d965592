/*
 * Builds the picker for a page's file input and turns the activity result back into uris.
 * openFileContent records cameraUri, which getFileUri returns when the result carries neither clip
 * data nor a data uri. Both calls must therefore be made on the same instance, in that order.
 */
package com.solvevio.webview.delegate

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.solvevio.webview.XCWebChromeClient
import java.io.File

/**
 * File picking for web pages: the document picker for the accepted types, plus the camera when
 * images are accepted (the photo goes to a cache file shared through authority).
 */
class FileChooserDelegate {

    private var cameraUri: Uri? = null

    fun openFileContent(
        activity: Activity, client: XCWebChromeClient, authority: String,
        acceptTypes: Array<out String>?, requestCode: Int
    ): Boolean {
        val types = acceptTypes?.filter { it.isNotBlank() }.orEmpty()
        val pick = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(if (types.size == 1) types[0] else "*/*")
        if (types.size > 1) pick.putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())
        val chooser = Intent.createChooser(pick, null)
        // Cleared so a photo from an earlier call is never returned.
        cameraUri = null
        // e.g. ["video/mp4"] offers no camera, while ["image/png", "application/pdf"] or no types
        // at all do.
        if (types.isEmpty() || types.any { it.startsWith("image") }) {
            val photo = File(activity.cacheDir, "web_photo_${System.currentTimeMillis()}.jpg")
            // Throws IllegalArgumentException when authority's FileProvider does not cover
            // cacheDir.
            val uri = FileProvider.getUriForFile(activity, authority, photo)
            cameraUri = uri
            val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
        }
        return try {
            activity.startActivityForResult(chooser, requestCode)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    /**
     * The files chosen in the picker started by openFileContent.
     */
    fun getFileUri(activity: Activity, resultCode: Int, data: Intent?): Array<Uri>? {
        if (resultCode != Activity.RESULT_OK) return null
        val clip = data?.clipData
        if (clip != null) {
            // Several picked files arrive as clip data, one uri per item.
            return Array(clip.itemCount) { clip.getItemAt(it).uri }
        }
        data?.data?.let { return arrayOf(it) }
        // A camera result usually has no data, so the recorded photo uri stands in.
        return cameraUri?.let { arrayOf(it) }
    }
}
