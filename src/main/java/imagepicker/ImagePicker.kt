/*
 * openCamera checks device support and the camera permission, then launches the capture intent.
 * handlePermissionResult resumes that launch after a grant, and onActivityResult turns the
 * returned intent into a URI. The caller learns the outcome only through ImagePickerCallback.
 */
package imagepicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import imageoptions.PickerOptions
import java.io.File

/**
 * Gets either a URI or onError when no camera, permission, capture app or image is available. A
 * cancelled result reaches neither method.
 */
interface ImagePickerCallback {
    fun onImagePicked(imageUri: Uri)
    fun onError()
}

/**
 * Takes a picture with the camera app or receives one from the gallery and hands its URI to [callback].
 * The activity passes its activity results and permission results on.
 */
class ImagePicker(private val activity: Activity, private val callback: ImagePickerCallback) {
    /**
     * Stays null until start is called. With null options, the check in openCamera compares null
     * to false and does not block.
     */
    private var options: PickerOptions? = null

    fun start(options: PickerOptions): ImagePicker = apply { this.options = options }

    fun openCamera() {
        if (options?.cameraAvailable == false) return callback.onError()
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            launchCamera()
        } else {
            // The answer arrives in the activity's permission callback, which must be passed to
            // handlePermissionResult.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
        }
    }

    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app handles image capture, an error is reported instead of startActivityForResult
        // throwing.
        if (intent.resolveActivity(activity.packageManager) == null) return callback.onError()
        activity.startActivityForResult(intent, CAMERA_REQUEST)
    }

    /** A picked image's URI; a camera thumbnail is saved to the cache first. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        // Without EXTRA_OUTPUT, the camera app returns only a small bitmap under the extras key
        // "data". It is written as a JPEG at quality 90 into the cache directory under a
        // timestamped name.
        val uri = data?.data ?: (data?.extras?.get("data") as? Bitmap)?.let { bitmap ->
            File(activity.cacheDir, "camera_${System.currentTimeMillis()}.jpg").also { file ->
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }.let(Uri::fromFile)
        }
        if (uri == null) callback.onError() else callback.onImagePicked(uri)
    }

    fun handlePermissionResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode != CAMERA_PERMISSION_REQUEST) return
        // An empty grant array, as for an interrupted request, counts as denied.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) launchCamera() else callback.onError()
    }

    private companion object {
        const val CAMERA_REQUEST = 102
        const val CAMERA_PERMISSION_REQUEST = 103
    }
}
