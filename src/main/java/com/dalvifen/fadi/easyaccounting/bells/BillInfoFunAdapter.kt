/*
 * Lists BillInfoFunItem entries as label/value rows from bill_info_item_fun and reports a tapped
 * row to the BillInfoCallback. Each holder owns one PositionClickListener set on its root view.
 * bindHolder refreshes the texts and the listener's stored position, and a click reads the item at
 * that stored position and hands its funType to onFunSelected.
 */
package com.dalvifen.fadi.easyaccounting.bells

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import billinfo.BillInfoFunItem
import com.dalvifen.fadi.easyaccounting.R
import kotlin.LazyThreadSafetyMode

class BillInfoFunAdapter(activity: Activity, private var mainList: ArrayList<BillInfoFunItem>,val billInfoResult: BillInfoCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

     /**
      * Public and the same object as mainList, so callers editing it change what is shown once the
      * adapter is notified.
      */
     val visibleList: ArrayList<BillInfoFunItem> =mainList
    init {
        val mainList = ArrayList<BillInfoFunItem>()
        // Applies to the hosting activity's window and stops the soft keyboard from appearing
        // while this list is in use.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }
    inner class ViewHolder(itemView: View, val onCLick: PositionClickListener) : RecyclerView.ViewHolder(itemView) {
        /**
         * Lazy lookups without locking; safe use depends on staying on the main thread.
         */
        val firstText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.firstText) }
        val secondText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.value) }
        val root: View by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.root)}
        init {
            root.setOnClickListener(onCLick)
        }
    }

    override fun getItemCount(): Int {
        return visibleList.size
    }
    fun bindHolder(holder: ViewHolder, position: Int) {
        // Out-of-range positions leave the holder's old content in place.
        if (position >= visibleList.size) return
        val itemAt = visibleList[position]
        if (itemAt != null) {
            // Saves the current adapter position so the next click resolves to the item now shown
            // in this row.
            holder.onCLick.setPosition(holder.adapterPosition)
            holder.firstText.text = itemAt.label
            holder.secondText.text = itemAt.value
        }
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        bindHolder(holder as ViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var v = LayoutInflater.from(parent.context).inflate(
            R.layout.bill_info_item_fun, parent, false
        )
        // One listener per holder; its position is overwritten on every bind.
        val positionClickListener = PositionClickListener()

        return ViewHolder(v, positionClickListener)
    }

    inner class PositionClickListener : View.OnClickListener {
        private var position = 0
        fun setPosition(position: Int) {
            this.position = position
        }

        override fun onClick(v: View?) {
            // Indexes visibleList with the position saved at the last bind; the first argument
            // passed to onFunSelected is always null.
            billInfoResult.onFunSelected(null,visibleList[position].funType)

            }
    }

}
