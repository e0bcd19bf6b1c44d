/*
 * Creates or edits one note attached to a related record. A null note means create mode: the title
 * reads Add Note, the delete button is hidden, and the saved note takes its relation from the
 * constructor and a fresh date and time from the clock. In edit mode the existing text and colour
 * fill the form, and Save rebuilds the note keeping its id, relation, date and time. Both Save and
 * Delete end by calling onFinish and dismissing; Save leaves storing the note to the caller, while
 * Delete removes the row through NoteDao itself.
 */
package com.dalvifen.fadi.easyaccounting.notes.ui.specified_note

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import app.colorpicker.ColorPickerDialog
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.notes.Note
import com.dalvifen.fadi.easyaccounting.notes.NoteDao
import com.dalvifen.fadi.easyaccounting.notes.RelatedTable
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NoteDialog(
    private val note: Note?,
    private val relatedTable: RelatedTable,
    private val relatedId: Int,
    private val relatedNumber: String,
    private val onFinish: (Note) -> Unit
) : WidthRatioDialog() {


    private lateinit var etNoteBody: EditText
    private lateinit var btnChangeColor: TextView
    private lateinit var btnSave: TextView
    private lateinit var btnDelete: TextView
    private lateinit var noteLayoutView: RelativeLayout

    private val colorOptions = listOf(
        -2559518,
        855585087,
        -3610
    )
    /**
     * Starts as a random pick from colorOptions; onViewCreated overwrites it with the existing
     * note's colour when editing.
     */
    private var selectedColor = colorOptions.random()

    private fun getCurrentTime(): String {
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        return sdf.format(Date())
    }

    private fun getCurrentDate(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date())
    }

    /**
     * The picker only updates selectedColor; nothing is stored until Save builds the note from it,
     * so closing the dialog without saving discards the chosen colour.
     */
    private fun openColorPickerDialog() {
        val colorDialog =
            ColorPickerDialog(99, note?.backgroundColor) { r, g, b, a ->
                selectedColor = Color.argb(a, r, g, b)
            }
        colorDialog.show(childFragmentManager, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_note, container, false)
        this.dialog?.setTitle(if (note == null) "Add Note" else "Edit Note")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize views here
        etNoteBody = view.findViewById(R.id.etNoteBody)
        btnChangeColor = view.findViewById(R.id.btnChangeColor)
        btnSave = view.findViewById(R.id.btnSave)
        btnDelete = view.findViewById(R.id.btnDelete)
        noteLayoutView = view.findViewById(R.id.noteLayout)

        // Load existing note
        note?.let {
            etNoteBody.setText(it.textBody)
            selectedColor = it.backgroundColor
        }

        // Button listeners
        btnChangeColor.setOnClickListener { openColorPickerDialog() }
        // Only textBody and backgroundColor come from the form; every other field falls back from
        // the existing note to the constructor arguments or the current clock, so editing never
        // changes a note's date and time.
        btnSave.setOnClickListener {
            val updatedNote = Note(
                id = note?.id,
                relatedId = note?.relatedId ?: relatedId,
                relatedTable = note?.relatedTable ?: relatedTable,
                relatedNumber = note?.relatedNumber ?: relatedNumber,
                date = note?.date ?: getCurrentDate(),
                time = note?.time ?: getCurrentTime(),
                textBody = etNoteBody.text.toString(),
                backgroundColor = selectedColor
            )
            onFinish(updatedNote)
            dismiss()
        }
        btnDelete.setOnClickListener {
            // Does nothing in create mode, since note is null; otherwise it deletes by id and then
            // passes the removed note to onFinish.
            note?.let {
                val controller = NoteDao(requireContext())
                controller.deleteById(it.id!!)
                this.onFinish(it)
                dismiss()
            }
        }

        // Show delete button only if editing
        if (note == null) btnDelete.visibility = View.GONE
    }
}
