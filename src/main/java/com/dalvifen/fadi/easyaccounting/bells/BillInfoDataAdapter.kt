/*
 * Shows BillInfoData entries as label/value rows built from bill_info_item in a RecyclerView.
 * onCreateViewHolder gives each holder its own PositionClickListener, attached to the row's root
 * view. bindHolder fills both text views and stores the holder's adapter position in that
 * listener, so a holder and its listener are reused together across rebinds.
 */
package com.dalvifen.fadi.easyaccounting.bells

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.billinfo.BillInfoData
import com.dalvifen.fadi.easyaccounting.R
import kotlin.LazyThreadSafetyMode

class BillInfoDataAdapter(activity: Activity, private var mainList: ArrayList<BillInfoData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Same list object as mainList, not a copy, so later changes to mainList appear here after the
     * adapter is notified.
     */
    private var filteredList: ArrayList<BillInfoData> =mainList

    init {
        val arrayList = ArrayList<BillInfoData>()
        // Keeps the soft keyboard hidden for the whole activity window from the moment the adapter
        // is constructed.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }
    inner class ViewHolder(itemView: View, val onCLick: PositionClickListener) : RecyclerView.ViewHolder(itemView) {
        /**
         * Resolved on first access without locking, so these holders must only be touched from the
         * main thread.
         */
        val firstText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.firstText) }
        val secondText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.value) }
        val root: View by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.root)}
        init {
            // Reading root here forces its lazy lookup at once, so the listener is attached
            // exactly once per holder.
            root.setOnClickListener(onCLick)
        }
    }

    override fun getItemCount(): Int {
        return filteredList.size
    }
    fun bindHolder(holder: ViewHolder, position: Int) {
        // Positions past the end of the list are ignored instead of throwing.
        if (position >= filteredList.size) return
        val itemAt = filteredList[position]
        if (itemAt != null) {
            // adapterPosition can differ from position, or be -1, while adapter updates are still
            // pending.
            holder.onCLick.setPosition(holder.adapterPosition)
            holder.firstText.text = itemAt.label
            holder.secondText.text = itemAt.value
        }
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        // The cast holds because onCreateViewHolder only ever creates this adapter's own
        // ViewHolder type.
        bindHolder(holder as ViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var v = LayoutInflater.from(parent.context).inflate(
            R.layout.bill_info_item, parent, false
        )
        val positionClickListener = PositionClickListener()

        return ViewHolder(v, positionClickListener)
    }

    inner class PositionClickListener : View.OnClickListener {
        private var position = 0
        fun setPosition(position: Int) {
            this.position = position
        }

        override fun onClick(v: View?) {

        }
    }

}
