package api

import com.dalvifen.fadi.easyaccounting.startup

/**
 * Retrofit client of the suggestion server, on the program's HTTP client (which adds the signed-in
 * user's token). The server's address is the setting [baseUrl]; tests point it at this machine.
 */
object ApiClient {

    @JvmStatic
    var baseUrl: String = "https://backend.example/api/"

    @JvmStatic
    fun getApi(): SuggestApi =
        com.dalvifen.fadi.easyaccounting.ApiClient.createRetrofit(startup.getInstance(), baseUrl)
            .create(SuggestApi::class.java)
}
