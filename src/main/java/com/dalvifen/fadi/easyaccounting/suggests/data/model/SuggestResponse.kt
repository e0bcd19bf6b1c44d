package com.dalvifen.fadi.easyaccounting.suggests.data.model

import androidx.annotation.Keep
import com.dalvifen.fadi.easyaccounting.suggests.utils.LinkType
import com.google.gson.annotations.SerializedName as JsonName

/**
 * link_type defaults to LinkType.NONE.type(), and link and link_message default to empty. A
 * response without a link needs only response, response_from and suggest_id.
 */
@Keep
data class SuggestResponse(
    @field:JsonName("created_at") val created_at: String  ="",
    @field:JsonName("id") val id: Int = 0,
    @field:JsonName("response") val response: String,
    @field:JsonName("response_by") val response_by: String = "",
    @field:JsonName("response_from") val response_from: Int,
    @field:JsonName("status") val status: Int = 0,
    @field:JsonName("suggest_id") val suggest_id: Int,
    @field:JsonName("updated_at") val updated_at: String  ="",
    @field:JsonName("link") val link: String ="",
    @field:JsonName("link_type") val link_type: String = LinkType.NONE.type(),
    @field:JsonName("link_message") val link_message: String ="",

)
