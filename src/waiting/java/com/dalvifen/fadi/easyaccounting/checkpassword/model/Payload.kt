package com.dalvifen.fadi.easyaccounting.checkpassword.model

import androidx.annotation.Keep
import json.JsonExposed
import json.JsonName

/**
 * message is nullable, so callers must handle a reply that carries no text.
 */
@Keep
data class Payload(
    @JsonExposed
    @JsonName("message")
    val message: String?
)
