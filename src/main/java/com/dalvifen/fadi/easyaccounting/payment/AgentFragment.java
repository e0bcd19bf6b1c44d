/*
 * Fallback agent screen that CallAgent shows when the agent's country matches none of its country
 * pages. When the view is created, it reads the stored agent phone and the entries TempStore holds
 * under "agent" and "info". CallAgent puts the agent entry back under "agent" just before showing
 * this fragment. A click either sends a WhatsApp message with share text to the agent's phone or
 * opens the stored eg1000 link in a viewer.
 */
package com.dalvifen.fadi.easyaccounting.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.dalvifen.fadi.easyaccounting.ContactInfo;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import agents.AgentEntry;

public class AgentFragment extends Fragment implements View.OnClickListener {

    TextView callButton;
    CardView linkCard;

    private String agentPhone;
    private ContactInfo contactInfo;
    private AgentEntry agent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_agent, container, false);
        this.agentPhone = PM.getStringWithDefault(PM.names.AgentPhone, getActivity(),
                "");
        this.contactInfo = (ContactInfo) TempStore.take("info");
        this.agent = (AgentEntry) TempStore.take("agent");


        callButton = (TextView) view.findViewById(R.id.authentication_submit_button);
        linkCard = (CardView) view.findViewById(R.id.cardView);

        callButton.setOnClickListener(this);
        linkCard.setOnClickListener(this);

        return view;
    }


    @Override
    public void onClick(View v) {
        if (v == callButton) {
            // The connect report needs the agent's country, so it is skipped when nothing was
            // stored under "agent", but the message is still sent.
            if (agent != null) {
                PaymentRouter.Companion foo = PaymentRouter.Companion;
                foo.reportConnect(agent.country, ConnectType.Agent);
            }
            if (agentPhone != null) {
                PV.sendWhatsappMessage(refresh.buildShareText(        getString(R.string.WatchApp), getActivity()), agentPhone, getActivity());
            }


        } else if (v == linkCard) {
            // This is the same eg1000 value that CallAgent saved from the contact info; an empty
            // string means there is no link, and the tap does nothing.
            String link = PM.getStringWithDefault(PM.names.eg1000, getActivity(), "");

            if (!link.isEmpty()) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

                startActivity(i);
            }


        }
    }
}
