// Stand-in for the unpublished com.example.matisse media picker: starts the app's picker activity
// (passed in by the caller) with the request in extras, lists the matching media from MediaStore
// for it (loadMedia), and carries the selection back (setResult / obtainLocalResult).
package com.example.matisse.matisse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.example.matisse.matisse.internal.entity.Item
import com.example.matisse.matisse.media.LocalMedia

object MatisseHelper {
    const val EXTRA_MAX_COUNT = "matisse_max_count"
    const val EXTRA_MIME_TYPES = "matisse_mime_types"
    const val EXTRA_WITH_VIDEO = "matisse_with_video"
    const val EXTRA_CAPTURE = "matisse_capture"
    const val EXTRA_SELECTED = "matisse_selected"
    const val EXTRA_RESULT = "matisse_result"

    private val STATIC_TYPES = setOf(MimeType.JPEG, MimeType.PNG, MimeType.BMP)

    private fun request(
        context: Context, cls: Class<out Activity>, maxCount: Int, types: Set<MimeType>,
        withVideo: Boolean, capture: Boolean, selected: List<Item>?
    ): Intent = Intent(context, cls)
        .putExtra(EXTRA_MAX_COUNT, maxCount)
        .putExtra(EXTRA_MIME_TYPES, types.map { it.mMimeTypeName }.toTypedArray())
        .putExtra(EXTRA_WITH_VIDEO, withVideo)
        .putExtra(EXTRA_CAPTURE, capture)
        .putParcelableArrayListExtra(EXTRA_SELECTED, ArrayList(selected ?: emptyList()))

    @JvmStatic
    fun openForSingleStaticImageSelect(activity: Activity, requestCode: Int, capture: Boolean, cls: Class<out Activity>) {
        activity.startActivityForResult(request(activity, cls, 1, STATIC_TYPES, false, capture, null), requestCode)
    }

    @JvmStatic
    fun openForSingleStaticImageSelect(activity: Activity, requestCode: Int, cls: Class<out Activity>) =
        openForSingleStaticImageSelect(activity, requestCode, true, cls)

    @JvmStatic
    fun openForSingleStaticImageSelect(fragment: Fragment, requestCode: Int, cls: Class<out Activity>) {
        fragment.startActivityForResult(request(fragment.requireContext(), cls, 1, STATIC_TYPES, false, true, null), requestCode)
    }

    /** One picture for an avatar; GIF and WebP are allowed. */
    @JvmStatic
    fun openForSingleAvatar(activity: Activity, requestCode: Int, cls: Class<out Activity>) {
        activity.startActivityForResult(request(activity, cls, 1, MimeType.values().toSet(), false, true, null), requestCode)
    }

    @JvmStatic
    fun openForSelectStaticWithSelectedImages(
        activity: Activity, maxCount: Int, requestCode: Int, selected: List<Item>?,
        mimeTypes: Set<MimeType>, cls: Class<out Activity>
    ) {
        activity.startActivityForResult(request(activity, cls, maxCount, mimeTypes, false, true, selected), requestCode)
    }

    /** One picture or video. */
    @JvmStatic
    fun openForSelectWithVideo(activity: Activity, requestCode: Int, selected: List<Item>?, cls: Class<out Activity>) {
        activity.startActivityForResult(request(activity, cls, 1, MimeType.values().toSet(), true, false, selected), requestCode)
    }

    @JvmStatic
    fun convertToItem(media: LocalMedia): Item = Item(media.path, media.mimeType)

    /** The selection the picker returned; empty when there is none. */
    @JvmStatic
    fun obtainLocalResult(data: Intent?): List<LocalMedia> =
        data?.getParcelableArrayListExtra<LocalMedia>(EXTRA_RESULT) ?: ArrayList()

    /** For the picker activity: the media on the device that match the request in [request], newest first. */
    @JvmStatic
    fun loadMedia(context: Context, request: Intent): List<LocalMedia> {
        val types = request.getStringArrayExtra(EXTRA_MIME_TYPES) ?: emptyArray()
        val result = ArrayList<LocalMedia>()
        result += query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, types, 2)
        if (request.getBooleanExtra(EXTRA_WITH_VIDEO, false)) {
            result += query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, 1)
        }
        result.sortByDescending { it.id }
        return result
    }

    private fun query(context: Context, uri: android.net.Uri, types: Array<String>?, type: Int): List<LocalMedia> {
        var columns = arrayOf(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT
        )
        if (type == 1) columns += MediaStore.Video.VideoColumns.DURATION
        val selection = types?.joinToString(",", "${MediaStore.MediaColumns.MIME_TYPE} IN (", ")") { "?" }
        val list = ArrayList<LocalMedia>()
        context.contentResolver.query(uri, columns, selection, types, null)?.use { c ->
            while (c.moveToNext()) {
                list += LocalMedia().apply {
                    id = c.getLong(0)
                    path = c.getString(1)
                    mimeType = c.getString(2)
                    width = c.getInt(3)
                    height = c.getInt(4)
                    if (type == 1) duration = c.getLong(5)
                    this.type = type
                }
            }
        }
        return list
    }

    /** For the picker activity: returns [selected] to the caller and closes it. */
    @JvmStatic
    fun setResult(activity: Activity, selected: List<LocalMedia>) {
        activity.setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_RESULT, ArrayList(selected)))
        activity.finish()
    }
}
