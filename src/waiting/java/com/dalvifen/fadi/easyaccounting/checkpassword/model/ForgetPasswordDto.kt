package com.dalvifen.fadi.easyaccounting.checkpassword.model

import androidx.annotation.Keep
import json.JsonExposed
import json.JsonName

/**
 * The error field reuses Payload, so failure text also arrives through its message.
 */
@Keep
data class ForgetPasswordDto(
    @JsonExposed
    @JsonName("payload")
    val payload: com.dalvifen.fadi.easyaccounting.checkpassword.model.Payload?,
    @JsonExposed
    @JsonName("error")
    val error: com.dalvifen.fadi.easyaccounting.checkpassword.model.Payload?,
    @JsonExposed
    @JsonName("successful")
    val successful: Boolean
)
