/*
 * Records a suppressed exception through Throwable.addSuppressed when the detected SDK level
 * allows it, and otherwise passes it to the PlatformSupport fallback.
 */
package app.compat

import platform.PlatformSupport

internal open class SuppressionCompat : PlatformSupport() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        fun isSdkAtLeast(version: Int): Boolean {
            val sdk = SdkVersion.SDK_INT
            // An unknown level counts as new enough, so off Android the JVM method is used
            // directly.
            return sdk == null || sdk >= version
        }
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    // Android SDK level read by reflection; null when not running on Android
    private object SdkVersion {
        val SDK_INT: Int? = try {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        } catch (e: Throwable) {
            // A level of 0 or below also becomes null.
            null
        }?.takeIf { it > 0 }
    }
}
