package api

import com.dalvifen.fadi.easyaccounting.suggests.data.model.Suggest
import com.dalvifen.fadi.easyaccounting.suggests.data.model.SuggestData
import com.dalvifen.fadi.easyaccounting.suggests.data.model.SuggestResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The suggestion server: the user's suggestions and problem reports, page by page, and the
 * replies on each. Every answer is a SuggestData.
 */
interface SuggestApi {

    @GET("suggests")
    suspend fun getSuggests(@Query("page") page: Int): Response<SuggestData>

    @POST("suggests")
    suspend fun sendSuggest(@Body suggest: Suggest): Response<SuggestData>

    @GET("suggests/{id}/responses")
    suspend fun getResponses(@Path("id") suggestId: Int, @Query("page") page: Int): Response<SuggestData>

    @POST("suggests/responses")
    suspend fun sendResponse(@Body response: SuggestResponse): Response<SuggestData>
}
