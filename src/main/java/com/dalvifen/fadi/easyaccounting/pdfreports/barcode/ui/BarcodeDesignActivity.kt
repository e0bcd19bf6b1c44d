/*
 * Shows a barcode label preview built from a BarcodeReportData, lets the user choose which label
 * fields appear and set row width and row count, and renders the preview view to a bitmap for a
 * PDF or an image share. onCreate sets the layout, wires clicks, copies the data into the text
 * views, builds the BarcodeReportOption in initOptions from values read through PM plus
 * data-driven overrides, and draws two barcode images. Every click goes through onClick, and each
 * checkbox click changes the text visibility, the option object and a PM key in one step.
 * reportData is handed back on recreation, so a rotated activity reuses it.
 */
package com.dalvifen.fadi.easyaccounting.pdfreports.barcode.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.barcode.report.BarcodePdfReport
import barcodereport.BarcodeReportData
import app.barcode.report.BarcodeReportOption
import androidx.appcompat.app.AppCompatActivity
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.utilities.BarcodeUtils
import es.dmoral.toasty.Toasty
import java.io.ByteArrayOutputStream

class BarcodeDesignActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Stays null when no data was found; then the text views keep their layout text, both previews
     * get a null bitmap, and initOptions applies no unit or price override.
     */
    private var reportData: BarcodeReportData? = null
    /**
     * Assigned only in initOptions during onCreate and read by every click handler, so initOptions
     * must run before the user can interact with the screen.
     */
    private lateinit var barcodeReportOption: BarcodeReportOption

    /**
     * Each view is looked up once, on first access, so none may be touched before setContentView
     * in onCreate; a missing id throws with the numeric id in the message. NONE mode skips
     * locking, as the views are only used on the main thread.
     */
    val backgroundCheckBox: CheckBox by lazy(LazyThreadSafetyMode.NONE) { findViewById<CheckBox>(R.id.chk_background) ?: throw IllegalArgumentException("View with id ${R.id.chk_background} not found") }
    val backgroundLayout: RelativeLayout by lazy(LazyThreadSafetyMode.NONE) { findViewById<RelativeLayout>(R.id.background) ?: throw IllegalArgumentException("View with id ${R.id.background} not found") }
    val videoLink: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tv_video_link) ?: throw IllegalArgumentException("View with id ${R.id.tv_video_link} not found") }
    val captureView: View by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.view_to_save) ?: throw IllegalArgumentException("View with id ${R.id.view_to_save} not found") }
    val rowWidthInput: EditText by lazy(LazyThreadSafetyMode.NONE) { findViewById<EditText>(R.id.et_row_width) ?: throw IllegalArgumentException("View with id ${R.id.et_row_width} not found") }
    val progressView: View by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.pv_loading) ?: throw IllegalArgumentException("View with id ${R.id.pv_loading} not found") }
    val generateButton: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tv_generate) ?: throw IllegalArgumentException("View with id ${R.id.tv_generate} not found") }
    val shareButton: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tv_share) ?: throw IllegalArgumentException("View with id ${R.id.tv_share} not found") }
    val rowCountInput: EditText by lazy(LazyThreadSafetyMode.NONE) { findViewById<EditText>(R.id.et_row_count) ?: throw IllegalArgumentException("View with id ${R.id.et_row_count} not found") }
    val marginButton: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tv_margin) ?: throw IllegalArgumentException("View with id ${R.id.tv_margin} not found") }
    /**
     * The variable names and ids do not match: this box uses chk_number and drives titleText,
     * while barcodeNumberCheckBox uses chk_name and drives barcodeNumberText (tv_name). The
     * pairing is the one used in initOptions and onOptionChecked.
     */
    val companyNameCheckBox: CheckBox by lazy(LazyThreadSafetyMode.NONE) { findViewById<CheckBox>(R.id.chk_number) ?: throw IllegalArgumentException("View with id ${R.id.chk_number} not found") }
    val priceCheckBox: CheckBox by lazy(LazyThreadSafetyMode.NONE) { findViewById<CheckBox>(R.id.chk_price) ?: throw IllegalArgumentException("View with id ${R.id.chk_price} not found") }
    val barcodeNumberCheckBox: CheckBox by lazy(LazyThreadSafetyMode.NONE) { findViewById<CheckBox>(R.id.chk_name) ?: throw IllegalArgumentException("View with id ${R.id.chk_name} not found") }
    val valueCheckBox: CheckBox by lazy(LazyThreadSafetyMode.NONE) { findViewById<CheckBox>(R.id.chk_value) ?: throw IllegalArgumentException("View with id ${R.id.chk_value} not found") }
    val subtitleCheckBox: CheckBox by lazy(LazyThreadSafetyMode.NONE) { findViewById<CheckBox>(R.id.chk_subtitle) ?: throw IllegalArgumentException("View with id ${R.id.chk_subtitle} not found") }
    val titleText: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tv_title) ?: throw IllegalArgumentException("View with id ${R.id.tv_title} not found") }
    val priceText: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tv_price) ?: throw IllegalArgumentException("View with id ${R.id.tv_price} not found") }
    val barcodeNumberText: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tv_name) ?: throw IllegalArgumentException("View with id ${R.id.tv_name} not found") }
    val valueText: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tv_value) ?: throw IllegalArgumentException("View with id ${R.id.tv_value} not found") }
    val subtitleText: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tv_subtitle) ?: throw IllegalArgumentException("View with id ${R.id.tv_subtitle} not found") }
    val secondBarcodeImage: ImageView by lazy(LazyThreadSafetyMode.NONE) { findViewById<ImageView>(R.id.iv_barcode_2) ?: throw IllegalArgumentException("View with id ${R.id.iv_barcode_2} not found") }
    val firstBarcodeImage: ImageView by lazy(LazyThreadSafetyMode.NONE) { findViewById<ImageView>(R.id.iv_barcode) ?: throw IllegalArgumentException("View with id ${R.id.iv_barcode} not found") }



    /**
     * Both specs are UNSPECIFIED with size 0, so the view reports the size it wants with no parent
     * limit; the result is [width, height]. Calling measure replaces the view's measured size
     * until the next layout pass.
     */
    private fun measureView(view: View): IntArray {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(widthSpec, heightSpec)
        return intArrayOf(view.measuredWidth, view.measuredHeight)
    }

    private fun loadReportData() {
        // The value is consumed from TempStore under this key, or kept from before a recreation.
        // A missing entry or one of another type leaves reportData null.
        val data = (lastCustomNonConfigurationInstance ?: TempStore.take("barcodeReportData")) as? BarcodeReportData ?: return
        reportData = data
        with(data) {
            titleText.text = companyName
            subtitleText.text = matName
            valueText.text = unitName
            barcodeNumberText.text = barcode
            // Builds the label from a fixed prefix and the price in square brackets; the raw price
            // is also checked below.
            priceText.text = "السعر [${price}]"
            // An empty unit hides both the text and its checkbox, so the user cannot switch the
            // unit on for this item.
            if (unitName.isEmpty()) {
                valueText.visibility = View.GONE
                valueCheckBox.visibility = View.GONE
                valueCheckBox.isChecked = false
            } else {
                valueText.visibility = View.VISIBLE
                valueCheckBox.visibility = View.VISIBLE
                valueCheckBox.isChecked = true
            }
            // Only the exact strings "" and "0" count as no price; for example "0.00" is not equal
            // to "0" and keeps the price shown.
            if (price.isEmpty() || price == "0") {
                priceText.visibility = View.GONE
                priceCheckBox.visibility = View.GONE
                priceCheckBox.isChecked = false
            } else {
                priceText.visibility = View.VISIBLE
                priceCheckBox.visibility = View.VISIBLE
                priceCheckBox.isChecked = true
            }
        }
    }

    /**
     * Reads six flags using the checkbox ids as string keys, the same keys onOptionChecked passes
     * to PM.putBooleanByKey, with true as the default argument. Row width and count pass 45 and 8
     * as defaults.
     */
    private fun initOptions() {
        val showCompanyName = PM.getBooleanByKeyNoContext(R.id.chk_number.toString(), true)
        val showMatName = PM.getBooleanByKeyNoContext(R.id.chk_subtitle.toString(), true)
        val showMatUnit = PM.getBooleanByKeyNoContext(R.id.chk_value.toString(), true)
        val showPrice = PM.getBooleanByKeyNoContext(R.id.chk_price.toString(), true)
        val showBarcodeNumber = PM.getBooleanByKeyNoContext(R.id.chk_name.toString(), true)
        val showBorder = PM.getBooleanByKeyNoContext(R.id.chk_background.toString(), true)
        val rowWidth = PM.getIntWithDefault(PM.names.BARCODE_ROW_WIDTH, 45, this)
        val rowCount = PM.getIntWithDefault(PM.names.BARCODE_ROW_COUNT, 8, this)

        barcodeReportOption = BarcodeReportOption(
            showCompanyName, showMatName, showMatUnit, showPrice,
            showBarcodeNumber, showBorder, rowWidth, rowCount
        )


        // Data wins over the values read above: with a price of "0", setShowPrice(false) is
        // applied even when the read value was true. This repeats the rule loadReportData used to
        // hide the fields.
        reportData?.let {
            barcodeReportOption.setShowMatUnitName(it.unitName.isNotEmpty())
            barcodeReportOption.setShowPrice(!(it.price.isEmpty() || it.price == "0"))
        }
        // Each block copies one flag to its text view and checkbox, replacing the checkbox states
        // loadReportData set, so initOptions must run after loadReportData.
        barcodeReportOption.isShowCompanyName.let { visible ->
            titleText.visibility = if (visible) View.VISIBLE else View.GONE
            companyNameCheckBox.isChecked = visible
        }

        barcodeReportOption.isShowPrice.let { visible ->
            priceText.visibility = if (visible) View.VISIBLE else View.GONE
            priceCheckBox.isChecked = visible
        }
        barcodeReportOption.isShowMatUnitName.let { visible ->
            valueText.visibility = if (visible) View.VISIBLE else View.GONE
            valueCheckBox.isChecked = visible
        }
        barcodeReportOption.isShowMatName.let { visible ->
            subtitleText.visibility = if (visible) View.VISIBLE else View.GONE
            subtitleCheckBox.isChecked = visible
        }
        barcodeReportOption.isShowBarcodeNumber.let { visible ->
            barcodeNumberText.visibility = if (visible) View.VISIBLE else View.GONE
            barcodeNumberCheckBox.isChecked = visible
        }
        barcodeReportOption.isShowBorder.let { visible ->
            backgroundLayout.setBackgroundResource(if (visible) R.drawable.border else R.color.white)
            backgroundCheckBox.isChecked = visible
        }
        // Prefills the inputs, because generateBarcode reads row values back from these fields,
        // not from the option object.
        rowCountInput.setText(barcodeReportOption.rowCount.toString())
        rowWidthInput.setText(barcodeReportOption.rowWidth.toString())
    }

    /**
     * Runs from onStart, so the size is reapplied each time the activity becomes visible again,
     * for example after returning from BarcodeMarginActivity. TextView.setTextSize(float) takes
     * scaled pixels; the barcode images are not affected.
     */
    private fun applyFontSize() {
        val fontSize = PM.getIntWithDefault(PM.names.BARCODE_FONT_SIZE, 16, this)
        with(titleText) {
            setTextSize(fontSize.toFloat())
        }
        with(barcodeNumberText) {
            setTextSize( fontSize.toFloat())
        }
        with(valueText) {
            setTextSize( fontSize.toFloat())
        }
        with(subtitleText) {
            setTextSize( fontSize.toFloat())
        }
        with(priceText) {
            setTextSize( fontSize.toFloat())
        }
    }

    /**
     * Captures the preview as it looks now, so every visibility and border change already made
     * appears in the PDF. The view must already be laid out.
     */
    private fun renderAndSave() {
        val bitmap = captureView(captureView)
        BarcodePdfReport(this, barcodeReportOption, bitmap).generatePdf()
    }

    /**
     * Invalid input stops here with a message and changes nothing. Otherwise both row values are
     * written through PM and into the option object before rendering, so the PDF and later
     * launches see the same numbers.
     */
    private fun generateBarcode() {
        if (!validateInputs()) {
            return
        }
        PM.putInt( PM.names.BARCODE_ROW_WIDTH,PV.parseIntSafe(rowWidthInput.text.toString()),this)
        barcodeReportOption.rowWidth = PV.parseIntSafe(rowWidthInput.text.toString())
        PM.putInt( PM.names.BARCODE_ROW_COUNT,PV.parseIntSafe(rowCountInput.text.toString()),this)
        barcodeReportOption.rowCount = PV.parseIntSafe(rowCountInput.text.toString())
        // Shown here and hidden again only in onStart.
        progressView.visibility = View.VISIBLE
        // The thread only posts renderAndSave back to the main thread, so capture and PDF
        // generation still run on the main thread, after generateBarcode has returned.
        Thread {
            runOnUiThread { renderAndSave() }
        }.start()
    }

    private fun openMargin() {
        startActivity(Intent(this, BarcodeMarginActivity::class.java))
    }

    /**
     * Captures the same preview view as the PDF path. insertImage returns a content URI string or
     * null; on null the method returns with no chooser and no message.
     */
    private fun shareImage() {
        val bitmap = captureView(captureView)
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/jpeg"
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        val imagePath = MediaStore.Images.Media.insertImage(
            contentResolver, bitmap, "Title", null
        ) ?: return
        shareIntent.putExtra(
            Intent.EXTRA_STREAM, Uri.parse(imagePath)
        )
        startActivity(Intent.createChooser(shareIntent, "Share Image"))
    }

    private fun openVideo() {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/27iJX3iWjDk"))
        startActivity(browserIntent)
    }

    /**
     * Called from onClick for any id not handled there. A CheckBox toggles before its click
     * listener runs, so isChecked is already the new state. Each branch updates the text or
     * background, the option object and the PM key initOptions reads, and an unknown id does
     * nothing.
     */
    private fun onOptionChecked(chkOption: Int) {
        when (chkOption) {
            R.id.chk_number -> {
                val checked = companyNameCheckBox.isChecked
                titleText.visibility = if (checked) View.VISIBLE else View.GONE
                barcodeReportOption.setShowCompanyName(checked)
                PM.putBooleanByKey(chkOption.toString(), checked,this)
            }
            R.id.chk_subtitle -> {
                val checked = subtitleCheckBox.isChecked
                subtitleText.visibility = if (checked) View.VISIBLE else View.GONE
                barcodeReportOption.setShowMatName(checked)
                PM.putBooleanByKey(chkOption.toString(), checked,this)
            }
            R.id.chk_price -> {
                val checked = priceCheckBox.isChecked
                priceText.visibility = if (checked) View.VISIBLE else View.GONE
                barcodeReportOption.setShowPrice(checked)
                PM.putBooleanByKey(chkOption.toString(), checked,this)
            }
            R.id.chk_value -> {
                val checked = valueCheckBox.isChecked
                valueText.visibility = if (checked) View.VISIBLE else View.GONE
                barcodeReportOption.setShowMatUnitName(checked)
                PM.putBooleanByKey(chkOption.toString(), checked,this)
            }
            R.id.chk_name -> {
                val checked = barcodeNumberCheckBox.isChecked
                barcodeNumberText.visibility = if (checked) View.VISIBLE else View.GONE
                barcodeReportOption.setShowBarcodeNumber(checked)
                PM.putBooleanByKey(chkOption.toString(), checked,this)
            }
            R.id.chk_background -> {
                val checked = backgroundCheckBox.isChecked
                backgroundLayout.setBackgroundResource(if (checked) R.drawable.border else R.color.white)
                barcodeReportOption.setShowBorder(checked)
                PM.putBooleanByKey(chkOption.toString(), checked,this)
            }
        }
    }

    /**
     * Width is checked first, so when both are 0 only the width message appears. Only 0 is
     * rejected, so a negative value passes.
     */
    private fun validateInputs(): Boolean {
        if (PV.parseIntSafe(rowWidthInput.text.toString()) == 0) {
            Toasty.info(this, getString(R.string.please_add_row_width), Toast.LENGTH_SHORT).show()
            return false
        }
        if (PV.parseIntSafe(rowCountInput.text.toString()) == 0) {
            Toasty.info(this, getString(R.string.please_add_row_count), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * All ten views share this activity as listener; onClick tells them apart by id.
     */
    private fun initListeners() {
        companyNameCheckBox.setOnClickListener(this)
        priceCheckBox.setOnClickListener(this)
        backgroundCheckBox.setOnClickListener(this)
        barcodeNumberCheckBox.setOnClickListener(this)
        valueCheckBox.setOnClickListener(this)
        subtitleCheckBox.setOnClickListener(this)
        generateButton.setOnClickListener(this)
        shareButton.setOnClickListener(this)
        marginButton.setOnClickListener(this)
        videoLink.setOnClickListener(this)
    }

    /**
     * Both images get bitmaps at the size measured from the first image, built as two separate
     * bitmaps from the same barcode. With no data, both receive null and show nothing.
     */
    private fun updatePreviews() {
        val dimensions = measureView(firstBarcodeImage)
        firstBarcodeImage.setImageBitmap(reportData?.let { BarcodeUtils().createBarcodeBitmap(it.barcode, dimensions[0], dimensions[1]) })
        secondBarcodeImage.setImageBitmap(reportData?.let { BarcodeUtils().createBarcodeBitmap(it.barcode, dimensions[0], dimensions[1]) })
    }

    // Capture the content of the view as a Bitmap
    private fun captureView(view: View): Bitmap {
        // view.width and view.height come from the last layout pass; before the first layout they
        // are 0, and Bitmap.createBitmap throws IllegalArgumentException for a zero size.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Drawable.draw returns Unit, never null, so the white fill happens only when the view has
        // no background. It gives an opaque base, since a new ARGB_8888 bitmap starts fully
        // transparent.
        view.background?.draw(canvas) ?: canvas.drawColor(Color.WHITE) // Handle background
        // Draws the view's own background again and then all its children on top.
        view.draw(canvas)
        return bitmap
    }

    /**
     * A null view is ignored, and every id not listed, including all six checkboxes, goes to
     * onOptionChecked.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.tv_generate -> generateBarcode()
                R.id.tv_margin -> openMargin()
                R.id.tv_share -> shareImage()
                R.id.tv_video_link -> openVideo()
                else -> onOptionChecked(v.id)
            }
        }
    }

    /**
     * Order matters: the layout must be set before any lazy view is read, data must load before
     * initOptions so its overrides apply, and previews need reportData to be set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_design)
        initListeners()
        loadReportData()
        initOptions()
        updatePreviews()
        Toasty.info(
            this,
            getString(R.string.if_you_dont_see_changes_in_the_preview)
        ).show()
    }

    /**
     * Also clears the progress view that generateBarcode left visible when the user comes back to
     * this screen.
     */
    override fun onStart() {
        super.onStart()
        applyFontSize()
        progressView.visibility = View.GONE
    }

    /**
     * The returned object is what lastCustomNonConfigurationInstance yields in the recreated
     * activity, which loadReportData checks before TempStore. A null reportData makes it fall back
     * to TempStore.
     */
    override fun onRetainCustomNonConfigurationInstance(): Any? = reportData
}
