/*
 * Lets the user request a password reset for a phone number, with no more than one successful
 * request per 60 minutes. The time of the last successful request is kept in preferences as a
 * "yyyy-MM-dd HH:mm:ss" string. minutesSinceLastForget compares that time with now before any call
 * is made. A successful reply passes the server message to onSuccess, saves the timestamp and
 * closes the dialog. An unsuccessful reply shows the message inline, and a network failure goes to
 * onFail.
 */
package com.dalvifen.fadi.easyaccounting.checkpassword

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.checkpassword.model.ForgetPasswordDto
import com.dalvifen.fadi.easyaccounting.startup
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import es.dmoral.toasty.Toasty
/**
 * onSuccess gets the server's message; onFail gets the network exception's message, or an empty
 * string.
 */
class DialogForgotPassword(
    private val onSuccess: (String) -> Unit,
    private val onFail: (String) -> Unit
) : WidthRatioDialog() {

    // UI references
    val phoneInput by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.ForgetPasswordMobile) }
    val sendButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.ForgetPasswordBtn) }
    val progressView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<View>(R.id.ForgetPasswordProgress) }
    val errorView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.txtMobileErr) }

    companion object {
        fun create(
            onSubmit: (String) -> Unit,
            onFail: (String) -> Unit
        ) = DialogForgotPassword(onSubmit, onFail)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.forget_password_dialog, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restore phone number
        phoneInput.setText(
            PM.getString(PM.names.us, requireContext()) ?: ""
        )

        sendButton.setOnClickListener { onSendClick(it) }
        listenerEditText()
    }

    private fun onSendClick(view: View) {
        requestPasswordReset()
    }

    private fun listenerEditText() {
        phoneInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit to the phone field clears and hides the inline error shown by a failed
                // check or reply.
                errorView.text = ""
                errorView.visibility = View.GONE
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /** Returns the current date-time as string (yyyy-MM-dd HH:mm:ss) */
    private fun getCurrentDateTime(): String {
        // Locale.ENGLISH keeps the digits Latin, so minutesSinceLastForget can parse the saved
        // value with the same pattern.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        return sdf.format(Date())
    }

    /**
     * Returns how many minutes have elapsed since last forget date stored in preferences,
     * or Long.MAX_VALUE when there is none or it cannot be read.
     * Uses String data pattern "yyyy-MM-dd HH:mm:ss"
     */

    private fun minutesSinceLastForget(): Long {
        return try {
            val lastSaved =
                PM.getString(PM.names.LAST_PASSWORD_FORGET, requireContext())
            if (lastSaved.isEmpty()) return Long.MAX_VALUE

            val pattern = "yyyy-MM-dd HH:mm:ss"
            val format = SimpleDateFormat(pattern, Locale.ENGLISH)

            // Now is formatted and parsed again to drop its milliseconds, so both times compared
            // have second precision.
            val nowFormatted = format.format(Date())
            val nowDate = format.parse(nowFormatted)!!
            val lastDate = format.parse(lastSaved)!!

            val diffMillis = nowDate.time - lastDate.time
            // The difference is made absolute and divided as an integer, rounding down. Saved
            // 10:00:00 and now 10:45:30 give 2,730,000 ms, which is 45 minutes. A saved time in
            // the future is also counted as elapsed.
            Math.abs(diffMillis) / DateUtils.MINUTE_IN_MILLIS
        } catch (ignored: Exception) {
            // A missing or unparsable value falls back to Long.MAX_VALUE, so it never blocks a
            // request.
            Long.MAX_VALUE
        }
    }

    private fun requestPasswordReset() {
        val phone = phoneInput.text?.toString() ?: ""
        // Numbers shorter than 6 characters are rejected with the inline error, and no request is
        // sent.
        if (phone.length < 6) {
            errorView.visibility = View.VISIBLE
            errorView.setText("ادخل رقم الموبايل بشكل صحيح")
            return
        }

        val  elapsed = minutesSinceLastForget()
        val waitMinutes = 60L
        // With 45 minutes elapsed, the user is told to wait 15 more, and no call is made.
        if (elapsed < waitMinutes) {
            val remaining = waitMinutes - elapsed
            val ms = "يجب الانتظار لمدة $remaining دقيقة لاعادة طلب كلمة المرور"
            Toasty.warning(requireContext(), ms, Toast.LENGTH_LONG).show()
            return
        }

        val taskCall = startup.apiService.requestPasswordReset(phone)
        // The application context is captured for the preference write in the callback.
        val appContext = requireContext().applicationContext

        progressView.setVisibility(View.VISIBLE)

        taskCall.enqueue(object : Callback<ForgetPasswordDto?> {
            override fun onResponse(call: Call<ForgetPasswordDto?>, response: Response<ForgetPasswordDto?>) {
                progressView.setVisibility(View.GONE)
                // A null body hides the spinner and leaves the dialog open with no message.
                val body = response.body() ?: return
                if (body.successful) {
                    // success
                    val message = body.payload?.message ?: ""
                    // The timestamp is saved only on success, so failed attempts never start the
                    // 60-minute wait.
                    onSuccess.invoke(message)
                    PM.putString(
                        PM.names.LAST_PASSWORD_FORGET,
                        getCurrentDateTime(),
                        appContext
                    )
                    dismiss()
                } else {
                    // failure
                    errorView.visibility = View.VISIBLE
                    // If the payload or its message is null, a fixed service-unavailable text is
                    // shown instead.
                    errorView.text = body.payload?.message ?: "الخدمة متوقفة يرجى التواصل مع الدعم الفني"
                }
            }

            override fun onFailure(call: Call<ForgetPasswordDto?>, t: Throwable) {
                // A network failure records no timestamp and is reported through onFail.
                progressView.setVisibility(View.GONE)
                onFail.invoke(t.message ?: "")
            }
        })
    }


}
