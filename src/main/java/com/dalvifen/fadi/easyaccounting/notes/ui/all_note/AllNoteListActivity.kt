/*
 * Shows the stored notes in a RecyclerView, filtered by the checked period radio (all, last 7
 * days, last 30 days) and by an optional text query from the search bar. Each change goes through
 * NoteDao and then re-runs applySearchFilter, which queries again with the current period and
 * hands the result to the adapter: a color pick, a new or edited note, delete-all, a filter click,
 * or a debounced search. Opening a note's related record hands ids to the target screens through
 * TempStore keys and intent extras. onCreate must run before any handler, because it sets the
 * lateinit views, the DAO and the adapter.
 */
package com.dalvifen.fadi.easyaccounting.notes.ui.all_note

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.colorpicker.ColorPickerDialog
import com.dalvifen.fadi.easyaccounting.AccountDetailActivity
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.bells.BillMain
import com.dalvifen.fadi.easyaccounting.custom_ui.SearchBarView
import com.dalvifen.fadi.easyaccounting.mat_detail_3
import com.dalvifen.fadi.easyaccounting.notes.Note
import com.dalvifen.fadi.easyaccounting.notes.NoteDao
import com.dalvifen.fadi.easyaccounting.notes.RelatedTable
import com.dalvifen.fadi.easyaccounting.notes.ui.specified_note.NoteDialog
import com.dalvifen.fadi.easyaccounting.utilities.DialogUtils
import model.Account
import model.Bell
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AllNoteListActivity : AppCompatActivity() {
    /**
     * Resolved on first use and not synchronized, so it must only be read on the main thread; it
     * throws if the layout lacks R.id.search_bar.
     */
    private val searchBar: SearchBarView by lazy(LazyThreadSafetyMode.NONE) {
        (findViewById<View>(R.id.search_bar)
            ?: throw IllegalArgumentException("View with id " + R.id.search_bar + " not found")) as SearchBarView
    }
    /**
     * Holds the pending debounced search so a newer keystroke can cancel it before it queries.
     */
    private var searchJob: Job? = null

    private lateinit var noteController: NoteDao
    private lateinit var allNoteAdapter: NoteAdapter


    private lateinit var recyclerViewNotes: RecyclerView
    private lateinit var btnAddNote: TextView
    private lateinit var btnDeleteAllNote: TextView
    private lateinit var radioAll: RadioButton
    private lateinit var radioLastMonth: RadioButton
    private lateinit var radioLastWeek: RadioButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_note_list)

        recyclerViewNotes = findViewById(R.id.recyclerViewNotes)
        btnAddNote = findViewById(R.id.btnAddNote)
        btnDeleteAllNote = findViewById(R.id.btnDeleteAllNote)
        radioAll = findViewById(R.id.radioAll)
        radioLastMonth = findViewById(R.id.radioLastMonth)
        radioLastWeek = findViewById(R.id.radioLastWeek)

        // Checking the week radio keeps the UI in step with the initial 7-day query below, so
        // getSelectedDays returns 7 on later refreshes until the user picks another filter.
        radioLastWeek.isChecked = true

        noteController = NoteDao(this)

        val allNote = noteController.search(daysAgo = 7)

        allNoteAdapter = NoteAdapter(
            allNote,
            onChangeColor = { note -> changeNoteColor(note) },
            onOpenRelated = { note -> openRelatedRecord(note) },
            onNoteClick = ::onNoteClick
        )

        recyclerViewNotes.layoutManager = LinearLayoutManager(this)
        recyclerViewNotes.adapter = allNoteAdapter

        btnAddNote.setOnClickListener { createNewNote() }
        btnDeleteAllNote.setOnClickListener { deleteAllNotes() }

        // One listener shared by all filter radio buttons
        val filterClickListener = View.OnClickListener { applySearchFilter() }
        radioAll.setOnClickListener(filterClickListener)
        radioLastWeek.setOnClickListener(filterClickListener)
        radioLastMonth.setOnClickListener(filterClickListener)

        // Only the full text is used; start, before and count are ignored, and every change goes
        // through the debounced search.
        searchBar.setOnTextChangedAction { s, start, before, count ->
            search(s.toString())
        }
    }


    private fun changeNoteColor(note: Note) {
        ColorPickerDialog(
            99,
            note.backgroundColor,
            { r, g, b, a ->

                val colorInt = Color.argb(a, r, g, b)

                // Color.argb packs the channels into one Int, so a=255, r=255, g=0, b=0 stores
                // 0xFFFF0000; the list is then reloaded so the adapter shows the new background.
                noteController.updateBackgroundColor(note.id!!, colorInt)

                applySearchFilter()

            },
        ).show(supportFragmentManager, null)
    }

    private fun createNewNote() {
        // A new note has no existing note, NOT_SPECIFIED as its related table, relatedId 1 and an
        // empty related number; it is inserted only when the dialog finishes.
        val dialog = NoteDialog(
            note = null,
            relatedTable = RelatedTable.NOT_SPECIFIED,
            relatedId = 1,
            relatedNumber = "",
            onFinish = { newNote ->
                // Save note
                noteController.insert(newNote)
                applySearchFilter()

            }
        )
        dialog.show(supportFragmentManager, null)
    }

    private fun deleteAllNotes() {
        val message = getString(R.string.sure_delete_all_notes)

        // deleteAll runs only from the confirm callback, so cancelling the dialog leaves the notes
        // untouched.
        DialogUtils.showConfirmDialog(this, message) {
            noteController.deleteAll()
            applySearchFilter()
        }
    }

    /**
     * Maps the checked radio to a day window: all gives null (no limit), week gives 7 and month
     * gives 30; if none is checked it also returns null.
     */
    fun getSelectedDays(): Int? {
        return when {
            radioAll.isChecked -> null
            radioLastWeek.isChecked -> 7
            radioLastMonth.isChecked -> 30
            else -> null
        }
    }

    private fun onNoteClick(note: Note) {

        openNoteDialog(note)
    }

    private fun openNoteDialog(note: Note) {
        val dialog = NoteDialog(
            note = note,
            relatedTable = note.relatedTable,
            relatedId = note.relatedId,
            relatedNumber = note.relatedNumber,
            onFinish = { updatedNote ->
                noteController.update(updatedNote)
                applySearchFilter()
            }
        )
        dialog.show(
            supportFragmentManager, null
        )
    }

    /**
     * Each branch writes its TempStore entries before startActivity; the match on relatedTable's
     * else branch opens nothing.
     */
    private fun openRelatedRecord(note: Note) {

        when (note.relatedTable) {

            RelatedTable.ACCOUNT -> {
                val account = Account(this)
                account.accountId = note.relatedId
                // The target screen gets the account through TempStore under "callObj" rather
                // than through the intent, so it is stored before startActivity.
                TempStore.put(account, "callObj")
                startActivity(Intent(this, AccountDetailActivity::class.java))
            }

            RelatedTable.MATERIAL -> {
                val intent = Intent(this, mat_detail_3::class.java)
                TempStore.put("From_List", "FROM")
                TempStore.put(note.relatedId, "mat")
                startActivity(intent)
            }

            // Invoices open BillMain with the id as a String extra under "bell_ID" plus the
            // "isCall" and "defualtAccount" store entries.
            RelatedTable.INVOICE -> {
                val intent = Intent(this, BillMain::class.java)
                intent.putExtra("bell_ID", note.relatedId.toString())

                TempStore.put(1, "isCall")
                TempStore.put("1", "defualtAccount")

                startActivity(intent)
            }

            RelatedTable.OFFER -> {
                val intent = Intent(this, BillMain::class.java)
                // Unlike the invoice branch, the offer is loaded first so its type can be stored
                // as an Int under "offerTypeId".
                val offer = Bell(this).loadBell(note.relatedId.toString(), true)
                intent.putExtra("bell_ID", note.relatedId.toString())

                TempStore.put(1, "isCall")
                TempStore.put("1", "defualtAccount")
                TempStore.put(offer.type.toInt(), "offerTypeId")
                startActivity(intent)
            }

            else -> {
                // الاختيار العام لا يحتوي على كيان
            }
        }
    }

    /**
     * Called with no argument, as the dialogs and filter buttons do, it passes a null query, so
     * only the period filter applies to the reload.
     */
    private fun applySearchFilter(searchQuery: String? = null) {

        val filteredList =
            noteController.search(searchQuery, getSelectedDays())

        allNoteAdapter.setNotes(filteredList)
    }

    /**
     * Debounces typing: each call cancels the previous job and waits 1500 ms, so typing "a", "ab",
     * "abc" within that time runs a single query for "abc"; pass false to query at once.
     */
    fun search(
        searchQuery: String?,
        isWithDebounce: Boolean = true
    ) {

        searchJob?.cancel()

        // Each call starts a fresh MainScope, so cancelling searchJob stops only that one launched
        // job.
        searchJob = MainScope().launch {

            if (isWithDebounce) delay(1500)

            applySearchFilter(searchQuery)
        }
    }

}
