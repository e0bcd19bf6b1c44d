/*
 * Fetches pages of suggestion replies and submits a reply through the injected API service,
 * publishing results, errors and a loading flag as LiveData. Each request runs on a background
 * dispatcher under one shared SupervisorJob, then switches to the main thread to publish its
 * outcome. Unsuccessful responses and thrown exceptions both end in reportError, which turns a
 * status code into a user message and clears loading.
 */
package com.dalvifen.fadi.easyaccounting.suggests.ui.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvifen.fadi.easyaccounting.suggests.data.model.SuggestResponse
import com.dalvifen.fadi.easyaccounting.suggests.utils.ErrorType
import api.SuggestApiService
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResponseViewModel(private val repo: SuggestApiService) : ViewModel() {

    /**
     * Null when a successful response has no body.
     */
    val suggestResponse = MutableLiveData<List<SuggestResponse>?>()
    val errorMessage = MutableLiveData<String?>()
    val loading = MutableLiveData<Boolean>()
    val responseMessage = MutableLiveData<String?>()

    private var job: Job? = null
    private val exceptionHandler = ErrorHandler(this)
    /**
     * A supervisor, so one failed request does not cancel the other running requests.
     */
    private val parentJob = SupervisorJob()

    override fun onCleared() {
        super.onCleared()
        parentJob.cancel()
    }

    fun getAll(suggestId: Int, page: Int) {
        // Each call launches under parentJob, so onCleared cancels every request still running.
        job = CoroutineScope(Dispatchers.Default + exceptionHandler + parentJob).launch {
            val response = repo.fetchSuggestions(suggestId, page)
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    suggestResponse.postValue(response.body()?.suggestResponse)
                    loading.value = false
                } else {
                    // Any unsuccessful status goes here, for example a code equal to
                    // ErrorType.ServerError.code() shows that error's message.
                    reportError(response.message(), response.code())
                }
            }
        }
    }

    fun sendResponse(suggestResponse: SuggestResponse) {
        job = CoroutineScope(Dispatchers.Default + exceptionHandler + parentJob).launch {
            val response = repo.submitResponse(suggestResponse)
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    // Posts the server's confirmation text, or null when the body is empty.
                    responseMessage.postValue(response.body()?.message)
                    loading.value = false
                } else {
                    reportError(response.message(), response.code())
                }
            }
        }
    }

    // May be called off the main thread by the exception handler, hence postValue.
    private fun reportError(message: String, code: Int) {
        // Timeout and ServerError codes get their own messages, and any other code gets a fixed
        // Arabic text.
        errorMessage.postValue(
            when (code) {
                ErrorType.Timeout.code() -> ErrorType.Timeout.message()
                ErrorType.ServerError.code() -> ErrorType.ServerError.message()
                else -> "البيانات غير متوفرة"
            }
        )
        loading.postValue(false)
    }

    private class ErrorHandler(private val model: ResponseViewModel) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        /**
         * Every thrown exception is reported with the Timeout code, whatever its cause, so the
         * user sees the Timeout message.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Exceptions with a null message are reported with an empty message.
            model.reportError(exception.message ?: "", ErrorType.Timeout.code())
        }
    }
}
