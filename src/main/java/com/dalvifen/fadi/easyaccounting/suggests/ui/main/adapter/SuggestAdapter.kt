/*
 * Lists Suggest items as title-and-body rows and reports a tapped row's Suggest to
 * SuggestClickListener. Each holder gets its own SuggestItemClickListener, and bind stores the
 * row's adapter position in it. A tap on the container then looks up suggests at that stored
 * index.
 */
package com.dalvifen.fadi.easyaccounting.suggests.ui.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.suggests.data.model.Suggest
import kotlin.LazyThreadSafetyMode

class SuggestAdapter (
    private val suggests: ArrayList<Suggest>,
    private val suggestCommunicate: SuggestClickListener
) :
    RecyclerView.Adapter<SuggestAdapter.DataViewHolder>() {

    /**
     * This only appends, never clears, and it changes the caller's list in place. Rows redraw only
     * after a separate notify call.
     */
    fun addSuggests(suggests: List<Suggest>) {
        this.suggests.addAll(suggests)
    }

    inner class SuggestItemClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // This reads suggests at the index stored by the last bind, which is 0 if bind has not
            // run yet.
            suggestCommunicate.onSuggestClick(suggests[position])
        }

        private var position = 0
        fun setPosition(b: Int) {
            position = b

        }

    }

    class DataViewHolder(itemView: View, private val clickListener: SuggestItemClickListener) :
        RecyclerView.ViewHolder(itemView) {
        private val titleText: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.title)
        }
        private val bodyText: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.body)
        }
        private val container: View by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.container)
        }
        init {
            // Referencing container here forces its lazy lookup, so the listener is in place at
            // construction.
            container.setOnClickListener(clickListener)
        }
        fun bind(suggest: Suggest) {
            bodyText.text = suggest.body
            titleText.text = suggest.title
            clickListener.setPosition(adapterPosition)

        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ) = DataViewHolder(
         LayoutInflater.from(parent.context).inflate(
            R.layout.row_suggest, parent, false
        ), SuggestItemClickListener()
    )

    override fun getItemCount(): Int = suggests.size
    override fun onBindViewHolder(holder: DataViewHolder, position: Int) =
        holder.bind(suggests[position])

}
