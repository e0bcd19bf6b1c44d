/*
 * Lets the user write a subject and body and send them to the suggest API, together with stored
 * contact details and a numeric type, through a SuggestViewModel. onCreate sets the layout, then
 * builds the view model, then attaches listeners and observers, so views and the view model exist
 * before any click or LiveData update arrives. Contact details are loaded on create and reloaded
 * before each send. The view model's error, loading and sent LiveData drive the error toasts, the
 * progress bar, and a confirmation dialog that closes the screen.
 */
package com.dalvifen.fadi.easyaccounting.suggests.ui.main.view

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import api.ApiClient
import api.SuggestApiService
import com.dalvifen.fadi.easyaccounting.MessageDialog
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.suggests.data.model.ContactInfo
import com.dalvifen.fadi.easyaccounting.suggests.data.model.Suggest
import com.dalvifen.fadi.easyaccounting.suggests.ui.main.viewmodel.SuggestViewModel
import com.dalvifen.fadi.easyaccounting.suggests.utils.SuggestType
import storage.ContactStore
import factory.ViewModelFactory
import java.util.Calendar
import es.dmoral.toasty.Toasty
class SendSuggestActivity : AppCompatActivity() {
    private lateinit var viewModel: SuggestViewModel
    /**
     * Each view is looked up on first access, without locking, so it must only be touched on the
     * main thread after setContentView; a layout missing the id throws instead of returning null.
     */
    val textSuggestBody: EditText by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<EditText>(R.id.textSuggestBody)
            ?: throw IllegalArgumentException("View with id ${R.id.textSuggestBody} not found")
    }
    val btnSend: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.btnSend)
            ?: throw IllegalArgumentException("View with id ${R.id.btnSend} not found")
    }
    val textCounter: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.textCounter)
            ?: throw IllegalArgumentException("View with id ${R.id.textCounter} not found")
    }
    val btnSupport: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.btnSupport)
            ?: throw IllegalArgumentException("View with id ${R.id.btnSupport} not found")
    }
    val textSuggestSubject: EditText by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<EditText>(R.id.textSuggestSubject)
            ?: throw IllegalArgumentException("View with id ${R.id.textSuggestSubject} not found")
    }
    val progressBar: View by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.progressBar)
            ?: throw IllegalArgumentException("View with id ${R.id.progressBar} not found")
    }
    val btnContactPicker: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.btnContactPicker)
            ?: throw IllegalArgumentException("View with id ${R.id.btnContactPicker} not found")
    }
    /**
     * Set in onCreate and replaced in validateInput, so sendSuggest always reads the copy
     * refreshed just before sending.
     */
    private lateinit var contactInfo: ContactInfo

    /**
     * The type SuggestActivity stored under "SuggestType" for the button it opened this screen
     * with; PROBLEM when none was stored.
     */
    private var suggestType: Int = (TempStore.takeOrDefault("SuggestType", SuggestType.PROBLEM) as SuggestType).get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the saved type wins over the initializer's value; with no saved key the
        // initializer's value is kept.
        savedInstanceState?.let { suggestType = it.getInt("SuggestType", suggestType) }
        setContentView(R.layout.activity_send_suggest)
        initViewModel()
        setupListeners()
        observeViewModel()
        // validateInput reloads this before sending, so details entered later in the picker still
        // reach the request.
        contactInfo = ContactStore(this).load()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("SuggestType", suggestType)
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this, ViewModelFactory(SuggestApiService(ApiClient.getApi())))[SuggestViewModel::class.java]
    }

    private fun setupListeners() {
        textSuggestBody.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Uses the field's whole current length, so typing "hello" shows "5/350"; this
                // line only displays the 350 and does not stop longer input.
                textCounter.text = "${textSuggestBody.text.length}/350"
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        btnSend.setOnClickListener { sendSuggest() }
        btnContactPicker.setOnClickListener { openContactPicker() }
        btnSupport.setOnClickListener { openSupport() }
    }

    private fun openContactPicker() {
        ContactPicker.newInstance().show(supportFragmentManager, null)
    }

    // Live support is only offered between 9:00 and 19:59
    private fun openSupport() {
        val c: Calendar = Calendar.getInstance()
        val timeOfDay: Int = c.get(Calendar.HOUR_OF_DAY)
        // Uses the device's local hour, so 8:59 gives 8 and is refused, 19:45 gives 19 and opens
        // support, and 20:00 gives 20 and is refused.
        if (timeOfDay < 9 || timeOfDay > 19) {
            // Tilts the subject field by 10 degrees over 150 ms as a visual cue beside the dialog.
            textSuggestSubject.animate()
                .setDuration(150)
                .rotation(10f)
            // The text tells the user live support is not available now and that they can file
            // their request above.
            PV.showAlertDialog(
                """التحدث إلى الدعم الفني المباشر غير متوفر حاليا
 يمكنك تسجيل طلبكم في الأعلى """, 865, this
            )
        } else {
            val intent = Intent(this, SupportActivity::class.java)
            startActivity(intent)
        }
    }

    private fun sendSuggest() {
        if (validateInput()) {
            // Shows progress at once, before the request starts; the loading observer later sets
            // it from the view model's state.
            progressBar.visibility = View.VISIBLE
            // The title comes from the subject field and every contact field is copied as stored,
            // including empty ones other than WhatsApp.
            viewModel.sendSuggest(
                Suggest(
                    body = textSuggestBody.text.toString(),
                    title = textSuggestSubject.text.toString(),
                    email = contactInfo.email,
                    prefix_telegram = contactInfo.prefix_telegram,
                    prefix_whatsapp = contactInfo.prefix_whatsapp,
                    country_code = contactInfo.countryCode,
                    telegram = contactInfo.telegram,
                    type = suggestType,
                    whatsapp = contactInfo.whatsapp
                )
            )
        }
    }

    private fun observeViewModel() {
        // Observers are tied to this activity's lifecycle, so they stop when it is destroyed and
        // are not duplicated on recreation.
        viewModel.errorMessage.observe(this) { showToast(it) }
        viewModel.loading.observe(this) { setProgressVisible(it) }
        viewModel.sendMessage.observe(this) { onSuggestSent(it) }
    }

    private fun showToast(message: String) {
        Toasty.error(this, message, Toast.LENGTH_LONG).show()
    }

    private fun setProgressVisible(isLoading: Boolean) {
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    private fun onSuggestSent(message: String?) {
        // Hides progress and clears both fields on success, so the next send starts empty and the
        // counter reads 0/350.
        progressBar.visibility = View.GONE
        textSuggestBody.setText("")
        textSuggestSubject.setText("")
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        PV.noValue = 1
        // The screen closes only when the dialog's callback runs, not when the request finishes.
        MessageDialog.newInstanceWithCallback(
            message,
            864
        ) { finishActivity() }.show(supportFragmentManager, null)
    }

    private fun finishActivity() {
        finish()
    }


    private fun validateInput(): Boolean {

        // Reads the store again so a number just saved through the picker passes this check.
        contactInfo = ContactStore(this).load()

        // The contact check runs first: with no WhatsApp number and an empty body, only the number
        // warning appears and the picker opens.
        if (contactInfo.whatsapp.isEmpty()) {
            Toasty.warning(
                this,
                getString(R.string.add_you_number),
                Toast.LENGTH_SHORT
            ).show()
            ContactPicker.newInstance().show(supportFragmentManager, null)
            return false
        }

        // Only a zero length fails, so a body of spaces passes; the subject check below follows
        // the same rule.
        if (textSuggestBody.text.isEmpty()) {
            Toasty.warning(
                this,
                getString(R.string.type_your_message),
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        if (textSuggestSubject.text.isEmpty()) {
            Toasty.warning(this, getString(R.string.filn_suggest_des), Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    companion object
}
