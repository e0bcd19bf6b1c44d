/*
 * Turns the callback-based connectivity request on startup.apiService into a suspend call. check()
 * enqueues the request and suspends until Retrofit reports back. A successful HTTP status resumes
 * it with a fixed status string. Any other status, or a transport failure, resumes it with an
 * exception, so callers must catch. Cancelling the coroutine cancels the underlying call.
 */
package com.dalvifen.fadi.easyaccounting.systeminfo

import com.dalvifen.fadi.easyaccounting.startup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CheckConnection {
    suspend fun check(): String {
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { cont ->
                val call = startup.apiService.checkConnection()

                call.enqueue(object : Callback<Any> {
                    override fun onResponse(
                        call: Call<Any>,
                        response: Response<Any>
                    ) {
                        if (response.isSuccessful) {
                            cont.resume("متصل")
                        } else {
                            // A response with a non-success status, such as 500, becomes a
                            // RuntimeException whose message ends with that code.
                            cont.resumeWithException(
                                RuntimeException("غير متصل: ${response.code()}")
                            )
                        }
                    }

                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        cont.resumeWithException(t)
                    }
                })

                // إلغاء الطلب عند إلغاء الكوروتين
                cont.invokeOnCancellation {
                    call.cancel()
                }
            }
        }
    }
}
