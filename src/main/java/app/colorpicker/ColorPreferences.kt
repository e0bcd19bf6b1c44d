/*
 * Holds one process-wide cache of an RGBA color array backed by the "report_color_prefs"
 * SharedPreferences. getInstance creates the single instance on first use, and init fills the
 * cache from the stored keys. getColors serves that cache, and saveColors updates both the cache
 * and storage.
 */
package app.colorpicker

import android.content.Context
import android.content.SharedPreferences

class ColorPreferences private constructor(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("report_color_prefs", Context.MODE_PRIVATE)
    private var colors: IntArray? = null

    /**
     * A missing key falls back to 255, 241, 230, 255, the same values as the dialog's first
     * preset.
     */
    init {
        if (colors == null) {
            colors = intArrayOf(
                prefs.getInt("key_red", 255),   // Red
                prefs.getInt("key_green", 241), // Green
                prefs.getInt("key_blue", 230),  // Blue
                prefs.getInt("key_alpha", 255)  // Alpha
            )
        }
    }

    fun getColors(reload: Boolean): IntArray {
        if (reload) {
            colors = intArrayOf(
                prefs.getInt("key_red", 255),   // Red
                prefs.getInt("key_green", 241), // Green
                prefs.getInt("key_blue", 230),  // Blue
                prefs.getInt("key_alpha", 255)  // Alpha
            )
        }
        // Without reload this returns the cached array itself rather than a copy.
        return colors ?: intArrayOf(255, 241, 230, 255)  // Default RGBA
    }

    fun saveColors(red: Int, green: Int, blue: Int, alpha: Int) {
        // The cache changes first, so getColors(false) sees the new values at once, while apply()
        // writes to disk asynchronously.
        colors = intArrayOf(red, green, blue, alpha)
        prefs.edit()
            .putInt("key_red", red)
            .putInt("key_green", green)
            .putInt("key_blue", blue)
            .putInt("key_alpha", alpha)
            .apply()
    }

    companion object {
        @Volatile
        private var instance: ColorPreferences? = null

        fun getInstance(context: Context): ColorPreferences {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two racing threads from each
                // building an instance. The application context keeps the singleton from holding
                // on to an activity.
                instance ?: ColorPreferences(context.applicationContext).also { instance = it }
            }
        }
    }
}
