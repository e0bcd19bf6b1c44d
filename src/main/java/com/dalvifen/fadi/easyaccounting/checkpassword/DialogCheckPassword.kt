/*
 * Shows a dialog that asks for a phone number and password, checks their lengths, and posts them
 * with device and store details to the profile endpoint. A successful reply runs the caller's
 * RefreshCallback and closes the dialog. An error reply or a network failure leaves the dialog
 * open and shows a toast. The forgot-password link opens DialogForgotPassword on the activity's
 * fragment manager, and that dialog reports back through alert dialogs.
 */
package com.dalvifen.fadi.easyaccounting.checkpassword

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.dalvifen.fadi.easyaccounting.AccountDetailActivity
import com.dalvifen.fadi.easyaccounting.Content
import com.dalvifen.fadi.easyaccounting.Dui
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.ResponseWrapper
import com.dalvifen.fadi.easyaccounting.kaid.RefreshCallback
import com.dalvifen.fadi.easyaccounting.startup
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import es.dmoral.toasty.Toasty
/**
 * The footer text defaults to empty and the success callback defaults to a no-op, so the dialog
 * works when no caller needs to know the result.
 */
class DialogCheckPassword(
    private val footerText: String = "",
    private val successInterface: RefreshCallback = RefreshCallback { }
) : WidthRatioDialog() {

    // Each view is looked up once in requireView() on first use and then cached, so none may be
    // read before onViewCreated.
    val phoneInput by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.mobile) }
    val passwordInput by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.password) }
    val confirmButton by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.backupok2) }
    val forgotPasswordView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.btnForcetPassword) }
    val footerView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.txtFooter) }
    val progressView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<View>(R.id.progressBar) }

    companion object {
        fun create(
            footerText: String,
            successInterface: RefreshCallback
        ) = DialogCheckPassword(footerText, successInterface)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.check_dialog, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its callback, so it closes without running it.
        if (savedInstanceState != null) return dismiss()

        // Restore phone from preference
        phoneInput.setText(
            PM.getString(
                PM.names.us,
                requireContext()
            )
        )

        // Setup UI
        footerView.text = footerText
        confirmButton.setOnClickListener { onConfirmClick(it) }
        forgotPasswordView.setOnClickListener { onForgotClick(it) }
    }

    private fun onConfirmClick(v: View) {
        verifyPassword()
    }

    private fun onForgotClick(v: View) {
        showForgotPasswordDialog()
    }

    /**
     * Shows the forgot password dialog.
     */
    private fun showForgotPasswordDialog() {
        // The lambdas get the server message on success or the exception message on failure, and
        // each shows it in an alert through the hosting activity.
        val dialog = DialogForgotPassword.create(
            onSubmit = { msg: String -> PV.showAlertDialog(msg, 864, requireActivity()) },
            onFail = { msg: String -> PV.showAlertDialog(msg, 866, requireActivity()) }
        )
        // It is shown on the activity's fragment manager rather than as a child of this dialog, so
        // it stays open when this dialog is dismissed.
        dialog.show(requireActivity().supportFragmentManager, null)
    }

    /**
     * Validates inputs and then sends them for verification.
     */
    private fun verifyPassword() {
        val context = requireContext()

        // A password under 6 characters or a phone under 10 characters shows the same error toast
        // and sends nothing. For example, "12345" is rejected.
        val pass = passwordInput.text?.toString() ?: ""
        if (pass.length < 6) {
            Toasty.error(context, getString(R.string.kh), Toast.LENGTH_SHORT).show()
            return
        }

        val phone = phoneInput.text?.toString() ?: ""
        if (phone.length < 10) {
            Toasty.error(context, getString(R.string.kh), Toast.LENGTH_SHORT).show()
            return
        }

        // The spinner stays visible until one of the callbacks in sendVerification hides it.
        progressView.visibility = View.VISIBLE

        val dui = Dui().apply {
            // Arabic-Indic digits in the password are converted to Latin before sending, but the
            // length check above counted the raw text. The mobile number is sent as typed.
            password = PV.arabicDigitsToLatin(passwordInput.text.toString())
            name = "a"
            mobile = phoneInput.text.toString()
            si = PV.getStoreKey(context)
            pi = PV.storeName
            deviceVersion = Build.VERSION.RELEASE
            deviceName = PV.capitalizeWords(Build.MODEL)
            imei = AccountDetailActivity.getDeviceId(context)
            version = PV.getVersionCode(context)
            manufacturer = PV.safeTrimOrZero(Build.MANUFACTURER)
            fingerprint = PV.safeTrimOrZero(Build.FINGERPRINT)
            display = PV.safeTrimOrZero(Build.DISPLAY)
            radioversion = "0"
            isBackup = 1
            PV.usageCount = if (PV.getDexea() == null) 0 else PV.getDexea()
            var costvalue = PM.getIntOrZero(PM.names.UCV, context)
            val usageCount1 = PV.getDexea()
            // uc is the larger of the stored UCV value and PV.getDexea(). With a stored 5 and
            // getDexea() at 8, uc becomes "8". With a stored 10 and 3, it stays "10".
            if (usageCount1.toInt() >= costvalue) {
                costvalue = PV.getDexea()
            }
            uc = costvalue.toString()


            // ni is set only when a stored value exists; otherwise the Dui default is kept.
            PM.getString(PM.names.ni, context)?.let { ni = it }
        }
        sendVerification(dui, context)
    }


    fun sendVerification(dui: Dui, context: Context) {

        val taskCall = startup.apiService.postProfile(dui)

        val res = ResponseWrapper()

        // The request runs asynchronously, and its result arrives in one of the two callbacks
        // below.
        taskCall.enqueue(object : Callback<Content> {
            override fun onResponse(call: Call<Content>, response: Response<Content>) {
                progressView.visibility = View.GONE

                val content = response.body()
                // A null body hides the spinner and does nothing else, so the dialog stays open
                // without a message. Retrofit returns a null body for non-2xx responses.
                if (content != null) {
                    res.code = content.code
                    res.message = content.message
                    // Only status 200 counts as success. The callback runs before dismiss, so the
                    // caller is notified while this dialog is still attached.
                    if (response.code() == 200) {

                        successInterface.onComplete()
                        dismiss()

                    } else {
                        Toasty.error(context, res.message, 0).show()
                    }
                }
            }

            override fun onFailure(call: Call<Content>, t: Throwable) {
                // A network failure is marked in res, which is local and never read afterwards,
                // and the failure message is shown.
                res.code = 404
                progressView.visibility = View.GONE
                Toasty.error(context, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()

            }
        })

    }


}
