package com.solvevio.image.crop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.Fragment

/**
 * Image cropping through the system crop screen. The result comes back to the activity's
 * onActivityResult with REQUEST_CROP (or the given request code); getOutput gives the cropped
 * file.
 */
object Crop {

    const val REQUEST_CROP = 69

    /**
     * Labels of the crop screen's controls, set from the app's strings.
     */
    @JvmField
    var scaleText: String? = null
    @JvmField
    var rotationText: String? = null
    @JvmField
    var resetText: String? = null
    @JvmField
    var carryText: String? = null

    private var lastOutput: Uri? = null

    /**
     * Crops source to a square of at most maxWidth pixels, written to destination.
     */
    @JvmStatic
    @JvmOverloads
    fun squareCrop(activity: Activity, source: Uri, destination: Uri, maxWidth: Int, title: String?, requestCode: Int = REQUEST_CROP) {
        val intent = cropIntent(source, destination, maxWidth, maxWidth, 1f, 1f)
        activity.startActivityForResult(Intent.createChooser(intent, title), requestCode)
    }

    /**
     * Crops source to the aspect ratio aspectX:aspectY, at most maxWidth pixels wide.
     */
    @JvmStatic
    fun crop(activity: Activity, source: Uri, destination: Uri, maxWidth: Int, title: String?, aspectX: Float, aspectY: Float) {
        val intent = cropIntent(source, destination, maxWidth, (maxWidth * aspectY / aspectX).toInt(), aspectX, aspectY)
        activity.startActivityForResult(Intent.createChooser(intent, title), REQUEST_CROP)
    }

    /**
     * Same as crop(activity, ...), with the result delivered to the fragment.
     */
    @JvmStatic
    fun crop(fragment: Fragment, source: Uri, destination: Uri, maxWidth: Int, title: String?, aspectX: Float, aspectY: Float) {
        val intent = cropIntent(source, destination, maxWidth, (maxWidth * aspectY / aspectX).toInt(), aspectX, aspectY)
        fragment.startActivityForResult(Intent.createChooser(intent, title), REQUEST_CROP)
    }

    /**
     * The cropped image of a crop result.
     */
    @JvmStatic
    fun getOutput(result: Intent?): Uri? {
        @Suppress("DEPRECATION")
        return result?.getParcelableExtra(MediaStore.EXTRA_OUTPUT) ?: lastOutput
    }

    private fun cropIntent(
        source: Uri, destination: Uri, outputX: Int, outputY: Int, aspectX: Float, aspectY: Float
    ): Intent {
        lastOutput = destination
        return Intent("com.android.camera.action.CROP")
            .setDataAndType(source, "image/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            .putExtra("crop", "true")
            .putExtra("aspectX", outputX)
            .putExtra("aspectY", outputY)
            .putExtra("outputX", outputX)
            .putExtra("outputY", outputY)
            .putExtra("scale", true)
            .putExtra("return-data", false)
            .putExtra(MediaStore.EXTRA_OUTPUT, destination)
            .putExtra("outputFormat", "JPEG")
    }
}
