/*
 * Loads pages of suggestions and submits new ones through SuggestApiService, publishing results,
 * errors and the loading flag as LiveData for the UI to observe. Each request runs on
 * Dispatchers.Default under one shared SupervisorJob, then switches to Main to publish.
 * Unsuccessful responses and thrown exceptions both end in handleError. onCleared cancels the
 * shared job, which stops any request still running.
 */
package com.dalvifen.fadi.easyaccounting.suggests.ui.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvifen.fadi.easyaccounting.suggests.data.model.Suggest
import api.SuggestApiService
import com.dalvifen.fadi.easyaccounting.suggests.utils.ErrorType
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SuggestViewModel(private val repo: SuggestApiService) : ViewModel(){

    val errorMessage = MutableLiveData<String>()
    /**
     * Holds null when a successful response has no body.
     */
    val suggestsData = MutableLiveData<List<Suggest>?>()
    val loading = MutableLiveData<Boolean>()
    val sendMessage = MutableLiveData<String?>()

    private var job: Job? = null
    /**
     * A supervisor job, so one failed request does not cancel the other requests that share it.
     */
    private val parentJob = SupervisorJob()
    private val exceptionHandler = ExceptionHandler(this)


    // Maps the status code to a user-facing message and stops the loading state
    private fun handleError(message:String, status: Int){
        // A status equal to the Timeout code shows the Timeout message, and one equal to the
        // ServerError code shows the ServerError message. Any other code, such as 404, shows the
        // fixed fallback text.
        errorMessage.postValue(when(status){
            ErrorType.Timeout.code() -> ErrorType.Timeout.message()
            ErrorType.ServerError.code() -> ErrorType.ServerError.message()
            else->"البيانات غير متوفرة"
        })
        loading.postValue(false)
    }

    override fun onCleared() {
        super.onCleared()
        parentJob.cancel()
    }

    fun loadSuggests(page: Int){
        // Each call overwrites job, but every request is a child of parentJob, so onCleared
        // cancels all of them.
        job = CoroutineScope(Dispatchers.Default + parentJob + exceptionHandler).launch {
            val response = repo.getSuggests(page)
            withContext(Dispatchers.Main){
                if (response.isSuccessful){
                    // Assigned directly because this block runs on Main.
                    suggestsData.value = response.body()?.suggest
                    loading.postValue(false)
                }else{
                    handleError(response.message(), response.code())
                }
            }
        }
    }

    fun sendSuggest(suggest: Suggest) {
        job = CoroutineScope(Dispatchers.Default + parentJob + exceptionHandler).launch {
            val response = repo.sendSuggest(suggest)
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    sendMessage.value = response.body()?.message
                    loading.postValue(false)
                } else {
                    handleError(response.message(), response.code())
                }
            }
        }
    }

    private class ExceptionHandler(private val model: SuggestViewModel):
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler{
        /**
         * Any uncaught exception from a request ends here and is passed on with the Timeout code,
         * so the user always sees the timeout message, whatever the cause.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Exceptions without a message are reported with an empty message.
            exception.message.let {
                model.handleError(it ?: "", ErrorType.Timeout.code())
            }
        }

    }
}
