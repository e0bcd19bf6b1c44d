/*
 * Shows a list of offer records as rows built from row_offer, and passes taps on a row's create,
 * read and delete buttons to the OfferActionListener. Each view holder gets its own
 * ItemClickListener, which is attached to all three of its buttons. Binding a record stores the
 * row's position in that listener, and a click looks up the record at that position. The list is
 * the one passed in, changed in place by addItems and clearItems.
 */
package com.dalvifen.fadi.easyaccounting.offers.ui

import offermodel.OfferRecord
import app.offer.OfferTypeNames
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import com.dalvifen.fadi.easyaccounting.R
import kotlin.LazyThreadSafetyMode

class OfferAdapter(
    private val mainItems: ArrayList<OfferRecord>,
    private val offerInterface: OfferActionListener
) : RecyclerView.Adapter<OfferAdapter.DataViewHolder>() {

    /**
     * Inner so that onClick can reach the adapter's list and listener; the view id picks the
     * operation type, and a click on any other view does nothing.
     */
    inner class ItemClickListener : View.OnClickListener {
        /**
         * Starts at 0 and is overwritten on each bind, so it holds a real row only after bindData
         * has run.
         */
        var position: Int = 0

        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.createButton -> offerInterface.onOfferAction(mainItems[position], DbOperationType.CREATE)
                R.id.readButton -> offerInterface.onOfferAction(mainItems[position], DbOperationType.READ)
                R.id.deleteButton -> offerInterface.onOfferAction(mainItems[position], DbOperationType.DELETE)
            }
        }
    }

    /**
     * Appends to the same list the adapter was built with; nothing here tells the RecyclerView
     * about the change.
     */
    fun addItems(mainItems: List<OfferRecord>) {
        this.mainItems.addAll(mainItems)
    }

    fun clearItems() {
        mainItems.clear()
    }

    fun bindItem(holder: DataViewHolder, position: Int) {
        holder.bindData(mainItems[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_offer, parent, false)
        // A new listener for each holder, so the three buttons of one row share a position but
        // rows never share one.
        val itemClickListener = ItemClickListener()
        return DataViewHolder(view, itemClickListener)
    }

    override fun getItemCount(): Int = mainItems.size

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        bindItem(holder, position)
    }

    class DataViewHolder(
        itemView: View,
        private val listenerAll: ItemClickListener
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Lazy without locking because views are used on the UI thread; the buttons are found in
         * init and the text views on first bind.
         */
        private val nameText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.costname) }
        private val timeText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.a2) }
        private val dateText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.iName) }
        private val noteText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.note) }
        private val typeText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.type) }
        private val readButton: View by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.readButton) }
        private val deleteButton: View by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.deleteButton) }
        private val createButton: View by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.createButton) }

        init {
            readButton.setOnClickListener(listenerAll)
            deleteButton.setOnClickListener(listenerAll)
            createButton.setOnClickListener(listenerAll)
        }

        fun bindData(item: OfferRecord) {
            // The shared listener acts on the row bound last
            listenerAll.position = bindingAdapterPosition

            nameText.text = item.accountName
            // For example, date "2024-01-05" with number 5 shows "2024-01-05 [ 5 ]".
            dateText.text = item.date + " [ " + item.num + " ]"
            timeText.text = item.time

            noteText.apply {
                text = item.note
                // Both branches are set because a recycled row may still hide the note from an
                // earlier record.
                visibility = if (item.note.isEmpty()) android.view.View.GONE else android.view.View.VISIBLE
            }

            // For example, typeId 19 gives an orange name background, 20 gives red, and any other
            // value, such as 7, gives green.
            val colorRes = when (item.typeId) {
                19 -> R.color.orange
                20 -> R.color.red
                else -> R.color.green
            }
            nameText.setBackgroundResource(colorRes)

            typeText.text = OfferTypeNames().getName(item.typeId)
        }
    }
}
