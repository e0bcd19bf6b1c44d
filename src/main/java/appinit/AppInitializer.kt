package appinit

import android.content.Context
import com.dalvifen.fadi.easyaccounting.PM

/**
 * First step of the Application's start: opens the app's preference file with the application
 * context, so the PM readers that take no context work from the start.
 */
class AppInitializer {
    companion object {
        fun init(context: Context) {
            PM.init(context.applicationContext)
        }
    }
}
