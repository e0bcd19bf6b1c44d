/*
 * Asks the user to accept or reject a device change for a stored mobile number and shows a message
 * supplied by the server. The mobile number and the message live in companion-object fields that
 * newInstance sets, so every instance shares them; onSaveInstanceState and onViewCreated carry
 * them through the Bundle when the dialog is recreated. Typing the confirmation word reveals the
 * accept button. Either button calls submitDecision, which enqueues the request and hands a
 * progress dialog to AcceptCallback; that callback reports the result in an alert and, when a body
 * arrives, closes this dialog too.
 */
package com.dalvifen.fadi.easyaccounting

import android.app.ProgressDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import kotlin.LazyThreadSafetyMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangeDeviceAccept : WidthRatioDialog() {
    /**
     * Each view lookup is lazy and cached on first use, so these may only be read after
     * onCreateView has produced the view, or requireView throws; NONE skips locking, which assumes
     * access from the main thread only.
     */
    val inputField: EditText by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById(R.id.inputField_dl_diviceChangeRequest)
    }
     val rejectButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
         requireView().findViewById(R.id.rejectButton_dl_diviceChangeRequest)
    }
     val acceptButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById(R.id.acceptButton_dl_diviceChangeRequest)
    }
    val messageView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById(R.id.message_dl_diviceChangeRequest)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dl_devicechangerequest, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On recreation the saved values overwrite the shared fields; if a key is missing, the
        // current field value is the default, so a first showing keeps what newInstance set.
        savedInstanceState?.let {
            setMobile(it.getString("mobile", mobile))
            setServerMessage(it.getString("serverMessage", serverMessage))
        }
        messageView.text = serverMessage

        inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The accept button is only shown once the confirmation word has been typed
                if (PV.trimTrailingWhitespace(s.toString()) == "موافق" || PV.trimTrailingWhitespace(s.toString()) == "accept") {
                    acceptButton.visibility = View.VISIBLE
                } else {
                    acceptButton.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // The decision goes to the server as a string flag: "1" accepts and "0" rejects.
        acceptButton.setOnClickListener { submitDecision("1") }
        rejectButton.setOnClickListener { submitDecision("0") }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("mobile", mobile)
        outState.putString("serverMessage", serverMessage)
    }

    fun submitDecision(isAccept: String) {
        // The progress dialog is shown before the request is enqueued, and whichever
        // AcceptCallback method runs dismisses it.
        val progressDialog = ProgressDialog(requireContext())
        progressDialog.setMessage(getString(R.string.loading))
        progressDialog.show()

           val call = startup.apiService.acceptDeviceChange(mobile, isAccept)
            val responseWrapper = ResponseWrapper()
            // The request runs asynchronously; the callback keeps this fragment and reads its
            // activity only when it fires, so no alert appears if the fragment has been detached
            // by then.
            call.enqueue(AcceptCallback(responseWrapper, this, progressDialog))

    }

    private class AcceptCallback(
        private val responseWrapper: ResponseWrapper,
        private val accept: ChangeDeviceAccept,
        private val progressDialog: ProgressDialog
    ) : Callback<Content> {
        override fun onResponse(call: Call<Content>, response: Response<Content>) {
            // With a null body this block is skipped and the HTTP status message is shown instead.
            response.body()?.apply {
                responseWrapper.code = code
                responseWrapper.message = message
                accept.activity?.let {
                    // The alert gets 865 only for HTTP 200 and 866 for any other status that still
                    // produced a parsed body.
                    if (response.code() == 200) {
                        PV.showAlertDialog(responseWrapper.message, 865,it)
                    }
                    else{
                        PV.showAlertDialog(responseWrapper.message, 866,it)
                    }
                }
                progressDialog.dismiss() // Dismiss progress dialog
                // Only this path closes the dialog, and isAdded skips the call once the fragment
                // is no longer attached.
                if (accept.isAdded) accept.dismiss()
            } ?: run {
                progressDialog.dismiss() // Dismiss progress dialog
                accept.activity?.let { PV.showAlertDialog(response.message(), 866, it) }
            }
        }

        override fun onFailure(call: Call<Content>, t: Throwable) {
            // Every transport failure is recorded as 404, whatever its cause; the alert shows the
            // throwable's localized message, or its toString when that is null.
            responseWrapper.code = 404
            progressDialog.dismiss() // Dismiss progress dialog
            accept.activity?.let { PV.showAlertDialog(t.localizedMessage ?: t.toString(), 866, it) }
        }
    }

    companion object {
        /**
         * Both fields are static, so every ChangeDeviceAccept reads the same values, and each
         * newInstance call overwrites them instead of storing them on the new instance.
         */
        private var serverMessage: String = ""
        private var mobile: String = ""
        fun newInstance(mobile: String, serverMessage: String): ChangeDeviceAccept {
            val accept = ChangeDeviceAccept()
            setMobile(mobile)
            setServerMessage(serverMessage)
            return accept
        }
        fun setMobile(mobile: String) {
            ChangeDeviceAccept.mobile = mobile
        }
        fun setServerMessage(serverMessage: String) {
            ChangeDeviceAccept.serverMessage = serverMessage
        }
    }
}
