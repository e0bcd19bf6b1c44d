/*
 * Shows a list of Agent entries in a RecyclerView, one row per entry with its name, and passes a
 * tapped entry to the caller's callback. Each holder looks up its title and container views once.
 * Binding then fills the title from the entry at that position and attaches a listener that
 * captures that entry.
 */
package com.dalvifen.fadi.easyaccounting.payment.choose_agent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R

class AgentAdapter(
    mainList: List<Agent>,
    private val onClick: (Agent) -> Unit
) : RecyclerView.Adapter<AgentAdapter.AgentViewHolder>() {

    private val agents: List<Agent> = mainList
    private val items: List<Agent> = mainList

    inner class AgentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.txtTitle)
        val container: LinearLayout = itemView.findViewById(R.id.container)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgentViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_country, parent, false)
        return AgentViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: AgentViewHolder, position: Int) {
        val selectedAgent = items[position]

        holder.title.text = selectedAgent.name

        // The listener is replaced on every bind, so a recycled row reports the entry it now
        // shows.
        holder.container.setOnClickListener {
            onClick(selectedAgent)
        }
    }
}
