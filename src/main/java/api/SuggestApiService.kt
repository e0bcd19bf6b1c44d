package api

import com.dalvifen.fadi.easyaccounting.suggests.data.model.Suggest
import com.dalvifen.fadi.easyaccounting.suggests.data.model.SuggestResponse

/**
 * What the suggestion screens ask of the suggestion server: the suggestions (SuggestViewModel)
 * and the replies on one of them (ResponseViewModel).
 */
class SuggestApiService(private val api: SuggestApi) {

    suspend fun getSuggests(page: Int) = api.getSuggests(page)

    suspend fun sendSuggest(suggest: Suggest) = api.sendSuggest(suggest)

    suspend fun fetchSuggestions(suggestId: Int, page: Int) = api.getResponses(suggestId, page)

    suspend fun submitResponse(suggestResponse: SuggestResponse) = api.sendResponse(suggestResponse)
}
