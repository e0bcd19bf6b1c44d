/*
 * Turkey payment page: its one button reports an Agent connect for "تركيا" and then sends a
 * WhatsApp message carrying the share text to the agent phone that CallAgent saved before showing
 * this fragment.
 */
package com.dalvifen.fadi.easyaccounting.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvifen.fadi.easyaccounting.ContactInfo;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

public class TurkeyAgentFragment extends Fragment implements View.OnClickListener {
    TextView callButton;
    ContactInfo contactInfo;
    private String agentPhone;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_turkey_agent, container, false);
        this.agentPhone = PM.getStringWithDefault(PM.names.AgentPhone, getActivity(),
                "");
        // The "info" entry is read from TempStore here, as the Egypt and Jordan pages also do when
        // their views are created.
        this.contactInfo = (ContactInfo) TempStore.take("info");


        callButton = (TextView) view.findViewById(R.id.authentication_submit_button);

        callButton.setOnClickListener(this);

        return view;
    }


    @Override
    public void onClick(View v) {
        if (v == callButton) {
            PaymentRouter.Companion foo = PaymentRouter.Companion;
            // The report and the send happen on every tap with no check on the phone, unlike the
            // Egypt and Jordan pages.
            foo.reportConnect("تركيا", ConnectType.Agent);


            PV.sendWhatsappMessage(refresh.buildShareText(getString(R.string.WatchApp), requireActivity()), agentPhone, getActivity());
        }
    }
}
