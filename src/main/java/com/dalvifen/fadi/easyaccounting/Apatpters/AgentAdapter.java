/*
 * Shows agent entries as rows of names in a RecyclerView. onCreateViewHolder inflates a row, and
 * onBindViewHolder casts the holder and hands it to bindAgent. bindAgent sets the name and a click
 * listener. A tap stores the row's AgentEntry under "agent" and the adapter's ContactInfo under
 * "info" in TempStore, then starts CallAgent. Both list fields are assigned the same list object,
 * so getItemCount and binding both read the caller's list.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import agents.AgentEntry;

import com.dalvifen.fadi.easyaccounting.ContactInfo;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.payment.CallAgent;

import java.util.List;

// RecyclerView.Adapter subclass
public class AgentAdapter extends RecyclerView.Adapter {

    private final List<AgentEntry> agentsCopy;
    View view;
    private final List<AgentEntry> agents;
    Activity activity;
    private final ContactInfo contactInfo;

    public AgentAdapter(List<AgentEntry> list, Activity activity, ContactInfo contactInfo) {
        agents = list;
        agentsCopy = list;
        this.activity = activity;
        this.contactInfo = contactInfo;
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard hidden whenever the hosting
        // activity's window gets focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    public void bindAgent(AgentHolder holder, int position) {
        // The entry is captured as final for each bind. A click therefore passes the entry this
        // holder was last bound to.
        final AgentEntry agent = agentsCopy.get(position);
        String name = agent.name;

        holder.nameText.setText(name);

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.dalvifen.fadi.easyaccounting.TempStore.put(agent, "agent");
                com.dalvifen.fadi.easyaccounting.TempStore.put(contactInfo, "info");
                Intent intent = new Intent(activity, CallAgent.class);

                activity.startActivity(intent);

            }
        });
    }

    @Override
    public AgentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Overwritten on every create, so it only ever refers to the most recently inflated row.
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_agent, parent, false);
        return new AgentHolder(view);
    }

    @Override
    public int getItemCount() {
        return agentsCopy.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because every holder comes from onCreateViewHolder above.
        bindAgent(((AgentHolder) holder), i);

    }

    public class AgentHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public LinearLayout rowLayout;

        public AgentHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.nameText);
            rowLayout = itemView.findViewById(R.id.rowLayout);
        }
    }
}
