/*
 * Shows a color picker that reports the choice as red, green, blue and alpha through onSelectedRgb
 * and then dismisses itself. onViewCreated wires four preset swatches, the picker wheel, an alpha
 * seek bar and a select button around one preview view. The picker and the seek bar each repaint
 * the preview from the other's current value. A preset returns its fixed color with alpha 255, and
 * the select button returns the picker's RGB with the seek bar's progress as alpha.
 */
package app.colorpicker

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import com.skydoves.colorpickerview.ColorPickerView
import com.dalvifen.fadi.easyaccounting.R
import com.skydoves.colorpickerview.ColorEnvelope
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener

/**
 * alpha sets the seek bar at start and is the value every picker change resets it to. A non-null
 * initialColor replaces that starting alpha and preselects the picker. The callback's arguments
 * are red, green, blue, alpha, in that order.
 */
class ColorPickerDialog(
    private val alpha: Int = 0,
    private val initialColor: Int? = null,
    private val onSelectedRgb: (Int, Int, Int, Int) -> Unit = { _, _, _, _ -> }
) : com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_color_picker, container, false)
        dialog?.setTitle("Pick a Color")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its data and callback, so it closes.
        if (savedInstanceState != null) return dismiss()
        val colorPickerView = view.findViewById<ColorPickerView>(R.id.colorPickerView)
        val btnSelectColor = view.findViewById<Button>(R.id.btnSelectColor)
        val colorPreview = view.findViewById<View>(R.id.previewView)
        val alphaSeekBar = view.findViewById<SeekBar>(R.id.alphaSeekBar)
        alphaSeekBar.progress = alpha

        // Apply pre-defined colors
        val preset1 = view.findViewById<View>(R.id.preset1)
        val preset2 = view.findViewById<View>(R.id.preset2)
        val preset3 = view.findViewById<View>(R.id.preset3)
        val preset4 = view.findViewById<View>(R.id.preset4)

        // Define color values
        val color1 = Color.argb(255, 255, 241, 230) // Example color 1
        val color2 = Color.argb(255, 230, 255, 241) // Example color 2
        val color3 = Color.argb(255, 230, 241, 255) // Example color 3
        val color4 = Color.argb(255, 241, 241, 241) // Example color 4

        // Set the background color for each preset view
        preset1.setBackgroundColor(color1)
        preset2.setBackgroundColor(color2)
        preset3.setBackgroundColor(color3)
        preset4.setBackgroundColor(color4)

        // This local shadows the inherited dialog property, so each dialog.dismiss() below
        // dismisses the fragment itself rather than calling the nullable Dialog.
        val dialog = this

        // Set click listeners that pass the preset color back and close the dialog
        preset1.setOnClickListener {
            // For color1 this passes 255, 241, 230, 255.
            onSelectedRgb(Color.red(color1), Color.green(color1), Color.blue(color1), Color.alpha(color1))
            dialog.dismiss()
        }
        preset2.setOnClickListener {
            onSelectedRgb(Color.red(color2), Color.green(color2), Color.blue(color2), Color.alpha(color2))
            dialog.dismiss()
        }
        preset3.setOnClickListener {
            onSelectedRgb(Color.red(color3), Color.green(color3), Color.blue(color3), Color.alpha(color3))
            dialog.dismiss()
        }
        preset4.setOnClickListener {
            onSelectedRgb(Color.red(color4), Color.green(color4), Color.blue(color4), Color.alpha(color4))
            dialog.dismiss()
        }

        if (initialColor != null) {
            // This val exists only inside this block, so the picker listener below still reads the
            // constructor's alpha.
            val alpha = Color.alpha(initialColor)

            colorPreview.setBackgroundColor(initialColor)
            alphaSeekBar.progress = alpha
            colorPickerView.setInitialColor(initialColor)
        }

        // Listen for color changes; the alpha is reset to the one given to the dialog
        colorPickerView.setColorListener(ColorEnvelopeListener { envelope: ColorEnvelope, fromUser: Boolean ->
            val color = envelope.color
            // Example: with initialColor alpha 128 and constructor alpha 0, the first picker
            // change sets the seek bar to 0 and paints the preview with alpha 0.
            val alphaValue = alpha
            alphaSeekBar.progress = alphaValue
            colorPreview.setBackgroundColor(
                Color.argb(
                    alphaValue,
                    Color.red(color),
                    Color.green(color),
                    Color.blue(color)
                )
            )
        })

        // Alpha slider listener
        alphaSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Update the alpha preview
                val color = colorPickerView.colorEnvelope.color
                colorPreview.setBackgroundColor(
                    Color.argb(
                        progress,
                        Color.red(color),
                        Color.green(color),
                        Color.blue(color)
                    )
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        btnSelectColor.setOnClickListener {
            val color = colorPickerView.colorEnvelope.color
            val red = Color.red(color)
            val green = Color.green(color)
            val blue = Color.blue(color)
            // Alpha comes from the seek bar, so any alpha held in the picker's envelope is
            // dropped.
            val alphaValue = alphaSeekBar.progress

            // Pass RGBA values back
            onSelectedRgb(red, green, blue, alphaValue)
            dialog.dismiss()

        }
    }
}
