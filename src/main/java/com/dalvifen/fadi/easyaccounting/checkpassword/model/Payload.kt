/*
 * Single nullable JSON "message" string, used as both the payload and the error of
 * ForgetPasswordDto.
 */
package com.dalvifen.fadi.easyaccounting.checkpassword.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class Payload(
    @Expose
    @SerializedName("message")
    val message: String?
)
