package imagepicker2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import chooser.PickerLauncher
import com.github.dhaval2404.imagepicker.ImagePickerActivity
import com.github.dhaval2404.imagepicker.constant.ImageProvider
import listener.ProviderListener

/**
 * Builder gathers the options and sends them as extras to ImagePickerActivity. Zero values are
 * sent unchanged.
 */
abstract class ImagePicker {
    class Builder(private val activity: Activity) {

        private var cropX = 0f
        private var cropY = 0f
        private var maxSize: Long = 0
        private var maxWidth = 0
        private var maxHeight = 0
        private var cropEnabled: Boolean = false
        private var mimeTypes = arrayOf<String>()
        private var fragment: Fragment? = null
        private var resultCallback: ((ImageProvider) -> Unit)? = null
        private var imageProvider: ImageProvider = ImageProvider.BOTH
        private var saveDirectory: String? = null

        /**
         * Sets the max size of the selected/captured image.
         *
         * @param size max allowed size of the image, in kilobytes
         */
        fun setMaxSizeKb(size: Int) = apply {
            // Kilobytes are turned into bytes as a Long, e.g. 500 gives 512000, so large sizes
            // don't overflow Int.
            maxSize = size * 1024L
        }

        /**
         * Enables cropping in the picker.
         */
        fun enableCrop()= apply {
            cropEnabled = true
        }
        /**
         * Enables cropping with the given aspect ratio.
         */
        fun setCropAspect(x: Float, y: Float) = apply {
            cropX = x
            cropY = y
            // Setting an aspect ratio also turns cropping on, so a separate enableCrop call isn't
            // needed.
            enableCrop()
        }

        /**
         * Set Image mime type
         *
         * Ex. if you only want PNG images, use `arrayOf("image/png")`
         */
        fun setMimeTypes(mimeTypes: Array<String>) = apply {
            this.mimeTypes = mimeTypes
        }
        /**
         * Sets the max width and height of the selected/captured image.
         */
        fun setMaxDimensions(maxWidth: Int, maxHeight: Int) = apply {
            this.maxWidth = maxWidth
            this.maxHeight = maxHeight
        }

        /**
         * Set Save directory for captured image.
         */
        fun setSaveDirectory(path: String) = apply {
            saveDirectory = path
        }
        /**
         * Start Image Picker Activity instance with the default request code
         */
        fun start() = startForResult(2404)
        /**
         * Start Image Picker Activity instance with custom request code
         *
         * @param requestCode Request code to be used for startActivityForResult
         */
        fun startForResult(requestCode: Int) {
            // With BOTH, the user first picks a source, and the activity starts only once a choice
            // is made.
            if (imageProvider == ImageProvider.BOTH)
                showProviderChooser(requestCode)
            else
                startPickerActivity(requestCode)
        }
        private fun buildExtras(): Bundle {
            val extra = Bundle()
            // These keys must match what ImagePickerActivity reads. saveDirectory may be null and
            // is put as null.
            extra.putSerializable("extra.image_provider", imageProvider)
            extra.putStringArray("extra.mime_types", mimeTypes)
            extra.putBoolean("extra.crop", cropEnabled)
            extra.putFloat("extra.crop_x", cropX)
            extra.putFloat("extra.crop_y", cropY)
            extra.putInt("extra.max_width", maxWidth)
            extra.putInt("extra.max_height", maxHeight)
            extra.putLong("extra.image_max_size", maxSize)
            extra.putString("extra.save_directory", saveDirectory)
            return extra
        }
        private fun showProviderChooser(requestCode: Int) {
            PickerLauncher.showProviderDialog(
                activity,

                object : ProviderListener<ImageProvider> {
                    override fun onResult(provider: ImageProvider?) {
                        // A null result starts nothing and skips resultCallback.
                        if (provider != null) {
                            // The choice is kept in the builder, so a later start on the same
                            // builder skips the chooser.
                            imageProvider = provider
                            resultCallback?.invoke(imageProvider)
                            // requestCode is captured here, so the delayed launch reports under
                            // the same code.
                            startPickerActivity(requestCode)
                        }
                    }
                },
                null
            )

        }
        private fun startPickerActivity(requestCode: Int) {
            val intent = Intent(activity, ImagePickerActivity::class.java)
            intent.putExtras(buildExtras())

            // Calling startActivityForResult on support Fragment
            if (fragment != null) {
                // Starting from the fragment delivers the result to the fragment's
                // onActivityResult instead of the activity's.
                fragment?.startActivityForResult(intent, requestCode)
            } else {
                activity.startActivityForResult(intent, requestCode)
            }
        }
    }
    companion object {
        /**
         * @param activity Activity instance
         * @return Builder instance
         */
        @JvmStatic
        fun with(activity: Activity): ImagePicker.Builder {
            return Builder(activity)
        }
    }
}
