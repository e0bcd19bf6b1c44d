/*
 * Gson-mapped server reply holding the base URL, a server symbol and optional maintenance status
 * and message; @Keep keeps the class for reflection.
 */
package com.dalvifen.fadi.easyaccounting.base_url_engine

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BaseUrlResponse(
    @SerializedName("baseurl")
    val baseUrl: String,
    @SerializedName("symbol")
    val serverSymbol: String,
    @SerializedName("maintenance") val maintenanceStatus: Int? = 0,
    @SerializedName("maintenance_message") val maintenanceMessage: String?

)
