/*
 * Lets the user pick a set of image pins from a grid of nine and returns the chosen set to the
 * caller as a string code. onCreate finds the views, builds the pins list and wires each image to
 * togglePin, which retints the image and flips its selection flag. The confirm text calls submit.
 * submit checks that exactly requiredCount pins are selected, joins their ids into a code, returns
 * it with result code 103 and finishes. A message passed in the "msg" extra replaces the on-screen
 * text, and a support link appears after repeated reset attempts.
 */
package com.dalvifen.fadi.easyaccounting.usermangment.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.ColorFilterTransformation
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.suggests.ui.main.view.SupportActivity
import kotlin.LazyThreadSafetyMode
import app.permissions.PinImage
import es.dmoral.toasty.Toasty
class ForgetPinActivity : AppCompatActivity() {

    /**
     * Each view is looked up on first access, so none of these views may be touched before
     * setContentView. A missing id throws IllegalArgumentException instead of yielding null.
     */
    val pin1View: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.pin1) ?: throw IllegalArgumentException("View with id ${R.id.pin1} not found")
    }
    val pin2View: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.pin2) ?: throw IllegalArgumentException("View with id ${R.id.pin2} not found")
    }
    val pin3View: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.pin3) ?: throw IllegalArgumentException("View with id ${R.id.pin3} not found")
    }
    val pin4View: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.pin4) ?: throw IllegalArgumentException("View with id ${R.id.pin4} not found")
    }
    val pin5View: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.pin5) ?: throw IllegalArgumentException("View with id ${R.id.pin5} not found")
    }
    val pin6View: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.pin6) ?: throw IllegalArgumentException("View with id ${R.id.pin6} not found")
    }
    val pin7View: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.pin7) ?: throw IllegalArgumentException("View with id ${R.id.pin7} not found")
    }
    val pin8View: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.pin8) ?: throw IllegalArgumentException("View with id ${R.id.pin8} not found")
    }
    val pin9View: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.pin9) ?: throw IllegalArgumentException("View with id ${R.id.pin9} not found")
    }

    val confirmButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.confirm_text) ?: throw IllegalArgumentException("View with id ${R.id.confirm_text} not found")
    }
    val supportButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.support_button) ?: throw IllegalArgumentException("View with id ${R.id.support_button} not found")
    }
    val messageText: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.messageText) ?: throw IllegalArgumentException("View with id ${R.id.messageText} not found")
    }

    /**
     * This is the exact number of pins submit accepts; fewer or more are both refused.
     */
    private val requiredCount = 3

    /**
     * Assigned in onCreate. The click listeners index into it by position, so its order must stay
     * ids 1 to 9.
     */
    lateinit var pins: List<PinImage>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forget_pin)

        pins = listOf(
            PinImage(1, image = pin1View, mipmap = R.mipmap.pin1),
            PinImage(2, image = pin2View, mipmap = R.mipmap.pin2),
            PinImage(3, image = pin3View, mipmap = R.mipmap.pin3),
            PinImage(4, image = pin4View, mipmap = R.mipmap.pin4),
            PinImage(5, image = pin5View, mipmap = R.mipmap.pin5),
            PinImage(6, image = pin6View, mipmap = R.mipmap.pin6),
            PinImage(7, image = pin7View, mipmap = R.mipmap.pin7),
            PinImage(8, image = pin8View, mipmap = R.mipmap.pin8),
            PinImage(9, image = pin9View, mipmap = R.mipmap.pin9),
        )

        // Index i here must match pin i+1 in the list above, or a tap would toggle the wrong pin's
        // state.
        pin1View.setOnClickListener { togglePin(pins[0]) }
        pin2View.setOnClickListener { togglePin(pins[1]) }
        pin3View.setOnClickListener { togglePin(pins[2]) }
        pin4View.setOnClickListener { togglePin(pins[3]) }
        pin5View.setOnClickListener { togglePin(pins[4]) }
        pin6View.setOnClickListener { togglePin(pins[5]) }
        pin7View.setOnClickListener { togglePin(pins[6]) }
        pin8View.setOnClickListener { togglePin(pins[7]) }
        pin9View.setOnClickListener { togglePin(pins[8]) }

        confirmButton.setOnClickListener { submit() }

        val message = intent.extras?.getString("msg")
        if (message != null) messageText.text=message

        // The stored count defaults to 0, so the support button shows only once the value is 3 or
        // more.
        val resetTryCount = PM.getIntWithDefault(PM.names.ResetTryCount, 0, this)
        supportButton.visibility = if (resetTryCount>2) View.VISIBLE else View.GONE
        supportButton.setOnClickListener {
            startActivity(Intent(this, SupportActivity::class.java))
        }
    }

    // Reloads the pin image with a tint while it is selected, then flips its selection state
    private fun togglePin(pinItem: PinImage) {
        // pinItem comes from pins and the ids are unique, so this finds that same entry. If
        // nothing matched, the image would still get the selected tint but no state would change.
        val selected = pins.find { it.id == pinItem.id }
        Glide.with(this)
            .load(pinItem.mipmap)
            .apply(if (selected?.selected == true) createClearTransform() else createSelectedTransform())
            .into(pinItem.image)

        // The flag flips only after the load is requested, so the transform chosen above reflects
        // the state before the tap.
        if (selected != null) selected.selected = !selected.selected
    }

    private fun submit() {
        if (!hasRequiredSelection()) {
            // Shows a toast naming requiredCount and returns, leaving the activity open and the
            // current selection unchanged.
            Toasty.normal(this, "يجب اختيار $requiredCount رموز ").show()
            return
        }

        val code = getSelectedCode()
        // putExtra returns the incoming intent itself, so the result carries the original extras,
        // such as "msg", alongside "code".
        setResult(103, this.intent.putExtra("code", code))
        finish()
    }

    private fun hasRequiredSelection(): Boolean {
        val selectedPins = pins.filter { it.selected }
        // Uses strict equality, so four or more selected pins fail just like two.
        return selectedPins.size == requiredCount
    }

    /**
     * Ids are appended in list order, not tap order: selecting 7, then 2, then 5 gives "257".
     */
    private fun getSelectedCode(): String {
        var code = ""
        pins.forEach {
            if (it.selected)
                code += it.id
        }
        return code
    }


    private fun createSelectedTransform(): RequestOptions {
        // Blue overlay at alpha 90 out of 255, used to mark a selected pin.
        return  RequestOptions.bitmapTransform(ColorFilterTransformation(Color.argb(90, 0, 0, 255)))
    }

    private fun createClearTransform(): RequestOptions {
        // A fully transparent color, so the reload shows the image with no visible tint.
        return  RequestOptions.bitmapTransform(ColorFilterTransformation(Color.argb(0, 0, 0, 0)))
    }

    companion object
}
