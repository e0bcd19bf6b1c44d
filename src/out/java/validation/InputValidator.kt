/*
 * Checks email, password and PIN text typed by the user and returns a ValidationResult for each
 * field. Every check trims the input, handles blank text first and returns a localized helper
 * message together with the error state. A value that passes keeps the default state with empty
 * helper text. Each failure also sets isValid to false, and nothing sets it back to true, so one
 * instance reports whether any check made on it has failed.
 */
package validation

import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import com.dalvifen.fadi.easyaccounting.R
import result.ValidationResult

class InputValidator(private val context: Context) {
    /**
     * Only failures write this flag, so a later passing check leaves an earlier false in place.
     */
    var isValid: Boolean = true
        private set

    fun validateEmail(emailString: String): ValidationResult {
        val emailAddressPattern = Patterns.EMAIL_ADDRESS
        val helperText: String
        val result = ValidationResult(ValidationResult.defaultState())
        // Trimming first means whitespace-only input gets the blank message instead of the format
        // message.
        if (TextUtils.isEmpty(emailString.trim())) {
            helperText = context.getString(R.string.error_email_password_blank_email)
            result.state = ValidationResult.errorState()
            isValid = false
        } else if (!emailAddressPattern.matcher(emailString.trim()).matches()) {
            helperText = context.getString(R.string.error_email_password_invalid_email_format)
            result.state = ValidationResult.errorState()
            isValid = false
        } else {
            helperText = ""
        }
        result.helperText = helperText
        return result
    }

     fun validatePassword(passwordString: String, minLength: Int): ValidationResult {
        val helperText: String
        val result = ValidationResult(ValidationResult.defaultState())
        if (TextUtils.isEmpty(passwordString.trim())) {
            helperText = context.getString(R.string.error_email_password_blank_password)
            result.state = ValidationResult.errorState()
            isValid = false
        } else if (passwordString.trim().length < minLength) {
            // The message resource receives minLength as its format argument.
            helperText = String.format(context.getString(R.string.error_email_password_invalid_password_length), minLength)
            result.state = ValidationResult.errorState()
            isValid = false
        } else {
            helperText = ""
        }
        result.helperText = helperText

        return result
    }
    fun validatePin(pinString: String, minLength: Int): ValidationResult {
        val helperText: String
        val result = ValidationResult(ValidationResult.defaultState())
        if (TextUtils.isEmpty(pinString.trim())) {
            helperText = context.getString(R.string.error_pin_blank_pin)
            result.state = ValidationResult.errorState()
            isValid = false
        } else if (pinString.trim().length < minLength) {
            helperText = String.format(context.getString(R.string.error_pin_invalid_pin_length), minLength)
            result.state = ValidationResult.errorState()
            isValid = false
        } else {
            helperText = ""
        }
        result.helperText = helperText

        return result
    }


}
