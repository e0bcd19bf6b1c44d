/*
 * Yemen payment page: the button reports an Agent connect for "اليمن" and then sends a WhatsApp
 * message with the share text to the agent phone stored by CallAgent. Unlike the Egypt, Jordan and
 * Turkey pages, it reads nothing from TempStore.
 */
package com.dalvifen.fadi.easyaccounting.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

public class YemenAgentFragment extends Fragment implements View.OnClickListener {
    TextView callButton;
    private String agentPhone;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_yemen__agent, container, false);

        // The phone is fetched once per view creation and kept in the field that onClick passes to
        // the send.
        this.agentPhone = PM.getStringWithDefault(PM.names.AgentPhone, getActivity(),
                "");

        callButton = (TextView) view.findViewById(R.id.authentication_submit_button);

        callButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == callButton) {
            PaymentRouter.Companion foo = PaymentRouter.Companion;
            // The connect is reported before the message goes out, on every tap.
            foo.reportConnect("اليمن", ConnectType.Agent);


            PV.sendWhatsappMessage(refresh.buildShareText(getString(R.string.WatchApp), requireActivity()), agentPhone, getActivity());
        }
    }
}
