/*
 * Retrofit callback that copies the server's code and message into the shared ResponseWrapper and
 * hands any returned subscription option to SubscribePayment. Error, empty-body and failure paths
 * fall back to redrawing the screen from stored preferences.
 */
package com.dalvifen.fadi.easyaccounting.payment

import android.view.View
import com.dalvifen.fadi.easyaccounting.Content
import com.dalvifen.fadi.easyaccounting.ResponseWrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubscribeCallback(
    private val responseWrapper: ResponseWrapper,
    private val payment: SubscribePayment
) : Callback<Content> {

    override fun onResponse(
        call: Call<Content>,
        response: Response<Content>
    ) {
        val content = response.body()

        if (content != null) {
            responseWrapper.code = content.code
            responseWrapper.message = content.message

            // Retrofit fills body() only for 2xx responses, so any other 2xx code, such as 201,
            // still reaches the fallback branch.
            if (response.code() == 200) {

                // تحديث SubscribeOption
                content.subscribeOption?.let { payment.updateOption(it) }

                // تطبيق الإعدادات على الـ UI
                content.subscribeOption?.let {
                    // applyOption saves the option to preferences, and applyOptions then reloads
                    // and redraws from them, so this order matters.
                    payment.applyOption(content.subscribeOption)
                    payment.applyOptions()
                }


                // إخفاء Loading
                payment.loadingView.visibility = View.GONE

            } else {
                payment.applyOptions()
            }
        } else {
            payment.applyOptions()
        }
    }

    override fun onFailure(call: Call<Content>, t: Throwable) {
        payment.applyOptions()

    }


}
