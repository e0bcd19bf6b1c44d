/*
 * Shows notes as rows, each with a shortened body, the time and date, and a color swatch.
 * onBindViewHolder passes the note at a position to bind, which fills the row and wires the
 * owner's two callbacks: one for a row tap and one for a swatch tap. updateNotes swaps in a new
 * list.
 */
package com.dalvifen.fadi.easyaccounting.notes.ui.specified_note

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.notes.Note

class NotesAdapter(
    private val onChangeColor: (Note) -> Unit,
    private var notes: List<Note>,
    private val onNoteClick: (Note) -> Unit
) :
    RecyclerView.Adapter<NotesAdapter.NoteViewHolder>() {

    inner class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val bodyText: TextView = itemView.findViewById(R.id.textBody)
        private val noteLayout: LinearLayout = itemView.findViewById(R.id.noteLayout)
        private val dateText: TextView = itemView.findViewById(R.id.textDate)
        private val colorView: View = itemView.findViewById(R.id.viewNoteColor)

        fun bind(note: Note) {
            // عرض أول 100 حرف فقط
            val previewText = if (note.textBody.length > previewLength) {
                // A body longer than previewLength is cut and marked. A 150-character body becomes
                // its first 100 characters plus "...", 103 in all. A body of exactly 100 is shown
                // whole.
                note.textBody.substring(0, previewLength) + "..."
            } else {
                note.textBody
            }

            bodyText.text = previewText
            dateText.text = "${note.time} ${note.date}"
            colorView.setBackgroundColor(note.backgroundColor)

            // معالجة الضغط على العنصر
            itemView.setOnClickListener {
                // Listeners are set again on every bind, so a recycled row reports the note it
                // shows now, not an earlier one.
                onNoteClick(note)
            }

            // معالجة الضغط على View اللون
            colorView.setOnClickListener {
                onChangeColor(note)
            }
        }
    }

    val previewLength = 100 //note text

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_note, parent, false)
        return NoteViewHolder(view)
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        holder.bind(notes[position])
    }

    override fun getItemCount(): Int = notes.size

    fun updateNotes(newNotes: List<Note>) {
        // The list is replaced, not merged, and no finer change is reported, so every row is
        // rebound.
        notes = newNotes
        notifyDataSetChanged()
    }
}
