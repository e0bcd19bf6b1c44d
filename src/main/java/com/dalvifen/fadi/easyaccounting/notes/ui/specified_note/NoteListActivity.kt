/*
 * Lists the notes attached to one related record, identified by the relatedTable, relatedId and
 * relatedNumber intent extras. onCreate reads those extras, creates the NoteDao, loads the first
 * list and wires the adapter and buttons, so the controller and adapter both exist before any
 * callback can fire. Every change, whether colour, add, edit or delete-all, writes through NoteDao
 * and then calls loadNotes, which re-queries the whole list for the same table and id instead of
 * patching the adapter row by row.
 */
package com.dalvifen.fadi.easyaccounting.notes.ui.specified_note

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.colorpicker.ColorPickerDialog
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.notes.Note
import com.dalvifen.fadi.easyaccounting.notes.NoteDao
import com.dalvifen.fadi.easyaccounting.notes.RelatedTable
import com.dalvifen.fadi.easyaccounting.utilities.DialogUtils

class NoteListActivity : AppCompatActivity() {

    private lateinit var recyclerViewNotes: RecyclerView
    private lateinit var btnAddNote: TextView
    private lateinit var noteAdapter: NotesAdapter
    private lateinit var tvNoteListTitle: TextView
    private lateinit var btnDeleteAllNote: TextView
    private lateinit var noteController: NoteDao

    private var relatedTable: RelatedTable = RelatedTable.NOT_SPECIFIED
    private var relatedNumber: String = ""
    private var relatedId: Int = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_list)

        // 1️⃣ Extract intent data
        relatedTable =
            RelatedTable.valueOf(intent.getStringExtra("relatedTable") ?: RelatedTable.NOT_SPECIFIED.name)
        // Without the extra the id stays -1, and the query below runs with that value.
        relatedId = intent.getIntExtra("relatedId", -1)
        relatedNumber = intent.getStringExtra("relatedNumber")?:""
        val title = intent.getStringExtra("title") ?: ""

        // 2️⃣ Initialize views
        recyclerViewNotes = findViewById(R.id.recyclerViewNotes)
        btnAddNote = findViewById(R.id.btnAddNote)
        tvNoteListTitle = findViewById(R.id.tvNoteListTitle)
        tvNoteListTitle.setText(title)
        btnDeleteAllNote = findViewById(R.id.btnDeleteAllNote)

        // 3️⃣ Initialize controller and load notes
        noteController = NoteDao(this)
        val notesList = noteController.getNotesByRelated(relatedTable, relatedId)

        // 4️⃣ Adapter setup
        noteAdapter = NotesAdapter(
            onChangeColor = { note -> changeNoteColor(note) },
            notes = notesList,
            onNoteClick = ::onNoteClick
        )

        // 5️⃣ RecyclerView setup
        recyclerViewNotes.layoutManager = LinearLayoutManager(this)
        recyclerViewNotes.adapter = noteAdapter

        // 6️⃣ Button listeners
        btnAddNote.setOnClickListener { openNoteDialog(null) }
        btnDeleteAllNote.setOnClickListener { deleteAllNotes() }
    }

    /** Show color picker and update note color */
    private fun changeNoteColor(note: Note) {
        // Unlike the colour button in NoteDialog, a colour chosen here is written to the database
        // at once, by note id, and the list is then reloaded.
        ColorPickerDialog(99, note.backgroundColor) { r, g, b, a ->
            val newColor = Color.argb(a, r, g, b)
            noteController.updateBackgroundColor(note.id!!, newColor)
            loadNotes()
        }.show(supportFragmentManager, null)
    }

    /** Show confirmation dialog to delete all notes */
    private fun deleteAllNotes() {
        DialogUtils.showConfirmDialog(
            this,
            getString(R.string.sure_delete_all_notes)
        ) {
            // Runs only after confirmation and removes every note matching this table and id in
            // one call.
            noteController.deleteByRelated(relatedTable, relatedId)
            loadNotes()
        }
    }

    /** Open an existing note */
    private fun onNoteClick(note: Note) {
        openNoteDialog(note)
    }

    /** Open dialog to create or edit a note */
    private fun openNoteDialog(note: Note?) {
        // The note passed in decides the DAO call: null inserts the dialog's result and anything
        // else updates it.
        NoteDialog(note, relatedTable, relatedId,relatedNumber ) { updatedNote ->
            if (note == null) noteController.insert(updatedNote)
            else noteController.update(updatedNote)
            loadNotes()
        }.show(supportFragmentManager, null)
    }

    /** Load notes for current RelatedTable + relatedId and update adapter */
    private fun loadNotes() {
        val notes = noteController.getNotesByRelated(relatedTable, relatedId)
        noteAdapter.updateNotes(notes)
    }
}
