/*
 * Returns a random UUID that is created once, stored in private SharedPreferences and then cached
 * per instance.
 */
package app.device

import android.content.Context
import java.util.UUID

class DeviceIdProvider(private val context: Context) {
    private var deviceId: String? = null

    @Synchronized
    fun getDeviceId(): String {
        if (deviceId == null) {
            val sharedPreferences = context.getSharedPreferences("PREF_UNIQUE_DEVICE_ID", 0)
            deviceId = sharedPreferences.getString("PREF_UNIQUE_DEVICE_ID", null)
            // An empty stored string is treated as absent and replaced.
            if (deviceId == null || deviceId == "") {
                deviceId = UUID.randomUUID().toString()
                sharedPreferences.edit().putString("PREF_UNIQUE_DEVICE_ID", deviceId).apply()
            }
        }
        return deviceId as String
    }

    companion object
}
