/*
 * Binds a list of VatType to rows that show each name and reports a row tap back to the owner.
 * Each view holder gets its own ItemClickListener, which keeps a reference to that holder. On a
 * tap, the listener reads the holder's current adapter position, takes that item from mainList and
 * calls vatTypeInterface with READ. The adapter keeps the caller's list object, so the caller
 * changes that list and then sends notify calls.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.vatType

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callback.VatType
import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType
import com.dalvifen.fadi.easyaccounting.R
import kotlin.LazyThreadSafetyMode

class VatTypeAdapter(
    activity: Activity,
    val mainList: ArrayList<VatType>,
    val vatTypeInterface: VatTypeInterface,
) : RecyclerView.Adapter<VatTypeAdapter.ViewHolder>() {
    /**
     * Creating the adapter also sets the host activity's window to keep the soft keyboard hidden.
     */
    init {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Each view holder has its own listener. It reports clicks as READ, using the holder's current
     * adapter position.
     */
    inner class ItemClickListener : View.OnClickListener {
        private var position = 0
        var holder: RecyclerView.ViewHolder? = null
        fun setPosition(position: Int) {
            this.position = position
        }

        override fun onClick(v: View) {
            // The position is read at tap time, so rows that moved after an insert or removal
            // still report the right item. A holder with no current position gives NO_POSITION,
            // and the tap is dropped.
            val pos = holder?.adapterPosition ?: return
            if (pos == RecyclerView.NO_POSITION) return
            vatTypeInterface.onAction(mainList[pos], DbOperationType.READ, pos)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val v = layoutInflater.inflate(R.layout.item_vat_type, parent, false)
        return ViewHolder(v, ItemClickListener())
    }

    override fun getItemCount(): Int {
        return mainList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Binding only checks bounds and sets the name. The tap handling was attached once, when
        // the ViewHolder was created.
        if (position < mainList.size) {
            val obj = mainList[position]
            if (obj != null) {
                holder.clickListener.setPosition(holder.adapterPosition)

                holder.nameText.text = obj.name
            }
        }
    }

    inner class ViewHolder(itemView: View, clickListener: ItemClickListener) :
        RecyclerView.ViewHolder(itemView) {
        val nameText by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.nameText) }
        val itemLayout by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.itemLayout) }
        val clickListener: ItemClickListener

        /**
         * Links the listener back to this holder. Reading itemLayout here looks it up right away
         * so the listener can be attached.
         */
        init {
            this.clickListener = clickListener
            clickListener.holder = this
            itemLayout.setOnClickListener(clickListener)
        }
    }
}
