package imageoptions

import android.content.Context
import android.content.pm.PackageManager

/** What the image picker may offer on this device. */
class PickerOptions(context: Context) {
    val cameraAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    fun create() = this
}
