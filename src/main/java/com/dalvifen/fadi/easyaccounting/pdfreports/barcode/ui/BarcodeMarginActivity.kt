/*
 * Edits five integer barcode layout settings: height, top, side and between margins, and font
 * size. onCreate inflates the layout, fills each field from PM.getIntWithDefault and wires the
 * save button. Saving first runs validateInputs, which can reject the height or font size and also
 * rewrites empty margin fields to "0", so the later toInt calls on the margins get digits. Only
 * after all five values have been passed to PM.putInt does the activity show a success toast and
 * close.
 */
package com.dalvifen.fadi.easyaccounting.pdfreports.barcode.ui

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import es.dmoral.toasty.Toasty
class BarcodeMarginActivity : AppCompatActivity() {
    /**
     * Each view is looked up once, on first access, and throws if the id is missing from the
     * inflated layout, so none of these may be read before setContentView in onCreate.
     */
    val marginTopInput by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<EditText>(R.id.et_margin_top)
            ?: throw IllegalArgumentException("View with id ${R.id.et_margin_top} not found")
    }
    val marginSideInput by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<EditText>(R.id.et_margin_side)
            ?: throw IllegalArgumentException("View with id ${R.id.et_margin_side} not found")
    }
    val heightInput by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<EditText>(R.id.et_height)
            ?: throw IllegalArgumentException("View with id ${R.id.et_height} not found")
    }
    val marginBetweenInput by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<EditText>(R.id.et_margin_between)
            ?: throw IllegalArgumentException("View with id ${R.id.et_margin_between} not found")
    }
    val fontSizeInput by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<EditText>(R.id.et_font_size)
            ?: throw IllegalArgumentException("View with id ${R.id.et_font_size} not found")
    }
    val saveButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.btn_save)
            ?: throw IllegalArgumentException("View with id ${R.id.btn_save} not found")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before populateFields, which is the first code to touch the lazy views.
        setContentView(R.layout.activity_barcode_margin)
        
        populateFields()
        
        saveButton.setOnClickListener {
            saveSettings()
        }
    }

    /**
     * When nothing is stored under a key, these defaults are shown: height 30, each margin 5, font
     * size 16.
     */
    private fun populateFields() {
        heightInput.setText(PM.getIntWithDefault(PM.names.BARCODE_HEIGHT, 30, this).toString())
        marginBetweenInput.setText(PM.getIntWithDefault(PM.names.BARCODE_MARGIN_BETWEEN, 5, this).toString())
        marginSideInput.setText(PM.getIntWithDefault(PM.names.BARCODE_MARGIN_SIDE, 5, this).toString())
        marginTopInput.setText(PM.getIntWithDefault(PM.names.BARCODE_MARGIN_TOP, 5, this).toString())
        fontSizeInput.setText(PM.getIntWithDefault(PM.names.BARCODE_FONT_SIZE, 16, this).toString())
    }

    private fun saveSettings() {
        // validateInputs may rewrite margin fields, so it has to run before any value is read
        // below.
        if (!validateInputs()) return
        PM.putInt(PM.names.BARCODE_MARGIN_TOP, marginTopInput.text.toString().toInt(), this)
        PM.putInt(PM.names.BARCODE_MARGIN_SIDE, marginSideInput.text.toString().toInt(), this)
        PM.putInt(PM.names.BARCODE_MARGIN_BETWEEN, marginBetweenInput.text.toString().toInt(), this)
        PM.putInt(PM.names.BARCODE_HEIGHT, heightInput.text.toString().toInt(), this)
        PM.putInt(PM.names.BARCODE_FONT_SIZE, fontSizeInput.text.toString().toInt(), this)
        
        Toasty.success(this, "تم حفظ البيانات بنجاح", Toast.LENGTH_SHORT).show()
        // Closes the screen only after every value has been written.
        finish()
    }

    private fun validateInputs(): Boolean {
        // Height must be above 10 and font size above 5, so a height of "10" is rejected and "11"
        // passes; only the first failing field gets an error.
        if (PV.parseIntSafe(heightInput.text.toString()) <= 10) {
            heightInput.error = getString(R.string.greatZero)
            return false
        }
        if (PV.parseIntSafe(fontSizeInput.text.toString()) <= 5) {
            fontSizeInput.error = getString(R.string.fontSizeInfo)
            return false
        }
        
        // Ensure other margins are not empty
        if (marginSideInput.text.toString().isEmpty()) marginSideInput.setText("0")
        if (marginBetweenInput.text.toString().isEmpty()) marginBetweenInput.setText("0")
        if (marginTopInput.text.toString().isEmpty()) marginTopInput.setText("0")
        
        // Reaching here means any empty margin now reads "0", so a cleared top margin is saved as
        // 0 instead of failing toInt in saveSettings.
        return true
    }
}
