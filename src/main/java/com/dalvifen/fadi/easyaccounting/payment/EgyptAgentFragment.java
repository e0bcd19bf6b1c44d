/*
 * Egypt payment page with four actions: a WhatsApp message to the agent phone saved by CallAgent,
 * the stored eg1000 link, a Fawry request through PaymentDialogFragment, and the stored eg500
 * link. The eg500 link is reached from either the EasyKash card or its button. Calls report an
 * Agent connect and EasyKash opens report an EgEasyKash connect, both for "مصر". The Fawry connect
 * is reported by the dialog when a request is sent, and the eg1000 link reports nothing.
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

public class EgyptAgentFragment extends Fragment implements View.OnClickListener {
    TextView linkButton;
    TextView callButton;
    TextView easyKashButton;
    CardView easyKashCard;
    CardView fawryCard;
    private String agentPhone;
    private ContactInfo contactInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_egypt__agent, container, false);
        this.agentPhone = PM.getStringWithDefault(PM.names.AgentPhone, getActivity(),
                "");
        this.contactInfo = (ContactInfo) TempStore.take("info");

        callButton = (TextView) view.findViewById(R.id.authentication_submit_button);
        linkButton = (TextView) view.findViewById(R.id.linkButton);
        easyKashButton = (TextView) view.findViewById(R.id.easyKashButton);
        // The EasyKash card is the view with id cardView, which AgentFragment uses for its eg1000
        // link card; here it opens eg500.
        easyKashCard = (CardView) view.findViewById(R.id.cardView);
        fawryCard = (CardView) view.findViewById(R.id.fawryCard);

        callButton.setOnClickListener(this);
        fawryCard.setOnClickListener(this);
        linkButton.setOnClickListener(this);
        easyKashButton.setOnClickListener(this);
        easyKashCard.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {

        if (v == callButton) {
            // The report and the message both sit inside the null check, so no Agent connect is
            // counted when the phone is null.
            if (agentPhone != null) {
                PaymentRouter.Companion foo = PaymentRouter.Companion;
                foo.reportConnect("مصر", ConnectType.Agent);
                PV.sendWhatsappMessage(refresh.buildShareText(        getString(R.string.WatchApp), requireContext()), agentPhone, getActivity());
            }
        } else if (v == linkButton) {
            String link = PM.getStringWithDefault(PM.names.eg1000, getActivity(), "");

            if (!link.isEmpty()) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

                startActivity(i);
            }


        }
        else if (v == fawryCard) {
            // The dialog is shown with no tag; it collects its own input and sends the request
            // only after its submit is pressed.
            PaymentDialogFragment.newInstance().show(getFragmentManager(), null);

        } else if (v == easyKashCard || v == easyKashButton) {
            String link = PM.getStringWithDefault(PM.names.eg500, getActivity(), "");

            // The connect is reported only when a link exists, so an empty eg500 value neither
            // opens anything nor counts a connect.
            if (!link.isEmpty()) {
                PaymentRouter.Companion foo = PaymentRouter.Companion;
                foo.reportConnect("مصر", ConnectType.EgEasyKash);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

                startActivity(i);
            }


        }

    }
}
