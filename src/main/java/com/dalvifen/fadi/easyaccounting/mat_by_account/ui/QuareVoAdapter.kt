/*
 * Shows one row per QuareVo, with its name and four blocks for the MainTypeKind ids 1, 2, 14 and
 * 13. onCreateViewHolder inflates item_mat_by_account, and onBindViewHolder writes price totals
 * into the A views when showValue is set and quantity totals into the B views when showQty is set.
 * updateVisibility then hides each block whose quantity total is zero or missing. Every figure
 * comes from the findEntry extension, which looks up a type entry by id.
 */
package com.dalvifen.fadi.easyaccounting.mat_by_account.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.public_feature.main_type.model.MainTypeKind
import kotlin.LazyThreadSafetyMode
import quarevo.QuareVo
import quarevo.QuareVoType

class QuareVoAdapter(
    private val mainList: List<QuareVo>,
    private val showQty: Boolean,
    private val showValue: Boolean
) : RecyclerView.Adapter<QuareVoAdapter.ViewHolder>() {

    /**
     * This is the same list object as mainList, so getItemCount and onBindViewHolder read whatever
     * it holds at the time of each call.
     */
    private val items: List<QuareVo> = mainList


    /**
     * Each view is found on its first access and then kept for the life of the holder. NONE mode
     * does no locking; these fields are read only from onBindViewHolder and updateVisibility.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.name) }
        val layout1: LinearLayout by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<LinearLayout>(R.id.layout1) }
        val layout2: LinearLayout by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<LinearLayout>(R.id.layout2) }
        val layout14: LinearLayout by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<LinearLayout>(R.id.layout14) }
        val layout13: LinearLayout by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<LinearLayout>(R.id.layout13) }
        val valueOneA: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.value_one_a) }
        val valueTwoA: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.value_two_a) }
        val valueFourteenA: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.value_fourteen_a) }
        val valueThirteenA: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.value_thirteen_a) }
        val valueOneB: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.value_one_b) }
        val valueTwoB: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.value_two_b) }
        val valueFourteenB: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.value_fourteen_b) }
        val valueThirteenB: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.value_thirteen_b) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still lets it resolve the row's layout params.
        val view = inflater.inflate(R.layout.item_mat_by_account, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {

        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val entry = items[i]
        holder.nameView.text = entry.matName

        // When a type has no entry, the fallback 0.0 is formatted. For example, a QuareVo with no
        // typeId 2 entry gets PV.formatAmount(0.0) in valueTwoA.
        if (showValue) {
            holder.valueOneA.text =
                PV.formatAmount(entry.findEntry(MainTypeKind.MainType1.id)?.priceTotal ?: 0.0)
            holder.valueTwoA.text =
                PV.formatAmount(entry.findEntry(MainTypeKind.MainType2.id)?.priceTotal ?: 0.0)
            holder.valueFourteenA.text =
                PV.formatAmount(entry.findEntry(MainTypeKind.MainType14.id)?.priceTotal ?: 0.0)
            holder.valueThirteenA.text =
                PV.formatAmount(entry.findEntry(MainTypeKind.MainType13.id)?.priceTotal ?: 0.0)
        }


        // The B views use qtyTotal with the same missing-entry fallback as the price views above.
        if (showQty) {
            holder.valueOneB.text =
                PV.formatAmount(entry.findEntry(MainTypeKind.MainType1.id)?.qtyTotal ?: 0.0)
            holder.valueTwoB.text =
                PV.formatAmount(entry.findEntry(MainTypeKind.MainType2.id)?.qtyTotal ?: 0.0)
            holder.valueFourteenB.text =
                PV.formatAmount(entry.findEntry(MainTypeKind.MainType14.id)?.qtyTotal ?: 0.0)
            holder.valueThirteenB.text =
                PV.formatAmount(entry.findEntry(MainTypeKind.MainType13.id)?.qtyTotal ?: 0.0)
        }


        // Block visibility depends only on quantity totals, whatever showQty and showValue are.
        updateVisibility(entry, holder)
    }


    /**
     * Every layout is set either to GONE or to VISIBLE, so a recycled holder never keeps the
     * previous row's visibility. A qtyTotal of 0.0, or no entry at all, gives GONE, and 3.0 gives
     * VISIBLE. A block with a nonzero price but zero quantity is still hidden.
     */
    private fun updateVisibility(entry: QuareVo, holder: ViewHolder) {
        if ((entry.findEntry(MainTypeKind.MainType1.id)?.qtyTotal ?: 0.0) == 0.0) {
            holder.layout1.visibility = View.GONE
        } else {
            holder.layout1.visibility = View.VISIBLE
        }
        if ((entry.findEntry(MainTypeKind.MainType2.id)?.qtyTotal ?: 0.0) == 0.0) {
            holder.layout2.visibility = View.GONE
        } else {
            holder.layout2.visibility = View.VISIBLE
        }
        if ((entry.findEntry(MainTypeKind.MainType14.id)?.qtyTotal ?: 0.0) == 0.0) {
            holder.layout14.visibility = View.GONE
        } else {
            holder.layout14.visibility = View.VISIBLE
        }
        if ((entry.findEntry(MainTypeKind.MainType13.id)?.qtyTotal ?: 0.0) == 0.0) {
            holder.layout13.visibility = View.GONE
        } else {
            holder.layout13.visibility = View.VISIBLE
        }
    }


    /**
     * Returns the first element of the receiver's types whose typeId equals i, or null when none
     * matches, so later duplicates are ignored. Because it is declared inside the adapter, it can
     * only be called where the adapter is in scope.
     */
    fun QuareVo.findEntry(i: Int): QuareVoType? {
        return types.firstOrNull {
            it.typeId == i
        }
    }


}
