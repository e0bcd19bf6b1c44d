/*
 * Feeds a RecyclerView with note rows, each inflated from view_note_item and filled by
 * NoteViewHolder.bind from the current list. The list lives in one mutable field that setNotes
 * swaps wholesale, and both getItemCount and bindItem read it, so positions always refer to the
 * latest list. Taps on a row, on its related-info strip and on its colour swatch are handed back
 * through the three constructor callbacks, leaving all saving and navigation to the caller.
 */
package com.dalvifen.fadi.easyaccounting.notes.ui.all_note

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.notes.Note

class NoteAdapter(
    private var notes: List<Note>,
    private val onChangeColor: (Note) -> Unit,
    private val onOpenRelated: (Note) -> Unit,
    private val onNoteClick: (Note) -> Unit
) : androidx.recyclerview.widget.RecyclerView.Adapter<NoteAdapter.NoteViewHolder>() {

    val maxPreviewLength = 100

    /**
     * Replaces the whole list and redraws every row, since notifyDataSetChanged gives the
     * RecyclerView no per-item changes to animate.
     */
    fun setNotes(newNotes: List<Note>) {
        notes = newNotes
        notifyDataSetChanged()
    }

    fun bindItem(holder: NoteViewHolder, position: Int) {
        holder.bind(notes[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_note_item, parent, false)
        return NoteViewHolder(view)
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun getItemCount(): Int = notes.size

    inner class NoteViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        private val bodyText: TextView = itemView.findViewById(R.id.textBody)
        private val dateText: TextView = itemView.findViewById(R.id.textDate)
        private val relatedInfoText: TextView = itemView.findViewById(R.id.tvRelatedInfo)
        private val showRelatedText: TextView = itemView.findViewById(R.id.tvShowRelated)
        private val relatedInfoLayout: LinearLayout = itemView.findViewById(R.id.liRelatedInfo)
        private val noteColorView: View = itemView.findViewById(R.id.viewNoteColor)
        private val noteLayout: LinearLayout = itemView.findViewById(R.id.noteLayout)

        fun bind(note: Note) {
            val context = itemView.context

            relatedInfoText.text = note.getRelatedLabel(context)
            relatedInfoLayout.setBackgroundResource(note.relatedTable.colorRes)
            relatedInfoLayout.visibility = if (note.relatedTable.isShorRelated) View.VISIBLE else View.GONE

            // Bodies longer than maxPreviewLength are cut to the first 100 characters plus "...",
            // so a 150-character note shows 103 characters, while one of exactly 100 characters is
            // shown whole.
            val previewText = if (note.textBody.length > maxPreviewLength) {
                note.textBody.substring(0, maxPreviewLength) + "..."
            } else {
                note.textBody
            }
            bodyText.text = previewText
            dateText.text = "${note.time} ${note.date}"
            noteColorView.setBackgroundColor(note.backgroundColor)


            // Listeners are reassigned on every bind because holders are recycled, so each lambda
            // captures the note this row currently shows rather than an earlier one.
            itemView.setOnClickListener { onNoteClick(note) }
            relatedInfoLayout.setOnClickListener { onOpenRelated(note) }
            noteColorView.setOnClickListener { onChangeColor(note) }
        }
    }
}
