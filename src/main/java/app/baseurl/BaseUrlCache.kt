package app.baseurl

import android.content.Context
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.base_url_engine.BaseUrlResponse

/**
 * Holds the base URL configuration, falling back to the built-in default. The default is read
 * from the setting PM.names.baseUrl when one is stored, so the server can be pointed elsewhere
 * (a test points it at this machine).
 */
class BaseUrlCache(private val context: Context) {

    companion object {
        private const val DEFAULT_BASE_URL = "https://backend.example/api/"

        /**
         * Kept in the companion, so every BaseUrlCache instance shares one value; it starts as the
         * default so getOrDefault has something before any load.
         */
        private var currentResponse: BaseUrlResponse? = createDefault()

        fun createDefault(): BaseUrlResponse {
            val baseUrl = PM.getStringWithDefaultNoContext(PM.names.baseUrl, DEFAULT_BASE_URL)
            return BaseUrlResponse(baseUrl, "E", 0, null)
        }

        fun getOrDefault(): BaseUrlResponse {
            return currentResponse ?: createDefault()
        }

        fun saveBaseUrl(baseUrlResponse: BaseUrlResponse) {
            currentResponse = baseUrlResponse
        }
    }

    fun loadBaseUrl(onCompleted: (BaseUrlResponse?) -> Unit): BaseUrlResponse? {
        var notified = false
        return try {
            val defaultResponse = createDefault()

            currentResponse = defaultResponse
            // This replaces anything saveBaseUrl stored. If onCompleted throws, that exception is
            // passed on to the caller and onCompleted is not called again.
            notified = true
            onCompleted(defaultResponse)
            currentResponse
        } catch (e: Exception) {
            if (notified) throw e
            onCompleted(createDefault())
            null
        } catch (e: Error) {
            if (notified) throw e
            onCompleted(createDefault())
            null
        }
    }
}
