/*
 * Shows a list of VatMatType rows by name and reports each tap to a VatMatTypeListener. mainList
 * is the caller's own list, so the caller must send notify calls after changing it. Each
 * ViewHolder owns one ItemClickListener that holds a reference back to its holder. On a click,
 * that listener reads the holder's current adapterPosition rather than the position the row was
 * bound at.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatmattype

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import app.callback.VatMatType

class VatMatTypeAdapter(
    activity: Activity,
    val mainList: ArrayList<VatMatType>,
    val vatMatTypeInterface: VatMatTypeListener,
    ) :
    RecyclerView.Adapter<VatMatTypeAdapter.ViewHolder>() {

    /**
     * Runs when the adapter is built and changes the soft input mode of the whole host window, not
     * just the list.
     */
    init {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }


    override fun getItemCount() = mainList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = LayoutInflater.from(parent.context).inflate(
            R.layout.item_user_track_type, parent, false
        )
        // Every holder gets its own listener instance, so each click listener is tied to exactly
        // one holder.
        return ViewHolder(binding, ItemClickListener())
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }

    private fun bindItem(holder: ViewHolder, position: Int) {
        // Binding is skipped for any position past the end of the list.
        if (position < mainList.size) {
        val item = mainList[position] ?: return
        holder.clickListener.position = holder.adapterPosition
        holder.titleView.text = item.name
        }
    }

    inner class ItemClickListener : View.OnClickListener {
        var position = 0
        var holder: RecyclerView.ViewHolder? = null
        override fun onClick(v: View) {
            // Clicks always report READ, with the holder's current adapter position.
            val pos = holder?.adapterPosition ?: return
            // NO_POSITION comes up while a row is being removed or laid out, and such a tap is
            // ignored.
            if (pos == RecyclerView.NO_POSITION) return
            vatMatTypeInterface.onAction(mainList[pos], DbOperationType.READ, pos)
        }
    }

    inner class ViewHolder(itemView: View, val clickListener: ItemClickListener) :
        RecyclerView.ViewHolder(itemView) {
        // UI Components
       val titleView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.name_view) }
        val containerView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.container) }


        /**
         * The holder is linked to its listener before the listener is attached, so onClick can
         * always find a holder.
         */
        init {
            // Initialize container click listener
            clickListener.holder = this
            containerView.setOnClickListener(clickListener)

        }
    }

}
