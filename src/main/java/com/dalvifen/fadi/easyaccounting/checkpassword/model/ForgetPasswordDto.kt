/*
 * Gson-mapped response with a payload, an error and a success flag; payload and error both use the
 * Payload shape, so each carries only an optional message.
 */
package com.dalvifen.fadi.easyaccounting.checkpassword.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class ForgetPasswordDto(
    @Expose
    @SerializedName("payload")
    val payload: com.dalvifen.fadi.easyaccounting.checkpassword.model.Payload?,
    @Expose
    @SerializedName("error")
    val error: com.dalvifen.fadi.easyaccounting.checkpassword.model.Payload?,
    @Expose
    @SerializedName("successful")
    val successful: Boolean
)
